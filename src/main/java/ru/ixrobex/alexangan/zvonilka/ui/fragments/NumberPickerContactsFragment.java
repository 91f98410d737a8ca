/*
 * Lets the user pick a phone number from the contacts list and reports it through the inherited
 * mListener.onNumberPicked. The list uses a ContactsAdapter filtered by a SearchView that stays
 * hidden behind flOpenSearchView until that view is tapped. openSearchView and
 * setViewsToDefaultMode switch between the two states and keep mSearchOpened in step. Tapping a
 * contact with one phone picks that number directly, while a contact with several phones opens a
 * dialog to choose one. The dialpad button swaps in a dialpad picker with the same modes, and call
 * state changes are forwarded to that dialpad fragment when it is present.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;

import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.Phone;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.ContactsAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseNumberPickingFragment;
import ru.ixrobex.alexangan.zvonilka.utils.FragmentsOpenHelper;
import ru.ixrobex.alexangan.zvonilka.utils.ViewUtils;

public class NumberPickerContactsFragment extends BaseNumberPickingFragment
                                          implements SearchView.OnQueryTextListener,
                                          ContactsAdapter.OnContactQuickDialClickListener, View.OnClickListener {

    @BindView(R.id.flOpenSearchView) View flOpenSearchView;
    @BindView(R.id.fabCallNewContact) ImageView mDialpadButton;
    @BindView(R.id.svContacts) SearchView svContacts;

    /**
     * True only between openSearchView and setViewsToDefaultMode; the list item handler reads it
     * to collapse the search after a pick.
     */
    boolean mSearchOpened = false;

    private ContactsAdapter contactsAdapter;
    private AlertDialog mAlertDialog;
    private FragmentManager mFragmentManager;
    private FragmentsOpenHelper mFragmentsOpenHelper;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.call_transfer_contacts_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        flOpenSearchView.setOnClickListener(this);
        mDialpadButton.setOnClickListener(this);

        final ContactsRealm contactsRealm = ContactsRealm.getInstance();
        contactsRealm.getContacts();
        contactsAdapter = new ContactsAdapter(getActivity(), mContactsMode, mRightButtonsMode, this);
        mListView.setAdapter(contactsAdapter);

        // Row taps go through the same path as the adapter's quick dial callback, so both pick
        // numbers the same way.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactsBookItem contactsBookItem = (ContactsBookItem) parent.getAdapter().getItem(position);
                onContactQuickDialClick(contactsBookItem);
                if (mSearchOpened) {
                    setViewsToDefaultMode();
                }
            }
        });

        //Specific actions for different modes
        switch (mViewsMode) {
            // In BASIC mode there is no button for switching to the dialpad picker.
            case BASIC:
                mDialpadButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

        // When the search field loses focus, the search is closed and the filter is cleared.
        svContacts.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    setViewsToDefaultMode();
                }
            }
        });

        // mFragmentManager is set only here, so onStateChanged depends on the view having been
        // created first.
        mFragmentManager = getActivity().getSupportFragmentManager();
        mFragmentsOpenHelper = new FragmentsOpenHelper(mFragmentManager, R.id.call_fragment_holder);
    }

    private void setViewsToDefaultMode() {
        // The query listener is detached before setQuery(""), so clearing the text does not call
        // onQueryTextChange; the adapter filter is reset explicitly two lines later.
        svContacts.setOnQueryTextListener(null);
        svContacts.setVisibility(View.GONE);
        flOpenSearchView.setVisibility(View.VISIBLE);
        ViewUtils.hideSoftKeyboard(getActivity());
        svContacts.setQuery("", false);

        contactsAdapter.setSearchMatch("");
        mSearchOpened = false;
    }

    private void openSearchView() {
        // The listener is attached only while the search is open, which pairs with its removal in
        // setViewsToDefaultMode.
        svContacts.setOnQueryTextListener(this);
        flOpenSearchView.setVisibility(View.GONE);
        svContacts.setVisibility(View.VISIBLE);
        svContacts.setIconified(false);
        mSearchOpened = true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, because filtering already happens on every text change;
        // returning true marks the event as handled.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // The adapter gets the query in lower case, so typing "Ann" filters with "ann".
        contactsAdapter.setSearchMatch(query.toLowerCase());
        return true;
    }

    @Override
    public void onContactQuickDialClick(ContactsBookItem contactsBookItem) {
        List<Phone> phones = contactsBookItem.getPhones();
        final long contactId = contactsBookItem.getContactId();
        // A contact with no phones falls through both branches and nothing happens. With exactly
        // one phone, the search is closed and that number is picked straight away.
        if (phones.size() == 1) {
            setViewsToDefaultMode();
            final Phone phone = phones.get(0);
            mListener.onNumberPicked(phone.getNumber(), phone.getDisplayNumber(), contactId);
        } else if (phones.size() > 1) {
            // With several phones, the dialog lists their display numbers in the same order as
            // phones, so a tap at index which maps back to phones.get(which); with three phones,
            // tapping the second row gives which = 1.
            final String[] numbers = new String[phones.size()];
            for (int i=0; i<phones.size(); i++) {
                final Phone phone = phones.get(i);
                numbers[i] = phone.getDisplayNumber();
            }
            final View alertDialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.phone_selection_dialog, null);
            final ListView phonesList = alertDialogLayout.findViewById(R.id.lvCaleePhones);
            phonesList.setOnItemClickListener((parent, view, which, id) -> {
                Log.d("DEBUG", "which = " + which);
                // mAlertDialog is assigned before show(), so it is set by the time either this
                // handler or the cancel button runs.
                mAlertDialog.dismiss();
                final Phone phone = phones.get(which);
                mListener.onNumberPicked(phone.getNumber(), phone.getDisplayNumber(), contactId);
            });
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), R.layout.callee_phones_list_item, R.id.tvCalleePhoneNumberItem, numbers);
            phonesList.setAdapter(arrayAdapter);
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(alertDialogLayout);
            builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> mAlertDialog.dismiss());
            mAlertDialog = builder.create();
            mAlertDialog.show();

        }
    }

    @Override
    public void onStateChanged(InCallActivity.CallState callStateEnum, String displayName) {
        super.onStateChanged(callStateEnum, displayName);
        // Call state updates are passed on to the dialpad picker only when a fragment tagged with
        // its class name is in the same fragment manager.
        BaseNumberPickingFragment fragment = (BaseNumberPickingFragment) mFragmentManager.findFragmentByTag(NumberPickerDialpadFragment.class.getName());
        if (fragment != null) {
            fragment.onStateChanged(callStateEnum, displayName);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.flOpenSearchView) {
            openSearchView();
        } else if (id == R.id.fabCallNewContact) {
            // The new picker gets this fragment's display name, state text and modes, so it starts
            // with the same call context.
            BaseNumberPickingFragment baseNumberPickingFragment = BaseNumberPickingFragment.create(
                    mDisplayName,
                    mStateString,
                    mContactsMode,
                    mRightButtonsMode,
                    mViewsMode,
                    true);
            // It replaces the content of call_fragment_holder, using the slide_up and slide_down
            // animations.
            mFragmentsOpenHelper.replaceFragment(baseNumberPickingFragment, true, false, false, R.anim.slide_up, R.anim.slide_down);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When the host is MainActivity, its floating button is shown again as this view goes
        // away.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFab();
        }
    }
}

/*
 * Lets the user pick a number by typing it on a Dialer, while a SearchByPhoneListAdapter over all
 * stored contacts shows matches for the digits entered. Dialer callbacks drive the flow: each
 * change updates the filter and the list visibility. Pressing dial, or a match's quick dial
 * button, reports the number through the inherited mListener.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.SearchByPhoneListAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseNumberPickingFragment;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.Dialer;
import ru.ixrobex.alexangan.zvonilka.utils.PhoneNumberUtils;

public class NumberPickerDialpadFragment extends BaseNumberPickingFragment
                                         implements Dialer.DialerListener,
                                         SearchByPhoneListAdapter.OnQuickDialClickListener {

    @BindView(R.id.call_transfer_dialer) Dialer mDialer;

    private SearchByPhoneListAdapter mAdapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.call_transfer_dialpad_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDialer.setListener(this);

        final ContactsRealm contactsRealm = ContactsRealm.getInstance();
        mAdapter = new SearchByPhoneListAdapter(contactsRealm.getContacts(), getActivity(), R.layout.list_item_search_dialer, this, mRightButtonsMode);
        mListView.setAdapter(mAdapter);
        // The match list stays hidden until the first digit is typed.
        mListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onDialPressed(String destination) {
        // Dial presses are ignored once the activity is finishing or destroyed.
        if (!(getActivity().isFinishing() || getActivity().isDestroyed())) {
            if (destination.length() > 0) {
                // The cleaned number is what gets picked, the raw typed text is passed as its
                // display form, and -1 stands for no contact.
                String filteredDestination = PhoneNumberUtils.removeRedundantCharacters(destination);
                mListener.onNumberPicked(filteredDestination, destination, -1);
            } else {
                // An empty number shows a short error toast instead of picking a number.
                Toast.makeText(getActivity(),
                        getActivity().getString(R.string.no_dialed_number_error),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onDialNumberChanged(String destination) {
        int length = destination.length();
        // Visibility follows the callback's destination, but matching uses the dialer's current
        // number with every '+' removed, so "+7912" searches for "7912".
        String dialedNumber = mDialer.getCurrentNumber();
        if (dialedNumber.contains("+")) {
            dialedNumber = dialedNumber.replaceAll("\\+", "");
        }
        mAdapter.setSearchMatch(dialedNumber);
        if (length == 0) {
            mListView.setVisibility(View.INVISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onQuickDialClick(final String number, String formattedNumber, long contactId) {
        mListener.onNumberPicked(number, formattedNumber, contactId);
    }

    @Override
    public void onDialPadReceivedTapOnText() {
  //This method left empty intentionally
    }
}

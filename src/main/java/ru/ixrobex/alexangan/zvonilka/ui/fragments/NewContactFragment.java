/*
 * Runs a dial-pad screen: as digits are typed, matching contacts are listed, and a call rate is
 * shown once the number has stayed the same for a second. Each number change fades out any shown
 * rate and schedules a delayed request. The request and the reply are both dropped when the
 * dialer's current number no longer equals the number they carry, so only the latest number
 * reaches the listener and the rate view. Calls, contact opening and rate requests go through the
 * inherited listener, and new contacts go to the system contacts editor.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.api.tasks.CheckRateTask;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.ContactsAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.SearchByPhoneListAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseAppBrowseFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.DisplayCallCostFragment;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.Dialer;
import ru.ixrobex.alexangan.zvonilka.utils.PhoneNumberUtils;

public class NewContactFragment extends BaseAppBrowseFragment implements DisplayCallCostFragment, Dialer.DialerListener, SearchByPhoneListAdapter.OnQuickDialClickListener {


    /**
     * Request code for the contacts editor started by the create-contact button.
     */
    private static final int NEW_CONTACT_REQUEST_CODE = 15;
    @BindView(R.id.flCreateContact)
    View mCreateContactBtn;
    @BindView(R.id.ncf_dialer)
    Dialer mDialer;
    @BindView(R.id.ncf_tv_call_cost)
    TextView mTvCallCost;
    @BindView(R.id.lvExistingContactsByPhoneNumber)
    ListView mLvExistingContactsByPhoneNumber;
    /**
     * True once the rate text has begun fading in, so the next number change knows to fade it out.
     */
    private boolean mCallCostVisible;
    private SearchByPhoneListAdapter mAdapter;
    private AlertDialog mAlertDialog;
    public boolean mAllowBackPressed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.new_contact_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDialer.setListener(this);
        mAllowBackPressed = false;

        mLvExistingContactsByPhoneNumber.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is a contact book entry; only its contact id is passed on,
                // with the other two arguments null.
                final ContactsBookItem contactItem =
                        (ContactsBookItem) parent.getAdapter().getItem(position);

                mListener.openCalleeFragment(null, null, contactItem.realmGet$contactId());
            }
        });

        // The adapter searches all contacts from the Realm store, reports quick-dial taps back to
        // this fragment and shows no right-side buttons.
        mAdapter = new SearchByPhoneListAdapter(ContactsRealm.getInstance().getContacts(), getActivity(), R.layout.list_item_search_dialer, this, ContactsAdapter.RightButtonsMode.NONE);
        mLvExistingContactsByPhoneNumber.setAdapter(mAdapter);

        mCreateContactBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
                    final String dialedNumber = mDialer.getCurrentNumber();
                    // ACTION_INSERT with the contacts content type opens a new-contact editor with
                    // the dialed number pre-filled through the PHONE extra; if no app handles it,
                    // the exception is caught and the tap does nothing.
                    final Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, dialedNumber);
                    try {
                        startActivityForResult(intent, NEW_CONTACT_REQUEST_CODE);
                    } catch (ActivityNotFoundException e) {
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDialNumberChanged(String number) {
        // Plus signs are stripped only for matching, so +79 searches as 79, while the delayed rate
        // request keeps the number with its plus.
        String searchNumber = number;
        if (number.contains("+")) {
            searchNumber = number.replaceAll("\\+", "");
        }

        mAdapter.setSearchMatch(searchNumber);

        final int length = searchNumber.length();

        // Any rate on screen belongs to the previous number, so it fades out on every change.
        if (mCallCostVisible) {
            animateCallCostDisappearance();
        }

        // An empty search, including a number made only of plus signs, hides the list while
        // keeping its space and requests no rate.
        if (length == 0) {
            mLvExistingContactsByPhoneNumber.setVisibility(View.INVISIBLE);
        } else {
            mLvExistingContactsByPhoneNumber.setVisibility(View.VISIBLE);
            // the rate is requested only if the number stays unchanged for a second
            ZvonilkaApplication.sApplicationHandler.postDelayed(new RequestCallCostRunnable(number), 1000);
        }
    }

    @Override
    public void onDialPressed(String number) {
        if (!getActivity().isFinishing() && !getActivity().isDestroyed()) {
            // A typed number is called with itself as the display text and -1 as the contact id.
            if (number.length() > 0) {
                mListener.onUserCallEnvoked(number, number, null, -1L);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.no_dialed_number_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onDialPadReceivedTapOnText() {
        final ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clipData = clipboardManager == null ? null : clipboardManager.getPrimaryClip();

        if (clipData != null) {
            // Only the first clip item is used; it is coerced to text and passed through
            // removeRedundantCharacters, and the paste choice is offered only when something
            // remains.
            final ClipData.Item item = clipData.getItemAt(0);
            final String dataString = item.coerceToText(getActivity()).toString();
            if (!TextUtils.isEmpty(dataString)) {
                final String phoneNumber = PhoneNumberUtils.removeRedundantCharacters(dataString);
                if (phoneNumber.length() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    final List<String> listItems = new ArrayList<>();
                    listItems.add(getString(R.string.paste));

                    builder.setItems(listItems.toArray(new CharSequence[listItems.size()]), (dialog, which) -> {
                        // The list has a single entry, so index 0 is the paste action, which
                        // replaces the dialer text with the cleaned number.
                        switch (which) {
                            case 0:
                                mDialer.etTypedPhoneNumber.setText(phoneNumber);
                                break;
                        }
                    });
                    builder.setCancelable(true);
                    mAlertDialog = builder.create();

                    mAlertDialog.show();
                }
            }
        }
    }

    /**
     * Unlike a typed number, a quick-dial tap carries its own display number and contact id.
     */
    @Override
    public void onQuickDialClick(String number, String displayNumber, long contactId) {
        mListener.onUserCallEnvoked(number, displayNumber, null, contactId);
    }

    @Override
    public void displayCostForNumber(String number, CheckRateTask.RateResponseEntity rateResponseEntity) {
        // A reply for a number the user has since changed is ignored; otherwise country X, rate
        // 0.5 and currency EUR give "X - 0.5 EUR/" followed by the call_cost_min string.
        if (mDialer.getCurrentNumber().equals(number)) {
            final String strCallCost = String.format("%s - %s %s/%s", rateResponseEntity.country, rateResponseEntity.rate, rateResponseEntity.currency, getString(R.string.call_cost_min));
            mTvCallCost.setText(strCallCost);
            animateCallCostAppearence();
        }
    }

    private void animateCallCostAppearence() {
        // The flag is set before the fade starts, so a number change during the fade still fades
        // the text out.
        mCallCostVisible = true;

        mTvCallCost.setAlpha(0);
        mTvCallCost.setVisibility(View.VISIBLE);
        mTvCallCost.animate()
                .alpha(1)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mTvCallCost.setAlpha(1);
                    }
                });
    }

    private void animateCallCostDisappearance() {
        mCallCostVisible = false;

        mTvCallCost.setAlpha(1);
        mTvCallCost.animate()
                .alpha(0)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE is applied only at the end, so the text fades fully before it stops
                        // taking space.
                        mTvCallCost.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // On leaving, MainActivity's floating action button is shown again; other hosts are left
        // unchanged.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showFab();
        }
    }

    /**
     * Carries the number as it was when typed, so run can tell whether the user has typed since.
     */
    private class RequestCallCostRunnable implements Runnable {

        String number;

        RequestCallCostRunnable(String number) {
            this.number = number;
        }

        @Override
        public void run() {
            if (mDialer.getCurrentNumber().equals(number)) {
                mListener.fetchRateFor(number);
            }
        }
    }
}

/*
 * Shows one callee, either a stored contact looked up by id or a bare number, with name, avatar,
 * phone list, past calls with those phones, and buttons to call, message or invite, and add the
 * number to contacts. newInstance packs the arguments into a Bundle, and onViewCreated reads them
 * before setupViews fills the shared fields (names, photo, the two phone arrays,
 * hasZvonilkaNumber) that the click handlers and callbacks later read. setupViews asks the
 * listener for a rate per phone, and the answers come back through displayCostForNumber. That
 * method may ask the listener whether a short free number is internal, and a yes arrives as
 * confirmNumberIsInternal, which reruns setupViews. Recording clicks from the recent-calls adapter
 * open a listen, share or delete dialog.
 */
package ru.ixrobex.alexangan.zvonilka.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.squareup.picasso.Picasso;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.api.tasks.CheckRateTask;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.Phone;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.realm.ChatUsersRealm;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;
import ru.ixrobex.alexangan.zvonilka.ui.activities.PreviewFileActivity;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.CalleePhonesAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.CalleeRecentCallsListAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseAppBrowseFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.DisplayCallCostFragment;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.Utils;

public class CalleeFragment extends BaseAppBrowseFragment implements DisplayCallCostFragment, CalleeRecentCallsListAdapter.OnCallRecordingClickListener {

    /**
     * Bundle keys written by newInstance and read back by readArguments, so both sides must use
     * the same constant.
     */
    private static final String CONTACT = "contact";
    private static final String NUMBER = "number";
    private static final String DISPLAY_NUMBER = "display-number";
    private static final String NUMBER_IS_ZVONILKA = "number-is-zvonilka";

    /**
     * Request code for the add-contact chooser; onActivityResult reacts only to this code.
     */
    private static final int ADD_CONTACT_CODE = 12;


    private static final String TAG = CalleeFragment.class.getSimpleName();

    @BindView(R.id.tv_caller)
    TextView tvCallerFullName;
    @BindView(R.id.lvCallerRecents)
    ListView lvCallerRecents;
    @BindView(R.id.lvCalleePhones)
    ListView lvCalleePhones;
    @BindView(R.id.iv_avatar)
    ImageView ivCallerAvatar;
    @BindView(R.id.btnCall)
    Button btnCall;
    @BindView(R.id.btnMessage)
    Button btnMessage;
    @BindView(R.id.llGoBack)
    View llGoBack;
    @BindView(R.id.btn_add_contact)
    View btnAddContact;
    @BindView(R.id.iv_dark_layer)
    View ivDarkLayer;
    @BindView(R.id.iv_face_placeholder)
    ImageView ivFacePlaceholder;

    private AlertDialog alert;
    /**
     * Parallel to callerDisplayPhones: index i in both arrays is the same phone. With a stored
     * contact, both are filled in the contact's phone order, which call(which) relies on when it
     * indexes the contact's phone list.
     */
    private String[] callerPhones;
    private String[] callerDisplayPhones;
    private String displayName;
    private String photoUri;
    /**
     * True when the arguments say so, when any phone of the stored contact is flagged, or after
     * confirmNumberIsInternal. It picks the message button's text, adds a phone type to the
     * add-contact intent, and stops displayCostForNumber from asking again.
     */
    private boolean hasZvonilkaNumber;
    /**
     * Set only by maybeAssignDisplayNameFromRecentCalls; passed on every call and used as the name
     * in the add-contact intent.
     */
    private String mSipDisplayName;
    /**
     * displayCostForNumber treats -1 as meaning no stored contact. If the fragment has no
     * arguments, this stays at the field default of 0.
     */
    private long contactId;
    private String number;
    private String displayNumber;

    private CalleePhonesAdapter calleePhonesAdapter;
    private RealmResults<ContactsBookItem> mContactsByNumber;


    /**
     * Same as the four-argument form, with the number not marked as internal.
     */
    public static CalleeFragment newInstance(String number, String displayNumber, long contact) {
        return newInstance(number, displayNumber, contact, false);
    }

    /**
     * Stores the values as fragment arguments so that readArguments finds them again when the
     * system recreates the fragment.
     */
    public static CalleeFragment newInstance(String number, String displayNumber, long contact, boolean zvonilka) {
        Bundle data = new Bundle();
        data.putLong(CONTACT, contact);
        data.putString(NUMBER, number);
        data.putString(DISPLAY_NUMBER, displayNumber);
        data.putBoolean(NUMBER_IS_ZVONILKA, zvonilka);
        CalleeFragment calleeFragment = new CalleeFragment();
        calleeFragment.setArguments(data);
        return calleeFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.callee_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llGoBack.setOnClickListener(v -> getActivity().onBackPressed());

        // Must run before setupViews, which reads contactId, number, displayNumber and
        // hasZvonilkaNumber.
        readArguments();
        setupViews();

        // Opens the system insert-contact editor prefilled with the number, plus a phone type when
        // the number is internal and a name when a SIP name was found. The
        // finishActivityOnSaveCompleted extra asks the editor to return after saving, and
        // onActivityResult then closes this screen.
        btnAddContact.setOnClickListener(v -> {
            Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
            intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
            intent.putExtra("finishActivityOnSaveCompleted", true);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
            if (hasZvonilkaNumber) {
                intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, "T-One");
            }
            if (!TextUtils.isEmpty(mSipDisplayName)) {
                intent.putExtra(ContactsContract.Intents.Insert.NAME, mSipDisplayName);
            }
            startActivityForResult(Intent.createChooser(intent, ""), ADD_CONTACT_CODE);
        });
    }

    /**
     * With no arguments, every field keeps its default: number and displayNumber stay null and
     * contactId stays 0.
     */
    private void readArguments() {
        Bundle data = getArguments();
        if (data != null) {
            contactId = data.getLong(CONTACT, -1);
            number = data.getString(NUMBER);
            hasZvonilkaNumber = data.getBoolean(NUMBER_IS_ZVONILKA);
            displayNumber = data.getString(DISPLAY_NUMBER);
        }
    }

    /**
     * Both branches fill the shared fields, then the common tail binds adapters, listeners, the
     * avatar and the recent-calls query, and requests rates. Because confirmNumberIsInternal calls
     * it again, every step here must tolerate being repeated on the same views.
     */
    private void setupViews() {
        String zvonilkaNumber = null;
        ContactsBookItem contactsBookItem = ContactsRealm.getInstance().getContactById(contactId);
        if (contactsBookItem != null) {
            displayName = contactsBookItem.realmGet$displayName();
            photoUri = contactsBookItem.realmGet$displayPhotoUri();
            // Example: a contact with two phones, the second flagged internal, opened with no
            // number argument. number and displayNumber come from the first phone, zvonilkaNumber
            // is the second phone's number, and both arrays hold two entries. If several phones
            // are flagged, the last one wins.
            callerDisplayPhones = new String[contactsBookItem.realmGet$phones().size()];
            callerPhones = new String[contactsBookItem.realmGet$phones().size()];
            for (int i = 0; i < contactsBookItem.realmGet$phones().size(); i++) {
                Phone phone = contactsBookItem.realmGet$phones().get(i);
                if (phone.realmGet$isZvonilkaNumber()) {
                    hasZvonilkaNumber = true;
                    zvonilkaNumber = phone.realmGet$number();
                }
                // Only the first phone fills these fallbacks, because after that they are no
                // longer empty.
                if (TextUtils.isEmpty(number))
                    number = phone.realmGet$number();
                if (TextUtils.isEmpty(displayNumber))
                    displayNumber = phone.realmGet$displayNumber();
                callerDisplayPhones[i] = phone.realmGet$displayNumber();
                callerPhones[i] = phone.realmGet$number();
            }

            // The contact is already stored, so adding it again is not offered.
            btnAddContact.setVisibility(View.GONE);
            if (photoUri == null) {
                // Without a contact photo, the chat profile photo for the chosen number is used
                // when one exists.
                ChatUser chatUser = ChatUsersRealm.getInstance().getChatUser(number);
                if (chatUser != null) {
                    photoUri = chatUser.getPhotoUrl();
                }
            }
        } else {
            // Unknown number. Internal numbers try the chat profile first; otherwise the name
            // comes from a SIP name in the recent calls, and the display number is the last
            // fallback.
            if (hasZvonilkaNumber) {
                zvonilkaNumber = number;
                ChatUser chatUser = ChatUsersRealm.getInstance().getChatUser(number);
                if (chatUser != null) {
                    displayName = chatUser.getDisplayName();
                    photoUri = chatUser.getPhotoUrl();
                } else {
                    if (!maybeAssignDisplayNameFromRecentCalls())
                        displayName = displayNumber;
                }
            } else {
                if (!maybeAssignDisplayNameFromRecentCalls())
                    displayName = displayNumber;
            }
            // A bare number always gives exactly one phone, so the call button calls index 0
            // without a dialog.
            callerDisplayPhones = new String[]{displayNumber};
            callerPhones = new String[]{number};
            btnAddContact.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on each run, so rates set on a previous adapter are requested
        // again below.
        calleePhonesAdapter = new CalleePhonesAdapter(getActivity(), R.layout.list_item_callee_phones);
        lvCalleePhones.setAdapter(calleePhonesAdapter);
        calleePhonesAdapter.setItems(callerPhones, callerDisplayPhones);

        tvCallerFullName.setText(displayName);

        btnCall.setOnClickListener(v -> {
            // With more than one phone the user picks one from a dialog; with one, index 0 is
            // called; a contact with no phones has nothing to call.
            if (callerDisplayPhones.length > 1) {
                openNumberListSelectionDialog();
            } else if (callerDisplayPhones.length == 1) {
                call(0);
            }
        });
        if (hasZvonilkaNumber) {
            btnMessage.setText(getString(R.string.send_message));
        } else {
            btnMessage.setText(getString(R.string.invite));
        }
        // A final copy is needed for the lambda, because zvonilkaNumber is reassigned above.
        String finalZvonilkaNumber = zvonilkaNumber;
        btnMessage.setOnClickListener(v -> {
            // With no internal number, the button sends an SMS invite; otherwise it asks the
            // listener to open a chat with that number.
            if (TextUtils.isEmpty(finalZvonilkaNumber)) {
                smsInvite();
            } else {
                mListener.onInviteToChatEnvoked(finalZvonilkaNumber);
            }
        });
        // The placeholder avatar URL is skipped so the face placeholder stays. The placeholder is
        // hidden only when the load call does not throw, and a thrown error is only logged.
        if (photoUri != null && !photoUri.contains("static/placeholder-user-avatar")) {
            try {
                Picasso.get().load(photoUri).into(ivCallerAvatar);
                ivFacePlaceholder.setVisibility(View.GONE);
            } catch (Exception ex) {
                Logger.printException(getClass().getSimpleName(), ex);
            }
        }
        // Builds phoneNumber == p1 OR phoneNumber == p2 … over all callee phones. An empty
        // callerPhones array matches no RecentCall.
        RealmQuery<RecentCall> recentCallRealmQuery = RealmDispatcher.sharedRealm.where(RecentCall.class);
        if (callerPhones.length == 0) {
            recentCallRealmQuery.alwaysFalse();
        }
        for (int i = 0; i < callerPhones.length; i++) {
            // or() goes between conditions, never before the first. Two phones give
            // equalTo(p1).or().equalTo(p2).
            if (i != 0) {
                recentCallRealmQuery.or();
            }
            recentCallRealmQuery.equalTo("phoneNumber", callerPhones[i]);
        }
        // Newest calls come first.
        RealmResults<RecentCall> items = recentCallRealmQuery.findAll().sort("date", Sort.DESCENDING);
        CalleeRecentCallsListAdapter calleeRecentCallsListAdapter = new CalleeRecentCallsListAdapter(getActivity(), R.layout.list_item_caller_recent_calls, items, this);
        lvCallerRecents.setAdapter(calleeRecentCallsListAdapter);
        // Tapping a past call redials that entry's own number and SIP name while keeping the
        // contact id.
        lvCallerRecents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecentCall recentCall = (RecentCall) parent.getAdapter().getItem(position);
                mListener.onUserCallEnvoked(recentCall.getPhoneNumber(), recentCall.getDisplayNumber(), recentCall.getSipDisplayName(), contactId);
            }
        });
        // One rate request per phone; each answer arrives in displayCostForNumber.
        for (String phone : callerPhones) {
            mListener.fetchRateFor(phone);
        }
    }

    /**
     * Shows the cost only when the number is one of this callee's phones: a rate of "0.5" in EUR
     * shows as "0.5 EUR/" followed by the per-minute string. The internal-number check below runs
     * whether or not the number matched.
     */
    @Override
    public void displayCostForNumber(String number, CheckRateTask.RateResponseEntity entity) {
        boolean displayed = false;
        for (String fixedNumber : callerPhones) {
            if (fixedNumber.equals(number)) {
                displayed = true;
                break;
            }
        }
        if (displayed) {
            if (calleePhonesAdapter != null) {
                calleePhonesAdapter.setCallCost(number, String.format("%s %s/%s", entity.rate, entity.currency, getString(R.string.call_cost_min)));
            }
        }
        // A rate that does not parse ends the method after the cost display, so no internal check
        // is made.
        double rateValue;
        try {
            rateValue = Double.parseDouble(entity.rate);
        } catch (Exception ex) {
            Logger.d(TAG, Log.getStackTraceString(ex));
            return;
        }
        // Asks about internal numbers only for a free rate on a short local number with no stored
        // contact. For example, "12345" at rate "0" is checked, while "+7…", "0123" or any
        // 9-character number is not. After a confirmation, hasZvonilkaNumber is true, so the rerun
        // of setupViews does not trigger this check again.
        if (rateValue == 0
                && !number.startsWith("+")
                && !number.startsWith("*")
                && !number.startsWith("0") && number.length() <= 8
                && !hasZvonilkaNumber
                && contactId == -1) {
            mListener.checkIfInternalNumber(number);
        }
    }

    /**
     * Marks the number as internal and rebuilds the whole screen, which changes the message button
     * to chat, reloads names and photo from the chat profile, and requests rates again.
     */
    public void confirmNumberIsInternal() {
        hasZvonilkaNumber = true;
        setupViews();
    }

    /**
     * Returns true and sets both mSipDisplayName and displayName only when the recent calls hold a
     * non-empty SIP name for number.
     */
    private boolean maybeAssignDisplayNameFromRecentCalls() {
        boolean result = false;
        String sipDisplayNameFromRecentCallsWithNumber = RecentCallsEntryRealm.getInstance().getSipDisplayNameFromRecentCallsWithNumber(number);
        if (!TextUtils.isEmpty(sipDisplayNameFromRecentCallsWithNumber)) {
            mSipDisplayName = sipDisplayNameFromRecentCallsWithNumber;
            displayName = mSipDisplayName;
            result = true;
        }
        return result;
    }

    /**
     * Lists the display numbers; tapping row which dismisses the dialog and calls call(which). The
     * dialog is kept in the alert field so that both the row listener and the cancel button can
     * dismiss it.
     */
    private void openNumberListSelectionDialog() {
        AlertDialog.Builder builder;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.phone_selection_dialog, null);
        ListView lvCallees = dialogView.findViewById(R.id.lvCaleePhones);
        lvCallees.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
                Log.d("DEBUG", "which = " + which);
                alert.dismiss();
                call(which);
            }
        });
        lvCallees.setAdapter(new ArrayAdapter(getActivity(), R.layout.callee_phones_list_item, R.id.tvCalleePhoneNumberItem, callerDisplayPhones));
        builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> alert.dismiss());
        alert = builder.create();
        alert.show();

    }

    /**
     * The contact is looked up again by id. With a stored contact, which indexes its phone list,
     * whose order matches the arrays; without one, the single number is called and which is not
     * used.
     */
    private void call(int which) {
        ContactsBookItem contactsBookItem = ContactsRealm.getInstance().getContactById(contactId);
        if (contactsBookItem != null) {
            List<Phone> tempPhones = contactsBookItem.realmGet$phones();
            mListener.onUserCallEnvoked(tempPhones.get(which).realmGet$number(), tempPhones.get(which).realmGet$displayNumber(), mSipDisplayName, contactId);
        } else {
            mListener.onUserCallEnvoked(number, displayNumber, mSipDisplayName, contactId);
        }
    }


    /**
     * Opens an SMS app addressed to number, with the invite text formatted around the current
     * user's SIP user.
     */
    private void smsInvite() {
        Uri smsUri = Uri.parse("smsto:" + number);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsUri);
        String text = String.format(getString(R.string.invite_sms_text), UserStore.getInstance().getSipUser());
        intent.putExtra("sms_body", text);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved contact closes this screen; a cancelled editor leaves it open.
        if (requestCode == ADD_CONTACT_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                getActivity().onBackPressed();
            }
        }
    }

    /**
     * Item positions map to actions: 0 opens the preview screen, 1 shares the file as audio/wav,
     * and 2 removes the recording from its call entry and then deletes the file. Adding or
     * reordering items requires changing the index checks to match.
     */
    @Override
    public void onRecordingClick(String pathToRecording) {
        List<String> nameArray = new ArrayList<>();
        nameArray.add(getString(R.string.listen));
        nameArray.add(getString(R.string.file_browser_share));
        nameArray.add(getString(R.string.delete));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setItems(nameArray.toArray(new CharSequence[nameArray.size()]), (dialog, which) -> {
            if (which == 0) {
                Intent filesPreviewIntent = new Intent(getActivity(), PreviewFileActivity.class);
                filesPreviewIntent.putExtra("file-key", pathToRecording);
                startActivity(filesPreviewIntent);
            } else if (which == 1) {
                Utils.shareFile(new File(pathToRecording), getActivity(), "audio/wav");
            } else if (which == 2) {
                RecentCallsEntryRealm.getInstance().deleteRecordingFromCall(pathToRecording);
                File fileToDelete = new File(pathToRecording);
                fileToDelete.delete();
            }
        });
        dialogBuilder.setCancelable(true);
        // This local dialog shadows the alert field, so the phone-selection dialog held in that
        // field is not affected.
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }

}

/*
 * Base for the app's activities. It stays registered on EventBus from onCreate to onDestroy and
 * routes API result events into success and error handling. It shows at most one progress dialog
 * and one error dialog at a time, asks for microphone and contacts permissions on every onStart,
 * and implements the fragment callbacks, many as empty bodies. An invite flows from
 * onInviteToChatEnvoked either straight to onInviteSuccess or through a GetUserBySipNumberTask.
 * That task's result returns via onApiResultEvent and onApiResultSuccess to inviteToChat, and
 * InviteToChatManager then calls onInviteSuccess or onInviteFailed. The mIsInBackground flag, set
 * in onResume and onPause, decides whether dialogs may appear.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.MainServerErrorResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.UserResponse;
import ru.ixrobex.alexangan.zvonilka.api.tasks.AuthenticateExtensionTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.BaseApiTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.CheckBalanceTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.CheckRateTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetUserBySipNumberTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.LoginTask;
import ru.ixrobex.alexangan.zvonilka.events.ApiResultEvent;
import ru.ixrobex.alexangan.zvonilka.events.AppEvent;
import ru.ixrobex.alexangan.zvonilka.managers.InviteToChatManager;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.sockets.ChatSocketConnection;
import ru.ixrobex.alexangan.zvonilka.ui.OnFragmentInteractionListener;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.CalleeFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePagesFragment;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.CenterProgressDialog;
import ru.ixrobex.alexangan.zvonilka.utils.FilesUtility;
import ru.ixrobex.alexangan.zvonilka.utils.FragmentsOpenHelper;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.ViewUtils;

public abstract class BaseActivity extends AppCompatActivity implements OnFragmentInteractionListener,
        InviteToChatManager.InviteToChatManagerListener {
    /**
     * The progress dialog now on screen, or null when none is. hideProgressDialog resets it, so
     * the next showProgressDialog builds a fresh one.
     */
    private CenterProgressDialog mProgressDialog;
    /**
     * Starts as true, so no progress or error dialog appears before the first onResume; onPause
     * sets it back.
     */
    protected boolean mIsInBackground = true;

    /**
     * Sent with every permission request and matched again in onRequestPermissionsResult, so
     * results of other requests are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 0x0b;
    /**
     * The permissions checkPermissions walks through. RECORD_AUDIO is handled alone, while
     * WRITE_CONTACTS stands for the contacts pair and adds both entries when requested.
     */
    public static final String[] PERMISSION_CONSTANTS = new String[]{
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS
    };
    /**
     * Must be set by the subclass before openCalleeFragment runs, since that method dereferences
     * it without a check; ContactsActivity sets it in onCreate.
     */
    protected FragmentsOpenHelper mFragmentsOpenHelper;
    /**
     * The error dialog now showing. Both its OK button and its dismiss listener clear it, which
     * lets showErrorMessage keep to one dialog at a time.
     */
    protected AlertDialog mErrorAlertDialog;
    /**
     * The lookup that onInviteToChatEnvoked started here. Every BaseActivity hears every result,
     * so only this one leads on to an invite.
     */
    private GetUserBySipNumberTask mInviteLookupTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Staying registered until onDestroy means results also arrive while the activity is
        // paused or stopped. That is why onApiResultError checks mIsInBackground before showing
        // anything.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void showProgressDialog() {
        // Repeated calls while a dialog is up create no second dialog, and calls made in the
        // background are dropped rather than deferred.
        boolean isProgressAlreadyShown = mProgressDialog != null && mProgressDialog.isShowing();
        if (isProgressAlreadyShown || mIsInBackground) {
            return;
        }
        // Both title and message are empty, so only the spinner shows; the reference is kept so
        // hideProgressDialog can dismiss it.
        mProgressDialog = CenterProgressDialog.show(this, "", "");
    }

    public void hideProgressDialog() {
        // With no dialog showing this does nothing, so it may be called from several result paths
        // without harm.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so a permission revoked in system settings while the app was
        // stopped is asked for again on return; the returned flag is not used here.
        checkPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Dialogs may appear only from this point until onPause.
        mIsInBackground = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsInBackground = true;
    }

    /**
     * Handles only lookups by SIP number here; every other task type falls through untouched.
     * Subclasses can override this and call through for the invite case.
     */
    protected void onApiResultSuccess(BaseApiTask baseApiTask, NetworkResponse networkResponse) {
        if (baseApiTask instanceof GetUserBySipNumberTask) {
            GetUserBySipNumberTask task = (GetUserBySipNumberTask) baseApiTask;

            // Lookups started by other screens, or by another activity, handle their own
            // results. Only the one from this activity's onInviteToChatEnvoked leads on to an
            // invite.
            if (task != mInviteLookupTask) {
                return;
            }

            // A UserResponse means the number belongs to a known user, so a chat invite for that
            // single number follows; any other parsed entity leads to no invite.
            if (networkResponse.getParsedEntity() instanceof UserResponse) {
                inviteToChat(new String[]{task.getSipNumber()});
            }
        }
    }

    protected void onApiResultError(BaseApiTask baseApiTask, NetworkResponse networkResponse) {
        // Critical login failures log out or demand an update, and then no ordinary error dialog
        // is shown.
        if (maybePeformCriticalErrorAction(baseApiTask, networkResponse)) {
            return;
        }

        // Only the lookup this activity started can hide the progress that onInviteToChatEnvoked
        // showed, so failures of other tasks leave it alone.
        boolean isCreateConvUserError = baseApiTask == mInviteLookupTask;

        if (isCreateConvUserError) {
            hideProgressDialog();
        }

        boolean needToShow = false;
        String errorMessage = "";

        int statusCode = networkResponse.getResponseCode();
        // 599 is reported when there is no network connection
        if (statusCode == NetworkResponse.NETWORK_UNREACHABLE_STATUS_CODE) {
            // A task that opts out of general errors also stays silent about lost connectivity.
            needToShow = needToShowGeneralError(baseApiTask);
            if (needToShow) {
                errorMessage = getString(R.string.no_internet_error);
            }
        } else {
            Object parsedEntityObj = networkResponse.getParsedEntity();
            // A parsed server error is shown with its own text. It stays silent when that text is
            // empty or when the task is one of the types listed in needToShowMainServerError,
            // without consulting the task's general-error flag.
            if (parsedEntityObj instanceof MainServerErrorResponse) {
                errorMessage = ((MainServerErrorResponse) parsedEntityObj).getData();

                if (!TextUtils.isEmpty(errorMessage) && needToShowMainServerError(baseApiTask)) {
                    needToShow = true;
                }
            } else if (needToShowGeneralError(baseApiTask)) {
                // Reached for any failure other than the unreachable-network code whose body did
                // not parse into MainServerErrorResponse.
                errorMessage = getString(R.string.general_error);
                needToShow = true;
            }
        }
        // Errors arriving in the background are dropped, not queued for later.
        if (needToShow && !mIsInBackground) {
            showErrorMessage(errorMessage);
        }
    }

    /**
     * Acts only when a LoginTask fails with a parsed server error and returns true for every such
     * case, so onApiResultError stops there. Any other task or entity returns false. The server
     * text decides between three outcomes: logging out with an account-exists message, demanding
     * an app update, or logging out with the raw text.
     */
    private boolean maybePeformCriticalErrorAction(BaseApiTask baseApiTask, NetworkResponse networkResponse) {
        Object parsedEntity = networkResponse.getParsedEntity();

        if (parsedEntity instanceof MainServerErrorResponse) {
            String s = ((MainServerErrorResponse) parsedEntity).getData();

            if (baseApiTask instanceof LoginTask) {
                // Triggers when the text mentions device_id or device_token together with exists.
                if ((s.contains("device_id") || s.contains("device_token")) && s.contains("exists")) {
                    String error = getString(R.string.error_account_exists);

                    // The last space-separated word of the server text is appended to the
                    // localized message. For example, "device_token already exists abc" splits
                    // into four words, and the message becomes the error_account_exists text
                    // followed by " abc".
                    String[] split = s.split(" ");
                    if (split.length > 0) {
                        error = String.format("%s %s", error, split[split.length - 1]);
                    }
                    logout(error);
                } else if (s.contains("to update")) {
                    // Pressing OK calls this method again with the same arguments, which builds a
                    // fresh copy of this dialog, and then opens the store page for this app's
                    // package.
                    new AlertDialog.Builder(this)
                            .setMessage(s)
                            .setPositiveButton("OK", (dialog, which) -> {
                                maybePeformCriticalErrorAction(baseApiTask, networkResponse);
                                final String appPackageName = getPackageName(); // getPackageName() from
                                // Context or Activity object
                                try {
                                    // The market: URI needs a store app to handle it; without one,
                                    // ActivityNotFoundException is thrown and the web page address
                                    // is opened instead.
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }).show();
                } else {
                    // Any other login server error logs out and hands the server text to the
                    // welcome screen.
                    logout(s);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Check if a main server error should be shown for the task
     */
    private boolean needToShowMainServerError(BaseApiTask baseApiTask) {
        // Rate checks, extension authentication and balance checks fail silently; every other task
        // type shows the server's text.
        boolean needToShow = true;

        if (baseApiTask instanceof CheckRateTask) {
            needToShow = false;
        }
        else if (baseApiTask instanceof AuthenticateExtensionTask) {
            needToShow = false;
        }
        else if (baseApiTask instanceof CheckBalanceTask) {
            needToShow = false;
        }

        return needToShow;
    }

    private boolean needToShowGeneralError(BaseApiTask baseApiTask) {
        // Each task carries its own choice of whether network and generic failures reach the user.
        return baseApiTask.isNeedToShowGeneralError();
    }

    protected void showErrorMessage(String errorMessage) {
        // A second error arriving while one dialog is up is dropped, not stacked.
        if (mErrorAlertDialog != null && mErrorAlertDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage);
        builder.setTitle(null);
        builder.setNegativeButton("OK", (dialog, which) -> mErrorAlertDialog = null);
        // The dialog is cancelable, so back press or an outside touch closes it without OK; this
        // listener clears the field on those paths too.
        builder.setOnDismissListener(dialog -> mErrorAlertDialog = null);
        builder.setCancelable(true);

        mErrorAlertDialog = builder.create();
        mErrorAlertDialog.show();
    }

    @Override
    public void hideSoftKeyboard() {
        ViewUtils.hideSoftKeyboard(this);
    }

    protected void inviteToChat(String[] sipNumbers) {
        // Arrays.asList gives a fixed-size view over the array rather than a copy.
        List<String> sipNumbersList = Arrays.asList(sipNumbers);
        // This activity is the manager's listener, so the outcome comes back through
        // onInviteSuccess or onInviteFailed, both of which hide the progress.
        new InviteToChatManager(sipNumbersList, this).invite();
        // Forced to false so the following showProgressDialog is not skipped, even when the lookup
        // result arrives while the activity is paused.
        mIsInBackground = false;
        showProgressDialog();
    }

    /**
     * Declared for Object, so it receives every event posted to the default bus and keeps only
     * ApiResultEvent. Every registered BaseActivity gets each result, hence the task identity
     * check in onApiResultSuccess. With no threadMode given, EventBus calls this on the thread
     * that posted.
     */
    @Subscribe
    public void onApiResultEvent(Object eventObject) {
        if (eventObject instanceof ApiResultEvent) {
            ApiResultEvent event = (ApiResultEvent) eventObject;
            if (event.isSuccess()) {
                onApiResultSuccess(event.getBaseApiTask(), event.getNetworkResponse());
            } else {
                onApiResultError(event.getBaseApiTask(), event.getNetworkResponse());
            }
        }
    }

    /**
     * Also reached directly from onInviteToChatEnvoked when a 1-on-1 conversation already exists
     * locally, and then null is passed for the numbers.
     */
    @Override
    public void onInviteSuccess(ChatConversation conversation, List<String> usersSipNumbers) {
        hideProgressDialog();
        Intent intent = new Intent(this, OneChatActivity.class);
        intent.putExtra(OneChatActivity.CONVERSATION_ID_KEY, conversation.getId());
        startActivity(intent);
    }

    @Override
    public void onInviteFailed() {
        hideProgressDialog();
    }

    /**
     * This and the following callbacks down to openNewContactFragment do nothing in this class
     * unless a subclass overrides them.
     */
    @Override
    public void openCallsFragment() {
    }

    @Override
    public void openAllContactsFragment(ContactsRealm.ContactsMode mode) {
    }

    @Override
    public void openChatsFragment() {
    }

    @Override
    public void openEditProfileFragment() {
    }

    @Override
    public void openUserProfileFragment() {
    }

    @Override
    public void onAddonsEnvoked() {
    }

    @Override
    public void onUserTopupEnvoked(int amount) {

    }

    @Override
    public void onUserChangeAvatarEnvoked() {
    }

    @Override
    public void onUserChangeNameEnvoked(String firstName) {
    }

    @Override
    public void onUserChangeNumberEnvoked() {
    }

    @Override
    public void onUserFreeMinutesEnvoked() {
    }

    @Override
    public void onUserFAQEnvoked() {

    }

    @Override
    public void onUserReceiveCallsSettingEnvoked(boolean newValue) {

    }

    @Override
    public void fetchRateFor(String sipNumber) {

    }

    @Override
    public void checkIfInternalNumber(String number) {

    }

    @Override
    public void onDeleteConversationEnvoked(long conversationId) {

    }

    @Override
    public void openNewContactFragment() {

    }

    /**
     * Tears down the session in this order: notify an active call, drop the chat socket, clear the
     * user store, delete downloaded and recorded files, wipe the local Realm, start the welcome
     * screen with an optional message, reset the phone-login flag, and finish.
     */
    @Override
    public void logout(String messageOnStart) {
        // The LOGOUT event is posted only while a call is in progress, so a running call can react
        // before local data disappears.
        if (CallsService.getInstance() != null && CallsService.getInstance().isActiveCall()) {
            EventBus.getDefault().post(new AppEvent(AppEvent.LOGOUT));
        }

        ChatSocketConnection.getInstance().disconnect();
        UserStore.getInstance().clear();

        FilesUtility filesUtility = new FilesUtility();
        filesUtility.clearDownloadsDir();
        filesUtility.clearRecordingsDir();

        Realm realm = RealmDispatcher.getRealmInstance();
        realm.beginTransaction();
        // deleteAll removes every object of every type in one transaction, so no cached contacts
        // or conversations survive.
        realm.deleteAll();
        realm.commitTransaction();
        RealmDispatcher.closeInstance(realm);

        Intent intent = new Intent(this, T1WelcomeScreenActivity.class);
        // An empty or null message adds no extra, so the welcome screen gets nothing to show.
        if (!TextUtils.isEmpty(messageOnStart)) {
            intent.putExtra(LoginActivity.MESSAGE_ON_START_KEY, messageOnStart);
        }
        startActivity(intent);
        // The preferences file is named after the package, and the flag is written with apply,
        // which saves it asynchronously.
        ZvonilkaApplication.sApplicationContext.getSharedPreferences(ZvonilkaApplication.sApplicationContext.getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean(LoginActivity.NEED_TO_SEND_PHONE_TO_LOGIN, false).apply();
        finish();
    }

    @Override
    public void onUserCallEnvoked(String sipNumber, String dialNumber, String contactName, long contactId) {
        Logger.d("DEBUG", "onUserCallEnvoked");
        // While a call is active the request is ignored.
        if (CallsService.getInstance() != null && CallsService.getInstance().isActiveCall()) {

        } else {
            String userSipUser = UserStore.getInstance().getSipUser();
            // Calling your own SIP user is refused silently; the comparison is exact string
            // equality.
            if (!userSipUser.equals(sipNumber)) {
                // Starts the call screen as an outgoing call in a new task and keeps it out of
                // recent apps, passing the SIP number, the number to display and the contact id.
                Intent intent = new Intent(this, InCallActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                        .putExtra(InCallActivity.IS_OUTGOING_KEY, true)
                        .putExtra(InCallActivity.NUMBER_KEY, sipNumber)
                        .putExtra(InCallActivity.DISPLAY_NUMBER_KEY, dialNumber)
                        .putExtra(InCallActivity.CONTACT_ID_KEY, contactId);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onInviteToChatEnvoked(String user1On1SipNumber) {
        // A local 1-on-1 conversation with this number opens straight away, with no network
        // lookup.
        ChatConversation existingConversation = ConversationsRealm.getInstance().find1On1ConversationWithSipNumber(user1On1SipNumber);
        if (existingConversation == null) {
            showProgressDialog();
            // Stored before execute so that the result, which every activity hears, can be matched
            // to this lookup by identity.
            mInviteLookupTask = new GetUserBySipNumberTask(null, user1On1SipNumber, GetUserBySipNumberTask.CalledFrom.BaseActivity);
            mInviteLookupTask.execute();
        } else {
            onInviteSuccess(existingConversation, null);
        }
    }

    @Override
    public void openCalleeFragment(String sipNumber, String displayNumber, long contactId) {
        ViewUtils.hideSoftKeyboard(this);
        CalleeFragment calleeFragment = CalleeFragment.newInstance(sipNumber, displayNumber, contactId);
        // A paging fragment in the container is told to handle back first, so it can close its own
        // state before being replaced.
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.fragContainer);
        if (currentFragment instanceof BasePagesFragment) {
            ((BasePagesFragment) currentFragment).handleBackPress();
        }
        // The callee screen slides in through the helper, which must already be set by the
        // subclass.
        mFragmentsOpenHelper.replaceFragment(calleeFragment, true, false, false, R.anim.slide_right, R.anim.slide_left);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // permissions and grantResults are parallel arrays indexed together. An empty
                // result, as when the request was interrupted, shows nothing; a denied microphone
                // shows the blocking alert.
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED && permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                        showMicrophonePermissionDeniedAlert();
                    }
                }
            }
        }
    }

    private void showMicrophonePermissionDeniedAlert() {
        // The alert cannot be cancelled. Settings opens this app's details page, and Cancel calls
        // finishAffinity, closing this activity and those below it in the task that share its
        // affinity.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.error_microphone_permission_blocked))
                .setCancelable(false)
                .setPositiveButton(R.string.settings, (d, w) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (d, w) -> {
                    finishAffinity();
                }).show();
    }

    public void requestMultiplePermissions(String[] constants) {
        // requestPermissions exists only from API 23, which the version check in checkPermissions
        // guards.
        requestPermissions(constants, PERMISSION_REQUEST_CODE);
    }

    /**
     * Returns true when nothing was requested and false when a request or alert was started.
     * Example on a fresh API 23+ install with nothing granted and no rationale pending: the list
     * becomes RECORD_AUDIO, WRITE_CONTACTS, READ_CONTACTS, and one request is made.
     */
    protected boolean checkPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();

        // Below API 23 permissions are granted at install, so the method returns true without
        // checking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String p : PERMISSION_CONSTANTS) {

                boolean permissionsForContactsGranted = checkSelfPermission(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;

                if (p.equals(Manifest.permission.RECORD_AUDIO) && (checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED)) {
                    // A pending rationale means the user denied the microphone before. The alert
                    // then shows, and the method returns at once without requesting the contacts
                    // permissions.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
                        showMicrophonePermissionDeniedAlert();
                        return false;
                    } else {
                        // shouldShowRequestPermissionRationale is also false after
                        // never-ask-again. The request is then denied at once, and
                        // onRequestPermissionsResult shows the alert instead.
                        listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
                    }
                } else if ((p.equals(Manifest.permission.WRITE_CONTACTS) && !permissionsForContactsGranted)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)
                        && !shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                    // Both contacts permissions are asked for together, and only while neither has
                    // a pending rationale; the READ_CONTACTS pass of the loop adds nothing by
                    // itself.
                    listPermissionsNeeded.add(Manifest.permission.WRITE_CONTACTS);
                    listPermissionsNeeded.add(Manifest.permission.READ_CONTACTS);
                }
            }
            if (listPermissionsNeeded.size() > 0) {
                requestMultiplePermissions(listPermissionsNeeded.toArray(new String[0]));
                return false;
            }
        }
        return true;
    }
}

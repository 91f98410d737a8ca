/*
 * Hosts the app's main screen, swapping top-level sections (calls, chats, profile) and pushed
 * screens into the fragment container through the inherited fragments helper. Launch and new
 * intents are routed by boolean and string extras to chats, the profile or the calls list,
 * optionally with a callee screen on top. The floating action button's icon and click handler
 * change with the section. Account actions start API tasks behind a progress dialog that each
 * task's onPostExecute hides. Results come back through onApiResultSuccess and onApiResultError,
 * which branch on the task type to refresh fragments or open follow-up pickers and confirmation
 * dialogs.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.addons.AvailableAddon;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.addons.AvailableAddonName;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.addons.AvailableAddonPricing;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.addons.FetchAvailableAddonsResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.addons.FetchMyAddonsResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.addons.MyAddon;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.upgrades.AvailableUpgradesResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.upgrades.Name;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.upgrades.Pricing;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.upgrades.UpgradeDataItem;
import ru.ixrobex.alexangan.zvonilka.api.tasks.AppendAddonTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.BaseApiTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.CheckBalanceTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.CheckRateTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.DeleteConversationTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.FetchAvailableAddonsTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.FetchMyAddonsTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetAvailableUpgradesTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetUserBySipNumberTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.LoginTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.ModifySettingsTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.SetStatusTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskResult;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TopUpTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.UpdateChatUserTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.UpgradeServiceTask;
import ru.ixrobex.alexangan.zvonilka.events.UploadCompleteEvent;
import ru.ixrobex.alexangan.zvonilka.managers.LoginManager;
import ru.ixrobex.alexangan.zvonilka.managers.UploadManager;
import ru.ixrobex.alexangan.zvonilka.managers.UserReviewManager;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.dialogs.InputPhoneNumberDialog;
import ru.ixrobex.alexangan.zvonilka.ui.dialogs.LocalNumbersDialog;
import ru.ixrobex.alexangan.zvonilka.ui.dialogs.PickerAlertDialog;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.CalleeFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.CallsFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.ChatsFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.ContactsFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.EditProfileFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.FAQFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.NewContactFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.UserProfileFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BasePagesFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.DisplayCallCostFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.UpdateUserDataFragment;
import ru.ixrobex.alexangan.zvonilka.utils.AppUtils;
import ru.ixrobex.alexangan.zvonilka.utils.FilesUtility;
import ru.ixrobex.alexangan.zvonilka.utils.FragmentsOpenHelper;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.Utils;
import ru.ixrobex.alexangan.zvonilka.utils.ViewUtils;
import ru.ixrobex.alexangan.zvonilka.utils.XiaomiUtilities;
import ru.ixrobex.alexangan.zvonilka.utils.flow.PhoneValidationFlow;

public class MainActivity extends BaseListenLoginStateActivity implements LocalNumbersDialog.OnLocalNumbersClickListener, InputPhoneNumberDialog.OnPhoneNumberSubmitListener {

    /**
     * Intent extra keys read by the routing code: the number is a string, and the contact id is a
     * long that falls back to -1 when absent.
     */
    public static final String OPEN_NUMBER_KEY = "open-number";
    public static final String OPEN_CONTACT_KEY = "open-contact";
    public static final String OPEN_CHATS_KEY = "open-chats";
    /**
     * Request codes for startActivityForResult, told apart in onActivityResult; 5 is used by
     * openInviteMembersActivity.
     */
    private static final int INPUT_SIP_NUMBER_REQUEST_CODE = 4;

    private static final int PICK_SIP_NUMBERS_REQUEST_CODE = 5;

    /**
     * Bound by ButterKnife in onCreate; its icon and click listener are reassigned whenever a
     * top-level section opens.
     */
    @BindView(R.id.fabCallNewContact)
    FloatingActionButton mFabCallNewContact;
    /**
     * Holds whichever alert dialog was created last so that its button lambdas can dismiss it;
     * each new dialog overwrites the field.
     */
    private AlertDialog mAlertDialog;
    /**
     * Boolean extra that routes an intent to the user profile instead of the calls list.
     */
    public static final String OPEN_PROFILE_KEY = "open-profile";

    private static final String TAG = MainActivity.class.getSimpleName();
    private FragmentManager mFragmentManager;
    private FabIconManager mFabIconManager;

    /**
     * Starts true, becomes false in onStart and true again in onStop, so it mirrors whether the
     * activity is started.
     */
    public static boolean sIsInBackground = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The helper is built before setContentView and only stores the container id. ButterKnife
        // must bind after the layout is inflated, and FabIconManager must come after binding, or
        // it would wrap a null button.
        super.onCreate(savedInstanceState);
        mFragmentManager = getSupportFragmentManager();
        mFragmentsOpenHelper = new FragmentsOpenHelper(getSupportFragmentManager(), R.id.fragContainer);
        setContentView(R.layout.call_list_activity);
        ButterKnife.bind(this);

        mFabIconManager = new FabIconManager(mFabCallNewContact);

        // Routing priority is chats, then profile, and otherwise the calls list, with a callee
        // screen added when the intent carries a number.
        Intent intent = getIntent();
        if (checkOpenChats(intent))
            handleOpenChatIntent(intent.getLongExtra(OneChatActivity.CONVERSATION_ID_KEY, -1));
        else if (checkOpenProfile(intent))
            openUserProfileFragment();
        else {
            // The calls fragment is opened first so that a callee fragment from maybeOpenContact
            // is stacked above it.
            openCallsFragment();
            maybeOpenContact(intent);
        }
        checkXiaomi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.d(TAG, "activity on start");
        setIsInBackground(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Balance is refreshed on every resume; the CheckBalanceTask branch of onApiResultSuccess
        // pushes the new value into the profile fragments.
        checkBalance();
        UserReviewManager.getInstance().onMainActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(TAG, "activity on stop");
        setIsInBackground(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Unlike onCreate, a plain contact intent here opens the callee over whatever is showing.
        // The profile is reopened only if it is not already the current fragment, because opening
        // it clears the back stack.
        super.onNewIntent(intent);
        if (checkOpenChats(intent))
            handleOpenChatIntent(intent.getLongExtra(OneChatActivity.CONVERSATION_ID_KEY, -1));
        else if (checkOpenProfile(intent)) {
            if (!mFragmentsOpenHelper.getCurrentFragmentTag().equals(UserProfileFragment.class.getName()))
                openUserProfileFragment();
        } else maybeOpenContact(intent);
    }

    /**
     * Both checks return false for a null intent, so a null intent falls through to the contact
     * branch.
     */
    private boolean checkOpenChats(Intent intent) {
        return intent != null && intent.getBooleanExtra(OPEN_CHATS_KEY, false);
    }

    private boolean checkOpenProfile(Intent intent) {
        return intent != null && intent.getBooleanExtra(OPEN_PROFILE_KEY, false);
    }

    /**
     * Opens the callee only for a non-empty number, passing it as both the dial and the display
     * number. contactId is -1 when the extra is missing.
     */
    private void maybeOpenContact(Intent intent) {
        String numberToCall = intent.getStringExtra(OPEN_NUMBER_KEY);
        long contactId = intent.getLongExtra(OPEN_CONTACT_KEY, -1);
        if (!TextUtils.isEmpty(numberToCall))
            openCalleeFragment(numberToCall, numberToCall, contactId);
    }

    /**
     * The chats list is shown first, so leaving OneChatActivity lands on it. A negative id,
     * including the -1 default for a missing extra, opens only the list.
     */
    private void handleOpenChatIntent(long id) {
        openChatsFragment();
        if (id >= 0) {
            Intent chatIntent = new Intent(MainActivity.this, OneChatActivity.class);
            chatIntent.putExtra(OneChatActivity.CONVERSATION_ID_KEY, id);
            startActivity(chatIntent);
        }
    }

    /**
     * Pushed screens such as this one pass false as the fourth flag and slide animations.
     * Top-level sections (calls, chats, profile) pass true and no animations.
     */
    @Override
    public void openAllContactsFragment(ContactsRealm.ContactsMode mode) {
        ContactsFragment contactsFragment = new ContactsFragment();
        mFragmentsOpenHelper.replaceFragment(contactsFragment,
                true,
                false,
                false,
                R.anim.slide_right,
                R.anim.slide_left);
    }

    /**
     * Swaps the FAB icon with a hide-then-show animation and remembers the last requested image.
     * Each onHidden callback sets the icon only if it is still the latest request, so rapid
     * section switches never end on a stale icon.
     */
    private class FabIconManager {
        FloatingActionButton mButton;
        /**
         * Defaults to 0, so the first real drawable id always counts as a change.
         */
        int mLastImageResource;
        boolean mLastVisibility = true;

        FabIconManager(FloatingActionButton button) {
            mButton = button;
        }

        /**
         * Returns early when neither argument differs from the remembered state. An image change
         * while mLastVisibility is true hides the button and shows it again with the new icon.
         */
        void setImageAndVisibility(final int imageResource, boolean visible) {
            if (imageResource == mLastImageResource && visible == mLastVisibility)
                return;

            if (imageResource != mLastImageResource) {
                mLastImageResource = imageResource;
                if (mLastVisibility) {
                    mButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                        @Override
                        public void onHidden(FloatingActionButton fab) {
                            if (imageResource == mLastImageResource)
                                mButton.setImageResource(mLastImageResource);
                            mButton.show();
                        }
                    });
                }
            }
        }

        /**
         * Example: openCallsFragment twice in a row makes the second call return here, because the
         * dialpad icon is already set and the button is shown or showing.
         */
        void setNewImage(final int imageResource) {
            if (imageResource == mLastImageResource && mButton.isOrWillBeShown())
                return;
            mLastImageResource = imageResource;
            // A hidden or hiding button needs no exit animation, so the icon is set at once and
            // the button shown. A visible button is animated out first.
            if (mButton.isOrWillBeHidden() || !mButton.isOrWillBeShown()) {
                mButton.setImageResource(mLastImageResource);
                mButton.show();
            } else {
                mButton.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                    @Override
                    public void onHidden(FloatingActionButton fab) {
                        // Suppose setNewImage(A) starts a hide and setNewImage(B) follows. The
                        // button is then hiding, so B is set directly. When A's callback fires, A
                        // no longer matches and only show() runs.
                        if (imageResource == mLastImageResource)
                            mButton.setImageResource(mLastImageResource);
                        mButton.show();
                    }
                });
            }
        }
    }

    @Override
    public void openChatsFragment() {
        openChats();
    }

    /**
     * In the chats section the FAB starts a new chat; the picked members return with
     * PICK_SIP_NUMBERS_REQUEST_CODE.
     */
    private View.OnClickListener mOnNewChatClickListener = v -> openInviteMembersActivity();

    /**
     * The icon and listener are switched before the fragment is replaced, so the button already
     * matches the section as it appears.
     */
    private void openChats() {
        mFabIconManager.setNewImage(R.drawable.chat_icon_fab);
        mFabCallNewContact.setOnClickListener(mOnNewChatClickListener);
        ChatsFragment chatsFragment = new ChatsFragment();
        mFragmentsOpenHelper.replaceFragment(chatsFragment,
                true,
                false,
                true,
                0,
                0);
    }

    /**
     * Hides the FAB before pushing the new-contact screen; the button comes back through showFab
     * or the next section switch.
     */
    private View.OnClickListener mOnNewCallClickListener = v -> {
        mFabCallNewContact.hide();
        openNewContactFragment();
    };

    @Override
    public void openCallsFragment() {
        mFabIconManager.setNewImage(R.drawable.dialpad_icon_fab);
        mFabCallNewContact.setOnClickListener(mOnNewCallClickListener);
        CallsFragment callsFragment = new CallsFragment();
        mFragmentsOpenHelper.replaceFragment(callsFragment,
                true,
                false, true,
                0,
                0);
    }

    @Override
    public void openCalleeFragment(String numberToCall, String displayNumber, long contactId) {
        super.openCalleeFragment(numberToCall, displayNumber, contactId);
    }

    /**
     * Clearing the back stack makes the profile the root entry, and refreshing the balance lets
     * the CheckBalanceTask result update it once attached.
     */
    @Override
    public void openUserProfileFragment() {
        Logger.d(TAG, "openUserProfileFragment");
        ViewUtils.hideSoftKeyboard(this);
        clearBackstack();
        checkBalance();

        mFabCallNewContact.hide();
        UserProfileFragment fragment = new UserProfileFragment();
        mFragmentsOpenHelper.replaceFragment(fragment,
                true,
                false,
                true,
                0,
                0);
    }

    @Override
    public void openEditProfileFragment() {
        mFabCallNewContact.hide();
        EditProfileFragment fragment = new EditProfileFragment();
        mFragmentsOpenHelper.replaceFragment(fragment,
                true,
                false,
                false,
                R.anim.slide_right,
                R.anim.slide_left);
    }

    @Override
    public void hideSoftKeyboard() {
        super.hideSoftKeyboard();
    }

    @Override
    public void logout(String errorMessage) {
        super.logout(errorMessage);
    }

    @Override
    public void onUserCallEnvoked(String sipNumber, String dialNumber, String contactName, long contactId) {
        super.onUserCallEnvoked(sipNumber, dialNumber, contactName, contactId);
    }

    /**
     * The progress dialog is hidden in onPostExecute whatever the result. Every task started with
     * a TaskCallbackAdapter in this class follows this pattern.
     */
    @Override
    public void onDeleteConversationEnvoked(long id) {
        showProgressDialog();
        new DeleteConversationTask(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(TaskResult result) {
                hideProgressDialog();
            }
        }, id).execute();
    }

    @Override
    public void onUserFAQEnvoked() {
        FAQFragment faqFragment = new FAQFragment();
        mFragmentsOpenHelper.replaceFragment(faqFragment,
                true,
                false,
                false,
                R.anim.slide_right,
                R.anim.slide_left);
    }

    /**
     * Runs only when a company domain is stored, otherwise nothing happens. The confirmation or
     * error dialog comes from onApiResultSuccess or onApiResultError.
     */
    @Override
    public void onUserTopupEnvoked(int sum) {
        UserStore userStore = UserStore.getInstance();
        if (!TextUtils.isEmpty(userStore.getCompanyDomain())) {
            showProgressDialog();
            new TopUpTask(new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(TaskResult result) {
                    hideProgressDialog();
                }
            }, userStore.getExtensionId(), userStore.getSipPassword(), sum, userStore.getCompanyDomain()).execute();
        }
    }

    /**
     * Fetches the upgrade list without a picker of its own. The GetAvailableUpgradesTask branch of
     * onApiResultSuccess builds the picker, and the extension id is sent as a string here.
     */
    @Override
    public void onUserFreeMinutesEnvoked() {
        UserStore userStore = UserStore.getInstance();
        if (!TextUtils.isEmpty(userStore.getCompanyDomain())) {
            showProgressDialog();
            new GetAvailableUpgradesTask(new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(TaskResult result) {
                    hideProgressDialog();
                }
            }, String.valueOf(userStore.getExtensionId()), userStore.getSipUser(), userStore.getSipPassword(), userStore.getCompanyDomain()).execute();
        }
    }

    /**
     * On success, the ModifySettingsTask branch refreshes the display name in the profile and
     * edit-profile fragments.
     */
    @Override
    public void onUserChangeNameEnvoked(String newName) {
        UserStore userStore = UserStore.getInstance();
        showProgressDialog();
        new ModifySettingsTask(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(TaskResult result) {
                hideProgressDialog();
            }
        }, userStore.getExtensionId(), userStore.getSipPassword(), newName).execute();
    }

    /**
     * Id of the avatar upload in flight, compared with the id carried by UploadCompleteEvent in
     * onEvent.
     */
    private String mUpdloadingAvatarId;

    @Override
    public void onUserChangeAvatarEnvoked() {
        // A fresh random id per upload lets onEvent tell this upload's completion apart. The
        // progress dialog shown here is hidden only by onEvent or by the follow-up task.
        ZvonilkaApplication.sApplicationHandler.post(() -> {
            File avatarFile = new FilesUtility().getAvatarPath();
            mUpdloadingAvatarId = UUID.randomUUID().toString();
            showProgressDialog();
            UploadManager.getInstance().makeUpload(avatarFile, mUpdloadingAvatarId);
        });
    }

    /**
     * The transparent window background lets the dialog's own layout define its shape; the entered
     * number returns through onNewPhoneNumberSubmit.
     */
    @Override
    public void onUserChangeNumberEnvoked() {
        InputPhoneNumberDialog dialog = new InputPhoneNumberDialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    @Override
    public void onUserReceiveCallsSettingEnvoked(boolean updatedValue) {
        UserStore userStore = UserStore.getInstance();
        // The new value is stored before the request is sent. If SetStatusTask fails,
        // onApiResultError negates it back and refreshes the profile options.
        userStore.setReceiveCalls(updatedValue);
        showProgressDialog();
        new SetStatusTask(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(TaskResult result) {
                hideProgressDialog();
            }
        }, userStore.getExtensionId(), userStore.getSipPassword(), userStore.getEndpointId(), updatedValue).execute();
    }

    /**
     * New contact slides up and down, unlike the sideways slides of the other pushed screens.
     */
    @Override
    public void openNewContactFragment() {
        NewContactFragment newContactFragment = new NewContactFragment();
        mFragmentsOpenHelper.replaceFragment(newContactFragment,
                true,
                false,
                false,
                R.anim.slide_up,
                R.anim.slide_down);
    }

    /**
     * The current fragment, if a BasePagesFragment, gets the back press first. Otherwise, with a
     * single back stack entry, the activity is finished because popping it would leave the
     * container empty; super.onBackPressed() runs only with other entry counts.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = mFragmentManager.findFragmentById(R.id.fragContainer);
        boolean handled = false ;
        if (fragment instanceof BasePagesFragment)
            handled = ((BasePagesFragment)fragment).handleBackPress();
        if (!handled) {
            if (mFragmentManager.getBackStackEntryCount() == 1) {
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Takes any object and acts only on UploadCompleteEvent. An event with an empty id, or an id
     * other than the pending avatar id, still hides the progress dialog before returning.
     */
    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof UploadCompleteEvent) {
            UploadCompleteEvent uploadCompleteEvent = (UploadCompleteEvent) event;
            String id = uploadCompleteEvent.getId();

            if (TextUtils.isEmpty(id) || TextUtils.isEmpty(mUpdloadingAvatarId) || !mUpdloadingAvatarId.equals(id)) {
                hideProgressDialog();
                return;
            }

            CDNResource resource = uploadCompleteEvent.getResource();
            // Only a completed upload with a non-empty resource updates the chat user; the
            // UpdateChatUserTask success then refreshes avatars in the profile fragments.
            if (resource != null && !TextUtils.isEmpty(resource.getResource())) {
                new UpdateChatUserTask(new TaskCallbackAdapter() {
                    @Override
                    public void onPostExecute(TaskResult result) {
                        hideProgressDialog();
                    }
                }, uploadCompleteEvent.getResource().getResource())
                        .execute();
            } else
                hideProgressDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so data is read only for RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case INPUT_SIP_NUMBER_REQUEST_CODE:
                    // A single typed SIP number is wrapped in a one-element array so both request
                    // codes feed inviteToChat the same shape.
                    String sipNumber = data.getStringExtra(InputSipNumberActivity.SIP_NUMBER_KEY);
                    if (!TextUtils.isEmpty(sipNumber))
                        inviteToChat(new String[] {sipNumber});
                    break;
                case PICK_SIP_NUMBERS_REQUEST_CODE:
                    String[] output = data.getStringArrayExtra(InviteMembersToChatActivity.SIP_NUMBERS_TO_INVITE_KEY);
                    inviteToChat(output);
                    break;
            }
        }
    }

    /**
     * popBackStack only enqueues a pop, so the entry count stays fixed during the loop. With 3
     * entries, the loop schedules exactly 3 pops.
     */
    private void clearBackstack() {
        for (int i = 0; i < mFragmentManager.getBackStackEntryCount(); i++)
            mFragmentManager.popBackStack();
    }

    private void openInviteMembersActivity() {
        Intent intent = new Intent(this, InviteMembersToChatActivity.class);
        intent.putExtra(InviteMembersToChatActivity.INVITE_MODE_KEY, InviteMembersToChatActivity.InviteMode.NEW_CHAT);
        // The user's own SIP user is excluded, so a new chat cannot include them as an invitee.
        intent.putExtra(InviteMembersToChatActivity.EXCLUDE_SIP_NUMBERS_KEY, new String[] {UserStore.getInstance().getSipUser()});
        startActivityForResult(intent, PICK_SIP_NUMBERS_REQUEST_CODE);
    }

    @Override
    protected void onApiResultSuccess(BaseApiTask task, NetworkResponse response) {
        // After the base handling, this branches on the task type. Tasks without a dedicated
        // branch fall to the last block, which updates the profile and edit-profile fragments.
        super.onApiResultSuccess(task, response);
        // Each of the three payment tasks shows the same funding confirmation dialog.
        if (task instanceof TopUpTask || task instanceof AppendAddonTask || task instanceof UpgradeServiceTask) {
            mAlertDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.fund_account_confirmation))
                    .setPositiveButton("OK", (dialog, id) -> {
                        mAlertDialog.dismiss();
                    })
                    .create();
            mAlertDialog.show();
        } else if (task instanceof CheckRateTask) {
            // The rate is shown only if the visible fragment can display call costs. The number
            // comes from the task itself, so the cost is tied to the number it was requested for.
            Fragment fragment = mFragmentManager.findFragmentById(R.id.fragContainer);
            if (fragment instanceof DisplayCallCostFragment) {
                String numberToDisplay = ((CheckRateTask)task).getNumber();
                Object responseEntity = response.getParsedEntity();
                if (responseEntity instanceof CheckRateTask.RateResponseEntity)
                    ((DisplayCallCostFragment)fragment).displayCostForNumber(numberToDisplay, (CheckRateTask.RateResponseEntity)responseEntity);
            }
        } else if (task instanceof FetchMyAddonsTask) {
            // Lists the user's current addons in LocalNumbersDialog; its click listener leads on
            // to onGetNewLocalNumberClick.
            FetchMyAddonsResponse fetchMyAddonsResponse = (FetchMyAddonsResponse) response.getParsedEntity();
            if (fetchMyAddonsResponse != null) {
                MyAddon[] data = fetchMyAddonsResponse.getData();
                LocalNumbersDialog dialog = new LocalNumbersDialog(this);
                dialog.setMyAddons(data);
                dialog.show();
            }
        } else if (task instanceof FetchAvailableAddonsTask) {
            // A null response or null data array shows nothing.
            FetchAvailableAddonsResponse fetchAvailableAddonsResponse = (FetchAvailableAddonsResponse)response.getParsedEntity();
            if (fetchAvailableAddonsResponse != null) {
                AvailableAddon[] data = fetchAvailableAddonsResponse.getData();
                if (data != null)
                    showAddonsAlert(data);
            }
        } else if (task instanceof LoginTask) {
            // Lookups use the fragment's class name as tag, matching how the other branches find
            // UserProfileFragment and EditProfileFragment.
            UserProfileFragment fragment = (UserProfileFragment)mFragmentManager.findFragmentByTag(UserProfileFragment.class.getName());
            if (fragment != null)
                fragment.updateOwnNumber();
        } else if (task instanceof GetUserBySipNumberTask) {
            // Answers the request made in checkIfInternalNumber.
            CalleeFragment calleeFragment = (CalleeFragment)mFragmentManager.findFragmentByTag(CalleeFragment.class.getName());
            if (calleeFragment != null)
                calleeFragment.confirmNumberIsInternal();
        } else if (task instanceof GetAvailableUpgradesTask) {
            AvailableUpgradesResponse upgradesEntity = (AvailableUpgradesResponse) response.getParsedEntity();
            if (upgradesEntity != null) {
                UpgradeDataItem[] upgrades = upgradesEntity.data;
                // One label is added per upgrade, in array order, so the picker index addresses
                // the upgrades array directly.
                List<String> output = new ArrayList<>();
                String language = Locale.getDefault().getLanguage();
                for (UpgradeDataItem upgradeDataItem : upgrades) {
                    Name[] nameOptions = upgradeDataItem.names;
                    String englishName = "";
                    String appropriateName = "";
                    // A name whose lang contains the device language code wins, and otherwise one
                    // whose lang contains "en" is kept as fallback. Later matches overwrite
                    // earlier ones; with device language "de" and names en "Basic" and de "Basis",
                    // the label uses "Basis".
                    for (Name nameOption : nameOptions) {
                        String lang = nameOption.lang;
                        if (!TextUtils.isEmpty(lang)) {
                            if (lang.contains(language))
                                appropriateName = nameOption.name;
                            else if (lang.contains("en"))
                                englishName = nameOption.name;
                        }
                    }
                    if (TextUtils.isEmpty(appropriateName))
                        appropriateName = englishName;
                    // With name "Basis" and plan_credit 100, the label reads "Basis - 100"
                    // followed by the minutes-per-month string. With no name, the separator is
                    // dropped and it starts at "100".
                    output.add(String.format("%s" + (TextUtils.isEmpty(appropriateName) ? "" : " - ") + "%d %s", appropriateName, upgradeDataItem.plan_credit, getString(R.string.minutes_per_month)));
                }
                new PickerAlertDialog(output.toArray(new String[0]),
                        getString(R.string.add_free_minutes),
                        which -> {
                            // Only the first pricing of the chosen upgrade is offered, and an
                            // upgrade without pricings does nothing.
                            if (which >= 0 && which < upgrades.length) {
                                Pricing[] prices = upgrades[which].pricing;
                                if (prices.length > 0) {
                                    Pricing price = prices[0];
                                    UserStore userStore = UserStore.getInstance();
                                    if (!TextUtils.isEmpty(userStore.getCompanyDomain())) {
                                        double priceValue = 0;
                                        // A price string that fails to parse leaves 0, and the
                                        // confirmation then shows 0 with the currency.
                                        try {
                                            priceValue = Double.parseDouble(price.price);
                                        } catch (Exception ignored) {}
                                        AppUtils.getConfirmationDialog(this, String.format(getString(R.string.confirm_pay_question), Utils.roundDouble(priceValue, 2) + " " + price.currency), () -> {
                                            showProgressDialog();
                                            // Confirming sends the chosen pricing id; the success
                                            // branch for UpgradeServiceTask then shows the funding
                                            // confirmation.
                                            new UpgradeServiceTask(new TaskCallbackAdapter() {
                                                @Override
                                                public void onPostExecute(TaskResult result) {
                                                    hideProgressDialog();
                                                }
                                            }, String.valueOf(userStore.getExtensionId()), userStore.getSipUser(), userStore.getSipPassword(), price.id, userStore.getCompanyDomain()).execute();
                                        }).show();
                                    }
                                }
                            }
                        })
                    .showIn(this);
            }
        } else {
            // Either fragment may not be in the manager, so each entry is null-checked before use.
            UpdateUserDataFragment[] dataFragments = new UpdateUserDataFragment[] {
                    (UpdateUserDataFragment) mFragmentManager.findFragmentByTag(UserProfileFragment.class.getName()),
                    (UpdateUserDataFragment) mFragmentManager.findFragmentByTag(EditProfileFragment.class.getName())
            };
            if (task instanceof ModifySettingsTask) {
                for (UpdateUserDataFragment frag : dataFragments)
                    if (frag != null)
                        frag.updateDisplayName();
            } else if (task instanceof UpdateChatUserTask) {
                for (UpdateUserDataFragment frag : dataFragments)
                    if (frag != null)
                        frag.updateAvatar();
            } else if (task instanceof CheckBalanceTask) {
                // Reached by the requests from checkBalance on resume and on opening the profile.
                for (UpdateUserDataFragment frag : dataFragments) {
                    if (frag != null) {
                        frag.updateBalance();
                    }
                }
            }
        }
    }

    private void showAddonsAlert(AvailableAddon[] addons) {
        // Labels are indexed like the addons array, each taking the addon's first name, so the
        // picker index selects the matching addon.
        String[] displayedValues = new String[addons.length];
        for (int i = 0; i < displayedValues.length; i++) {
            AvailableAddonName[] names = addons[i].getNames();
            if (names.length > 0)
                displayedValues[i] = names[0].getName();
        }
        new PickerAlertDialog(displayedValues,
                getString(R.string.choose_local_number_type),
                which -> {
                    if (which >= 0 && which < addons.length) {
                        AvailableAddon addon = addons[which];
                        AvailableAddonPricing[] pricings = addon.getPricings();
                        // As with upgrades, only the first pricing is offered, and its price and
                        // currency go into the confirmation text.
                        if (pricings != null && pricings.length > 0) {
                            AvailableAddonPricing priceToPay = pricings[0];
                            AppUtils.getConfirmationDialog(this,
                                    String.format(getString(R.string.confirm_pay_question),
                                            Utils.roundDouble(priceToPay.getPrice(), 2) + " " + priceToPay.getCurrency()), () -> {
                                        appendAddon(addon);
                                    }).show();
                        }
                    }
                }).showIn(this);
    }

    private void appendAddon(AvailableAddon addon) {
        UserStore userStore = UserStore.getInstance();
        AvailableAddonPricing[] pricings = addon.getPricings();
        // Re-checks the pricing and the company domain, and does nothing without them.
        if (pricings != null && pricings.length > 0
                && !TextUtils.isEmpty(userStore.getCompanyDomain())) {
            showProgressDialog();
            new AppendAddonTask(new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(TaskResult result) {
                    hideProgressDialog();
                }
            }, userStore.getSipUser(), userStore.getSipPassword(), userStore.getExtensionId(),
                    pricings[0].getPriceId(), addon.getAddonId(), addon.getAddonGroupId(), userStore.getCompanyDomain())
                    .execute();
        }
    }

    /**
     * Public counterpart to the hide calls made when entering the profile, edit or new-contact
     * screens.
     */
    public void showFab() {
        mFabCallNewContact.show();

    }

    @Override
    public void onNewPhoneNumberSubmit(String phoneNumber) {
        UserStore userStore = UserStore.getInstance();
        new PhoneValidationFlow(this, phoneNumber, "", "",
                result -> {
                    // Only SUCCESS applies the number: it is stored, shown in the edit screen, and
                    // flagged in preferences. commit writes synchronously, so the flag is
                    // persisted before LoginManager's inBackground and inForeground are called.
                    if (result == PhoneValidationFlow.SUCCESS) {
                        userStore.setOwnNumber(phoneNumber);
                        EditProfileFragment fragment = (EditProfileFragment) mFragmentManager.findFragmentByTag(EditProfileFragment.class.getName());
                        if (fragment != null)
                            fragment.updatePhoneNumber();
                        getSharedPreferences(getPackageName(), MODE_PRIVATE)
                                .edit()
                                .putBoolean(LoginActivity.NEED_TO_SEND_PHONE_TO_LOGIN, true)
                                .commit();
                        LoginManager.sInstance.inBackground();
                        LoginManager.sInstance.inForeground();
                    }
                }).startValidation();
    }

    @Override
    public void checkIfInternalNumber(String sipNumber) {
        // No callback is passed; a successful lookup reaches the GetUserBySipNumberTask branch of
        // onApiResultSuccess.
        new GetUserBySipNumberTask(null, sipNumber, GetUserBySipNumberTask.CalledFrom.MainActivity)
                .execute();
    }

    @Override
    protected void onApiResultError(BaseApiTask task, NetworkResponse response) {
        // A top-up failure with any code other than 599 shows its own dialog and skips the base
        // error handling. A 599 and all other tasks go to super.
        if (task instanceof TopUpTask && response.getResponseCode() != 599) {
            mAlertDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.fund_account_error_already_exists))
                    .setPositiveButton("OK", (dialog, id) -> mAlertDialog.dismiss())
                    .create();
            mAlertDialog.show();
        } else {
            if (task instanceof SetStatusTask) {
                UserStore userStore = UserStore.getInstance();
                // Negation undoes the optimistic store from onUserReceiveCallsSettingEnvoked:
                // enabling stores true, and a failed request sets it back to false.
                userStore.setReceiveCalls(!userStore.receiveCalls());
                UserProfileFragment fragment = (UserProfileFragment)mFragmentManager.findFragmentByTag(UserProfileFragment.class.getName());
                if (fragment != null)
                    fragment.updateOptionsList();
            }
            super.onApiResultError(task, response);
        }
    }

    private void checkBalance() {
        UserStore userStore = UserStore.getInstance();
        // Runs without a callback or progress dialog; the result only updates fragments in
        // onApiResultSuccess.
        new CheckBalanceTask(null, userStore.getExtensionId(), userStore.getSipPassword())
                .execute();

    }

    private static void setIsInBackground(boolean value) {
        sIsInBackground = value;
    }

    @Override
    public void fetchRateFor(String number) {
        UserStore userStore = UserStore.getInstance();
        // Uses AsyncTask's thread pool rather than the default serial executor, so rate lookups
        // run in parallel instead of queuing behind other tasks.
        new CheckRateTask(null, userStore.getExtensionId(), userStore.getSipPassword(), number)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onAddonsEnvoked() {
        // The company domain is required here, as for the other account-purchase requests; the
        // response opens LocalNumbersDialog.
        String companyDomain = UserStore.getInstance().getCompanyDomain();
        if (!TextUtils.isEmpty(companyDomain)) {
            showProgressDialog();
            new FetchMyAddonsTask(new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(TaskResult result) {
                    hideProgressDialog();
                }
            }, UserStore.getInstance().getExtensionId(), UserStore.getInstance().getCompanyDomain())
                    .execute();
        }
    }

    @Override
    public void onGetNewLocalNumberClick() {
        String companyDomain = UserStore.getInstance().getCompanyDomain();
        if (!TextUtils.isEmpty(companyDomain)) {
            showProgressDialog();
            new FetchAvailableAddonsTask(new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(TaskResult result) {
                    hideProgressDialog();
                }
            }, UserStore.getInstance().getExtensionId(), UserStore.getInstance().getCompanyDomain())
                    .execute();
        }
    }

    private void checkXiaomi() {
        // The stored flag is set before the dialog is shown, so the request appears at most once
        // even if dismissed. On devices that do not need it, the flag is never written and the
        // check repeats on each launch.
        if (!getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("xiaomi_show_on_log_screen_asked", false)) {
            if (XiaomiUtilities.isMIUI() && !XiaomiUtilities.isCustomPermissionGranted(10020)) {
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("xiaomi_show_on_log_screen_asked", true).apply();
                mAlertDialog = new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.ask_xiaomi_show_on_lockscreen_permission))
                        .setPositiveButton(getString(R.string.settings), (dialog, id) -> {
                            mAlertDialog.dismiss();
                            // A null permission-manager intent closes the dialog without opening
                            // anything.
                            Intent intent = XiaomiUtilities.getPermissionManagerIntent();
                            if (intent != null) {
                                try {
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    // fallback to app details settings if xiaomi's app wasn't found
                                    try {
                                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:" + getPackageName());
                                        intent.setData(uri);
                                        startActivity(intent);
                                    } catch (Exception internalEx) {
                                        // If even the app-details screen cannot be opened, the
                                        // failure is only logged.
                                        Logger.printException(TAG, internalEx);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
                            mAlertDialog.dismiss();
                        })
                        .create();
                mAlertDialog.show();
            }
        }
    }
}

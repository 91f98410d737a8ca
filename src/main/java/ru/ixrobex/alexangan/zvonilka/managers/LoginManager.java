/*
 * Drives the app's sign-in and sign-out as one process-wide instance that follows the app's
 * foreground and background moves. inForeground() runs login(), which syncs contacts, starts the
 * SIP service and chat socket, and sends the server login and extension authentication tasks. Task
 * results come back as ApiResultEvent on the EventBus into onEvent, which chains the chat login
 * and the conversation fetch after a successful LoginTask. inBackground() runs disconnect(). Every
 * change of mState is posted as a LoginManagerEvent so that listeners can follow the connection
 * state.
 */
package ru.ixrobex.alexangan.zvonilka.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.api.tasks.AuthenticateExtensionTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.ChatLoginTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetConversationListTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.LoginTask;
import ru.ixrobex.alexangan.zvonilka.api.tasks.TaskCallbackAdapter;
import ru.ixrobex.alexangan.zvonilka.events.ApiResultEvent;
import ru.ixrobex.alexangan.zvonilka.events.FromServiceEvent;
import ru.ixrobex.alexangan.zvonilka.events.LoginManagerEvent;
import ru.ixrobex.alexangan.zvonilka.events.ToServiceEvent;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.sockets.ChatSocketConnection;
import ru.ixrobex.alexangan.zvonilka.ui.activities.LoginActivity;
import ru.ixrobex.alexangan.zvonilka.utils.AndroidUtils;
import ru.ixrobex.alexangan.zvonilka.utils.ContactUtils;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;

public class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();

    /**
     * Created eagerly when the class loads, and the constructor registers it on the default
     * EventBus, so onEvent receives events from the first access on.
     */
    public static LoginManager sInstance = new LoginManager();

    /**
     * Read once at class initialization, so ZvonilkaApplication.sApplicationContext must already
     * be set when LoginManager is first touched.
     */
    private Context mContext = ZvonilkaApplication.sApplicationContext;

    private boolean mIsInBackground = false;
    private State mState = State.DISCONNECTED;

    private LoginManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * Paired with inForeground(): backgrounding tears down the chat socket and, when no call is
     * active, the SIP registration.
     */
    public void inBackground() {
        mIsInBackground = true;
        disconnect();
    }

    public void inForeground() {
        mIsInBackground = false;
        login();
    }

    public State getCurrentState() {
        return mState;
    }

    /**
     * If a call is active, neither the unregister nor the state change happens. The state then
     * stays non-DISCONNECTED, so the next login() only connects the chat socket again.
     */
    private void disconnect() {
        ChatSocketConnection.getInstance().disconnect();
        ChatManager.getInstance().cleanEnquedEvents();
        // A null CallsService instance means the service is not running and counts as no active
        // call.
        if (CallsService.getInstance() == null || !CallsService.getInstance().isActiveCall()) {
            EventBus.getDefault().post(new ToServiceEvent(ToServiceEvent.UNREGISTER));
            updateAndPostState(State.DISCONNECTED);
        }
    }

    private void login() {
        // Login only starts from DISCONNECTED, so repeated inForeground() calls while logging in
        // or connected do not log in again; they connect the chat socket, which a disconnect()
        // during a call closed, when a session exists.
        if (mState != State.DISCONNECTED) {
            if (!TextUtils.isEmpty(UserStore.getInstance().getSession())) {
                ChatSocketConnection.getInstance().connect();
            }
            return;
        }

        Logger.d(TAG, "starting login");

        updateAndPostState(State.SERVER_LOGGING_IN);

        UserStore userStore = UserStore.getInstance();

        // These values are read now, on the calling thread, and captured by the sync listener, so
        // the LoginTask sends them as they were when login() started.
        String deviceToken = userStore.getFirebaseDeviceToken();
        String username = userStore.getSipUser();
        String extension = String.valueOf(userStore.getExtensionId());
        String password = userStore.getSipPassword();
        String ownNumber = userStore.getOwnNumber();

        // LoginTask is sent only from this callback, after the contact sync finishes, while the
        // SIP start, chat connect and extension authentication below run at once without waiting
        // for it.
        ContactsRealm.getInstance().syncContactsWithPhonebook(ZvonilkaApplication.sApplicationContext, new ContactsRealm.OnContactsSyncedListener() {
            @Override
            public void onContactsSynced() {
                RecentCallsEntryRealm.getInstance().syncRecentCalls();

                Map<String, String> params = new HashMap<>();
                params.put("extension_id", extension);
                params.put("password", SHA1.sha1(password));
                params.put("device_token", deviceToken);
                params.put("device_id", AndroidUtils.getDeviceId());
                params.put("version", "1.0.95");
                SharedPreferences sharedPreferences = ZvonilkaApplication.sApplicationContext.getSharedPreferences(ZvonilkaApplication.sApplicationContext.getPackageName(), Context.MODE_PRIVATE);
                // The phone number is sent only while the preference flag is set, and onEvent
                // clears the flag after a successful LoginTask, so it goes out on each attempt
                // until one login succeeds.
                if(!TextUtils.isEmpty(ownNumber) && sharedPreferences.getBoolean(LoginActivity.NEED_TO_SEND_PHONE_TO_LOGIN, false)) {
                    // The plus sign is stripped, e.g. "+15550100" is sent as "15550100".
                    params.put("contact", ownNumber.replace("+", ""));
                }
                params.put("os", "Android");

                // Unlike the values above, this is read when the callback runs: receiving calls
                // gives "0", otherwise "1".
                params.put("status", userStore.receiveCalls() ? "0" : "1");

                // The adapter adds nothing, and the outcome reaches onEvent as an ApiResultEvent
                // whose task is a LoginTask.
                LoginTask loginTask = new LoginTask(new TaskCallbackAdapter() {

                }, params);

                loginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // This sets CONNECTED synchronously, so right after login() returns the state is CONNECTED
        // while the LoginTask is still pending. Its result later moves the state to
        // SERVER_LOGGED_IN or DISCONNECTED.
        tryConnectToSip();

        // With no stored session the socket is not opened here. It connects once a ChatLoginTask
        // succeeds.
        if(!TextUtils.isEmpty(UserStore.getInstance().getSession())) {
            ChatSocketConnection.getInstance().connect();
        }

        // This task gets the plain password, while the LoginTask params carry its SHA1 hash.
        AuthenticateExtensionTask authenticateExtensionTask = new AuthenticateExtensionTask(null,
                extension,
                password,
                username);

        authenticateExtensionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void tryConnectToSip() {
        CallsService.start(mContext, CallsService.INIT_SIP_LIB, null, null, null, -1);
        updateAndPostState(State.CONNECTED);
    }

    /**
     * The event is posted on every call, even when the state is unchanged.
     */
    private void updateAndPostState(State state) {
        mState = state;

        Logger.d(TAG, "Login manager state = " + mState);
        EventBus.getDefault().post(new LoginManagerEvent(mState));
    }

    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof FromServiceEvent) {
            // service events are not handled here
        } else if (event instanceof ApiResultEvent) {
            ApiResultEvent resultEvent = (ApiResultEvent) event;

            // A successful chat login opens the chat socket and then fetches the conversation
            // list. A failed one changes nothing.
            if (resultEvent.getBaseApiTask() instanceof ChatLoginTask) {
                if (resultEvent.isSuccess()) {
                    ChatSocketConnection.getInstance().connect();

                    GetConversationListTask conversationsTask = new GetConversationListTask(null);
                    conversationsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            } else if (resultEvent.getBaseApiTask() instanceof LoginTask) {
                if (resultEvent.isSuccess()) {
                    UserStore userStore = UserStore.getInstance();
                    // The chat login reuses the same SIP credentials with a hashed password, so it
                    // can only start after the server login succeeds.
                    ChatLoginTask.ChatLoginParams params = new ChatLoginTask.ChatLoginParams(
                            userStore.getSipUser(),
                            String.valueOf(userStore.getExtensionId()),
                            SHA1.sha1(userStore.getSipPassword()),
                            "Android",
                            AndroidUtils.getDeviceId(),
                            userStore.getFirebaseDeviceToken()
                    );

                    ChatLoginTask chatLoginTask = new ChatLoginTask(null, params);
                    chatLoginTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    SharedPreferences sharedPreferences = ZvonilkaApplication.sApplicationContext.getSharedPreferences(ZvonilkaApplication.sApplicationContext.getPackageName(), Context.MODE_PRIVATE);
                    if(sharedPreferences.getBoolean(LoginActivity.NEED_TO_SEND_PHONE_TO_LOGIN, false)) {
                        sharedPreferences.edit().putBoolean(LoginActivity.NEED_TO_SEND_PHONE_TO_LOGIN, false).apply();
                    }

                    ContactUtils.getInstance().syncWithServer();

                    updateAndPostState(State.SERVER_LOGGED_IN);
                } else {
                    // Going back to DISCONNECTED lets the next login() run the full sequence again
                    // instead of only reconnecting the socket.
                    updateAndPostState(State.DISCONNECTED);
                }
            }
        }
    }

    public enum State {
        SERVER_LOGGING_IN,
        SERVER_LOGGED_IN,
        CONNECTED,
        CONNECTING,
        DISCONNECTED
    }

}

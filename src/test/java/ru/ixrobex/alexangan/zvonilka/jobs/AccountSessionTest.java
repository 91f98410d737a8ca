/*
 * Exercises a signed-in session across the activity lifecycle. foreground signs an account in,
 * builds MainActivity and starts the CallsService intent that the activity queued. waitForLogin
 * then waits until LoginManager, ChatManager and UserStore all show a finished sign-in. Every test
 * registers a phone book through AccountSupport.phoneBook before the main screen is built. The
 * tests then stop and restart activities, post crafted login failures on the EventBus, plant log
 * files or fill contacts, and check what the app's singletons hold afterwards.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SipStandIn;
import org.pjsip.pjsua2.pjsua_state;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.MainServerErrorResponse;
import ru.ixrobex.alexangan.zvonilka.api.tasks.LoginTask;
import ru.ixrobex.alexangan.zvonilka.events.ApiResultEvent;
import ru.ixrobex.alexangan.zvonilka.managers.ChatManager;
import ru.ixrobex.alexangan.zvonilka.managers.LoginManager;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.services.ZvonilkaFirebaseMessagingService;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.LoginActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.T1WelcomeScreenActivity;
import servers.Portal;

/** J8 staying signed in, J9 the phone book sync, J10 logout, J50 the push token. */
@RunWith(AppTestRunner.class)
public class AccountSessionTest {

    /** Signs the account in and brings the main screen to the foreground, with the SIP service the app starts. */
    private static ActivityController<MainActivity> foreground(Portal.Account account) {
        // SipStandIn is reset before sign-in so that engineState reflects only this test.
        SipStandIn.reset();
        TestSupport.signIn(account);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Robolectric only records the service start MainActivity asked for. The test takes that
        // intent and creates and starts CallsService itself, with flags 0 and start id 1.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(CallsService.class, service).create().startCommand(0, 1);
        return main;
    }

    private static void waitForLogin() {
        // All three must hold together: the server login, an authorized chat, and a non-empty
        // company domain in UserStore.
        TestSupport.waitFor("the sign-in", () -> LoginManager.sInstance.getCurrentState() == LoginManager.State.SERVER_LOGGED_IN
                && ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED
                && !UserStore.getInstance().getCompanyDomain().isEmpty());
    }

    @Test
    public void foregroundSignsInAndBackgroundDisconnects() {
        AccountSupport.phoneBook();
        Portal.Account account = TestSupport.newAccount("Vera Volkova");
        ActivityController<MainActivity> main = foreground(account);
        waitForLogin();
        UserStore store = UserStore.getInstance();
        assertEquals("Vera Volkova", store.getDisplayName());
        // The endpoint id is "ep" followed by the extension id, and the chat user id equals the
        // extension id.
        assertEquals("ep" + account.extensionId, store.getEndpointId());
        assertEquals(account.extensionId, store.getChatUserId());
        assertEquals("company.voip-portal.example", store.getCompanyDomain());
        assertEquals(pjsua_state.PJSUA_STATE_RUNNING, SipStandIn.engineState());

        // Pausing and stopping the only activity puts the app in the background. The login must
        // fall to DISCONNECTED, and the chat must leave AUTHORIZED.
        main.pause().stop();
        TestSupport.waitFor("the disconnect", () -> LoginManager.sInstance.getCurrentState() == LoginManager.State.DISCONNECTED
                && ChatManager.getInstance().getConnectionState() != ChatManager.State.AUTHORIZED);
        // back in the foreground: signed in again
        main.start().resume();
        // Returning to the foreground runs the whole sign-in again.
        waitForLogin();
    }

    /** J8: the chat socket closed in the background during a call connects again on return. */
    @Test
    public void backInTheForegroundDuringACallTheChatConnectsAgain() throws InterruptedException {
        AccountSupport.phoneBook();
        ActivityController<MainActivity> main = foreground(TestSupport.newAccount("Lena"));
        waitForLogin();
        // The call screen is built from the intent MainActivity queued when the call was
        // requested.
        main.get().onUserCallEnvoked("+4930111111", "+4930111111", "Bob", -1);
        ActivityController<InCallActivity> call = Robolectric.buildActivity(InCallActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        ContactsRecentsTest.runServices();
        // The call has to be active before anything goes to the background, so that the test
        // covers a live call.
        TestSupport.waitFor("the call", () -> CallsService.getInstance().isActiveCall());
        // to the background: the chat closes, the call goes on; back to the call screen
        main.pause().stop();
        // Both activities are stopped, so no screen of the app remains in the foreground while the
        // call goes on.
        call.pause().stop();
        TestSupport.waitFor("the chat closed", () -> ChatManager.getInstance().getConnectionState() != ChatManager.State.AUTHORIZED);
        // Bringing back the call screen alone is enough for the chat to reach AUTHORIZED again.
        call.restart().resume();
        TestSupport.waitFor("the chat again", () -> ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED);
    }

    /** J8: the SIP engine's log lines rotate the log file, and every older part is kept. */
    @Test
    public void engineLogRotationKeepsEveryPart() throws Exception {
        // the engine's log from earlier runs: the current file nearly full, and numbered parts
        File logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs/sip");
        // Numbered parts 5 down to 1 are written, each holding "part N".
        logs.mkdirs();
        for (int part = 5; part >= 1; part--) {
            Files.writeString(new File(logs, "siplogs.log." + part).toPath(), "part " + part + "\n");
        }
        // The current file gets "current\n" plus 204780 x's, 204788 bytes in all, so the engine's
        // first log lines trigger a rotation.
        Files.writeString(new File(logs, "siplogs.log").toPath(), "current\n" + "x".repeat(204780));
        AccountSupport.phoneBook();
        foreground(TestSupport.newAccount("Nina"));
        // A rotation shifts each part up by one. Part 5 moves to .6, and so on down, and the
        // current file becomes .1. The appearance of .6 therefore shows that a rotation happened.
        TestSupport.waitFor("the rotation", () -> new File(logs, "siplogs.log.6").exists());
        assertTrue(Files.readString(new File(logs, "siplogs.log.1").toPath()).startsWith("current\n"));
        // Each old part must now sit one number higher. For example, "part 5" is expected in
        // siplogs.log.6.
        for (int part = 1; part <= 5; part++) {
            assertEquals("part " + part + "\n", Files.readString(new File(logs, "siplogs.log." + (part + 1)).toPath()));
        }
    }

    /** The result a LoginTask posts when the portal refuses with this text (the stand-in never says these). */
    private static void loginError(String text) {
        // Builds a failed LoginTask result: code 400, an error entity whose data is the given
        // text, and an ApiResultEvent posted on the default EventBus. The text is placed into the
        // JSON unescaped, so it must not contain quotes or backslashes.
        NetworkResponse response = new NetworkResponse();
        response.setResponseCode(400);
        response.setParsedEntity(new Gson().fromJson("{\"status\":\"error\",\"data\":\"" + text + "\"}",
                MainServerErrorResponse.class));
        EventBus.getDefault().post(new ApiResultEvent(false, text, new LoginTask(null, new HashMap<>()), response));
    }

    @Test
    public void criticalServerErrorsLogOutOrAskForUpdate() {
        AccountSupport.phoneBook();
        Portal.Account account = TestSupport.newAccount("Wanda");
        TestSupport.signIn(account);
        // the portal refuses the stored password: logged out with the server's text
        UserStore.getInstance().setSipPassword("changed");
        // The stored SIP password was changed before MainActivity starts, so its sign-in is
        // refused.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("the logout", first.get()::isFinishing);
        // The refusal finishes the main screen and opens the welcome screen with the server's text
        // under MESSAGE_ON_START_KEY.
        Intent welcome = shadowOf(first.get()).getNextStartedActivity();
        assertEquals(T1WelcomeScreenActivity.class.getName(), welcome.getComponent().getClassName());
        assertEquals("Wrong extension_id or password", welcome.getStringExtra(LoginActivity.MESSAGE_ON_START_KEY));
        assertFalse(UserStore.getInstance().isLoggedIn());
        // The first main screen is destroyed before the second sign-in, so the two sessions do not
        // overlap.
        first.pause().stop().destroy();

        TestSupport.signIn(account);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // An update request shows the server's text in an alert. The positive button opens the
        // market page for this package, and the user stays signed in.
        loginError("Please update the app to update your account");
        assertEquals("Please update the app to update your account", AccountSupport.alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started activity is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), market.getDataString());
        assertTrue(UserStore.getInstance().isLoggedIn());

        // This text finishes the screen and signs the user out. The message passed to the welcome
        // screen is the account-exists string, a space and "user42", which is taken from the
        // server's text.
        loginError("device_id abc exists for user42");
        assertTrue(main.isFinishing());
        welcome = shadowOf(main).getNextStartedActivity();
        assertEquals(AccountSupport.text(R.string.error_account_exists) + " user42",
                welcome.getStringExtra(LoginActivity.MESSAGE_ON_START_KEY));
        assertFalse(UserStore.getInstance().isLoggedIn());
    }

    @Test
    public void phoneBookSyncFindsAppUsers() {
        Portal.Account friend = TestSupport.newAccount("Yuri");
        // One contact carries the number of a registered account, and the other a number no
        // account has.
        AccountSupport.phoneBook("Yuri", "+" + friend.contact, "Zoe", "+4915199999998");
        foreground(TestSupport.newAccount("Xenia"));
        TestSupport.waitFor("the app user", () -> {
            ContactsBookItem yuri = ContactsRealm.getInstance().getContactByNumber("+" + friend.contact);
            // After the sync, the friend's contact holds the friend's SIP login and is flagged as
            // an app user. The unknown number stays unflagged.
            return yuri != null && friend.login.equals(yuri.realmGet$sipNumber()) && yuri.realmGet$hasZvonilkaNumber();
        });
        assertFalse(ContactsRealm.getInstance().getContactByNumber("+4915199999998").realmGet$hasZvonilkaNumber());
    }

    @Test
    public void logoutClearsEverything() {
        AccountSupport.phoneBook("Anna", "+4915199999997");
        ActivityController<MainActivity> controller = foreground(TestSupport.newAccount("Boris"));
        MainActivity main = controller.get();
        waitForLogin();
        // The sync must have stored exactly the one phone book contact before the logout.
        TestSupport.waitFor("the contacts", () -> ContactsRealm.getInstance().getContacts().size() == 1);

        main.findViewById(R.id.llTabOther).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView options = main.findViewById(R.id.lv_options);
        // The last entry of the options list is clicked, which brings up the are-you-sure dialog.
        shadowOf(options).performItemClick(options.getAdapter().getCount() - 1);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(AccountSupport.text(R.string.are_you_sure), AccountSupport.alertText());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        assertTrue(AccountSupport.started(main, T1WelcomeScreenActivity.class));
        assertFalse(UserStore.getInstance().isLoggedIn());
        // After logout the extension id is back to -1, and no ContactsBookItem is left in the
        // shared realm.
        assertEquals(-1, UserStore.getInstance().getExtensionId());
        assertTrue(RealmDispatcher.sharedRealm.where(ContactsBookItem.class).findAll().isEmpty());

        // the next user signs in on this device and gets a session of their own
        controller.pause().stop().destroy();
        // A different account on the same device must end with its own chat user id and display
        // name.
        Portal.Account next = TestSupport.newAccount("Dina");
        foreground(next);
        waitForLogin();
        // The chat user id is awaited because it changes to the new account's extension id only
        // once the new session is up.
        TestSupport.waitFor("the new chat user", () -> UserStore.getInstance().getChatUserId() == next.extensionId);
        assertEquals("Dina", UserStore.getInstance().getDisplayName());
    }

    @Test
    public void newPushTokenIsSentAtNextSignIn() {
        AccountSupport.phoneBook();
        String token = "token-" + System.nanoTime();
        // The token arrives before any account exists. It must still reach the portal at the next
        // sign-in, where it shows up as account.deviceToken.
        Robolectric.setupService(ZvonilkaFirebaseMessagingService.class).onNewToken(token);
        Portal.Account account = TestSupport.newAccount("Clara");
        foreground(account);
        waitForLogin();
        assertEquals(token, account.deviceToken);
    }
}

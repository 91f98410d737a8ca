package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.ui.activities.LoginActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.StartActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.T1WelcomeScreenActivity;
import ru.ixrobex.alexangan.zvonilka.ui.dialogs.InputCidDialog;
import ru.ixrobex.alexangan.zvonilka.utils.AES;
import servers.Portal;
import servers.StandInServers;

/** J2 sign-in by link, J4 sign-in with login, password and phone, J6 the CID check, J7 password reset. */
@RunWith(AppTestRunner.class)
public class AccountSignInTest {

    /**
     * The base of the billing endpoints these tests post to directly, to create clients and to add
     * services to them.
     */
    private static final String BILLING = "https://portal.billing-service.example/plugin/fs_order/application_controller/";

    /**
     * The time is written as GMT in "yyyy-MM-dd HH:mm:ss", so an earlier issuedAt produces an
     * older link. String values are inserted into the JSON unescaped.
     */
    private static String link(Portal.Account account, long issuedAt) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String json = String.format("{\"extension_id\":%d,\"login\":\"%s\",\"password\":\"%s\",\"domain\":\"%s\",\"time\":\"%s\"}",
                account.extensionId, account.login, account.password, account.domain, format.format(new Date(issuedAt)));
        return "t1app://" + URLEncoder.encode(AES.encrypt(json, "LINK_AES_KEY_PLACEHOLDER"), "UTF-8");
    }

    /**
     * Builds StartActivity for an ACTION_VIEW intent with this link and returns the first activity
     * it started.
     */
    private static Intent open(String link) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
        return shadowOf(start).getNextStartedActivity();
    }

    /**
     * Success means MainActivity was started and the login screen is finishing.
     */
    private static void waitForMain(LoginActivity login) {
        TestSupport.waitFor("the main screen", () -> AccountSupport.started(login, MainActivity.class));
        assertTrue(login.isFinishing());
    }

    @Test
    public void linkSignsIn() throws Exception {
        Portal.Account account = TestSupport.newAccount("Lena");
        T1WelcomeScreenActivity welcome = Robolectric.buildActivity(T1WelcomeScreenActivity.class).setup().get();
        // A fresh link goes straight to MainActivity. The welcome screen finishes, and the link's
        // credentials land in UserStore.
        Intent next = open(link(account, System.currentTimeMillis()));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        UserStore store = UserStore.getInstance();
        assertEquals(account.login, store.getSipUser());
        assertEquals(account.password, store.getSipPassword());
        assertEquals(account.extensionId, store.getExtensionId());
        assertEquals(account.domain, store.getDomain());
    }

    @Test
    public void expiredOrBrokenLinkLeadsToWelcome() throws Exception {
        Portal.Account account = TestSupport.newAccount("Max");
        // 25 × 3600 × 1000 = 90,000,000 ms, so the link was issued 25 hours ago and is refused as
        // expired.
        Intent next = open(link(account, System.currentTimeMillis() - 25 * 3600 * 1000L));
        assertEquals(T1WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());
        // The welcome screen shows the expiry alert only once it is built with the intent that
        // carries the message.
        Robolectric.buildActivity(T1WelcomeScreenActivity.class, next).setup();
        assertEquals(AccountSupport.text(R.string.login_link_expired), AccountSupport.alertText());
        assertFalse(UserStore.getInstance().isLoggedIn());

        // Text that does not decrypt leads to the welcome screen with no message at all.
        next = open("t1app://" + URLEncoder.encode("not a link", "UTF-8"));
        assertEquals(T1WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getStringExtra(LoginActivity.MESSAGE_ON_START_KEY));
        assertFalse(UserStore.getInstance().isLoggedIn());

        next = open("t1app://AbC%2"); // cut short inside an escape
        assertEquals(T1WelcomeScreenActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(UserStore.getInstance().isLoggedIn());
    }

    @Test
    public void loginPasswordAndPhoneSignIn() {
        Portal.Account account = TestSupport.newAccount("Olga");
        LoginActivity login = AccountSupport.openLogin();
        // AccountSupport.fill strips a leading "+" or "49" from the contact before typing it.
        AccountSupport.fill(login, account.client.username, account.client.password, account.contact);
        login.findViewById(R.id.btn_submit_login_password).performClick();
        AccountSupport.enterCode(account.contact, true);
        waitForMain(login);
        UserStore store = UserStore.getInstance();
        assertEquals(account.login, store.getSipUser());
        assertEquals(account.extensionId, store.getExtensionId());
        // The own number is stored as the contact with "+" in front, and the account login as the
        // client's username.
        assertEquals("+" + account.contact, store.getOwnNumber());
        assertEquals(account.client.username, store.getAccountLogin());
    }

    @Test
    public void loginRefusesBadInput() {
        Portal.Account account = TestSupport.newAccount("Petr");
        LoginActivity login = AccountSupport.openLogin();
        EditText etLogin = login.findViewById(R.id.et_input_login);
        EditText etPassword = login.findViewById(R.id.et_input_password);
        EditText etPhone = login.findViewById(R.id.et_input_phone);

        // Each missing or short field is marked by its own animation. No dialog opens, so none of
        // these attempts reaches the server.
        AccountSupport.fill(login, "", account.client.password, account.contact);
        login.findViewById(R.id.btn_submit_login_password).performClick();
        assertNotNull(etLogin.getAnimation());
        AccountSupport.fill(login, account.client.username, "", account.contact);
        login.findViewById(R.id.btn_submit_login_password).performClick();
        assertNotNull(etPassword.getAnimation());
        // "49123" leaves only "123" after the country code is removed, and that number is refused.
        AccountSupport.fill(login, account.client.username, account.client.password, "49123");
        login.findViewById(R.id.btn_submit_login_password).performClick();
        assertNotNull(etPhone.getAnimation());
        assertNull(ShadowDialog.getLatestDialog());

        // A wrong password does reach the server, whose text is shown in an alert.
        AccountSupport.fill(login, account.client.username, "wrong", account.contact);
        login.findViewById(R.id.btn_submit_login_password).performClick();
        TestSupport.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Wrong username or password", AccountSupport.alertText());
        ShadowDialog.getLatestDialog().dismiss();

        // Correct credentials with a phone that is not the account's get the number-mismatch
        // alert, and nobody is signed in.
        AccountSupport.fill(login, account.client.username, account.client.password, "4915199999999");
        login.findViewById(R.id.btn_submit_login_password).performClick();
        TestSupport.waitFor("the mismatch", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(AccountSupport.text(R.string.number_doesnt_match), AccountSupport.alertText());
        assertFalse(UserStore.getInstance().isLoggedIn());
    }

    @Test
    public void loginWithNoneOrSeveralSipAccounts() {
        // The servers are started here because this post comes before openLogin, which would
        // otherwise start them.
        StandInServers.start();
        // A client with no SIP service signs in to the no-active-services error.
        JsonObject client = AccountSupport.post(BILLING + "createClient", "email", "none" + System.nanoTime() + "@mail.example",
                "first_name", "No", "last_name", "Service");
        LoginActivity login = AccountSupport.openLogin();
        AccountSupport.fill(login, client.get("username").getAsString(), client.get("password").getAsString(), "4915100000001");
        login.findViewById(R.id.btn_submit_login_password).performClick();
        TestSupport.waitFor("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(AccountSupport.text(R.string.error_no_active_services), AccountSupport.alertText());
        ShadowDialog.getLatestDialog().dismiss();

        Portal.Account first = TestSupport.newAccount("Rita");
        // The same eight-digit scheme as the registration test, with "49151" in front.
        String secondPhone = "49151" + (10000000 + (int) (Math.random() * 89999999));
        long secondId = AccountSupport.post(BILLING + "appendService", "client_id", first.client.clientId,
                "mobile_phone", secondPhone).get("extension_id").getAsLong();
        AccountSupport.fill(login, first.client.username, first.client.password, secondPhone);
        login.findViewById(R.id.btn_submit_login_password).performClick();
        TestSupport.waitFor("the chooser", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The client now has two services, so the chooser lists two. Item 1 selects the appended
        // service, whose extension id the store must end up holding.
        assertEquals(2, chooser.getListView().getCount());
        shadowOf(chooser.getListView()).performItemClick(1);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The code is checked against the phone of the chosen second service.
        AccountSupport.enterCode(secondPhone, true);
        waitForMain(login);
        assertEquals(secondId, UserStore.getInstance().getExtensionId());
    }

    @Test
    public void wrongCodeFiveTimesFailsTheCheck() {
        Portal.Account account = TestSupport.newAccount("Sasha");
        LoginActivity login = AccountSupport.openLogin();
        AccountSupport.fill(login, account.client.username, account.client.password, account.contact);
        login.findViewById(R.id.btn_submit_login_password).performClick();
        // Each of the first four wrong codes keeps the dialog open and marks its input. enterCode
        // always types a code different from the right one.
        for (int i = 0; i < 4; i++) {
            InputCidDialog dialog = AccountSupport.enterCode(account.contact, false);
            assertTrue(dialog.isShowing());
            assertNotNull(dialog.mEtInput.getAnimation());
        }
        // The fifth wrong code closes the dialog, empties the login and phone fields and starts no
        // main screen.
        InputCidDialog dialog = AccountSupport.enterCode(account.contact, false);
        assertFalse(dialog.isShowing());
        assertEquals("", ((EditText) login.findViewById(R.id.et_input_login)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.et_input_phone)).getText().toString());
        assertFalse(AccountSupport.started(login, MainActivity.class));
        assertFalse(UserStore.getInstance().isLoggedIn());
    }

    @Test
    public void forgottenPasswordOpensResetPage() {
        LoginActivity login = AccountSupport.openLogin();
        // The reset page is opened as an ACTION_VIEW intent with a fixed address.
        login.findViewById(R.id.tv_i_forgot_password).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://account.example/client/login/reset/", intent.getDataString());
    }
}

/*
 * Drives account registration through the real activities under Robolectric. The login screen's
 * registration button starts RegistrationActivity for a result. The test builds that activity from
 * the captured intent, fills the form and presses "Register". One test carries a valid form
 * through the result handed back to LoginActivity, the phone code check and the main screen, then
 * reads UserStore. The other submits faulty forms and checks that each bad field gets an animation
 * and that no dialog appears. registrationRequest has to run first, because the intent it returns
 * is the one the result is later delivered against.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.ui.activities.LoginActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.RegistrationActivity;

/** J5: a new account registered from the login screen, its phone checked (J6), then signed in. */
@RunWith(AppTestRunner.class)
public class AccountRegistrationTest {

    /**
     * Clicks the registration button, then drains the queue of activities started for a result. It
     * returns the first entry aimed at RegistrationActivity, consuming and skipping any others. If
     * the queue runs dry without one, the test fails.
     */
    private static ShadowActivity.IntentForResult registrationRequest(LoginActivity login) {
        login.findViewById(R.id.btn_registration).performClick();
        for (ShadowActivity.IntentForResult next = shadowOf(login).getNextStartedActivityForResult(); next != null;
                next = shadowOf(login).getNextStartedActivityForResult()) {
            if (RegistrationActivity.class.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        throw new AssertionError("the registration screen was not opened");
    }

    /**
     * Sets every field, always with country code 49, and clears the animations left on the five
     * checked views by an earlier submission. Only then does it click the view showing "Register",
     * so a non-null animation afterwards can only come from this submission.
     */
    private static void fill(RegistrationActivity registration, String first, String last, String email, String phone, boolean agree) {
        ((EditText) registration.findViewById(R.id.ra_et_first_name)).setText(first);
        ((EditText) registration.findViewById(R.id.ra_et_last_name)).setText(last);
        ((EditText) registration.findViewById(R.id.ra_et_email)).setText(email);
        ((com.hbb20.CountryCodePicker) registration.findViewById(R.id.ra_ccp)).setCountryForPhoneCode(49);
        ((EditText) registration.findViewById(R.id.ra_et_input_phone)).setText(phone);
        ((CheckBox) registration.findViewById(R.id.ra_checkbox)).setChecked(agree);
        // These are the five views the form marks. The phone is marked on its holder, not on the
        // EditText.
        for (int id : new int[] {R.id.ra_et_first_name, R.id.ra_et_last_name, R.id.ra_et_email, R.id.ra_phone_number_et_holder, R.id.ra_checkbox}) {
            registration.findViewById(id).clearAnimation();
        }
        AccountSupport.click(registration, "Register");
    }

    @Test
    public void registerAndSignIn() {
        LoginActivity login = AccountSupport.openLogin();
        ShadowActivity.IntentForResult request = registrationRequest(login);
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, request.intent).setup().get();
        // The suffix is 10000000 plus 0 to 89999998, so it always has eight digits. For example, a
        // random value of 0.5 gives 10000000 + 44999999, which makes "15154999999". Together with
        // the nanoTime email, this keeps each run's account distinct.
        String national = "151" + (10000000 + (int) (Math.random() * 89999999));
        fill(registration, "Nina", "Novak", "nina" + System.nanoTime() + "@mail.org", national, true);
        // The registration screen finishes once it has its reply, and it must report RESULT_OK.
        TestSupport.waitFor("the new account", registration::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());

        // Robolectric does not route results between activities, so the result intent is handed to
        // LoginActivity by hand. The code is then looked up for the same digits with "49" in
        // front.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(registration).getResultIntent());
        AccountSupport.enterCode("49" + national, true);
        TestSupport.waitFor("the main screen", () -> AccountSupport.started(login, MainActivity.class));
        UserStore store = UserStore.getInstance();
        assertTrue(store.isLoggedIn());
        // The own number is stored in international form, with "+49" before the national digits.
        assertEquals("+49" + national, store.getOwnNumber());
        assertNotNull(store.getAccountLogin());
    }

    @Test
    public void registrationRefusesIncompleteForm() {
        LoginActivity login = AccountSupport.openLogin();
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class,
                registrationRequest(login).intent).setup().get();
        // An empty, unagreed form marks all five views at once.
        fill(registration, "", "", "", "", false);
        for (int id : new int[] {R.id.ra_et_first_name, R.id.ra_et_last_name, R.id.ra_et_email, R.id.ra_phone_number_et_holder, R.id.ra_checkbox}) {
            assertNotNull(registration.findViewById(id).getAnimation());
        }
        // "oleg@mail" lacks a dotted domain, so only the email is marked. The first name stays
        // unmarked because fill cleared it.
        fill(registration, "Oleg", "Orlov", "oleg@mail", "15112345678", true);
        assertNotNull(registration.findViewById(R.id.ra_et_email).getAnimation());
        assertNull(registration.findViewById(R.id.ra_et_first_name).getAnimation());
        // A four-digit national number is refused on the phone holder.
        fill(registration, "Oleg", "Orlov", "oleg@mail.org", "1511", true);
        assertNotNull(registration.findViewById(R.id.ra_phone_number_et_holder).getAnimation());
        // A complete form without the agreement box checked is still refused.
        fill(registration, "Oleg", "Orlov", "oleg@mail.org", "15112345678", false);
        assertNotNull(registration.findViewById(R.id.ra_checkbox).getAnimation());
        // nothing was sent: no request opened the progress dialog
        assertNull(ShadowDialog.getLatestDialog());
    }
}

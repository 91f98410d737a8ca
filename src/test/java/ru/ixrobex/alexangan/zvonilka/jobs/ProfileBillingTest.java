/*
 * Checks the profile's paid actions, top-up, free-minute plans and local numbers, against a
 * payment hook in StandInServers that decides whether each order is paid. Each test opens the
 * profile of a new account, then drives a chain of dialogs with ProfileTest's pick and press
 * helpers, each returning the next dialog, and reads the final message. The hook and the default
 * Locale are static state shared across tests, so the After method puts both back after every
 * test. One test expects that, with the company domain empty, none of the three actions opens a
 * further dialog.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static ru.ixrobex.alexangan.zvonilka.jobs.ProfileTest.awaitAlert;
import static ru.ixrobex.alexangan.zvonilka.jobs.ProfileTest.message;
import static ru.ixrobex.alexangan.zvonilka.jobs.ProfileTest.openProfile;
import static ru.ixrobex.alexangan.zvonilka.jobs.ProfileTest.option;
import static ru.ixrobex.alexangan.zvonilka.jobs.ProfileTest.pick;
import static ru.ixrobex.alexangan.zvonilka.jobs.ProfileTest.press;
import static ru.ixrobex.alexangan.zvonilka.jobs.ProfileTest.text;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.dialogs.LocalNumbersDialog;
import servers.StandInServers;

/** J42 balance and plan, J46 top up, J47 free minutes, J48 local numbers: the billing stand-in answers unpaid. */
@RunWith(AppTestRunner.class)
public class ProfileBillingTest {

    /**
     * Captured once when the class loads, before any test changes the default, so it can be
     * restored after each test.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void unpaid() {
        // Resets the hook to refuse payment, the state every test except paidOrdersAreConfirmed
        // expects, and undoes the German locale set in freeMinutesByDeviceLanguageRefused.
        StandInServers.setPaymentHook((path, params) -> false);
        Locale.setDefault(LOCALE);
    }

    private static MainActivity profile() {
        return openProfile(TestSupport.newAccount("Ann Lee")).get();
    }

    /** btn_topup, the amount picker (third amount: 25), its confirmation; returns the dialog that follows. */
    private static AlertDialog topUp(MainActivity main) {
        main.findViewById(R.id.btn_topup).performClick();
        // awaitAlert(null) accepts any showing AlertDialog, here the amount picker; index 2 is the
        // third amount, whose confirmation asks for 25.0 EUR.
        AlertDialog confirm = pick(awaitAlert(null), 2);
        assertEquals("Pay 25.0 EUR?", message(confirm));
        // Returns the dialog that follows payment: a refusal message when the hook returns false,
        // the confirmation when it returns true.
        return press(confirm);
    }

    /** The local-numbers option, then "get new" in its dialog; returns the picker of available numbers. */
    private static AlertDialog localNumbers(MainActivity main) {
        LocalNumbersDialog mine = openLocalNumbers(main);
        // This button opens the picker of numbers on offer.
        mine.findViewById(R.id.lnd_btn_get_new_addon).performClick();
        return awaitAlert(null);
    }

    private static LocalNumbersDialog openLocalNumbers(MainActivity main) {
        // The dialog showing before the click is remembered, so a LocalNumbersDialog left from an
        // earlier open is not taken for the new one.
        Dialog before = ShadowDialog.getLatestDialog();
        ListView options = main.findViewById(R.id.lv_options);
        // Position 2 of the options list is the local-numbers entry; the row built by option is
        // passed as the clicked view, with the position as both position and id.
        options.performItemClick(option(main, 2), 2, 2);
        TestSupport.waitFor("my local numbers", () -> ShadowDialog.getLatestDialog() instanceof LocalNumbersDialog
                && ShadowDialog.getLatestDialog() != before);
        return (LocalNumbersDialog) ShadowDialog.getLatestDialog();
    }

    private static String item(AlertDialog picker, int position) {
        // Reads the adapter's item text directly, which works whether or not the picker's rows are
        // laid out.
        return picker.getListView().getAdapter().getItem(position).toString();
    }

    @Test
    public void topUpRefused() {
        MainActivity main = profile();
        // With payment refused, the dialog after the confirmation shows the
        // fund_account_error_already_exists string.
        assertEquals(main.getString(R.string.fund_account_error_already_exists), message(topUp(main)));
    }

    @Test
    public void freeMinutesByDeviceLanguageRefused() {
        // Set before the profile opens, so the plan list below is built under this locale, giving
        // these names and 39.99 EUR for item 1.
        Locale.setDefault(Locale.GERMANY);
        MainActivity main = profile();
        main.findViewById(R.id.btn_free_minutes).performClick();
        AlertDialog picker = awaitAlert(null);
        assertEquals("Basis - 100 minutes/month", item(picker, 0));
        assertEquals("Firma - 500 minutes/month", item(picker, 1));
        AlertDialog confirm = pick(picker, 1);
        assertEquals("Pay 39.99 EUR?", message(confirm));
        assertEquals("Payment required", message(press(confirm)));
    }

    @Test
    public void localNumbersBuyRefused() {
        MainActivity main = profile();
        LocalNumbersDialog mine = openLocalNumbers(main);
        // A new account has no local numbers, so the dialog shows its empty notice.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.ind_tv_no_addons).getVisibility());
        mine.findViewById(R.id.lnd_btn_get_new_addon).performClick();
        AlertDialog picker = awaitAlert(null);
        assertEquals("Berlin", item(picker, 0));
        assertEquals("London", item(picker, 1));
        AlertDialog confirm = pick(picker, 1);
        assertEquals("Pay 6.0 EUR?", message(confirm));
        assertEquals("Payment required", message(press(confirm)));
    }

    @Test
    public void paidOrdersAreConfirmed() {
        // From here every order is paid; the After method turns this back off.
        StandInServers.setPaymentHook((path, params) -> true);
        ActivityController<MainActivity> controller = openProfile(TestSupport.newAccount("Ann Lee"));
        MainActivity main = controller.get();
        String confirmation = main.getString(R.string.fund_account_confirmation);
        assertEquals(confirmation, message(topUp(main)));
        // J42: the profile opened again shows the new balance
        main.findViewById(R.id.llTabCalls).performClick();
        // Switching to the calls tab and back reloads the profile; the expected balance 25.0
        // equals the amount topped up above.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.llTabOther).performClick();
        TestSupport.waitFor("the new balance", () -> "25.0".equals(text(main, R.id.tv_credit_limit)));

        main.findViewById(R.id.btn_free_minutes).performClick();
        // Item 0 is the Basis plan of 100 minutes a month, the value the profile shows after it
        // returns to the foreground.
        assertEquals(confirmation, message(press(pick(awaitAlert(null), 0))));
        // J42: back in the foreground the profile shows the new plan
        controller.pause().resume();
        TestSupport.waitFor("the new plan", () -> "100.0".equals(text(main, R.id.tv_free_minutes)));

        // Buys Berlin, item 0 of the picker; reopening the dialog then lists it with a number
        // beginning 4930.
        assertEquals(confirmation, message(press(pick(localNumbers(main), 0))));
        ListView mine = openLocalNumbers(main).findViewById(R.id.lnd_lv_addons);
        View row = mine.getAdapter().getView(0, null, mine);
        assertEquals("Berlin", ((TextView) row.findViewById(R.id.lia_tv_addon)).getText().toString());
        assertEquals(true, ((TextView) row.findViewById(R.id.lia_tv_number)).getText().toString().startsWith("4930"));
    }

    @Test
    public void withoutCompanyDomainNothingHappens() {
        MainActivity main = profile();
        // The domain is emptied after sign-in, so the profile is already on screen.
        UserStore.getInstance().setCompanyDomain("");
        main.findViewById(R.id.btn_topup).performClick();
        AlertDialog confirm = pick(awaitAlert(null), 0);
        // Confirming the amount must lead to no payment dialog, and the free-minutes button and
        // local-numbers entry must open nothing either.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        main.findViewById(R.id.btn_free_minutes).performClick();
        ((ListView) main.findViewById(R.id.lv_options)).performItemClick(option(main, 2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation is still the latest dialog, so none of the later clicks opened one.
        assertSame(confirm, ShadowDialog.getLatestDialog());
    }
}

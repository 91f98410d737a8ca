/*
 * Drives MainActivity through the callee screen, which opens from the recents list: the caller's
 * name and photo, the phone numbers with their rates, the Send message or Invite button, the
 * number picker for a call, and the intents that add a contact or send an invite by SMS or share.
 * Each test signs in, installs the fake address book, saves recent calls, then clicks through the
 * screens, waiting for asynchronous results with TestSupport.waitFor. The helpers read on-screen
 * text, and ApiResults records API results from EventBus so a test can wait until a given task has
 * run.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.api.tasks.GetUserBySipNumberTask;
import ru.ixrobex.alexangan.zvonilka.events.ApiResultEvent;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.CallsFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllCallsPage;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.MissedCallsPage;
import servers.Portal;

/** J20 the callee screen. */
@RunWith(AppTestRunner.class)
public class ContactsCalleeTest {

    /** The text of each row of the callee's phones list: number and rate. */
    static String phones(MainActivity main) {
        ListView phones = main.findViewById(R.id.lvCalleePhones);
        StringBuilder text = new StringBuilder();
        // Each row is made fresh from the adapter, so the text does not depend on which rows are
        // laid out.
        for (int i = 0; i < phones.getAdapter().getCount(); i++) {
            View row = phones.getAdapter().getView(i, null, phones);
            TextView cost = row.findViewById(R.id.tvCalleeCallCost);
            // Gives "number rate;" per row, or just "number;" when the cost is hidden, as in "5555
            // 0 EUR/min;".
            text.append(((TextView) row.findViewById(R.id.tvCalleeNumber)).getText())
                    .append(cost.getVisibility() == View.VISIBLE ? " " + cost.getText() : "").append(";");
        }
        return text.toString();
    }

    /** The API results the screens receive (an EventBus subscriber as they are). */
    public static class ApiResults {
        /**
         * A copy-on-write list, so events can be added while a wait is reading the list.
         */
        final List<ApiResultEvent> events = new CopyOnWriteArrayList<>();

        ApiResults() {
            // Registers as soon as it is built; nothing here unregisters it, so create it before
            // the action whose result is awaited.
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void onEvent(ApiResultEvent event) {
            events.add(event);
        }
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens the callee screen from the newest recents row, once it is the number's, with a contact or not. */
    static void openFromRecents(MainActivity main, String number, boolean contact) {
        ListView all = ContactsRecentsTest.list(main, AllCallsPage.class);
        // The newest row must show this number, and it must have an associated contact exactly
        // when contact is true.
        TestSupport.waitFor("recents", () -> all.getAdapter().getCount() > 0
                && ContactsRecentsTest.entry(all, 0).getLastCalledNumber().equals(number)
                && (ContactsRecentsTest.entry(all, 0).getAssociatedContact() != null) == contact);
        all.performItemClick(null, 0, 0);
        // The phones list appearing marks the callee screen as open.
        TestSupport.waitFor("callee", () -> main.findViewById(R.id.lvCalleePhones) != null);
    }

    @Test
    public void calleeScreenOfAnAppUser() {
        Portal.Account bob = TestSupport.newAccount("Bob");
        ContactsRecentsTest.saveCall("+49305550001", RecentCall.TYPE_OUTGOING, 60000);
        // Both phone rows share raw contact id 5, so they belong to one contact; only the first
        // carries a photo URI.
        MainActivity main = ChatCreateTest.signedIn(TestSupport.newAccount("Ann"), ContactsBook.install()
                .add(5, "Bob Stone", "+49 30 5550001", "content://photos/5").add(5, "Bob Stone", "+" + bob.contact), 1);
        openFromRecents(main, "+49305550001", true);

        assertEquals("Bob Stone", text(main, R.id.tv_caller));
        assertEquals(View.GONE, main.findViewById(R.id.iv_face_placeholder).getVisibility());
        // Waits because the rates fill in later; the second number's exact formatting is left
        // open, and Bob's app number is free.
        TestSupport.waitFor("rates", () -> phones(main).matches(
                "\\+49 30 5550001 0.02 EUR/min;\\+49[ 0-9]+ 0.02 EUR/min;" + bob.login + " 0 EUR/min;"));
        assertEquals(1, ((ListView) main.findViewById(R.id.lvCallerRecents)).getAdapter().getCount());
        assertEquals("Send message", text(main, R.id.btnMessage));

        main.findViewById(R.id.btnCall).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView pickerList = picker.findViewById(R.id.lvCaleePhones);
        // Position 2 in the picker is Bob's app number, the third phone row.
        pickerList.performItemClick(null, 2, 2);
        assertEquals(bob.login, ContactsListTest.calledNumber(main));

        main.findViewById(R.id.btnMessage).performClick();
        ContactsListTest.waitForChat(main);
    }

    @Test
    public void calleeOfANumberWithoutContact() {
        Portal.Account bob = TestSupport.newAccount("Bob");
        ContactsRecentsTest.saveCall("5555", "Carl", RecentCall.TYPE_INCOMING, 60000);
        MainActivity main = ChatCreateTest.signedIn(TestSupport.newAccount("Ann"), ContactsBook.install(), 0);
        // Registered before the screen opens, so the lookup result is not missed.
        ApiResults results = new ApiResults();
        openFromRecents(main, "5555", false);
        assertEquals("Carl", text(main, R.id.tv_caller));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_add_contact).getVisibility());
        TestSupport.waitFor("rate", () -> phones(main).equals("5555 0 EUR/min;"));
        // a free short number is looked up among the app's users: this one is none
        TestSupport.waitFor("lookup", () -> results.events.stream()
                .anyMatch(e -> e.getBaseApiTask() instanceof GetUserBySipNumberTask));
        // The lookup found no app user, so the button offers an invite.
        assertEquals("Invite", text(main, R.id.btnMessage));

        main.findViewById(R.id.llGoBack).performClick();
        // A call to Bob's login saved as the newest call, with no contact behind it.
        ContactsRecentsTest.saveCall(bob.login, RecentCall.TYPE_OUTGOING, 1000);
        openFromRecents(main, bob.login, false);
        // This time the lookup finds a user, so the button turns to Send message.
        TestSupport.waitFor("app user found", () -> text(main, R.id.btnMessage).equals("Send message"));
        main.findViewById(R.id.btn_add_contact).performClick();
        Intent insert = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The insert intent inside the chooser marks the number with the app's phone label.
        assertEquals(ContactsRealm.PHONE_LABEL_ZVONILKA, insert.getStringExtra(ContactsContract.Intents.Insert.PHONE_TYPE));
    }

    /** J22: the dialed number or the callee's number goes to the system's new-contact screen. */
    @Test
    public void addNumberToContacts() {
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        ContactsBook.install();
        ContactsRecentsTest.saveCall("+4930666666", "Dora", RecentCall.TYPE_INCOMING, 60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openFromRecents(main, "+4930666666", false);
        main.findViewById(R.id.btn_add_contact).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent insert = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("+4930666666", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Dora", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        // A positive result from the contacts screen closes the callee screen and returns to the
        // calls list.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        TestSupport.waitFor("callee closed", () -> main.getSupportFragmentManager()
                .findFragmentById(R.id.fragContainer) instanceof CallsFragment);

        main.findViewById(R.id.fabCallNewContact).performClick();
        TestSupport.waitFor("dialer", () -> main.findViewById(R.id.flCreateContact) != null);
        main.findViewById(R.id.btn1).performClick();
        main.findViewById(R.id.btn2).performClick();
        main.findViewById(R.id.flCreateContact).performClick();
        // From the dialer the insert intent is started directly, not inside a chooser.
        insert = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("12", insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
    }

    /** J26: an invite by SMS from the callee screen, or shared from the profile or an empty list. */
    @Test
    public void inviteBySmsOrShare() {
        Portal.Account me = TestSupport.newAccount("Ann");
        TestSupport.signIn(me);
        ContactsBook.install();
        // The invite text carries the signed-in user's own login.
        String invite = "Join me in Zvonilka so we can call and chat. My Zvonilka number: " + me.login;
        ContactsRecentsTest.saveCall("+4930777777", RecentCall.TYPE_OUTGOING, 60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView missed = ContactsRecentsTest.list(main, MissedCallsPage.class);
        ((View) missed.getParent()).findViewById(R.id.lpf_button).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(invite, share.getStringExtra(Intent.EXTRA_TEXT));

        openFromRecents(main, "+4930777777", false);
        assertEquals("Invite", text(main, R.id.btnMessage));
        main.findViewById(R.id.btnMessage).performClick();
        // The SMS intent is started as it is, not inside a chooser.
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+4930777777", sms.getDataString());
        assertEquals(invite, sms.getStringExtra("sms_body"));

        main.findViewById(R.id.llGoBack).performClick();
        TestSupport.waitFor("calls", () -> main.findViewById(R.id.llTabOther) != null);
        main.findViewById(R.id.llTabOther).performClick();
        TestSupport.waitFor("profile", () -> main.findViewById(R.id.lv_options) != null);
        ((ListView) main.findViewById(R.id.lv_options)).performItemClick(null, 5, 5);
        share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(invite, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}

package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SipStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.api.tasks.CheckRateTask;
import ru.ixrobex.alexangan.zvonilka.events.ApiResultEvent;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.StartActivity;
import servers.Portal;

/** J12 make a call from the dialer, J13 the call rate in the dialer, J18 the missed-call notification. */
@RunWith(AppTestRunner.class)
public class CallsOutgoingTest {

    /**
     * Indexed by digit value: type() looks up KEYS[c - '0'], so '0' maps to btn0 and '7' to btn7.
     * A character that is not a digit would fall outside the array.
     */
    private static final int[] KEYS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
            R.id.btn7, R.id.btn8, R.id.btn9};

    /**
     * The account signed in for the current test. Its domain appears in the dialled SIP URI, and
     * its login is the own number the dialer must refuse.
     */
    private Portal.Account mMe;

    @Before
    public void setUp() {
        SipStandIn.reset();
        mMe = TestSupport.newAccount("Ann");
        TestSupport.signIn(mMe);
    }

    @After
    public void tearDown() {
        SipStandIn.reset();
    }

    /** The main screen in the foreground, with the SIP service it starts running. */
    private static MainActivity main() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so it is in the foreground.
        // runServices then runs the services it started, which dialing needs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContactsRecentsTest.runServices();
        return main;
    }

    /** Opens the dialer (Calls-tab button) if it is not open, and types the digits on its keys. */
    private static void type(MainActivity main, String digits) {
        // Opens the dialer only when its view is absent, so a test can call type() several times
        // and keep typing into the same dialer.
        if (main.findViewById(R.id.ncf_dialer) == null) {
            main.findViewById(R.id.fabCallNewContact).performClick();
            TestSupport.waitFor("dialer", () -> main.findViewById(R.id.ncf_dialer) != null);
        }
        // Clicks one key per character, e.g. "30123" clicks btn3, btn0, btn1, btn2, btn3. An empty
        // string clicks nothing and only makes sure the dialer is open.
        for (char c : digits.toCharArray()) {
            main.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** Types the number and presses dial: the call screen the app opens, or null. */
    private static ActivityController<InCallActivity> dial(MainActivity main, String digits) throws InterruptedException {
        type(main, digits);
        // Presses dial with whatever number the dialer holds at that moment, including digits left
        // from earlier typing.
        main.findViewById(R.id.ibPhoneTubeWhiteInGreen).performClick();
        // Takes the next started intent off the shadow's queue. A null result means the app
        // refused to call, which is how the tests check an empty number, the own number and a
        // second call.
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Builds the call screen from the exact intent the app started, so it sees the same extras
        // as it would in the app.
        ActivityController<InCallActivity> call = Robolectric.buildActivity(InCallActivity.class, next).setup();
        ContactsRecentsTest.runServices();
        return call;
    }

    /**
     * Reads the call screen's status line, which the tests poll for "Calling…", a "mm:ss" timer or
     * "Call ended".
     */
    private static String status(InCallActivity call) {
        return ((TextView) call.findViewById(R.id.tv_call_status)).getText().toString();
    }

    /**
     * Empties the number field, since typed or refused digits stay there and would be prefixed to
     * the next number typed.
     */
    private static void clearDialer(MainActivity main) {
        ((TextView) main.findViewById(R.id.etNumber)).setText("");
    }

    /**
     * The application's AudioManager, whose mode is checked to go into communication during a call
     * and back to normal after it.
     */
    private static AudioManager audio() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /** J12: dialled from the keypad, the call rings, is answered, ended by the far side and saved to recents. */
    @Test
    public void callFromDialer() throws Exception {
        ContactsBook.install();
        MainActivity main = main();
        // With auto-answer off, the call keeps ringing until the test answers it with answer(0).
        SipStandIn.setAutoAnswer(false);
        // get() throws here if dial returned null, so a refused call fails the test at this point.
        InCallActivity call = dial(main, "4930123456").get();
        // The dialled URI is built from the typed digits, the signed-in account's domain and port
        // 5060.
        assertEquals("sip:4930123456@" + mMe.domain + ":5060", SipStandIn.lastDialledUri());
        assertEquals("4930123456", ((TextView) call.findViewById(R.id.tv_caller)).getText().toString());
        // Waits until the status text and the ringing tone agree, because both change
        // asynchronously after dialing.
        TestSupport.waitFor("ringing", () -> status(call).equals("Calling…") && SipStandIn.tonePlaying());
        // The calls service runs in the foreground during the call, and its notification's first
        // action ends the call.
        Notification ongoing = shadowOf(CallsService.getInstance()).getLastForegroundNotification();
        assertEquals("End call", ongoing.actions[0].title.toString());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio().getMode());

        SipStandIn.answer(0);
        // The status becomes a timer of two digits, a colon and two digits, e.g. "00:00", once the
        // call is answered.
        TestSupport.waitFor("speaking", () -> status(call).matches("\\d\\d:\\d\\d"));
        assertFalse(SipStandIn.tonePlaying());
        // Lets some time pass between answer and hang-up, so the saved duration checked below can
        // be above zero.
        Thread.sleep(20);
        SipStandIn.hangUpRemote(0);
        TestSupport.waitFor("ended", () -> status(call).equals("Call ended"));
        // Right after a far-side hang-up the screen still shows "Call ended". It closes only after
        // the main looper advances 1500 ms.
        assertFalse(call.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(call.isFinishing());
        assertEquals(AudioManager.MODE_NORMAL, audio().getMode());
        // Looks up the saved recents entry by the dialled number.
        RecentCall saved = ContactsRecentsTest.recentCall("4930123456");
        assertEquals(RecentCall.TYPE_OUTGOING, saved.getType());
        assertTrue(saved.getDuration() > 0);
    }

    /** J12: an empty number, the own number and a second call are refused; unanswered calls end and are saved. */
    @Test
    public void dialerRulesAndUnansweredCalls() throws Exception {
        ContactsBook.install();
        MainActivity main = main();
        // An empty number starts no call and shows a toast.
        assertNull(dial(main, ""));
        assertEquals("Enter a number first", ShadowToast.getTextOfLatestToast());
        // Dialing the account's own login is refused too; no toast is checked for this case.
        assertNull(dial(main, mMe.login));
        // Clears the refused own number, which otherwise stays in front of the next digits.
        clearDialer(main);

        // the user hangs up while it rings; no second call meanwhile
        SipStandIn.setAutoAnswer(false);
        InCallActivity first = dial(main, "4930111111").get();
        TestSupport.waitFor("ringing", () -> status(first).equals("Calling…"));
        clearDialer(main);
        // While the first call rings, dialing again starts nothing.
        assertNull(dial(main, "4930222222"));
        // A hang-up by the user finishes the screen at once, without the delay seen after a
        // far-side hang-up.
        first.findViewById(R.id.btn_finish_call).performClick();
        assertTrue(first.isFinishing());
        // Runs the services so the ended call is processed and saved to recents.
        ContactsRecentsTest.runServices();
        TestSupport.waitFor("saved", () -> ContactsRecentsTest.recentCall("4930111111") != null);
        assertNull(SipStandIn.callState(0));
        // The call was never answered, so its saved duration is 0.
        assertEquals(0, ContactsRecentsTest.recentCall("4930111111").getDuration());
        assertFalse(CallsService.getInstance().isActiveCall());

        // the far side is busy
        clearDialer(main);
        // Auto-answer is still off from above, so this call also rings until the far side acts.
        InCallActivity busy = dial(main, "4930333333").get();
        TestSupport.waitFor("ringing", () -> status(busy).equals("Calling…"));
        // The far side refuses the ringing call; the call still ends and is saved as outgoing.
        SipStandIn.refuse(0);
        TestSupport.waitFor("refused", () -> status(busy).equals("Call ended"));
        assertEquals(RecentCall.TYPE_OUTGOING, ContactsRecentsTest.recentCall("4930333333").getType());
    }

    /** J12: typed digits pick the contacts with such a number; a tap on the number pastes a copied one. */
    @Test
    public void dialerFindsContactsAndPastes() throws Exception {
        ContactsBook.install().add(1, "Anna Berg", "+4930123456").add(2, "Carl", "+4940999999");
        MainActivity main = main();
        // Waits for both contacts to be stored, because the dialer's matches come from the stored
        // contacts.
        TestSupport.waitFor("contacts", () -> ContactsRealm.getInstance().getContacts().size() == 2);
        // Typing nothing only opens the dialer, and with no digits the matching list stays
        // invisible.
        type(main, "");
        ListView list = main.findViewById(R.id.lvExistingContactsByPhoneNumber);
        assertEquals(View.INVISIBLE, list.getVisibility());
        // "30123" occurs in "+4930123456" but not in "+4940999999", so exactly one contact is
        // listed.
        type(main, "30123");
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Anna Berg", ContactsListTest.name(list, 0));

        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip mixing words, spaces, brackets and a dash. The paste checked below keeps the plus
        // and the digits, so "+49 (30) 555-12 34" becomes "+49305551234".
        clipboard.setPrimaryClip(ClipData.newPlainText("", "Call me: +49 (30) 555-12 34"));
        main.findViewById(R.id.etNumber).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Paste", menu.getListView().getAdapter().getItem(0).toString());
        // Clicks the first item, which was just checked to be "Paste".
        menu.getListView().performItemClick(null, 0, 0);
        assertEquals("+49305551234", ((TextView) main.findViewById(R.id.etNumber)).getText().toString());
        clipboard.setPrimaryClip(ClipData.newPlainText("", "no number"));
        main.findViewById(R.id.etNumber).performClick();
        // A clip with no number opens no new menu, so the latest dialog is still the one from the
        // first paste.
        assertEquals(menu, ShadowDialog.getLatestDialog());
    }

    /** The rate requests answered so far. */
    private static List<ApiResultEvent> rates(ContactsCalleeTest.ApiResults results) {
        // Keeps only CheckRateTask results, in the order they arrived, so index 2 is the third
        // rate reply.
        return results.events.stream().filter(e -> e.getBaseApiTask() instanceof CheckRateTask).collect(Collectors.toList());
    }

    /**
     * J13: a second after the last key the dialer shows the rate of the number typed (only that number is
     * priced); any key hides it; a late or failed reply shows nothing.
     */
    @Test
    public void rateInDialer() throws Exception {
        ContactsBook.install();
        MainActivity main = main();
        ContactsCalleeTest.ApiResults results = new ContactsCalleeTest.ApiResults();
        // Waits only 500 ms after "33", less than the one-second pause, so no rate is asked for
        // "33" alone and one request covers "33123456".
        type(main, "33");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        type(main, "123456");
        // One idle second after the last key sends the rate request for the whole number typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView cost = main.findViewById(R.id.ncf_tv_call_cost);
        TestSupport.waitFor("rate", () -> cost.getVisibility() == View.VISIBLE);
        assertEquals("France - 0.02 EUR/min", cost.getText().toString());
        assertEquals(1, rates(results).size());
        assertEquals("33123456", ((CheckRateTask) rates(results).get(0).getBaseApiTask()).getNumber());

        // any key hides the rate; the reply for a number no longer typed is dropped
        type(main, "7");
        // A second after "7" a request goes out for "331234567". The "8" typed next changes the
        // number before the reply, so that reply must not be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        type(main, "8");
        TestSupport.waitFor("late rate", () -> rates(results).size() == 2);
        // A further 400 ms stays below one second, so no request for the new number has gone out
        // yet when visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.GONE, cost.getVisibility());

        // a number without a rate: no message, no rate
        clearDialer(main);
        // After clearing, a number the server has no rate for: the third reply fails.
        type(main, "999999999");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.waitFor("no rate", () -> rates(results).size() == 3);
        assertFalse(rates(results).get(2).isSuccess());
        assertEquals(View.GONE, cost.getVisibility());
        // A failed rate request raises no alert message in the app.
        assertNull(ContactsRecentsTest.alertMessage());
    }

    /** J18: a missed-call push shows the caller's name; a tap opens the app. */
    @Test
    public void missedCallNotification() throws Exception {
        ContactsBook.install().add(7, "Mila Roth", "+4930888888");
        // Keeps the controller so the screen can be paused and stopped, sending the app to the
        // background before the push.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("contacts", () -> ContactsRealm.getInstance().getContactByNumber("+4930888888") != null);
        main.pause().stop();
        // The push data is passed as key/value pairs: an event type and the caller's number.
        ContactsRecentsTest.push("event", "missed", "caller_id_number", "+4930888888");
        ContactsRecentsTest.runServices();
        Notification missed = shadowOf(ContactsNotifyTest.notifications()).getNotification(CallsService.MISSED_ID);
        assertEquals("Missed call", missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification text is the name of the stored contact whose number matches the pushed
        // one.
        assertEquals("Mila Roth", ContactsNotifyTest.text(missed));
        assertEquals(RecentCall.TYPE_MISSED, ContactsRecentsTest.recentCall("+4930888888").getType());
        // The saved intent of the notification's tap targets StartActivity.
        Intent tap = shadowOf(missed.contentIntent).getSavedIntent();
        assertEquals(StartActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** J18: no number, a pushed call still ringing, a call already answered. */
    @Test
    public void missedCallRules() throws Exception {
        ContactsBook.install();
        // A missed push with an empty caller number shows no notification.
        ContactsRecentsTest.push("event", "missed", "caller_id_number", "");
        ContactsRecentsTest.runServices();
        assertNull(shadowOf(ContactsNotifyTest.notifications()).getNotification(CallsService.MISSED_ID));

        // the call announced by push was not picked up before the caller gave up
        ContactsRecentsTest.push("event", "bridge", "caller_id_number", "+4930444444", "caller_id_name", "Otto");
        ContactsRecentsTest.runServices();
        assertTrue(CallsService.getInstance().isActiveCall());
        // The missed push for the same ringing call ends it. The pushed name "Otto" is shown,
        // since no contact has this number.
        ContactsRecentsTest.push("event", "missed", "caller_id_number", "+4930444444", "caller_id_name", "Otto");
        ContactsRecentsTest.runServices();
        assertFalse(CallsService.getInstance().isActiveCall());
        Notification missed = shadowOf(ContactsNotifyTest.notifications()).getNotification(CallsService.MISSED_ID);
        assertEquals("Otto", ContactsNotifyTest.text(missed));
        assertEquals(RecentCall.TYPE_MISSED, ContactsRecentsTest.recentCall("+4930444444").getType());
        // Cancels all notifications, so the later check of MISSED_ID cannot see Otto's
        // notification.
        ContactsNotifyTest.notifications().cancelAll();

        // the pushed call was answered: a late missed push changes nothing
        ContactsRecentsTest.push("event", "bridge", "caller_id_number", "+4930555555", "caller_id_name", "Pia");
        ContactsRecentsTest.runServices();
        SipStandIn.incomingCall("Pia", "+4930555555");
        ContactsRecentsTest.runServices();
        ContactsRecentsTest.push("event", "missed", "caller_id_number", "+4930555555", "caller_id_name", "Pia");
        ContactsRecentsTest.runServices();
        // After the call arrives over SIP, a late missed push leaves the call active and records
        // no notification or recents entry.
        assertTrue(CallsService.getInstance().isActiveCall());
        assertNull(shadowOf(ContactsNotifyTest.notifications()).getNotification(CallsService.MISSED_ID));
        assertNull(ContactsRecentsTest.recentCall("+4930555555"));
    }
}

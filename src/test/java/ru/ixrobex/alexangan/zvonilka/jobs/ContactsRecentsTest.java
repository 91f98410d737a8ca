/*
 * Tests for the recent and missed calls screen, plus helpers that other test classes in the
 * package share. saveCall writes a finished Call through RecentCallsWriter and then rebuilds the
 * entries in RecentCallsEntryRealm. push hands FCM data straight to
 * ZvonilkaFirebaseMessagingService. runServices delivers queued service intents to CallsService,
 * and awaitSignInRebuilds blocks until sign-in's background rebuilds of the recents are over. The
 * remaining helpers find a page's list, read or answer dialogs, and query RecentCall rows in the
 * shared Realm. Assertions made before the rebuilds end could see entries that a later rebuild
 * replaces.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.SipStandIn;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.api.tasks.SyncContactsTask;
import ru.ixrobex.alexangan.zvonilka.model.Call;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.model.RecentCallEntry;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsWriter;
import ru.ixrobex.alexangan.zvonilka.realm.dispatcher.RealmDispatcher;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.services.ZvonilkaFirebaseMessagingService;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllCallsPage;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.MissedCallsPage;

/** J19 recent and missed calls. */
@RunWith(AppTestRunner.class)
public class ContactsRecentsTest {

    /** A finished call stored as CallsService stores it when the call closes. */
    static void saveCall(String number, int type, long ago) {
        // Same as the overload below, without a SIP display name.
        saveCall(number, null, type, ago);
    }

    static void saveCall(String number, String sipDisplayName, int type, long ago) {
        // The Call gets the same number in both number fields; the other constructor arguments are
        // fixed.
        Call call = new Call(0, number, number, "u", -1);
        call.setSipDIsplayName(sipDisplayName);
        call.setType(type);
        // Dates the call ago milliseconds before now; ordering in the lists follows these times.
        // The end time equals the start, so the call has zero length.
        call.setStartTime(System.currentTimeMillis() - ago);
        call.setEndTime(call.getStartTime());
        new RecentCallsWriter().saveRecentCall(call);
        // Rebuilding the entries right away lets the lists show the call without waiting for
        // another rebuild.
        RecentCallsEntryRealm.getInstance().syncRecentCalls();
    }

    /** A data push as FCM delivers it, sent now. */
    static void push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        // The send time is set to now, so the message counts as fresh.
        data.put("google.sent_time", String.valueOf(System.currentTimeMillis()));
        // Arguments alternate key, value. An odd count throws at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Calls onMessageReceived directly on a set-up service instance, skipping the real FCM
        // delivery.
        Robolectric.setupService(ZvonilkaFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
        // Runs whatever the service posted to the main looper before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the service starts the app asked for to CallsService, as the system would, and lets them run. */
    static void runServices() throws InterruptedException {
        // Three rounds, because handling one intent, SIP callbacks or posted work can queue
        // further service starts. Each round drains the queue, waits for SipStandIn and idles the
        // main looper. Intents for any other service are taken and dropped.
        for (int i = 0; i < 3; i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(CallsService.class.getName())) {
                    // Reuses the running CallsService when there is one, so the service is created
                    // only once and keeps its state between rounds.
                    CallsService service = CallsService.getInstance();
                    if (service == null) {
                        service = Robolectric.buildService(CallsService.class, intent).create().get();
                    }
                    // onStartCommand is called directly with zero flags and start id, as the
                    // system would after creating the service.
                    service.onStartCommand(intent, 0, 0);
                }
            }
            SipStandIn.awaitIdle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits until the sign-in's recents rebuilds are through, as each rebuild replaces every entry:
     * the last one follows the server's contact list (SyncContactsTask) and the phone-book sync that
     * it starts, each on a new thread, with a step on the main looper between them.
     */
    static void awaitSignInRebuilds(ContactsCalleeTest.ApiResults results) {
        // Done only when all three hold: a SyncContactsTask result has been recorded, the main
        // looper is idle, and no thread with the default "Thread-" name is running ContactsRealm
        // or RecentCallsEntryRealm code. An empty stack also counts as busy, so a thread caught
        // before its frames show still holds the wait.
        TestSupport.waitFor("sign-in rebuilds", () -> results.events.stream()
                .anyMatch(e -> e.getBaseApiTask() instanceof SyncContactsTask)
                && shadowOf(Looper.getMainLooper()).isIdle()
                && Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> t.getKey().getName().startsWith("Thread-")
                        && (t.getValue().length == 0 || Arrays.stream(t.getValue()).anyMatch(frame ->
                                frame.getClassName().startsWith(ContactsRealm.class.getName())
                                || frame.getClassName().startsWith(RecentCallsEntryRealm.class.getName())))));
    }

    static ListView list(MainActivity main, Class<?> page) {
        // Polls until the container fragment is added and holds a child of the given page class
        // with a view; before that, lpf_list cannot be found.
        TestSupport.waitFor("page", () -> {
            Fragment pages = main.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
            return pages != null && pages.isAdded() && pages.getChildFragmentManager().getFragments().stream()
                    .anyMatch(f -> page.isInstance(f) && f.getView() != null);
        });
        Fragment pages = main.getSupportFragmentManager().findFragmentById(R.id.fragContainer);
        // get() cannot fail here, because the wait above has already seen a matching child.
        return pages.getChildFragmentManager().getFragments().stream().filter(page::isInstance).findFirst().get()
                .getView().findViewById(R.id.lpf_list);
    }

    /** The message of the alert dialog on screen, or null. */
    static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing AlertDialog counts. A dismissed or non-alert dialog gives null, as does
        // one without a message view.
        TextView message = dialog instanceof AlertDialog && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message == null ? null : message.getText().toString();
    }

    static void search(MainActivity main, String query) {
        ((SearchView) main.findViewById(R.id.svContacts)).setQuery(query, false);
    }

    /** Long-presses the row and picks "delete". */
    static void delete(ListView list, int position) {
        // Calls the long-click listener directly, with no row view and the position as id. Row 0
        // of the menu that opens is "delete".
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
    }

    static RecentCallEntry entry(ListView list, int position) {
        return (RecentCallEntry) list.getAdapter().getItem(position);
    }

    static RecentCall recentCall(String number) {
        // Searches the shared Realm by phone number; returns the first match, or null when none is
        // left.
        return RealmDispatcher.sharedRealm.where(RecentCall.class).equalTo("phoneNumber", number).findFirst();
    }

    @Test
    public void recentAndMissedCalls() throws Exception {
        SipStandIn.reset();
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        ContactsBook.install();
        // An outgoing call made a minute ago, so the missed call pushed next is the newer one and
        // comes first.
        saveCall("+4930111111", RecentCall.TYPE_OUTGOING, 60000);
        push("event", "missed", "caller_id_number", "+4930222222");
        // CallsService records the missed call from the push and posts the MISSED_ID notification.
        runServices();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(CallsService.MISSED_ID));

        // Created before the activity so it sees the SyncContactsTask result that
        // awaitSignInRebuilds waits for.
        ContactsCalleeTest.ApiResults results = new ContactsCalleeTest.ApiResults();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitSignInRebuilds(results);
        ListView all = list(main, AllCallsPage.class);
        ListView missed = list(main, MissedCallsPage.class);
        // Two entries in all calls, but only the missed one in the missed list; it is newest, so
        // both lists show it at position 0.
        TestSupport.waitFor("lists", () -> all.getAdapter().getCount() == 2 && missed.getAdapter().getCount() == 1);
        assertEquals("+4930222222", entry(all, 0).getLastCalledNumber());
        assertEquals("+4930222222", entry(missed, 0).getLastCalledNumber());
        TextView badge = main.findViewById(R.id.bt_badge_calls);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge counts unseen missed calls: one here.
        assertEquals("1", badge.getText().toString());

        // search, then delete the found entry by a long press
        main.findViewById(R.id.flOpenSearchView).performClick();
        // "111" matches only the outgoing number, so the missed list is empty under the same
        // query.
        search(main, "111");
        TestSupport.waitFor("search", () -> all.getAdapter().getCount() == 1 && missed.getAdapter().getCount() == 0);
        delete(all, 0);
        TestSupport.waitFor("deleted", () -> all.getAdapter().getCount() == 0);
        // Deleting the entry also removes its RecentCall row from Realm.
        assertNull(recentCall("+4930111111"));
        search(main, "");
        TestSupport.waitFor("search cleared", () -> all.getAdapter().getCount() == 1);

        // the row's call button calls the number
        all.getAdapter().getView(0, null, all).findViewById(R.id.btnCall).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("+4930222222", call.getStringExtra("number"));

        // leaving the calls screen marks the missed call seen
        main.findViewById(R.id.llTabChat).performClick();
        // Switching away from the calls screen turns the missed call into TYPE_MISSED_SEEN. That
        // also hides the badge and cancels the missed-call notification.
        TestSupport.waitFor("seen", () -> recentCall("+4930222222").getType() == RecentCall.TYPE_MISSED_SEEN
                && ((TextView) main.findViewById(R.id.bt_badge_calls)).getVisibility() == View.GONE);
        assertNull(shadowOf(notifications).getNotification(CallsService.MISSED_ID));
    }

    /** Back on the calls screen from a callee's, the search filters the lists shown. */
    @Test
    public void searchAfterComingBackFromCallee() {
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        ContactsBook.install();
        saveCall("+4930111111", RecentCall.TYPE_OUTGOING, 60000);
        saveCall("+4930222222", RecentCall.TYPE_OUTGOING, 30000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the callee screen for the newer number from the recents, and the next line returns
        // from it.
        ContactsCalleeTest.openFromRecents(main, "+4930222222", false);
        main.findViewById(R.id.llGoBack).performClick();
        ListView all = list(main, AllCallsPage.class);
        TestSupport.waitFor("back", () -> all.getAdapter().getCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame lays the screen out
        main.findViewById(R.id.flOpenSearchView).performClick();
        search(main, "111");
        TestSupport.waitFor("search", () -> all.getAdapter().getCount() == 1);
    }

    /**
     * The four calls, from oldest to newest, go to 333, 444, 333 and 333. Back-to-back calls to
     * one number stack into one entry, so the newest two become "Anna Berg (2)" at position 0, 444
     * is at 1, and the oldest 333 call is at 2.
     */
    @Test
    public void entriesStackRunsOfCallsAndSearchByContactName() {
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        ContactsBook.install().add(3, "Anna Berg", "+4930333333");
        ContactsCalleeTest.ApiResults results = new ContactsCalleeTest.ApiResults();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitSignInRebuilds(results);
        ListView all = list(main, AllCallsPage.class);
        // The empty-list message sits next to the list in its parent. It shows while there are no
        // calls.
        View empty = ((View) all.getParent()).findViewById(R.id.lpf_empty_list_message_holder);
        assertEquals(View.VISIBLE, empty.getVisibility());
        saveCall("+4930333333", RecentCall.TYPE_OUTGOING, 40000);
        saveCall("+4930444444", RecentCall.TYPE_OUTGOING, 30000);
        saveCall("+4930333333", RecentCall.TYPE_INCOMING, 20000);
        saveCall("+4930333333", RecentCall.TYPE_OUTGOING, 10000);
        TestSupport.waitFor("entries", () -> all.getAdapter().getCount() == 3
                && entry(all, 0).getAssociatedContact() != null && empty.getVisibility() == View.GONE);
        TextView name = all.getAdapter().getView(0, null, all).findViewById(R.id.tvContactName);
        assertEquals("Anna Berg (2)", name.getText().toString());
        assertEquals("+4930444444", entry(all, 1).getLastCalledNumber());

        main.findViewById(R.id.flOpenSearchView).performClick();
        // "ANNA" matches both 333 entries through the contact name, ignoring case.
        search(main, "ANNA");
        TestSupport.waitFor("by name", () -> all.getAdapter().getCount() == 2);
        search(main, "4444");
        TestSupport.waitFor("by number", () -> all.getAdapter().getCount() == 1);
        search(main, "nobody");
        TestSupport.waitFor("no match", () -> all.getAdapter().getCount() == 0);
        // A search with no match does not bring the empty-list message back.
        assertEquals(View.GONE, empty.getVisibility());
        search(main, "");

        // deleting the newest entry removes its two calls, not the older call to the same number
        TestSupport.waitFor("all again", () -> all.getAdapter().getCount() == 3);
        // Deleting entry 0 removes both calls in its stack and keeps the older 333 call, hence one
        // RecentCall row.
        delete(all, 0);
        TestSupport.waitFor("deleted", () -> all.getAdapter().getCount() == 2);
        assertEquals(1, RealmDispatcher.sharedRealm.where(RecentCall.class).equalTo("phoneNumber", "+4930333333")
                .findAll().size());

        // a call listed while the delete dialog is open: the long-pressed entry is still the one deleted
        all.getOnItemLongClickListener().onItemLongClick(all, null, 1, 1);
        saveCall("+4930555555", RecentCall.TYPE_OUTGOING, 0);
        TestSupport.waitFor("new entry", () -> all.getAdapter().getCount() == 3);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        TestSupport.waitFor("deleted again", () -> all.getAdapter().getCount() == 2);
        // The delete still hits the long-pressed 333 entry and not whatever now sits at position
        // 1, so 444 survives.
        assertNull(recentCall("+4930333333"));
        assertNotNull(recentCall("+4930444444"));
    }
}

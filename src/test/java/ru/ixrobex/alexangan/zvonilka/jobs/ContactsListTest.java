/*
 * Robolectric tests for the contacts screens: browsing the full and app-user contact lists with
 * search, which number quick dial picks, a phone book that cannot be read, and looking up an app
 * user by number from the invite screen and from InputSipNumberActivity. Each test creates
 * accounts and a ContactsBook through TestSupport, then builds the activity under test. Because
 * lists and lookups fill in on background work, every check first polls with TestSupport.waitFor.
 * The static helpers here are also called from other test classes in the package.
 */
package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InputSipNumberActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InviteMembersToChatActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.OneChatActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllContactsPage;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.ZvonilkaContactsPage;
import servers.Portal;

/** J21 browse and search contacts, J24 find an app user by number. */
@RunWith(AppTestRunner.class)
public class ContactsListTest {

    /**
     * Exact text of the alert the number lookup shows when no app user matches; tests compare it
     * with the dialog on screen.
     */
    private static final String NOT_FOUND = "No Zvonilka user has this number.";

    /**
     * Builds and sets up MainActivity, then polls ContactsRealm until it holds exactly appUsers
     * app-user contacts. List checks made before then could see the lists before sign-in's contact
     * sync has run. Because the wait compares with ==, a count above appUsers keeps it waiting.
     */
    static MainActivity signedIn(ContactsBook book, int appUsers) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor("app users", () -> ContactsRealm.getInstance()
                .getContacts(ContactsRealm.ContactsMode.ZVONILKA_ONLY).size() == appUsers);
        return main;
    }

    /**
     * Casts the adapter item to ContactsBookItem and reads its name through the realmGet$
     * accessor, so this works only on lists that hold contacts.
     */
    static String name(ListView list, int position) {
        return ((ContactsBookItem) list.getAdapter().getItem(position)).realmGet$displayName();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call moves on to the next
     * started activity. The helper asserts that the target is InCallActivity before it returns the
     * "number" extra.
     */
    static String calledNumber(Activity from) {
        Intent call = shadowOf(from).getNextStartedActivity();
        assertEquals(InCallActivity.class.getName(), call.getComponent().getClassName());
        return call.getStringExtra("number");
    }

    /** Waits until the app opens a chat (the invite found or made a conversation). */
    static void waitForChat(Activity from) {
        // Peeks rather than takes, so the caller can still take the chat intent once the wait is
        // over.
        TestSupport.waitFor("chat", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(OneChatActivity.class.getName());
        });
    }

    @Test
    public void browseAndSearchContacts() {
        Portal.Account bob = TestSupport.newAccount("Bob");
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        // The two rows under id 2 make one contact with two numbers, and only the number built
        // from the second account's contact is an app user. That gives two rows in the full list
        // and one in the app-user list.
        ContactsBook book = ContactsBook.install().add(1, "Anna Berg", "+4930111111")
                .add(2, "Bob Stone", "+" + bob.contact).add(2, "Bob Stone", "+4930222222");
        // The 1 is the expected app-user count: only one contact number belongs to a registered
        // account.
        MainActivity main = signedIn(book, 1);
        main.findViewById(R.id.flOpenContacts).performClick();
        ListView all = ContactsRecentsTest.list(main, AllContactsPage.class);
        ListView appUsers = ContactsRecentsTest.list(main, ZvonilkaContactsPage.class);
        TestSupport.waitFor("lists", () -> all.getAdapter().getCount() == 2 && appUsers.getAdapter().getCount() == 1);
        assertEquals("Anna Berg", name(all, 0));
        assertEquals("Bob Stone", name(appUsers, 0));

        // The search view has to be opened before a query can be typed into it.
        main.findViewById(R.id.flOpenSearchView).performClick();
        // The upper-case "BO" still matches "Bob Stone" and drops "Anna Berg", so the filter
        // ignores case.
        ContactsRecentsTest.search(main, "BO");
        TestSupport.waitFor("search", () -> all.getAdapter().getCount() == 1 && "Bob Stone".equals(name(all, 0)));

        // quick dial calls the app number first
        all.getAdapter().getView(0, null, all).findViewById(R.id.btnCall).performClick();
        // The app number is dialled as the account's login, not as the "+"-prefixed phone number
        // stored in the book.
        assertEquals(bob.login, calledNumber(main));

        // A row click opens the callee screen, which appears later. The wait polls until tv_caller
        // exists before its text is read.
        all.performItemClick(null, 0, 0);
        TestSupport.waitFor("callee", () -> main.findViewById(R.id.tv_caller) != null);
        assertEquals("Bob Stone", ContactsCalleeTest.text(main, R.id.tv_caller));
    }

    /** A phone book that can't be read (no contacts provider, so the query gives no cursor): the list stays empty and sign-in goes on. */
    @Test
    public void unreadablePhoneBook() {
        // With the permissions granted but no ContactsBook installed (null is passed below), the
        // contacts query runs and gets no cursor. That is the case under test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity main = ChatCreateTest.signedIn(TestSupport.newAccount("Ann"), null, 0);
        main.findViewById(R.id.flOpenContacts).performClick();
        // Checked at once with no wait: the empty result must not hold up or break the page.
        assertEquals(0, ContactsRecentsTest.list(main, AllContactsPage.class).getAdapter().getCount());
    }

    /** Quick dial without an app number: the number called last, else the first one. */
    @Test
    public void quickDialPicksTheNumberCalledLast() {
        TestSupport.signIn(TestSupport.newAccount("Ann"));
        // Two numbers under id 3 give a single row whose quick dial has two numbers to choose
        // from.
        ContactsBook book = ContactsBook.install().add(3, "Carl", "+4930333333").add(3, "Carl", "+4930444444");
        MainActivity main = signedIn(book, 0);
        main.findViewById(R.id.flOpenContacts).performClick();
        ListView all = ContactsRecentsTest.list(main, AllContactsPage.class);
        TestSupport.waitFor("list", () -> all.getAdapter().getCount() == 1);
        all.getAdapter().getView(0, null, all).findViewById(R.id.btnCall).performClick();
        // With no recent calls yet, quick dial falls back to the contact's first number.
        assertEquals("+4930333333", calledNumber(main));
        // An outgoing call to the second number, made 1000 ms ago, becomes the last one called.
        // The next wait makes sure Realm holds it before the button is pressed again.
        ContactsRecentsTest.saveCall("+4930444444", RecentCall.TYPE_OUTGOING, 1000);
        TestSupport.waitFor("call saved", () -> ContactsRecentsTest.recentCall("+4930444444") != null);
        // getView with a null convertView builds a fresh row, so its button sees the recent call
        // just saved.
        all.getAdapter().getView(0, null, all).findViewById(R.id.btnCall).performClick();
        assertEquals("+4930444444", calledNumber(main));
    }

    /** J24 from the new-chat screen: the search row looks the number up among the app's users. */
    @Test
    public void findAppUserWhenInvitingToChat() {
        Portal.Account bob = TestSupport.newAccount("Bob");
        // the lookups need the chat session
        MainActivity main = ChatCreateTest.signedIn(TestSupport.newAccount("Ann"), ContactsBook.install(), 0);
        // The new-chat button lives on the chat tab; the wait polls until that screen's views are
        // in place.
        main.findViewById(R.id.llTabChat).performClick();
        TestSupport.waitFor("chats", () -> main.findViewById(R.id.flOpenContacts) != null);
        main.findViewById(R.id.fabCallNewContact).performClick();
        // The activity started next is the invite screen, opened by the button.
        InviteMembersToChatActivity invite = TestSupport.startNext(main);
        ListView list = invite.findViewById(R.id.imtca_lv_contacts);
        SearchView search = invite.findViewById(R.id.svContacts);

        // "9999" belongs to no account. Row 0 is the search row, and clicking it starts the
        // lookup, which ends in the not-found alert.
        search.setQuery("9999", false);
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor("not found", () -> NOT_FOUND.equals(ContactsRecentsTest.alertMessage()));
        // Dismissing it keeps the later dialog checks from reading this stale alert.
        ShadowDialog.getLatestDialog().dismiss();

        search.setQuery(bob.login, false);
        list.performItemClick(null, 0, 0);
        // After a successful lookup the list holds the search row plus the found user, which is
        // why there are two rows and the user is at position 1.
        TestSupport.waitFor("found", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(null, 1, 1);
        invite.findViewById(R.id.imtc_btn_invite).performClick();
        // The invite button returns the selected numbers in the result intent; the found account's
        // login is the first.
        assertEquals(bob.login, shadowOf(invite).getResultIntent()
                .getStringArrayExtra(InviteMembersToChatActivity.SIP_NUMBERS_TO_INVITE_KEY)[0]);
    }

    /** J24 by number, in InputSipNumberActivity when it is opened: the found number is saved to a contact without one. */
    @Test
    public void findAppUserAndSaveToContact() {
        Portal.Account bob = TestSupport.newAccount("Bob");
        // The single book contact has no app number, so it is the one the found number can be
        // saved to.
        ChatCreateTest.signedIn(TestSupport.newAccount("Ann"), ContactsBook.install().add(1, "Anna Berg", "+4930111111"), 0);
        InputSipNumberActivity find = Robolectric.buildActivity(InputSipNumberActivity.class).setup().get();

        ((EditText) find.findViewById(R.id.isna_et_number)).setText("9999");
        // The same entry point handles both lookups; only the text in isna_et_number differs.
        find.onInviteClick(null);
        TestSupport.waitFor("not found", () -> NOT_FOUND.equals(ContactsRecentsTest.alertMessage()));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) find.findViewById(R.id.isna_et_number)).setText(bob.login);
        find.onInviteClick(null);
        // The earlier not-found alert was dismissed, so isShowing tells the new dialog apart from
        // it.
        TestSupport.waitFor("found", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        // The found-user dialog offers three choices, and row 0 leads to the contact picker.
        assertEquals(3, save.getListView().getAdapter().getCount());
        save.getListView().performItemClick(null, 0, 0);
        // Runs the work the click posted to the main looper, so that lv_call_transfer exists.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView picker = find.findViewById(R.id.lv_call_transfer);
        // The picker lists the one book contact.
        TestSupport.waitFor("picker", () -> picker.getAdapter().getCount() == 1);
        picker.performItemClick(null, 0, 0);
        // Saving finishes the activity with RESULT_OK and the saved login as SIP_NUMBER_KEY.
        TestSupport.waitFor("saved", () -> find.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(find).getResultCode());
        assertEquals(bob.login, shadowOf(find).getResultIntent().getStringExtra(InputSipNumberActivity.SIP_NUMBER_KEY));
        // The contact that had no app number now counts as an app user, which shows the number was
        // written to it.
        assertEquals(1, ContactsRealm.getInstance().getContacts(ContactsRealm.ContactsMode.ZVONILKA_ONLY).size());
    }
}

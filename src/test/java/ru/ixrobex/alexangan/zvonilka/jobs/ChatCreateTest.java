package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.managers.ChatManager;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InviteMembersToChatActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.OneChatActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllChatsPage;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.CenterProgressDialog;
import servers.Portal;
import servers.StandInServers;

/** J34 create a new chat (group or 1:1) with invitees from the chats tab. */
@RunWith(AppTestRunner.class)
public class ChatCreateTest {

    /** J34: the picker's rules, a new group, a new 1:1 beside it, the same group reused, an invite that fails. */
    @Test
    public void newChatFromTheChatsTab() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        Portal.Account cid = TestSupport.newAccount("Cid");
        assertEquals(200, bob.send("/", null));
        MainActivity main = signedIn(ann, ContactsBook.install().add(2, "Bob Stone", "+" + bob.account.contact)
                .add(3, "Cid Hill", "+" + cid.contact), 2);
        main.findViewById(R.id.llTabChat).performClick();
        ContactsRecentsTest.list(main, AllChatsPage.class);

        main.findViewById(R.id.fabCallNewContact).performClick();
        Intent start = shadowOf(main).peekNextStartedActivity();
        InviteMembersToChatActivity picker = TestSupport.startNext(main);
        assertEquals("New chat", ((TextView) picker.findViewById(R.id.tvScreenTitle)).getText().toString());
        ListView list = picker.findViewById(R.id.imtca_lv_contacts);
        assertEquals(3, list.getAdapter().getCount()); // "Contacts", Bob, Cid
        picker.findViewById(R.id.imtc_btn_invite).performClick();
        assertFalse("nothing picked", picker.isFinishing());
        tap(list, 1); // Bob
        tap(list, 3); // Bob again, now below "Members" and Bob
        assertEquals(5, list.getAdapter().getCount());
        tap(list, 4); // Cid
        assertEquals(6, list.getAdapter().getCount());
        SearchView search = picker.findViewById(R.id.svContacts);
        search.setQuery(ann.login, false); // my own number is found but cannot be added
        tap(list, 0);
        assertEquals("Ann", ChatListTest.text(list.getAdapter().getView(1, null, list), R.id.tv_username));
        tap(list, 1);
        search.setQuery("", false);
        assertEquals(6, list.getAdapter().getCount());
        picker.findViewById(R.id.imtc_btn_invite).performClick();
        assertArrayEquals(new String[] {bob.account.login, cid.login},
                shadowOf(picker).getResultIntent().getStringArrayExtra(InviteMembersToChatActivity.SIP_NUMBERS_TO_INVITE_KEY));
        shadowOf(main).receiveResult(start, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ContactsListTest.waitForChat(main);
        OneChatActivity chat = TestSupport.startNext(main);
        assertEquals("Bob Stone, Cid Hill", ((TextView) chat.findViewById(R.id.tvScreenTitle)).getText().toString());
        long group = chat.getIntent().getLongExtra(OneChatActivity.CONVERSATION_ID_KEY, -1);
        assertTrue(bob.awaitEvent("/conversation/member/invite/" + group).toString().contains("\"Ann\""));
        assertEquals(3, bob.rest("/conversation/" + group, null).getAsJsonObject("conversation").getAsJsonArray("members").size());

        // Bob alone is another chat; Bob and Cid again is the same group
        pick(main, 1);
        long withBob = openedChat(main);
        assertNotEquals(group, withBob);
        pick(main, 1, 4);
        assertEquals(group, openedChat(main));
        assertEquals(2, bob.rest("/conversation/list", null).getAsJsonArray("conversations").size());

        // the 1:1 chat is gone from the server: the invite fails and nothing opens
        bob.rest("/conversation/delete/" + withBob, null);
        pick(main, 1);
        TestSupport.waitFor("invite failed", () -> !busy());
        assertNull(shadowOf(main).peekNextStartedActivity());

        // Bob invites me to a chat of two: picking Bob alone opens that chat, and I join it
        long fromBob = bob.createChat("", ann);
        TestSupport.waitFor("invited", () -> ConversationsRealm.getInstance().getConversation(fromBob) != null);
        pick(main, 1);
        assertEquals(fromBob, openedChat(main));
        bob.awaitEvent("/conversation/member/join/" + fromBob);

        // Bob and Cid again, while another chat is fetched (Dan joins Bob's chat) and answered first:
        // the invite opens its own chat
        ChatPeer dan = new ChatPeer("Dan");
        assertEquals(200, bob.send("/conversation/member/invite/" + fromBob, "{\"users\":[\"" + dan.account.login + "\"]}"));
        main.findViewById(R.id.fabCallNewContact).performClick();
        start = shadowOf(main).peekNextStartedActivity();
        picker = TestSupport.startNext(main);
        tap(picker.findViewById(R.id.imtca_lv_contacts), 1);
        tap(picker.findViewById(R.id.imtca_lv_contacts), 4);
        picker.findViewById(R.id.imtc_btn_invite).performClick();
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            shadowOf(main).receiveResult(start, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
            assertEquals(200, dan.send("/conversation/member/join/" + fromBob, null));
            TestSupport.waitFor("both fetches", () -> held.size() == 2);
        } finally {
            ShadowPausedAsyncTask.overrideExecutor(null);
        }
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(1));
        TestSupport.waitFor("Bob's chat fetched", () -> ((Future<?>) held.get(1)).isDone());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
        assertEquals(group, openedChat(main));
        bob.close();
        dan.close();
    }

    /** Signed in as me with this phone book (and so many app users in it), the chat socket authorised. */
    static MainActivity signedIn(Portal.Account me, ContactsBook book, int appUsers) {
        TestSupport.signIn(me);
        MainActivity main = ContactsListTest.signedIn(book, appUsers);
        // the app's own chat sign-in, not one a test before left running
        TestSupport.waitFor("chat authorised", () -> StandInServers.authorisedChatSockets(me.extensionId) == 1
                && ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED);
        return main;
    }

    /** Opens the member picker from the activity's button, taps these rows, presses invite and hands the result back. */
    static InviteMembersToChatActivity pick(Activity from, int... rows) {
        if (from instanceof MainActivity) {
            from.findViewById(R.id.fabCallNewContact).performClick();
        } else {
            AccountSupport.click(from, "Add");
        }
        Intent start = shadowOf(from).peekNextStartedActivity();
        InviteMembersToChatActivity picker = TestSupport.startNext(from);
        ListView list = picker.findViewById(R.id.imtca_lv_contacts);
        for (int row : rows) {
            tap(list, row);
        }
        picker.findViewById(R.id.imtc_btn_invite).performClick();
        shadowOf(from).receiveResult(start, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return picker;
    }

    /** Taps a row of the picker and waits for the number's lookup. */
    static void tap(ListView list, int row) {
        list.performItemClick(null, row, row);
        TestSupport.waitFor("lookup", () -> !busy());
    }

    /** Whether a progress dialog is up. */
    static boolean busy() {
        return ShadowDialog.getLatestDialog() instanceof CenterProgressDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    /** The conversation id of the chat screen the app opens next. */
    static long openedChat(Activity from) {
        ContactsListTest.waitForChat(from);
        return shadowOf(from).getNextStartedActivity().getLongExtra(OneChatActivity.CONVERSATION_ID_KEY, -1);
    }
}

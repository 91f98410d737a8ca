package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllChatsPage;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.UnreadChatsPage;
import servers.Portal;

/** J29 chat list (all, unread, search), J35 delete a conversation. */
@RunWith(AppTestRunner.class)
public class ChatListTest {

    @Test
    public void chatListShowsServerConversations() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        // Bob's 1:1 chat has an empty title, so the app names the row after Bob; the one message
        // from Bob gives it an unread count of 1.
        long withBob = bob.createChat("", ann);
        bob.write(withBob, "hi Ann");
        ChatPeer cid = new ChatPeer("Cid");
        long team = cid.createChat("Team", ann, bob.account);
        // A second connection as Ann joins Team before the app starts, and the test then expects
        // Team not to appear on the unread page.
        ChatPeer annElsewhere = new ChatPeer(ann);
        assertEquals(200, annElsewhere.send("/conversation/member/join/" + team, null));

        MainActivity main = ChatPeer.openApp(ann, null);
        main.findViewById(R.id.llTabChat).performClick();
        ListView all = ContactsRecentsTest.list(main, AllChatsPage.class);
        ListView unread = ContactsRecentsTest.list(main, UnreadChatsPage.class);
        // The list fills from the server asynchronously, so wait for both conversations before
        // reading rows.
        TestSupport.waitFor("chat list", () -> all.getAdapter().getCount() == 2);
        View row = all.getAdapter().getView(1, null, all);
        assertEquals("Bob", text(row, R.id.lic_tv_username));
        assertEquals("hi Ann", text(row, R.id.lic_tv_message));
        assertEquals("1", text(row, R.id.lic_tv_unread_count));
        // The test expects Team at row 0 and Bob's chat at row 1.
        assertEquals("Team", text(all.getAdapter().getView(0, null, all), R.id.lic_tv_username));
        assertEquals(1, unread.getAdapter().getCount());
        assertEquals("Bob", text(unread.getAdapter().getView(0, null, unread), R.id.lic_tv_username));

        main.findViewById(R.id.flOpenSearchView).performClick();
        ((SearchView) main.findViewById(R.id.svContacts)).setQuery("TEA", false);
        assertEquals(1, all.getAdapter().getCount());
        assertEquals("Team", text(all.getAdapter().getView(0, null, all), R.id.lic_tv_username));
        bob.close();
        cid.close();
        annElsewhere.close();
    }

    @Test
    public void deleteConversationFromList() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        long withBob = bob.createChat("", ann);
        MainActivity main = ChatPeer.openApp(ann, null);
        main.findViewById(R.id.llTabChat).performClick();
        ListView all = ContactsRecentsTest.list(main, AllChatsPage.class);
        TestSupport.waitFor("chat list", () -> all.getAdapter().getCount() == 1);
        // The listener is called directly, with a null view; the menu it opens has a single item,
        // which deletes the conversation.
        all.getOnItemLongClickListener().onItemLongClick(all, null, 0, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, dialog.getListView().getAdapter().getCount());
        shadowOf(dialog.getListView()).performItemClick(0);
        TestSupport.waitFor("conversation deleted", () -> all.getAdapter().getCount() == 0);
        assertEquals(null, ConversationsRealm.getInstance().getConversation(withBob));
        // Deletion reaches the server as well: Bob's request for the chat now gets 404.
        assertEquals(404, bob.status("/conversation/" + withBob));
        bob.close();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

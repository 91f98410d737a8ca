package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InviteMembersToChatActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.ManageConversationActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.OneChatActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllChatsPage;
import servers.Portal;

/** J37 invite members to an existing chat, J38 manage a conversation. */
@RunWith(AppTestRunner.class)
public class ChatManageTest {

    /** J37: a refused invite changes nothing; members fill the chat up to seven, then the button does nothing. */
    @Test
    public void inviteMembersToAChat() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        ChatPeer cid = new ChatPeer("Cid");
        Portal.Account dan = TestSupport.newAccount("Dan");
        assertEquals(200, cid.send("/", null));
        // Bob, Ann and four more accounts make six members, so one invitee brings the chat to
        // seven and a second would make eight.
        long chat = bob.createChat("Team", ann, TestSupport.newAccount("E1"), TestSupport.newAccount("E2"),
                TestSupport.newAccount("E3"), TestSupport.newAccount("E4"));
        MainActivity main = ChatCreateTest.signedIn(ann, ContactsBook.install().add(3, "Cid", "+" + cid.account.contact)
                .add(4, "Dan", "+" + dan.contact), 2);
        OneChatActivity screen = openChat(main);

        // Ann must have joined before Bob removes her; her next invite is then refused by the
        // server, so Cid is never added and still gets 404 for the chat.
        TestSupport.waitFor("joined", () -> ConversationsRealm.getInstance().getConversation(chat).isMyUserJoined());
        assertEquals(200, bob.send("/conversation/member/remove/" + chat + "/" + ann.extensionId, null));
        InviteMembersToChatActivity picker = ChatCreateTest.pick(screen, 1);
        // Opened from a chat screen, the picker is titled "Invite to chat" rather than "New chat".
        assertEquals("Invite to chat", ((TextView) picker.findViewById(R.id.tvScreenTitle)).getText().toString());
        TestSupport.waitFor("invite refused", () -> !ChatCreateTest.busy());
        assertEquals(404, cid.status("/conversation/" + chat));

        // Bob invites Ann back, so her next invite is allowed.
        assertEquals(200, bob.send("/conversation/member/invite/" + chat, "{\"users\":[\"" + ann.login + "\"]}"));
        // After the first tap the list reads Members, Cid, Contacts, Cid, Dan, so row 4 is Dan;
        // with six members plus Cid at seven, Dan is left out of the result.
        picker = ChatCreateTest.pick(screen, 1, 4); // Cid, then Dan: one more than six is refused
        assertArrayEquals(new String[] {cid.account.login},
                shadowOf(picker).getResultIntent().getStringArrayExtra(InviteMembersToChatActivity.SIP_NUMBERS_TO_INVITE_KEY));
        assertTrue(cid.awaitEvent("/conversation/member/invite/" + chat).toString().contains("\"Ann\""));
        // Six members plus Cid: the local copy reaches seven once the invite is applied.
        TestSupport.waitFor("members", () -> ConversationsRealm.getInstance().getConversation(chat).getMembers().size() == 7);
        TestSupport.waitFor("invited", () -> !ChatCreateTest.busy());
        AccountSupport.click(screen, "Add");
        // At seven members, pressing Add starts no picker.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        bob.close();
        cid.close();
    }

    /** J38 as the chat's admin: rename (an empty name is ignored), remove a member once sure, call a member, leave. */
    @Test
    public void manageAChatAsItsAdmin() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer annElsewhere = new ChatPeer(ann);
        ChatPeer bob = new ChatPeer("Bob");
        // Ann's other connection creates the chat, so the app's Ann is its admin; with an empty
        // title the screen shows the other members' names, "Bob, Cid".
        long chat = annElsewhere.createChat("", bob.account, TestSupport.newAccount("Cid"));
        OneChatActivity screen = openChat(ChatPeer.openApp(ann, null));
        ManageConversationActivity manage = manage(screen);
        TextView title = manage.findViewById(R.id.mca_tv_title);
        ListView members = manage.findViewById(R.id.mca_lv_members);
        assertEquals("Bob, Cid", title.getText().toString());

        // Confirming the rename dialog with an empty field starts no progress dialog, so nothing
        // is sent.
        manage.onTitleClick(null);
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(ChatCreateTest.busy());
        manage.onTitleClick(null);
        rename = (AlertDialog) ShadowDialog.getLatestDialog();
        input(rename.getWindow().getDecorView()).setText("Team");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The title changes only after the server round trip, hence the wait.
        TestSupport.waitFor("renamed", () -> "Team".equals(title.getText().toString()));
        assertEquals("Team", bob.rest("/conversation/" + chat, null).getAsJsonObject("conversation").get("title").getAsString());

        manage.onEditClick(null);
        assertEquals(View.VISIBLE, removeButton(members, "Bob").getVisibility());
        // Removing Cid asks "Are you sure?" first; only the positive button sends the removal,
        // taking the list from 3 members to 2.
        removeButton(members, "Cid").performClick();
        assertEquals("Are you sure?", AccountSupport.alertText());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("removed", () -> members.getAdapter().getCount() == 2);
        assertEquals(2, bob.rest("/conversation/" + chat, null).getAsJsonObject("conversation").getAsJsonArray("members").size());

        // Tapping Bob's row brings up a call view inside the manage screen, whose call button
        // dials Bob's login.
        members.performItemClick(null, position(members, "Bob"), 0);
        TestSupport.waitFor("callee", () -> manage.findViewById(R.id.tv_caller) != null);
        assertEquals("Bob", ((TextView) manage.findViewById(R.id.tv_caller)).getText().toString());
        manage.findViewById(R.id.btnCall).performClick();
        assertEquals(bob.account.login, ContactsListTest.calledNumber(manage));
        manage.onBackPressed();

        // leave
        removeButton(members, "Ann").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Removing Ann's own row means leaving: the manage screen finishes with RESULT_OK, and the
        // chat screen given that result finishes too.
        TestSupport.waitFor("left", manage::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        shadowOf(screen).receiveResult(new Intent(screen, ManageConversationActivity.class), Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
        // Leaving drops the conversation from the local store, and Ann's other connection now gets
        // 404 for it.
        assertNull(ConversationsRealm.getInstance().getConversation(chat));
        assertEquals(404, annElsewhere.status("/conversation/" + chat));
        annElsewhere.close();
        bob.close();
    }

    /** J38 as a member of a 1:1 chat: no renaming; both may be removed, but the server refuses and nothing changes. */
    @Test
    public void manageAChatAsAMember() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        // Bob created the chat, so Ann is only a member: the title click opens no rename dialog.
        long chat = bob.createChat("", ann);
        OneChatActivity screen = openChat(ChatPeer.openApp(ann, null));
        ManageConversationActivity manage = manage(screen);
        ListView members = manage.findViewById(R.id.mca_lv_members);
        manage.onTitleClick(null);
        assertNull(ShadowDialog.getLatestDialog());

        manage.onEditClick(null);
        // Both remove buttons show in edit mode, but the server refuses removing Bob: the list
        // keeps 2 rows, the screen stays open and the server still lists 2 members.
        assertEquals(View.VISIBLE, removeButton(members, "Ann").getVisibility());
        removeButton(members, "Bob").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("refused", () -> !ChatCreateTest.busy());
        assertEquals(2, members.getAdapter().getCount());
        assertFalse(manage.isFinishing());
        assertEquals(2, bob.rest("/conversation/" + chat, null).getAsJsonObject("conversation").getAsJsonArray("members").size());
        bob.close();
    }

    /** The chats tab, then its first conversation. */
    static OneChatActivity openChat(MainActivity main) {
        main.findViewById(R.id.llTabChat).performClick();
        ListView all = ContactsRecentsTest.list(main, AllChatsPage.class);
        // Expects exactly one conversation in the list, and opens it.
        TestSupport.waitFor("chat list", () -> all.getAdapter().getCount() == 1);
        shadowOf(all).performItemClick(0);
        return TestSupport.startNext(main);
    }

    /**
     * Tapping the chat screen's title starts the manage screen, which is returned once started.
     */
    private static ManageConversationActivity manage(OneChatActivity screen) {
        screen.findViewById(R.id.tvScreenTitle).performClick();
        return TestSupport.startNext(screen);
    }

    /**
     * Scans the rows by their tv_username text and returns the first match; a missing name fails
     * the test with an AssertionError naming the member.
     */
    private static int position(ListView members, String name) {
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if (name.equals(ChatListTest.text(members.getAdapter().getView(i, null, members), R.id.tv_username))) {
                return i;
            }
        }
        throw new AssertionError("no member " + name);
    }

    /**
     * Depth-first search through the view tree for the first EditText; returns null when the tree
     * has none, and each step of the loop checks again that the root is a ViewGroup.
     */
    private static EditText input(View root) {
        if (root instanceof EditText) {
            return (EditText) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            EditText found = input(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The remove button of the member's row (hidden ones are GONE). */
    private static View removeButton(ListView members, String name) {
        // A fresh row view is built on each call, so its visibility follows the adapter's current
        // state.
        return members.getAdapter().getView(position(members, name), null, members).findViewById(R.id.btn_remove);
    }
}

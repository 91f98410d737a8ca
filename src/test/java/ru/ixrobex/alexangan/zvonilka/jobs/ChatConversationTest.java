package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.managers.ChatManager;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.MessagesRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.OneChatActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllChatsPage;
import servers.Portal;
import servers.StandInServers;

/** J30 open a conversation, J31 send a text message, J40 the real-time chat connection. */
@RunWith(AppTestRunner.class)
public class ChatConversationTest {

    /** J30, J31 */
    @Test
    public void openConversationJoinReadAndSend() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        // Bob writes before the app is opened, so his message can only arrive through the history
        // fetched when the chat opens.
        long chat = bob.createChat("", ann);
        bob.write(chat, "hi Ann");
        MainActivity main = ChatPeer.openApp(ann, null);
        // Switches to the Chat tab, whose AllChatsPage list is then awaited to hold the one chat.
        main.findViewById(R.id.llTabChat).performClick();
        ListView all = ContactsRecentsTest.list(main, AllChatsPage.class);
        TestSupport.waitFor("chat list", () -> all.getAdapter().getCount() == 1);
        shadowOf(all).performItemClick(0);
        // Builds the activity that tapping the list item started.
        OneChatActivity screen = TestSupport.startNext(main);
        ListView messages = screen.findViewById(R.id.oca_list);

        // history, join, read
        TestSupport.waitFor("history", () -> messages.getAdapter().getCount() == 1);
        assertEquals("hi Ann", ChatListTest.text(messages.getAdapter().getView(0, null, messages), R.id.lim_tv_text));
        // The join event Bob receives names Ann, so the app joined the chat as her on opening it.
        assertTrue(bob.awaitEvent("/conversation/member/join/" + chat).toString().contains("\"Ann\""));
        bob.awaitEvent("/conversation/read/" + chat);
        // Both the unread count and the joined flag are set asynchronously, so they are awaited
        // together.
        TestSupport.waitFor("read", () -> ConversationsRealm.getInstance().getConversation(chat).getUnread() == 0
                && ConversationsRealm.getInstance().getConversation(chat).isMyUserJoined());

        // send
        EditText input = screen.findViewById(R.id.oca_et_message);
        input.setText("hello Bob");
        // Sending clears the input at once and adds a row marked as sending before the server
        // answers.
        screen.onSendMessageClick(null);
        assertEquals("", input.getText().toString());
        assertEquals(2, messages.getAdapter().getCount());
        String info = ChatListTest.text(messages.getAdapter().getView(1, null, messages), R.id.lim_tv_info);
        assertTrue(info, info.endsWith(screen.getString(R.string.message_status_sending)));
        // a second message sent before the first is answered
        input.setText("on my way");
        // The second message is sent before the first write is answered.
        screen.onSendMessageClick(null);
        // Bob's writes are awaited in turn, and they arrive in the order the messages were sent.
        JsonObject written = bob.awaitEvent("/conversation/write/" + chat);
        assertTrue(written.toString().contains("hello Bob"));
        JsonObject second = bob.awaitEvent("/conversation/write/" + chat);
        assertTrue(second.toString().contains("on my way"));
        ChatMessage mine = (ChatMessage) messages.getAdapter().getItem(1);
        ChatMessage next = (ChatMessage) messages.getAdapter().getItem(2);
        // Both rows are awaited to reach STATUS_SENT.
        TestSupport.waitFor("sent", () -> mine.getStatus() == ChatMessage.STATUS_SENT && next.getStatus() == ChatMessage.STATUS_SENT);
        // each keeps the server's id of its own write, so it can be deleted there
        assertEquals(written.getAsJsonObject("data").getAsJsonObject("message").get("id").getAsLong(),
                MessagesRealm.getInstance().getMessageWithLocalId(mine.getLocalId()).getId());
        assertEquals(second.getAsJsonObject("data").getAsJsonObject("message").get("id").getAsLong(),
                MessagesRealm.getInstance().getMessageWithLocalId(next.getLocalId()).getId());
        info = ChatListTest.text(messages.getAdapter().getView(1, null, messages), R.id.lim_tv_info);
        assertTrue(info, info.endsWith(screen.getString(R.string.message_status_sent)));
        // Long-presses row 2 ("on my way") and chooses item 1, the delete item of an own message's
        // menu.
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 2, 2);
        ChatAttachmentsTest.choose(1);
        TestSupport.waitFor("deleted", () -> messages.getAdapter().getCount() == 2);
        // The server's history keeps two messages, "hi Ann" and "hello Bob", so the delete reached
        // the server.
        assertEquals(2, bob.rest("/conversation/history/" + chat, null).getAsJsonArray("messages").size());

        // empty text is not sent
        screen.onSendMessageClick(null);
        assertEquals(2, MessagesRealm.getInstance().getMessagesForConversation(chat).size());
        bob.close();
    }

    /**
     * J36 from a chat: a sender's avatar, then "Send message", opens the 1:1 chat with the sender, or makes one
     * (once, though the main screen is open behind).
     */
    @Test
    public void messageASenderFromTheChat() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer annElsewhere = new ChatPeer(ann);
        ChatPeer bob = new ChatPeer("Bob");
        ChatPeer cid = new ChatPeer("Cid");
        // The group holds Ann, Bob and Cid. Ann already has a 1:1 chat with Bob but none with Cid.
        long group = bob.createChat("Team", ann, cid.account);
        long withBob = bob.createChat("", ann);
        bob.write(group, "hi all");
        cid.write(group, "hi");
        ContactsBook.install(); // the permissions granted, so no request is pending
        MainActivity main = ChatPeer.openApp(ann, null);
        TestSupport.waitFor("chats", () -> ConversationsRealm.getInstance().getConversation(withBob) != null);
        // Opens the group's chat screen directly over the main screen, with its conversation id in
        // the extras.
        OneChatActivity screen = Robolectric.buildActivity(OneChatActivity.class,
                new Intent().putExtra(OneChatActivity.CONVERSATION_ID_KEY, group)).setup().get();
        ListView messages = screen.findViewById(R.id.oca_list);
        TestSupport.waitFor("history", () -> messages.getAdapter().getCount() == 2);

        // Row 0 is Bob's message, so it opens the existing 1:1 chat with Bob.
        assertEquals(withBob, messageSender(screen, 0));
        // Row 1 is Cid's message, so no 1:1 chat exists yet and one is made.
        long withCid = messageSender(screen, 1);
        // The main screen behind did not start a chat screen of its own for the new chat.
        assertNull(shadowOf(main).peekNextStartedActivity()); // one chat screen opened
        assertEquals(2, cid.rest("/conversation/" + withCid, null).getAsJsonObject("conversation").getAsJsonArray("members").size());
        // Ann's second device sees three conversations (the group, the chat with Bob, the new one
        // with Cid), so the chat with Cid was made once.
        assertEquals(3, annElsewhere.rest("/conversation/list", null).getAsJsonArray("conversations").size());
        annElsewhere.close();
        bob.close();
        cid.close();
    }

    /** Taps the avatar of this message's sender, then "Send message"; returns the chat the app opens. */
    private static long messageSender(OneChatActivity screen, int row) {
        ListView messages = screen.findViewById(R.id.oca_list);
        // Taps the avatar in a freshly built view of the row, which opens a view holding the Send
        // message button.
        messages.getAdapter().getView(row, null, messages).findViewById(R.id.lim_fl_avatar).performClick();
        TestSupport.waitFor("callee", () -> screen.findViewById(R.id.btnMessage) != null);
        screen.findViewById(R.id.btnMessage).performClick();
        ContactsListTest.waitForChat(screen);
        TestSupport.waitFor("invited", () -> !ChatCreateTest.busy());
        // Back closes the view with the button; the chat screen intent was already started and is
        // read after it closes.
        screen.onBackPressed();
        TestSupport.waitFor("callee closed", () -> screen.findViewById(R.id.btnMessage) == null);
        // Reads the conversation id from the started chat screen's intent; -1 would mean the extra
        // is missing.
        return shadowOf(screen).getNextStartedActivity().getLongExtra(OneChatActivity.CONVERSATION_ID_KEY, -1);
    }

    /**
     * J40: what the server pushes reaches the open chat (a message, a member joining, a new chat, a read); in the
     * background the socket is closed; on return the chat's fetch and a message typed meanwhile wait until the
     * socket is authorised again (also after an expired session is refused), then run once; events come once.
     */
    @Test
    public void pushedEventsAndActionsQueuedUntilAuthorised() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        ChatPeer cid = new ChatPeer("Cid");
        long chat = bob.createChat("", ann);
        // Signs in directly rather than through ChatPeer.openApp, so the main and chat screens can
        // be paused and stopped here.
        TestSupport.signIn(ann);
        AccountSupport.phoneBook();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("chats fetched", () -> ConversationsRealm.getInstance().getConversation(chat) != null);
        ActivityController<OneChatActivity> screen = Robolectric.buildActivity(OneChatActivity.class,
                new Intent().putExtra(OneChatActivity.CONVERSATION_ID_KEY, chat)).setup();
        ListView messages = screen.get().findViewById(R.id.oca_list);
        TestSupport.waitFor("joined", () -> ConversationsRealm.getInstance().getConversation(chat).isMyUserJoined());

        bob.write(chat, "hi Ann");
        TestSupport.waitFor("message", () -> messages.getAdapter().getCount() == 1);
        // Pushes that are not messages: Bob invites Cid and Cid joins. The member count then grows
        // to three, and Cid's new chat with Ann appears.
        assertEquals(200, bob.send("/conversation/member/invite/" + chat, "{\"users\":[\"" + cid.account.login + "\"]}"));
        assertEquals(200, cid.send("/conversation/member/join/" + chat, null));
        TestSupport.waitFor("Cid joined", () -> ConversationsRealm.getInstance().getConversation(chat).getMembers().size() == 3);
        long other = cid.createChat("", ann);
        TestSupport.waitFor("new chat", () -> ConversationsRealm.getInstance().getConversation(other) != null);
        ChatMessage mine = send(screen.get(), "hello Bob");
        assertTrue(bob.awaitEvent("/conversation/write/" + chat).toString().contains("hello Bob"));
        TestSupport.waitFor("sent", () -> mine.getStatus() == ChatMessage.STATUS_SENT);
        // Bob reads the chat, which moves Ann's message from sent to read.
        assertEquals(200, bob.send("/conversation/read/" + chat, null));
        TestSupport.waitFor("read by Bob", () -> mine.getStatus() == ChatMessage.STATUS_READ);

        // With both screens stopped, the app closes the chat socket.
        screen.pause().stop();
        main.pause().stop();
        TestSupport.waitFor("closed", () -> ChatManager.getInstance().getConnectionState() == ChatManager.State.DISCONNECTED);
        // Written while the socket is closed, so it can only arrive through the history fetched on
        // return.
        bob.write(chat, "are you there?");
        // Stamp taken before the return. The history refetch must re-stamp the first stored
        // message at or after it. `since` and `again` copy `back` because `back` is reassigned and
        // lambdas need effectively final values.
        long back = System.currentTimeMillis();
        screen.restart().resume();
        // Typed right after resume, before the socket is authorised again, so this write must wait
        // and still go out once.
        ChatMessage later = send(screen.get(), "still here");
        long since = back;
        // the history fetched on coming back is stored, as its new stamp on the first message shows; a conversation
        // refresh brings only the last message
        TestSupport.waitFor("history", () -> messages.getAdapter().getCount() == 4
                && MessagesRealm.getInstance().getMessagesForConversation(chat).get(0).getTimestamp() >= since);
        assertEquals("are you there?", ((ChatMessage) messages.getAdapter().getItem(2)).getContent());
        assertTrue(bob.awaitEvent("/conversation/write/" + chat).toString().contains("still here"));
        TestSupport.waitFor("sent", () -> later.getStatus() == ChatMessage.STATUS_SENT);
        // The server has exactly four messages, so the queued message was written once.
        assertEquals(4, bob.rest("/conversation/history/" + chat, null).getAsJsonArray("messages").size());
        renewed(other, back);

        // the stored session has expired meanwhile: refused, then authorised with the chat login's new one
        screen.pause().stop();
        TestSupport.waitFor("closed", () -> ChatManager.getInstance().getConnectionState() == ChatManager.State.DISCONNECTED);
        // Replaces the stored session so the socket's first authorisation on return is refused.
        UserStore.getInstance().setSession("expired");
        back = System.currentTimeMillis();
        screen.restart().resume();
        bob.write(chat, "back?");
        long again = back;
        TestSupport.waitFor("history", () -> messages.getAdapter().getCount() == 5
                && MessagesRealm.getInstance().getMessagesForConversation(chat).get(0).getTimestamp() >= again);
        renewed(other, back);
        // After the refusal and the new login, exactly one authorised chat socket remains for
        // Ann's extension.
        TestSupport.waitFor("one socket", () -> StandInServers.authorisedChatSockets(ann.extensionId) == 1);

        // one socket is left open: a message is pushed once
        cid.write(other, "hi");
        // Bob's message is pushed after Cid's, so once it shows in the open chat, Cid's push has
        // also been handled.
        bob.write(chat, "good"); // pushed after Cid's message
        TestSupport.waitFor("pushed", () -> messages.getAdapter().getCount() == 6);
        // Unread is 1, not 2, so Cid's message was delivered over one socket only.
        assertEquals(1, ConversationsRealm.getInstance().getConversation(other).getUnread());
        bob.close();
        cid.close();
    }

    /** J40: a history fetch keeps what was stored after it was asked for and drops what the server no longer has. */
    @Test
    public void historyKeepsMessagesStoredMeanwhile() throws InterruptedException {
        MessagesRealm realm = MessagesRealm.getInstance();
        // Message 1 is stored before the fetch is asked for and is missing from the history below,
        // so it must be dropped.
        realm.updateMessage(message(1, "deleted on the server"));
        // The 2 ms sleep makes the `asked` stamp later than the moment message 1 was stored.
        Thread.sleep(2);
        long asked = System.currentTimeMillis();
        // Message 3 is stored after the fetch was asked for and is kept although the history does
        // not contain it.
        realm.updateMessage(message(3, "pushed meanwhile"));
        // Applies a history for conversation 7, asked for at `asked`, that contains only message
        // 2.
        realm.updateMessages(7, asked, message(2, "in the history"));
        // Waits for message 2 to appear before reading the stored list.
        TestSupport.waitFor("history", () -> realm.getMessageWithId(2) != null);
        List<Long> ids = new ArrayList<>();
        for (ChatMessage stored : realm.getMessagesForConversation(7)) {
            ids.add(stored.getId());
        }
        assertEquals(Arrays.asList(2L, 3L), ids);
    }

    /**
     * Builds a message of conversation 7 with local id "local" plus the id, and with its creation
     * date set to the id, so message 2 was created before message 3.
     */
    private static ChatMessage message(long id, String text) {
        ChatMessage message = new ChatMessage("local" + id, text);
        message.setId(id);
        message.setConversation(7);
        message.setDateCreated(id);
        return message;
    }

    /** Waits for the chat login made on coming back: it renews the chat list (and then the socket). */
    private static void renewed(long conversation, long since) {
        // Waits for both a conversation timestamp at or after `since`, showing the chat list was
        // refreshed, and an authorised socket.
        TestSupport.waitFor("chat login", () -> ConversationsRealm.getInstance().getConversation(conversation).getTimestamp() >= since
                && ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED);
    }

    /**
     * Types the text and presses send.
     */
    private static ChatMessage send(OneChatActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.oca_et_message)).setText(text);
        screen.onSendMessageClick(null);
        ListView messages = screen.findViewById(R.id.oca_list);
        // Returns the last row, which is the message the send just added.
        return (ChatMessage) messages.getAdapter().getItem(messages.getAdapter().getCount() - 1);
    }
}

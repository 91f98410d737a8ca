package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.Vibrator;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.api.tasks.ChatLoginTask;
import ru.ixrobex.alexangan.zvonilka.managers.ChatManager;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.MessagesRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.OneChatActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllContactsPage;
import servers.Portal;

/** J36 message a contact, J39 chat push notifications. */
@RunWith(AppTestRunner.class)
public class ChatNotifyTest {

    /** Opens the contact's callee screen from the contacts list on screen and presses "Send message". */
    static void sendMessageTo(MainActivity main, int contact) {
        ListView all = ContactsRecentsTest.list(main, AllContactsPage.class);
        TestSupport.waitFor("contacts", () -> all.getAdapter().getCount() == 2);
        all.performItemClick(null, contact, contact);
        TestSupport.waitFor("callee", () -> main.findViewById(R.id.btnMessage) != null);
        assertEquals("Send message", ContactsCalleeTest.text(main, R.id.btnMessage));
        main.findViewById(R.id.btnMessage).performClick();
    }

    /** J36 */
    @Test
    public void messageAContact() {
        Portal.Account bob = TestSupport.newAccount("Bob");
        ContactsBook book = ContactsBook.install().add(2, "Bob Stone", "+" + bob.contact);
        // a number marked as the app's in the phone book that has no chat user
        book.mPhones.add(new Object[] {3L, "Carl", "4999", ContactsRealm.PHONE_LABEL_ZVONILKA, null});
        MainActivity main = ChatCreateTest.signedIn(TestSupport.newAccount("Ann"), book, 2);

        // no chat with Bob yet: one is made with him invited, and opened
        main.findViewById(R.id.flOpenContacts).performClick();
        sendMessageTo(main, 0);
        ContactsListTest.waitForChat(main);
        long chat = shadowOf(main).getNextStartedActivity().getLongExtra(OneChatActivity.CONVERSATION_ID_KEY, -1);
        ChatPeer bobPeer = new ChatPeer(bob);
        JsonArray members = bobPeer.rest("/conversation/" + chat, null).getAsJsonObject("conversation").getAsJsonArray("members");
        assertEquals(2, members.size());
        assertEquals("joined", members.get(0).getAsJsonObject().get("status").getAsString());
        assertEquals("invited", members.get(1).getAsJsonObject().get("status").getAsString());

        // the next time the same chat opens at once
        main.findViewById(R.id.btnMessage).performClick();
        assertEquals(chat, shadowOf(main).getNextStartedActivity().getLongExtra(OneChatActivity.CONVERSATION_ID_KEY, -1));
        assertEquals(1, bobPeer.rest("/conversation/list", null).getAsJsonArray("conversations").size());

        // a number the chat does not know: an error, no chat
        main.onBackPressed();
        sendMessageTo(main, 1);
        TestSupport.waitFor("error", () -> ShadowDialog.getLatestDialog() != null
                && "Something went wrong. Please try again.".equals(ContactsRecentsTest.alertMessage()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The conversation's newest message as the chat server has it. */
    static JsonObject lastMessage(ChatPeer peer, long chat) {
        JsonArray messages = peer.rest("/conversation/history/" + chat, null).getAsJsonArray("messages");
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    /** The push the chat server sends for a new message, sent that long ago. */
    static void pushMessage(String author, JsonObject message, long ago) {
        ContactsRecentsTest.push("event_url", "/conversation/write/" + message.get("conversation").getAsLong(), "author", author,
                "message", message.toString(), "google.sent_time", String.valueOf(System.currentTimeMillis() - ago));
    }

    static void pushInvite(String author, JsonObject conversation) {
        ContactsRecentsTest.push("event_url", "/conversation/member/invite/" + conversation.get("id").getAsLong(),
                "author", author, "conversation", conversation.toString());
    }

    static Notification notification(long chat) {
        return shadowOf(ContactsNotifyTest.notifications()).getNotification("chat", (int) chat);
    }

    /** Waits until the app has no chat connection (it went to the background). */
    static void awaitBackground() {
        TestSupport.waitFor("background", () -> ChatManager.getInstance().getConnectionState() == ChatManager.State.DISCONNECTED);
    }

    /** J39 */
    @Test
    public void inviteAndMessageNotifications() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        ChatPeer annElsewhere = new ChatPeer(ann);
        String bobUser = bob.rest("/user/" + bob.account.login, null).get("user").toString();
        String annUser = bob.rest("/user/" + ann.login, null).get("user").toString();
        TestSupport.signIn(ann);
        ContactsBook.install();
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor("chat authorised", () -> ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED);
        app.pause().stop();
        awaitBackground();

        // an invite: the conversation is stored and announced
        long chat = bob.createChat("", ann);
        JsonObject invited = bob.rest("/conversation/" + chat, null).getAsJsonObject("conversation");
        pushInvite(bobUser, invited);
        Notification invite = notification(chat);
        assertEquals("Bob invites you to a chat", ContactsNotifyTest.text(invite));
        // a message in a chat not joined yet is dropped
        bob.write(chat, "hi");
        pushMessage(bobUser, lastMessage(bob, chat), 0);
        assertEquals(0, MessagesRealm.getInstance().getMessagesForConversation(chat).size());

        // a tap opens the chat, which joins it and reads it
        ContactsCalleeTest.ApiResults results = new ContactsCalleeTest.ApiResults();
        ActivityController<MainActivity> tapped = Robolectric.buildActivity(MainActivity.class,
                shadowOf(invite.contentIntent).getSavedIntent()).setup();
        MainActivity main = tapped.get();
        // with a stored session the socket connects at once and again after the chat sign-in; requests go out on the second
        TestSupport.waitFor("chat login", () -> results.events.stream().anyMatch(event -> event.getBaseApiTask() instanceof ChatLoginTask));
        TestSupport.waitFor("chat authorised", () -> ChatManager.getInstance().getConnectionState() == ChatManager.State.AUTHORIZED);
        ActivityController<OneChatActivity> screen = Robolectric.buildActivity(OneChatActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        bob.awaitEvent("/conversation/member/join/" + chat);
        bob.awaitEvent("/conversation/read/" + chat);
        assertNull(notification(chat));
        ChatConversation conversation = ConversationsRealm.getInstance().getConversation(chat);
        TestSupport.waitFor("joined", () -> conversation.isMyUserJoined() && conversation.getUnread() == 0);
        screen.pause().stop().destroy();
        tapped.pause().stop();
        awaitBackground();

        // new messages while in the background: shown and made the conversation's last message
        bob.write(chat, "hello");
        pushMessage(bobUser, lastMessage(bob, chat), 0);
        assertEquals("Bob", notification(chat).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("hello", ContactsNotifyTest.text(notification(chat)));
        bob.write(chat, "again");
        pushMessage(bobUser, lastMessage(bob, chat), 0);
        assertEquals("New messages: 2", ContactsNotifyTest.text(notification(chat)));
        assertEquals("again", conversation.getLastMessage().getContent());
        assertEquals(2, conversation.getUnread());

        // dropped: my own message, a push older than 35 s, a conversation not known here, an invite to a known one
        annElsewhere.write(chat, "mine");
        JsonObject mine = lastMessage(bob, chat);
        pushMessage(annUser, mine, 0);
        bob.write(chat, "late");
        JsonObject late = lastMessage(bob, chat);
        pushMessage(bobUser, late, 40000);
        bob.write(chat, "elsewhere");
        JsonObject elsewhere = lastMessage(bob, chat);
        elsewhere.addProperty("conversation", chat + 1000);
        pushMessage(bobUser, elsewhere, 0);
        for (JsonObject dropped : new JsonObject[] {mine, late, elsewhere}) {
            assertNull(MessagesRealm.getInstance().getMessageWithLocalId(dropped.get("id_local").getAsString()));
        }
        pushInvite(bobUser, invited);
        assertEquals("New messages: 2", ContactsNotifyTest.text(notification(chat)));

        // a message for the chat on screen only sounds and vibrates
        ChatAttachmentsTest.openChat(ann, chat);
        ContactsNotifyTest.notifications().cancelAll();
        // the sound the app plays, as the device has it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/"
                + R.raw.keys_sound), new ShadowMediaPlayer.MediaInfo(200, 0));
        bob.write(chat, "on screen");
        pushMessage(bobUser, lastMessage(bob, chat), 0);
        assertTrue(shadowOf(ContactsNotifyTest.notifications()).getAllNotifications().isEmpty());
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        bob.close();
        annElsewhere.close();
    }
}

package ru.ixrobex.alexangan.zvonilka.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import ru.ixrobex.alexangan.zvonilka.AppTestRunner;
import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.TestSupport;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.MessagesRealm;
import ru.ixrobex.alexangan.zvonilka.ui.activities.MainActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.OneChatActivity;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.page_fragments.AllChatsPage;
import servers.Portal;

/** J30 open a conversation, J31 send a text message. */
@RunWith(AppTestRunner.class)
public class ChatConversationTest {

    @Test
    public void openConversationJoinReadAndSend() {
        Portal.Account ann = TestSupport.newAccount("Ann");
        ChatPeer bob = new ChatPeer("Bob");
        long chat = bob.createChat("", ann);
        bob.write(chat, "hi Ann");
        MainActivity main = ChatPeer.openApp(ann, null);
        main.findViewById(R.id.llTabChat).performClick();
        ListView all = ChatListTest.list(main, AllChatsPage.class);
        TestSupport.waitFor("chat list", () -> all.getAdapter().getCount() == 1);
        shadowOf(all).performItemClick(0);
        OneChatActivity screen = TestSupport.startNext(main);
        ListView messages = screen.findViewById(R.id.oca_list);

        // history, join, read
        TestSupport.waitFor("history", () -> messages.getAdapter().getCount() == 1);
        assertEquals("hi Ann", ChatListTest.text(messages.getAdapter().getView(0, null, messages), R.id.lim_tv_text));
        assertTrue(bob.awaitEvent("/conversation/member/join/" + chat).toString().contains("\"Ann\""));
        bob.awaitEvent("/conversation/read/" + chat);
        TestSupport.waitFor("read", () -> ConversationsRealm.getInstance().getConversation(chat).getUnread() == 0
                && ConversationsRealm.getInstance().getConversation(chat).isMyUserJoined());

        // send
        EditText input = screen.findViewById(R.id.oca_et_message);
        input.setText("hello Bob");
        screen.onSendMessageClick(null);
        assertEquals("", input.getText().toString());
        assertEquals(2, messages.getAdapter().getCount());
        String info = ChatListTest.text(messages.getAdapter().getView(1, null, messages), R.id.lim_tv_info);
        assertTrue(info, info.endsWith(screen.getString(R.string.message_status_sending)));
        assertTrue(bob.awaitEvent("/conversation/write/" + chat).toString().contains("hello Bob"));
        ChatMessage mine = (ChatMessage) messages.getAdapter().getItem(1);
        TestSupport.waitFor("sent", () -> mine.getStatus() == ChatMessage.STATUS_SENT);
        info = ChatListTest.text(messages.getAdapter().getView(1, null, messages), R.id.lim_tv_info);
        assertTrue(info, info.endsWith(screen.getString(R.string.message_status_sent)));

        // empty text is not sent
        screen.onSendMessageClick(null);
        assertEquals(2, MessagesRealm.getInstance().getMessagesForConversation(chat).size());
        bob.close();
    }
}

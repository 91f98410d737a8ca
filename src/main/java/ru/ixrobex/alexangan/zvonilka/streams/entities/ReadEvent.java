/*
 * A chat stream event whose data part pairs a ChatUser with a conversation id. Of all the fields,
 * only the id can be changed afterwards, through setConversationId; the user is only read.
 */
package ru.ixrobex.alexangan.zvonilka.streams.entities;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;

public class ReadEvent extends BaseChatEvent {
    private ReadData data;

    public ReadData getData() {
        return data;
    }

    public class ReadData {
        private long conversationId;
        private ChatUser user;

        public long getConversationId() {
            return conversationId;
        }

        public ChatUser getUser() {
            return user;
        }

        public void setConversationId(long id) {
            conversationId = id;
        }
    }
}

/*
 * A chat stream event whose data part carries the joining ChatUser, reached through
 * getData().getUser(); nothing here assigns the fields.
 */
package ru.ixrobex.alexangan.zvonilka.streams.entities;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;

public class JoinEvent extends BaseChatEvent {
    private JoinData data;

    public JoinData getData() {
        return data;
    }

    public static class JoinData {
        private ChatUser user;

        public ChatUser getUser() {
            return user;
        }
    }
}

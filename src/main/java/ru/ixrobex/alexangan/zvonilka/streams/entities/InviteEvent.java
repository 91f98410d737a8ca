/*
 * A chat stream event whose data part names the inviting ChatUser, reached through
 * getData().getFrom(); nothing here assigns the fields.
 */
package ru.ixrobex.alexangan.zvonilka.streams.entities;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;

public class InviteEvent extends BaseChatEvent {
    private InviteData data;

    public InviteData getData() {
        return data;
    }

    public static class InviteData {
        private ChatUser from;

        public ChatUser getFrom() {
            return from;
        }
    }
}

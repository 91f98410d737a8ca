/*
 * A chat stream event whose data part carries one ChatMessage, reached as getData().getMessage();
 * the class itself never assigns these fields.
 */
package ru.ixrobex.alexangan.zvonilka.streams.entities;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;

public class ChatMessageEvent extends BaseChatEvent {
    private MessageData data;

    public MessageData getData() {
        return data;
    }

    public static class MessageData {
        private ChatMessage message;

        public ChatMessage getMessage() {
            return message;
        }
    }
}

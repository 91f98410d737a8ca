/*
 * Chat reply with messages; getMessages turns a missing array into an empty one, so loops need no
 * null check.
 */
package ru.ixrobex.alexangan.zvonilka.api.response_entities;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;

public class ChatMessagesResponseEntity extends BaseChatServerResponse {
    private ChatMessage[] messages;

    /**
     * Never null.
     */
    public ChatMessage[] getMessages() {
        return messages == null ? new ChatMessage[0] : messages;
    }
}

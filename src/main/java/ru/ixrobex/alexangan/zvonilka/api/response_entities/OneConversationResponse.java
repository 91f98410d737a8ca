/*
 * Chat reply with one conversation; getConversation returns null when the reply lacks that field.
 */
package ru.ixrobex.alexangan.zvonilka.api.response_entities;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;

public class OneConversationResponse extends BaseChatServerResponse {
    private ChatConversation conversation;

    public ChatConversation getConversation() {
        return conversation;
    }
}

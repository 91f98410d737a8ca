/*
 * Chat reply listing conversations; getConversations returns an empty array when the reply has
 * none, so loops need no null check.
 */
package ru.ixrobex.alexangan.zvonilka.api.response_entities;

import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;

public class ConversationsResponse extends BaseChatServerResponse {
    private ChatConversation[] conversations;

    /**
     * Never null.
     */
    public ChatConversation[] getConversations() {
        return conversations == null ? new ChatConversation[0] : conversations;
    }
}

/*
 * Fixes the reply type to OneConversationResponse. After the base chat handling, it writes the
 * returned conversation to ConversationsRealm.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.OneConversationResponse;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;

/**
 * A chat task answered with one conversation, which is written to ConversationsRealm.
 */
public abstract class BaseConversationTask extends BaseChatApiTask {

    public BaseConversationTask(TaskCallback taskCallback, Object params) {
        super(taskCallback, params, OneConversationResponse.class);
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
        // Runs first so that a session in the reply is stored, as in every chat task.
        super.internalHandleSuccessfulResult(networkResponse);
        Object parsedEntity = networkResponse.getParsedEntity();
        // This is false when parsing failed, so nothing is written; a reply without a conversation
        // passes null on.
        if (parsedEntity instanceof OneConversationResponse) {
            ConversationsRealm.getInstance().updateConversation(((OneConversationResponse) parsedEntity).getConversation());
        }
    }
}

/*
 * Deletes a conversation on the chat server by id and, once the success handler runs, removes the
 * conversation and its messages from local Realm storage. The request carries no body, and the id
 * sits in the URL path. Failures raise the general error.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseChatServerResponse;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.MessagesRealm;

public class DeleteConversationTask extends BaseChatApiTask
{
    private long mConversationId;

    public DeleteConversationTask(TaskCallback taskCallback, long id)
    {
        super(taskCallback, null, BaseChatServerResponse.class);
        mConversationId = id;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {
        super.internalHandleSuccessfulResult(networkResponse);
        // Local data is removed only when the conversation is found locally; if it is missing, any
        // messages stored for that id are left in place too.
        ChatConversation conversation = ConversationsRealm.getInstance().getConversation(mConversationId);
        if (conversation != null)
        {
            ConversationsRealm.getInstance().deleteConversation(conversation);
            MessagesRealm.getInstance().deleteMessagesForConversation(mConversationId);
        }
    }

    @Override
    protected String getUrl()
    {
        return "https://im.chat-api.example/conversation/delete/" + mConversationId;
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return true;
    }
}

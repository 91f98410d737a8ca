/*
 * Fetches the conversation list from the chat server and passes it to
 * ConversationsRealm.updateConversations once the base success handling has run. The request has
 * no body, and errors never raise the general alert.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.ConversationsResponse;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;

public class GetConversationListTask extends BaseChatApiTask
{
    public GetConversationListTask(TaskCallback taskCallback)
    {
        super(taskCallback, null, ConversationsResponse.class);
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {
        super.internalHandleSuccessfulResult(networkResponse);
        Object parsedResultObj = networkResponse.getParsedEntity();
        // A null or differently typed parsed entity skips the update, leaving local conversations
        // unchanged.
        if (parsedResultObj instanceof ConversationsResponse)
        {
            ChatConversation[] conversations = ((ConversationsResponse) parsedResultObj).getConversations();
            ConversationsRealm.getInstance().updateConversations(conversations);
        }
    }

    @Override
    protected String getUrl()
    {
        return "https://im.chat-api.example/conversation/list";
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }
}

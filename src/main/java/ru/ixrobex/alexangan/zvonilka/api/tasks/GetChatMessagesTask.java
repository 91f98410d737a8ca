/*
 * Loads a conversation's message history from the chat server and hands the messages to
 * MessagesRealm, together with the time the task was created. The conversation id is placed in the
 * URL path. The reply is parsed as ChatMessagesResponseEntity after the base class's success
 * handling, and errors never raise the general alert.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.ChatMessagesResponseEntity;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.realm.MessagesRealm;

public class GetChatMessagesTask extends BaseChatApiTask
{
    public GetChatMessagesTask(TaskCallback taskCallback, long conversationId)
    {
        super(taskCallback, null, ChatMessagesResponseEntity.class);
        mConversationId = conversationId;
    }

    private long mConversationId;
    /**
     * Set when the object is constructed, before the request is sent, so this time stamp always
     * precedes the server's reply.
     */
    private long mRequestedAt = System.currentTimeMillis();

    @Override
    protected String getUrl()
    {
        return "https://im.chat-api.example/conversation/history/" + mConversationId;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {
        super.internalHandleSuccessfulResult(networkResponse);
        Object parsedResultObj = networkResponse.getParsedEntity();
        if (parsedResultObj instanceof ChatMessagesResponseEntity)
        {
            ChatMessagesResponseEntity responseEntity = (ChatMessagesResponseEntity) parsedResultObj;
            ChatMessage[] messages = responseEntity.getMessages();
            MessagesRealm.getInstance().updateMessages(mConversationId, mRequestedAt, messages);
        }
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }
}

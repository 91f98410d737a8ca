package ru.ixrobex.alexangan.zvonilka.api.tasks;

import io.realm.RealmResults;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseChatServerResponse;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatMessage;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.MessagesRealm;

/**
 * Deletes a message on the server and, once the server no longer has it, locally, then refreshes
 * the conversation's last message.
 */
public class DeleteMessageTask extends BaseChatApiTask
{
    private long mMessageId;

    public DeleteMessageTask(TaskCallback taskCallback, long id)
    {
        super(taskCallback, null, BaseChatServerResponse.class);
        mMessageId = id;
    }

    @Override
    protected String getUrl()
    {
        return "https://im.chat-api.example/message/delete/" + mMessageId;
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }

    @Override
    public void onPostExecute(TaskResult result)
    {
        // The local delete runs before the base handling, once the server has deleted the message
        // or no longer has it (404); after any other failure the message stays.
        NetworkResponse networkResponse = (NetworkResponse) result.getResult();
        if (networkResponse.isSuccessful() || networkResponse.getResponseCode() == 404)
        {
            deleteMessage();
        }
        super.onPostExecute(result);
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {
        super.internalHandleSuccessfulResult(networkResponse);
    }

    private void deleteMessage()
    {
        ChatMessage message = MessagesRealm.getInstance().getMessageWithId(mMessageId);
        if (message != null)
        {
            long convId = message.getConversation();
            // This query runs before the delete and relies on the result being a live Realm
            // result, so size() and last() reflect the removal.
            RealmResults<ChatMessage> messages = MessagesRealm.getInstance().getMessagesForConversation(convId);
            MessagesRealm.getInstance().deleteMessageWithId(mMessageId);
            // last msg will be new after deleting this message, update conversation data
            if (messages.size() > 0)
            {
                ChatMessage lastMsgAfterDeletion = messages.last();
                ConversationsRealm.getInstance().updateLastMessageForConversation(lastMsgAfterDeletion.getLocalId(), convId);
            }
        }
    }
}

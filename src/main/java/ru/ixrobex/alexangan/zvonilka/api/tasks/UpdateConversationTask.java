/*
 * Updates a chat conversation's title and avatar on the chat service, with the conversation id
 * appended to the URL path. After success, only a non-empty title is copied into the local
 * conversations store. The avatar is not applied locally.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import android.text.TextUtils;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatConversation;
import ru.ixrobex.alexangan.zvonilka.realm.ConversationsRealm;

public class UpdateConversationTask extends BaseConversationTask {

    public static class UpdateConversationParams {
        String title;
        String avatar;

        public UpdateConversationParams(String title, String avatar) {
            this.title = title;
            this.avatar = avatar;
        }
    }

    private long mConversationId; //conversation id
    /**
     * Kept because the success handler reads the title that was sent.
     */
    private UpdateConversationParams mUpdateConversationParams;

    public UpdateConversationTask(TaskCallback callback,
            UpdateConversationParams updateParams,
            long conversationId) {
        super(callback, updateParams);
        mConversationId = conversationId;
        mUpdateConversationParams = updateParams;
    }

    @Override
    protected String getUrl() {
        return "https://im.chat-service.example/conversation/update/" + mConversationId;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
        String title = mUpdateConversationParams.title;
        // A null or empty title skips the local update; for example, an avatar-only change leaves
        // the stored conversation unchanged.
        if (!TextUtils.isEmpty(title)) {
            ChatConversation conversation = ConversationsRealm.getInstance().getConversation(mConversationId).getCopy();
            conversation.setTitle(title);
            ConversationsRealm.getInstance().updateConversation(conversation);
        }
    }

    @Override
    public boolean isNeedToShowGeneralError() {
        return true;
    }

}

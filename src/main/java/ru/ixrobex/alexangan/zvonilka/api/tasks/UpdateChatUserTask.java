/*
 * Updates the chat user's avatar on the chat service and mirrors the result locally. The request
 * carries only the avatar uuid. What gets written to UserStore is the avatar URL from the returned
 * user, not the uuid that was sent.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.UserResponse;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;

public class UpdateChatUserTask extends BaseChatApiTask {

    /**
     * createParams fills in only avatar; username and notification_endpoint stay null.
     */
    private static class UpdateChatUserParams {
        String username;
        String avatar;
        String notification_endpoint;
    }

    private static UpdateChatUserParams createParams(String avatarUuid) {
        UpdateChatUserParams params = new UpdateChatUserParams();
        params.avatar = avatarUuid;
        return params;
    }

    public UpdateChatUserTask(TaskCallback callback, String avatarUuid) {
        super(callback, createParams(avatarUuid), UserResponse.class);
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
        Object parsedEntity = networkResponse.getParsedEntity();
        if (parsedEntity instanceof UserResponse) {
            UserResponse userResponse = (UserResponse) parsedEntity;
            // Each step is null-checked, so a response without a user or without an avatar leaves
            // the stored URL as it was.
            if (userResponse.user != null) {
                CDNResource avatar = userResponse.user.getAvatar();
                if (avatar != null) {
                    UserStore.getInstance().setAvatarUrl(avatar.getUrl());
                }
            }
        }
    }

    @Override
    protected String getUrl() {
        return "https://im.chat-service.example/user/update";
    }

    @Override
    public boolean isNeedToShowGeneralError() {
        return true;
    }

}

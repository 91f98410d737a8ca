/*
 * Logs the user in to the chat service and copies the returned chat user's id, display name and
 * avatar URL into the UserStore singleton. The caller builds a ChatLoginParams and hands it to
 * BaseChatApiTask as the request object, and the reply is parsed as UserResponse. The base class's
 * success handling runs before the store is touched, and errors never raise the general alert.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import android.text.TextUtils;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.UserResponse;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.model.chats.CDNResource;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;

public class ChatLoginTask extends BaseChatApiTask
{
    /**
     * Holder with public snake_case fields, each set from the constructor argument in the same
     * position; deviceToken lands in device_token.
     */
    public static class ChatLoginParams
    {
        public ChatLoginParams(String sip_number, String username, String password, String device_type, String device_id, String deviceToken)
        {
            this.sip_number = sip_number;
            this.username = username;
            this.password = password;
            this.device_type = device_type;
            this.device_id = device_id;
            this.device_token = deviceToken;
        }
        public String sip_number;
        public String username;
        public String password;
        public String device_type;
        public String device_id;
        public String device_token;
    }

    public ChatLoginTask(TaskCallback taskCallback, Object paramsObj)
    {
        super(taskCallback, paramsObj, UserResponse.class);
    }

    @Override
    protected String getUrl()
    {
        return "https://im.chat-api.example/user/login";
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse result)
    {
        super.internalHandleSuccessfulResult(result);
        Object parsedResultObj = result.getParsedEntity();
        // The instanceof check also rejects a null parsed entity, and a missing user leaves the
        // store untouched.
        if (parsedResultObj instanceof UserResponse)
        {
            UserResponse userResponse = (UserResponse) parsedResultObj;
            ChatUser user = userResponse.user;
            if (user != null)
            {
                UserStore store = UserStore.getInstance();
                store.setChatUserId(user.getApiId());
                String displayName = user.getDisplayName();
                // An empty or null display name falls back to the user name: display "" with name
                // "ivan" stores "ivan".
                displayName = TextUtils.isEmpty(displayName) ? user.getUserName() : displayName;
                // пока пусть всегда используется NAME, if DISPLAY is empty
                store.setDisplayName(displayName);
                CDNResource avatar = user.getAvatar();
                // Without an avatar, the previously stored avatar URL is left as it was.
                if (avatar != null)
                {
                    store.setAvatarUrl(avatar.getUrl());
                }
            }
        }
    }
}

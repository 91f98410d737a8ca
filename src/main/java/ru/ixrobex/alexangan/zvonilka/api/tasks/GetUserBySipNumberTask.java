/*
 * Looks up a chat user by SIP number and saves the returned user through ChatUsersRealm. The
 * number goes straight into the URL path. The calling screen is recorded so the general error can
 * be suppressed for one of them, and getters expose both the number and the caller.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.UserResponse;
import ru.ixrobex.alexangan.zvonilka.model.chats.ChatUser;
import ru.ixrobex.alexangan.zvonilka.realm.ChatUsersRealm;

public class GetUserBySipNumberTask extends BaseChatApiTask
{
    /**
     * Identifies the requesting screen; only MainActivity changes behaviour here, by hiding the
     * general error.
     */
    public enum CalledFrom
    {
        BaseActivity,
        InputSipNumberActivity,
        MainActivity
    }
    public GetUserBySipNumberTask(TaskCallback taskCallback, String sipNumber, CalledFrom calledFrom)
    {
        super(taskCallback, null, UserResponse.class);
        mSipNumber = sipNumber;
        mCalledFrom = calledFrom;
    }

    private String mSipNumber;
    private CalledFrom mCalledFrom;

    public CalledFrom getCalledFrom()
    {
        return mCalledFrom;
    }

    public String getSipNumber()
    {
        return mSipNumber;
    }

    @Override
    protected String getUrl()
    {
        return "https://im.chat-api.example/user/" + mSipNumber;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {
        super.internalHandleSuccessfulResult(networkResponse);
        Object parsedResultObj = networkResponse.getParsedEntity();
        if (parsedResultObj instanceof UserResponse)
        {
            UserResponse userResponse = (UserResponse) parsedResultObj;
            ChatUser user = userResponse.user;
            ChatUsersRealm.getInstance().updateUser(user);
        }
    }

    /**
     * BaseActivity and InputSipNumberActivity get the alert, and so does a null mCalledFrom, since
     * null differs from MainActivity.
     */
    @Override
    public boolean isNeedToShowGeneralError()
    {
        // если вызвано из MainActivity - общий alert box не показываем
        return mCalledFrom != CalledFrom.MainActivity;
    }
}

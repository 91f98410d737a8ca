/*
 * Sends a callback request built from two phone numbers and one of two credential sets, through
 * BaseUrlEncodedBodyTask with a BaseMainServerResponse result. createParams runs inside the super
 * call, so the parameter map is complete before the task exists. Success stores nothing, and
 * failures request the general error.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;

public class CallbackTask extends BaseUrlEncodedBodyTask
{
    private static Map<String, String> createParams(String username, String password, long extensionId, String extensionPassword, String contact, String cidNumber)
    {
        Map<String, String> paramsMap = new HashMap<>();
        // TextUtils.isEmpty is true for null or "", so a missing username or password falls back
        // to the extension id and the SHA1.sha1 form of extensionPassword; only when both are
        // present are they sent as given.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
        {
            paramsMap.put("extension_id", String.valueOf(extensionId));
            paramsMap.put("password", SHA1.sha1(extensionPassword));
        }
        else
        {
            paramsMap.put("username", username);
            paramsMap.put("password", password);
        }
        // replace removes every literal plus, so "+7900" becomes "7900"; a null contact or
        // cidNumber throws here.
        paramsMap.put("contact", contact.replace("+", ""));
        paramsMap.put("cid_number", cidNumber.replace("+", ""));
        return paramsMap;
    }

    public CallbackTask(TaskCallback taskCallback, String username, String password, long extensionId, String extensionPassword, String contact, String cidNumber)
    {
        super(taskCallback, createParams(username, password, extensionId, extensionPassword, contact, cidNumber), BaseMainServerResponse.class);
    }

    @Override
    protected String getUrl()
    {
        return "https://portal.voip-portal.example/admin/plugin/fs_manager/endpoint/callback";
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return true;
    }
}

package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;

/**
 * Signs in with the account's username and password (sent as typed) and gets the account's SIP
 * accounts. LoginActivity stores the chosen one.
 */
public class AuthTask extends BaseUrlEncodedBodyTask {

    /**
     * One SIP account. time ("yyyy-MM-dd HH:mm:ss", GMT) is only set in a login link.
     */
    public static class SipAccount {
        public long extension_id;
        public String login;
        public String password;
        public String domain;
        public String contact;
        public String time;
    }

    public static class AuthResultOK extends BaseMainServerResponse {
        public SipAccount[] data = new SipAccount[0];
    }

    public AuthTask(TaskCallback taskCallback, Map<String, String> params) {
        super(taskCallback, params, AuthResultOK.class);
    }

    @Override
    protected String getUrl() {
        return "https://portal.voip-portal.example/admin/plugin/fs_manager/endpoint/auth";
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
    }

    @Override
    public boolean isNeedToShowGeneralError() {
        return true;
    }
}

/*
 * Asks the server on a caller-chosen host to move an extension to another service package. It
 * sends the login, the SHA-1 hashed password, the extension id and the price id. The host goes to
 * the base task along with a URL template that has a %s slot. Success stores nothing locally.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;

public class UpgradeServiceTask extends BaseGenericHostTask {

    private static Map<String, String> createParams(String extensionId, String email, String oldPassword, String priceId) {
        Map<String, String> params = new HashMap<>();
        params.put("login", email);
        params.put("password", SHA1.sha1(oldPassword));
        // Here the extension id arrives as a String and goes in as is, and the email is sent under
        // the key login.
        params.put("extension_id", extensionId);
        params.put("price_id", priceId);
        return params;
    }

    public UpgradeServiceTask(TaskCallback callback, String extensionId, String email,
            String oldPassword, String priceId, String host) {
        super(callback, createParams(extensionId, email, oldPassword, priceId), BaseMainServerResponse.class, host, "https://%s/plugin/fs_order/application_controller/upgradeServicePackage");
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
    }

    @Override
    public boolean isNeedToShowGeneralError() {
        return true;
    }

}

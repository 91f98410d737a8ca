/*
 * Builds the purchase form from the account, extension, price and add-on ids. BaseGenericHostTask
 * then posts it to the host passed in, and the reply is parsed only as a base main server reply.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;

/**
 * Buys an add-on (a local number) at the given price on the company host.
 */
public class AppendAddonTask extends BaseGenericHostTask {

    private static Map<String, String> createParams(String login, String password, long extensionId,
            String priceId, String addonId, String addonGroupId) {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        // The password is sent as its SHA-1 hash, not as typed.
        params.put("password", SHA1.sha1(password));
        // The long id is sent as its decimal string, e.g. 42 becomes "42".
        params.put("extension_id", String.valueOf(extensionId));
        params.put("price_id", priceId);
        params.put("addon_id", addonId);
        params.put("addon_group_id", addonGroupId);
        return params;
    }

    public AppendAddonTask(TaskCallback callback, String login, String password, long extensionId,
            String priceId, String addonId, String addonGroupId, String host) {
        super(callback, createParams(login, password, extensionId, priceId, addonId, addonGroupId),
                BaseMainServerResponse.class, host, "https://%s/plugin/fs_order/application_controller/appendAddon");
    }

    /**
     * Nothing is stored on success; the caller learns the outcome from ApiResultEvent and the
     * callback.
     */
    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
    }

    /**
     * Returns true, so callers that check this flag show the general error when the purchase
     * fails.
     */
    @Override
    public boolean isNeedToShowGeneralError() {
        return true;
    }
}

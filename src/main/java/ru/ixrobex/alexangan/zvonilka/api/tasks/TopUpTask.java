/*
 * Requests a balance top-up for an extension on a host chosen by the caller. The params carry the
 * extension id, the SHA-1 hashed password and the amount. The host goes to the base task together
 * with a URL template that holds a %s slot. Success changes nothing locally.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;

public class TopUpTask extends BaseGenericHostTask {

    private static Map<String, String> prepareParams(long extensionId, String oldPassword, int amount) {
        Map<String, String> params = new HashMap<>();
        params.put("extension_id", String.valueOf(extensionId));
        params.put("password", SHA1.sha1(oldPassword));
        // The amount is an int sent as decimal text; for example, 500 becomes "500".
        params.put("amount", String.valueOf(amount));
        return params;
    }

	public TopUpTask(TaskCallback callback, long extensionId,
                     String oldPassword, int amount, String host) {
        super(callback, prepareParams(extensionId, oldPassword, amount), BaseMainServerResponse.class, host, "https://%s/admin/plugin/fs_manager/endpoint/topup");
	}

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
    }

    @Override
    public boolean isNeedToShowGeneralError() {
        return true;
    }

}

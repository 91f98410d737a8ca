/*
 * Switches whether an endpoint receives calls. It sends the extension id, the SHA-1 hashed
 * password, the endpoint id and a status flag to the billing server. No response class is given,
 * and success causes no local change.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;

public class SetStatusTask extends BaseUrlEncodedBodyTask {

    private static Map<String, String> createParams(long extensionId, String oldPassword, String endpointId, String status) {
        Map<String, String> params = new HashMap<>();
        params.put("extension_id", String.valueOf(extensionId));
        // Only the hash of the password goes into the map.
        params.put("password", SHA1.sha1(oldPassword));
        params.put("endpoint_id", endpointId);
        params.put("status", status);

        return params;
    }

    public SetStatusTask(TaskCallback callback, long extensionId, String oldPassword, String endpointId, boolean receiveCalls) {
        // The flag is inverted: receiveCalls true sends status "0", and false sends "1".
        super(callback, createParams(extensionId, oldPassword, endpointId, receiveCalls ? "0" : "1"), null);
    }

    @Override
    protected String getUrl() {
        return "https://portal.billing-service.example/admin/plugin/fs_manager/endpoint/setstatus";
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
    }

    @Override
    public boolean isNeedToShowGeneralError() {
        return true;
    }
}

/*
 * Posts the client id and phone number, together with fixed order group and service ids, as a
 * url-encoded form to a fixed main server url.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;

/**
 * After registration, adds the SIP service with the validated phone number to the client. Nothing
 * is stored on success.
 */
public class AppendServiceTask extends BaseUrlEncodedBodyTask {

    private static Map<String, String> createParams(String clientId, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("client_id", clientId);
        params.put("mobile_phone", phone);
        // Both ids are constants sent with every call; the constructor gives callers no way to
        // change them.
        params.put("order_group_id", "3");
        params.put("service_id", "16");
        return params;
    }

    /**
     * The phone goes into mobile_phone exactly as given, with no formatting.
     */
    public AppendServiceTask(TaskCallback taskCallback, String clientId, String phoneWithoutPlus) {
        super(taskCallback, createParams(clientId, phoneWithoutPlus), BaseMainServerResponse.class);
    }

    @Override
    protected String getUrl() {
        return "https://portal.billing-service.example/plugin/fs_order/application_controller/appendService";
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
    }

    /**
     * Returns true, so a failure is reported through the general error.
     */
    @Override
    public boolean isNeedToShowGeneralError() {
        return true;
    }
}

/*
 * Requests the add-ons an extension already has from a caller-chosen host, sending only
 * extension_id. The reply is parsed as FetchMyAddonsResponse, and errors never raise the general
 * alert.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.addons.FetchMyAddonsResponse;

public class FetchMyAddonsTask extends BaseGenericHostTask
{
    private static Map<String, String> prepareParams(long extensionId)
    {
        Map<String, String> result = new HashMap<>();
        result.put("extension_id", String.valueOf(extensionId));
        return result;
    }

    /**
     * Differs from the available-add-ons request only in the path of the %s host template and in
     * the response class.
     */
    public FetchMyAddonsTask(TaskCallback taskCallback, long extensionId, String host)
    {
        super(taskCallback, prepareParams(extensionId), FetchMyAddonsResponse.class, host, "https://%s/plugin/fs_order/application_controller/getDIDs");
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {
        // do nth
    }
}

/*
 * Requests the service upgrades available for an extension from a helper host, sending the login
 * and the SHA1.sha1 form of the password. The reply is parsed as AvailableUpgradesResponse,
 * nothing is stored, and failures raise the general error.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.upgrades.AvailableUpgradesResponse;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;

public class GetAvailableUpgradesTask extends BaseGenericHostTask
{
    /**
     * The did argument is sent unchanged under the extension_id key, while login goes out as
     * given.
     */
    private static Map<String, String> createParams(String did, String login, String password)
    {
        Map<String, String> params = new HashMap<>();
        params.put("login", login);
        params.put("password", SHA1.sha1(password));
        params.put("extension_id", did);
        return params;
    }

    public GetAvailableUpgradesTask(TaskCallback taskCallback, String did, String login, String password, String helperHost)
    {
        super(taskCallback, createParams(did, login, password), AvailableUpgradesResponse.class,
                helperHost,
                "https://%s/plugin/fs_order/application_controller/getAvailableServiceUpgrades");
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return true;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {

    }
}

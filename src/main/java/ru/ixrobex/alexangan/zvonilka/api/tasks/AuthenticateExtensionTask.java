/*
 * Posts the extension id, hashed password and username as a url-encoded form. On success it saves
 * the domain from the reply in UserStore as the company domain.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;

/**
 * Authenticates the SIP extension on every login and stores the company domain it belongs to, the
 * host of the top-up, add-on and upgrade requests.
 */
public class AuthenticateExtensionTask extends BaseUrlEncodedBodyTask {

    /**
     * Holds only the domain; Gson skips any other fields of the reply's data.
     */
    public static class ExtensionData {
        public String domain;
    }

    /**
     * The reply's data object, which is null when the reply lacks it; the handler checks for that.
     */
    public static class ExtensionResponseEntity extends BaseMainServerResponse {
        public ExtensionData data;
    }

    /**
     * The password is sent as its SHA-1 hash.
     */
    private static Map<String, String> createParams(String extensionId, String password, String username) {
        Map<String, String> params = new HashMap<>();
        params.put("extension_id", extensionId);
        params.put("password", SHA1.sha1(password));
        params.put("username", username);
        return params;
    }

    public AuthenticateExtensionTask(TaskCallback taskCallback, String extensionId, String password, String username) {
        super(taskCallback, createParams(extensionId, password, username), ExtensionResponseEntity.class);
    }

    @Override
    protected String getUrl() {
        return "https://portal.voip-portal.example/admin/plugin/fs_manager/endpoint/auth_extension";
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
        // If parsing threw, the entity may be null. instanceof is false for null, so nothing is
        // stored then.
        Object parsedEntity = networkResponse.getParsedEntity();
        if (parsedEntity instanceof ExtensionResponseEntity && ((ExtensionResponseEntity) parsedEntity).data != null) {
            // A reply that has data but no domain stores null as the company domain.
            UserStore.getInstance().setCompanyDomain(((ExtensionResponseEntity) parsedEntity).data.domain);
        }
    }

    /**
     * Returns false, so a failure here is not shown as the general error.
     */
    @Override
    public boolean isNeedToShowGeneralError() {
        return false;
    }
}

/*
 * Changes the user's display name on the billing server. The constructor builds the request from
 * the extension id, the SHA-1 hashed current password and the new name. Only after the request
 * succeeds is the same name written to UserStore, so the local name changes only once the server
 * has accepted it.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import java.util.HashMap;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.utils.SHA1;

public class ModifySettingsTask extends BaseUrlEncodedBodyTask  {

    /**
     * Kept so that the success handler can store the exact name that was sent.
     */
    private String mNewName;

    private static Map<String, String> createParams(long extensionId, String oldPassword, String newDisplayName) {
        Map<String, String> params = new HashMap<>();
        params.put("extension_id", String.valueOf(extensionId));
        params.put("password", SHA1.sha1(oldPassword));

        // cid_name carries the new display name; a null name goes into the map as null, since
        // HashMap allows null values.
        params.put("cid_name", newDisplayName);

        return params;
    }

    public ModifySettingsTask(TaskCallback callback, long extensionId, String oldPassword,
            String newDisplayName) {
        super(callback, createParams(extensionId, oldPassword, newDisplayName), BaseMainServerResponse.class);
        this.mNewName = newDisplayName;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
        UserStore.getInstance().setDisplayName(mNewName);
    }

    @Override
    protected String getUrl() {
        return "https://portal.billing-service.example/admin/plugin/fs_manager/endpoint/settings";
    }

    @Override
    public boolean isNeedToShowGeneralError() {
        return true;
    }

}

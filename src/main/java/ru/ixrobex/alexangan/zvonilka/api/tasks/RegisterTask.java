/*
 * Submits a new-client registration to the billing server and hands the caller's request data
 * straight to the base task. It expects a RegistrationResponseOk whose data holds the new client
 * id, username and password. The success handler stores nothing, so any use of these values falls
 * to the callback.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;

public class RegisterTask extends BaseUrlEncodedBodyTask {


	public RegisterTask(TaskCallback callback, Object requestData) {
		super(callback, requestData, RegistrationResponseOk.class);
	}

    @Override
    protected String getUrl() {
        return "https://portal.billing-service.example/plugin/fs_order/application_controller/createClient";
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
    }

    @Override
    public boolean isNeedToShowGeneralError() {
        return true;
    }

    public static class RegistrationResponseOk extends BaseMainServerResponse {
        public RegistrationSuccessDataEntity data;
    }

    public static class RegistrationSuccessDataEntity {
        public String client_id;
        public String username;
        public String password;
    }

}

/*
 * Logs in to the portal and copies the endpoint id, display name, currency and own phone number
 * from the reply into the UserStore singleton. The params object goes to BaseUrlEncodedBodyTask as
 * given, and the reply is parsed into LoginResponseEntity. The success handler normalises the
 * currency and number before storing them, and errors never raise the general alert.
 */
package ru.ixrobex.alexangan.zvonilka.api.tasks;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseMainServerResponse;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;

public class LoginTask extends BaseUrlEncodedBodyTask
{
    public LoginTask(TaskCallback taskCallback, Object params)
    {
        super(taskCallback, params, LoginResponseEntity.class);
    }

    @Override
    protected String getUrl()
    {
        return "https://portal.voip-portal.example/admin/plugin/fs_manager/endpoint/login";
    }

    @Override
    public boolean isNeedToShowGeneralError()
    {
        return false;
    }

    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse)
    {
        Object responseObj = networkResponse.getParsedEntity();
        if (responseObj instanceof LoginResponseEntity)
        {
            LoginResponseEntity loginResponseEntity = (LoginResponseEntity) responseObj;
            LoginResponseData data = loginResponseEntity.data;
            if (data != null)
            {
                UserStore store = UserStore.getInstance();
                store.setEndpointId(data.endpoint_id);
                store.setDisplayName(data.display_name);

                String currence = data.currency;

                // "ALL" is stored as "CRD", other codes such as "USD" as they are, and a null or
                // empty currency as "".
                if (!TextUtils.isEmpty(currence))
                {
                    store.setCurrency(currence.equals("ALL") ? "CRD" : currence);
                }
                else
                {
                    store.setCurrency("");
                }

                // A number "79001234567" is stored as "+79001234567"; a missing one clears the
                // stored number to null.
                if (!TextUtils.isEmpty(data.valid_number))
                {
                    store.setOwnNumber(String.format("+%s", data.valid_number));
                }
                else
                {
                    store.setOwnNumber(null);
                }
            }
        }
    }

    public static class LoginResponseData
    {
        String endpoint_id;
        String arn;
        String display_name;
        String currency;
        /**
         * Gson fills this field from the reply's contact key; the other fields are matched by
         * their own names.
         */
        @SerializedName("contact")
        String valid_number;
    }
    
    public static class LoginResponseEntity extends BaseMainServerResponse
    {
        LoginResponseData data;
    }
}

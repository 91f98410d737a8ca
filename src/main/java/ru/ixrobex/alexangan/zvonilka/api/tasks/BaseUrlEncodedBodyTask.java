package ru.ixrobex.alexangan.zvonilka.api.tasks;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.MainServerErrorResponse;
import ru.ixrobex.alexangan.zvonilka.utils.GsonFactory;

/**
 * A main ("portal") server task: params are POSTed form-urlencoded. The server answers
 * {"status":"success","data":...} or, on error, {"status":"error","data":"<text>"}, which is
 * parsed as MainServerErrorResponse.
 */
public abstract class BaseUrlEncodedBodyTask extends BaseApiTask {

    private static final JsonPrimitive ERROR_STATUS = new JsonPrimitive("error");

    /**
     * params is a Map; its values are sent as strings.
     */
    public BaseUrlEncodedBodyTask(TaskCallback taskCallback, Object params, Class<?> responseClass) {
        super(taskCallback, params, responseClass);
    }

    @Override
    protected void prepareRequest() {
        super.prepareRequest();
        mNetworkRequest.setBody(encodeParams());
        mNetworkRequest.getHeaders().put("Content-Type", "application/x-www-form-urlencoded");
    }

    /**
     * Null values are left out.
     */
    private String encodeParams() {
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) mParams).entrySet()) {
                if (entry.getValue() == null) {
                    continue;
                }
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(entry.getKey()).append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        return body.toString();
    }

    /**
     * An HTTP error or a "status":"error" reply gives a MainServerErrorResponse. A reply without a
     * status (e.g. the rate) is a success.
     */
    @Override
    protected Object parseEntity(NetworkResponse networkResponse) {
        Gson gson = GsonFactory.createMainApiGson();
        JsonElement json = gson.fromJson(networkResponse.getBody(), JsonElement.class);
        if (!networkResponse.isSuccessful()
                || json != null && json.isJsonObject() && ERROR_STATUS.equals(json.getAsJsonObject().get("status"))) {
            return gson.fromJson(json, MainServerErrorResponse.class);
        }
        return mResponseClass == null ? null : gson.fromJson(json, mResponseClass);
    }
}

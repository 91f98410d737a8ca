package ru.ixrobex.alexangan.zvonilka.api.tasks;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.BaseChatServerResponse;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.utils.GsonFactory;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

/**
 * A chat API task: params are POSTed as JSON, no params means GET. The chat session travels as a
 * cookie (CookieManager). On any failure the parsed entity is a BaseChatServerResponse.
 */
public abstract class BaseChatApiTask extends BaseApiTask {

    private static final String TAG = BaseChatApiTask.class.getSimpleName();

    public BaseChatApiTask(TaskCallback taskCallback, Object params, Class<?> responseClass) {
        super(taskCallback, params, responseClass);
    }

    @Override
    protected void prepareRequest() {
        super.prepareRequest();
        if (mParams != null) {
            mNetworkRequest.setBody(GsonFactory.createChatApiGson().toJson(mParams));
            mNetworkRequest.getHeaders().put("Content-Type", "application/json");
        }
    }

    /**
     * An error body that is empty or not JSON gives a BaseChatServerResponse with the HTTP code
     * (599 and 600 included) as its status.
     */
    @Override
    protected Object parseEntity(NetworkResponse networkResponse) {
        Gson gson = GsonFactory.createChatApiGson();
        if (networkResponse.isSuccessful()) {
            return mResponseClass == null ? null : gson.fromJson(networkResponse.getBody(), mResponseClass);
        }
        BaseChatServerResponse error = null;
        try {
            error = gson.fromJson(networkResponse.getBody(), BaseChatServerResponse.class);
        } catch (JsonParseException e) {
            Logger.d(TAG, Log.getStackTraceString(e));
        }
        return error != null ? error : new BaseChatServerResponse(networkResponse.getResponseCode());
    }

    /**
     * Stores the chat session of a reply that carries one (the chat login); the socket and the
     * stream requests use it.
     */
    @Override
    protected void internalHandleSuccessfulResult(NetworkResponse networkResponse) {
        Object parsedEntity = networkResponse.getParsedEntity();
        if (parsedEntity instanceof BaseChatServerResponse) {
            String session = ((BaseChatServerResponse) parsedEntity).getSession();
            if (!TextUtils.isEmpty(session)) {
                UserStore.getInstance().setSession(session);
            }
        }
    }
}

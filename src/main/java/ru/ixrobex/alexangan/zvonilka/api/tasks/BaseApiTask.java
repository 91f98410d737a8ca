package ru.ixrobex.alexangan.zvonilka.api.tasks;

import android.util.Log;

import com.google.gson.JsonParseException;

import org.greenrobot.eventbus.EventBus;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkRequest;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.RequestManager;
import ru.ixrobex.alexangan.zvonilka.api.response_entities.MainServerErrorResponse;
import ru.ixrobex.alexangan.zvonilka.events.ApiResultEvent;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

/**
 * Runs one HTTP request in the background and parses its reply. On the main thread it then runs
 * internalHandleSuccessfulResult (on success), posts ApiResultEvent and only then calls the
 * callback, so subscribers see what the handler stored, and a callback that unregisters a
 * subscriber does so after the event was delivered.
 */
public abstract class BaseApiTask extends BaseTask {

    private static final String TAG = BaseApiTask.class.getSimpleName();

    // Created here rather than in doInBackground, so cancel() works before execute.
    protected NetworkRequest mNetworkRequest = new NetworkRequest();
    protected RequestManager mRequestManager = new RequestManager();
    /**
     * The request params (null: no body) and the class the successful reply is parsed into (null:
     * not parsed).
     */
    protected Object mParams;
    protected Class<?> mResponseClass;

    public BaseApiTask(TaskCallback taskCallback, Object params, Class<?> responseClass) {
        super(taskCallback);
        mParams = params;
        mResponseClass = responseClass;
    }

    protected abstract String getUrl();

    public abstract boolean isNeedToShowGeneralError();

    /**
     * Runs on the main thread, before ApiResultEvent is posted.
     */
    protected abstract void internalHandleSuccessfulResult(NetworkResponse networkResponse);

    /**
     * Returns the parsed entity of the response: the reply as mResponseClass on success, the
     * server's error entity otherwise.
     */
    protected abstract Object parseEntity(NetworkResponse networkResponse);

    protected String getMethodType() {
        return mParams == null ? "GET" : "POST";
    }

    /**
     * Sets url and method; subclasses add the body and its Content-Type.
     */
    protected void prepareRequest() {
        mNetworkRequest.setUrl(getUrl());
        mNetworkRequest.setMethod(getMethodType());
    }

    @Override
    protected TaskResult doInBackground(Void... voids) {
        prepareRequest();
        NetworkResponse networkResponse = mRequestManager.executeRequest(mNetworkRequest);
        try {
            networkResponse.setParsedEntity(parseEntity(networkResponse));
        } catch (JsonParseException e) {
            Logger.e(TAG, Log.getStackTraceString(e));
        }
        return new TaskResult(networkResponse, this);
    }

    @Override
    protected void onPostExecute(TaskResult result) {
        NetworkResponse networkResponse = (NetworkResponse) result.getResult();
        boolean success = networkResponse.isSuccessful()
                && !(networkResponse.getParsedEntity() instanceof MainServerErrorResponse);
        if (success) {
            internalHandleSuccessfulResult(networkResponse);
        }
        EventBus.getDefault().post(new ApiResultEvent(success, networkResponse.getMessage(), this, networkResponse));
        super.onPostExecute(result);
    }
}

/*
 * Carries the outcome of an API task: a success flag, a message, the task that ran and its network
 * response. Every field is set by the constructor and can be replaced later through a setter, so
 * one instance is mutable after it is posted.
 */
package ru.ixrobex.alexangan.zvonilka.events;

import ru.ixrobex.alexangan.zvonilka.api.httpurlconn.NetworkResponse;
import ru.ixrobex.alexangan.zvonilka.api.tasks.BaseApiTask;

public class ApiResultEvent {

    private BaseApiTask mBaseApiTask;
    private NetworkResponse mNetworkResponse;
    private boolean mIsSuccess;
    private String mMessage;


    /**
     * Argument order differs from field order: success and message come first, then the task and
     * the response.
     */
    public ApiResultEvent(boolean success, String message, BaseApiTask baseApiTask, NetworkResponse networkResponse) {
        mBaseApiTask = baseApiTask;
        mNetworkResponse = networkResponse;
        mIsSuccess = success;
        mMessage = message;
    }

    public BaseApiTask getBaseApiTask() {
        return mBaseApiTask;
    }

    public void setBaseApiTask(BaseApiTask baseApiTask) {
        mBaseApiTask = baseApiTask;
    }

    public NetworkResponse getNetworkResponse() {
        return mNetworkResponse;
    }

    public void setNetworkResponse(NetworkResponse networkResponse) {
        mNetworkResponse = networkResponse;
    }

    public boolean isSuccess() {
        return mIsSuccess;
    }

    public void setSuccess(boolean success) {
        mIsSuccess = success;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}

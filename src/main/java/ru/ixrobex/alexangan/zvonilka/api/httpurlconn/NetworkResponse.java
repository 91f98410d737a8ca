/*
 * Carries the outcome of one HTTP exchange back to the caller: status code, status message, body
 * text, an optional parsed entity, headers and the request that produced it. RequestManager fills
 * it, and on an I/O failure it stores one of the out-of-range codes below, with the exception
 * message as both message and body.
 */
package ru.ixrobex.alexangan.zvonilka.api.httpurlconn;

import java.util.HashMap;
import java.util.Map;

public class NetworkResponse {

    /**
     * Codes 599 and 600 are set locally, not by a server. Both lie outside 200–299, so
     * isSuccessful returns false for them.
     */
    public static final int NETWORK_UNREACHABLE_STATUS_CODE = 599;
    public static final int UNKNOWN_ERROR_STATUS_CODE = 600;
    public static final int ACTIVATION_FAILED_CODE = 400;
    public static final int INVALID_TOKEN_PROVIDED_CODE = 401;

    private int mResponseCode;

    private String mMessage;

    private String mBody;

    private Object mParsedEntity;

    /**
     * Starts as an empty map. setHeaders swaps in the given map itself rather than copying its
     * entries.
     */
    private Map<String, String> mHeaders = new HashMap<String, String>();

    private NetworkRequest mNetworkRequest;


    public NetworkResponse() {

    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        this.mResponseCode = responseCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        this.mHeaders = headers;
    }

    public Object getParsedEntity() {
        return mParsedEntity;
    }

    public void setParsedEntity(Object parsedEntity) {
        this.mParsedEntity = parsedEntity;
    }

    /**
     * Any 2xx code counts, so 204 returns true here while 199 and 300 do not.
     */
    public boolean isSuccessful() {
        return mResponseCode >= 200 && mResponseCode < 300;
    }

    public NetworkRequest getNetworkRequest() {
        return mNetworkRequest;
    }

    public void setNetworkRequest(NetworkRequest networkRequest) {
        this.mNetworkRequest = networkRequest;
    }

    @Override
    public String toString() {
        return "NetworkResponse : " +
                "responseCode = " + mResponseCode +
                " message = " + mMessage + " body = " + mBody;
    }
}

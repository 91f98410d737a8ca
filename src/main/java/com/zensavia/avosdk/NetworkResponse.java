/*
 * Holds the outcome of one HTTP exchange: status code, status message, body text, a header map and
 * a slot for a parsed entity. RequestManager fills it; codes 599 and 600 come from a caught IO
 * error rather than from a server.
 */
package com.zensavia.avosdk;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
class NetworkResponse {

    public static final int NETWORK_UNREACHABLE_STATUS_CODE = 599;
    public static final int SERVER_UNREACHABLE = 598;
    public static final int UNKNOWN_ERROR_STATUS_CODE = 600;
    public static final int ACTIVATION_FAILED = 400;
    public static final int INVALID_PHONE_NUMBER = 401;

    private int mResponseCode;
    private String mBody;
    private String mMessage;
    private Map<String, String> mHeaders;
    private Object mParsedEntity;

    /**
     * Headers start as an empty map, so getHeaders returns non-null unless setHeaders is given
     * null.
     */
    NetworkResponse() {
        mHeaders = new HashMap<>();
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public void setResponseCode(int responseCode) {
        mResponseCode = responseCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    public void setHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    public Object getParsedEntity() {
        return mParsedEntity;
    }

    public void setParsedEntity(Object parsedEntity) {
        mParsedEntity = parsedEntity;
    }

    /**
     * Any 2xx code counts, so 204 is successful while the synthetic 599 and 600 are not.
     */
    public boolean isSuccessful() {
        return (mResponseCode >= 200 && mResponseCode < 300);
    }
}

/*
 * Sends JSON POST requests to the SDK backend for registration, activation, server update, contact
 * sync and call history, and reports each result through ApiCallback. Each public endpoint stores
 * the phone number in shared static state, rebuilds the token from it, fills a parameter map and
 * calls post, so createToken must always follow the phone-number assignment. post runs the request
 * on a background thread, then on the main thread parses the body or maps the failure to an
 * exception type. The endpoint adapters pass those failures through checkNetworkError, which
 * rewrites some of them before they reach the caller's callback.
 */
package com.zensavia.avosdk;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import avo1.zensavia.com.avosdk.BuildConfig;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class ApiClientSDK {
    private static final String DEFAULT_ENCODING = "UTF-8";
    /**
     * Combined with the phone number in createToken to derive the request token.
     */
    private static final String API_SECRET = BuildConfig.API_SECRET;
    private static final String TAG = ApiClientSDK.class.getName();

    /**
     * Prepends the configured base, so a path of "users" becomes the base URL followed directly by
     * "users".
     */
    private static String getAbsoluteUrl(String partialUrl) {
        return AvoRequestsConstants.URL_API_BASE + partialUrl;
    }

    /**
     * Static and shared by all requests: the endpoint called last decides which number and token
     * are in effect.
     */
    private static String sToken;
    private static String sPhoneNum;

    public static void post(String partialUrl, final Map<String, Object> params, final ApiCallbackInternal listener) {
        String url;
        if (!partialUrl.contains("https://")) {
            url = getAbsoluteUrl(partialUrl);
        } else {
            url = partialUrl;
        }
        final String absUrl = url;
        // Taken now: a later request for another number replaces the shared token before this
        // task runs.
        final String token = getToken();
        // doInBackground runs off the main thread and onPostExecute on the main thread;
        // executeOnExecutor with the thread pool lets several requests run at once instead of one
        // after another on the default serial executor.
        new AsyncTask<Void, Void, NetworkResponse>() {

            @Override
            protected NetworkResponse doInBackground(Void... voids) {
                NetworkRequest networkRequest = new NetworkRequest();
                // Gson serializes the map as a JSON object, so a String[] value such as the
                // contacts list becomes a JSON array in the body.
                networkRequest.addHeader("X-Token", token);
                networkRequest.setMethod("POST");
                networkRequest.setUrl(absUrl);
                Gson gson = new Gson();
                String json = gson.toJson(params);
                networkRequest.setBody(json);
                RequestManager manager = new RequestManager();
                return manager.makeRequest(networkRequest);
            }

            @Override
            protected void onPostExecute(NetworkResponse response) {

                if (response.isSuccessful()) {
                    String resp = response.getBody();
                    Object json = null;
                    try {
                        // nextValue returns the first JSON value: a JSONObject, JSONArray, String,
                        // Number, Boolean or JSONObject.NULL; on a parse error json stays null and
                        // the final branch hands that null to the listener.
                        json = new JSONTokener(resp).nextValue();
                    } catch (JSONException e) {
                        Util.debugLog(TAG, Log.getStackTraceString(e));
                    }
                    // All three branches pass the same value; the casts only narrow its static
                    // type.
                    if (json instanceof JSONObject) {
                        JSONObject responseObj = (JSONObject) json;
                        if (listener != null) {
                            listener.onResponse(responseObj);
                        }
                    } else if (json instanceof JSONArray) {
                        JSONArray responseArr = (JSONArray) json;
                        if (listener != null) {
                            listener.onResponse(responseArr);
                        }
                    } else {
                        if (listener != null) {
                            listener.onResponse(json);
                        }
                    }

                } else {
                    int code = response.getResponseCode();
                    final String errorResponse = response.getBody();
                    Throwable throwable;
                    // Checks run in order and the first match wins: the activation case needs both
                    // the ACTIVATION_FAILED code and the message text, "Invalid token provided" is
                    // matched under any code, and anything else becomes an ApiCallError that keeps
                    // the response so checkNetworkError can read its status.
                    if (code == NetworkResponse.NETWORK_UNREACHABLE_STATUS_CODE) {
                        throwable = new UnknownHostException("Network unreachable");
                    } else if (code == NetworkResponse.UNKNOWN_ERROR_STATUS_CODE) {
                        throwable = new Throwable("Unknown error");
                    } else if (code == NetworkResponse.ACTIVATION_FAILED && !TextUtils.isEmpty(errorResponse) && errorResponse.contains("Invalid activation code provided")) {
                        throwable = new WrongActivationCodeError(errorResponse);
                    } else if (!TextUtils.isEmpty(errorResponse) && errorResponse.contains("Invalid token provided")) {
                        throwable = new InvalidNumberError("Invalid phone number");
                    } else {
                        throwable = new ApiCallError(errorResponse, response);
                    }
                    if (listener != null) {
                        listener.onErrorResponse(throwable);
                    }
                }
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Only a message containing "UnknownHostException" is turned into a bare Throwable with no
     * message; the UnknownHostException built in post has the message "Network unreachable", so it
     * is not matched here and reaches the last branch unchanged.
     */
    private static void checkNetworkError(Throwable throwable, ApiCallback callback) {
        if (throwable != null && !TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains("UnknownHostException")) {
            if (callback != null) {
                callback.onFailure(new Throwable());
            }
        } else if (throwable != null && throwable instanceof ApiCallError) {
            ApiCallError error = (ApiCallError) throwable;
            NetworkResponse response = error.getNetworkResponse();
            // HTTP 401 Unauthorized is reported as UnregisteredException in place of the
            // ApiCallError; any other status passes the original error on.
            if (response != null && response.getResponseCode() == 401) {
                if (callback != null) {
                    callback.onFailure(new UnregisteredException("Unregistered"));
                }
                return;
            }
            if (callback != null) {
                callback.onFailure(throwable);
            }
        } else {
            if (callback != null) {
                callback.onFailure(throwable);
            }
        }
    }

    /**
     * The token is the Base64 form of the SHA-512 digest of API_SECRET followed by sPhoneNum, as
     * UTF-8 bytes. The 64-byte digest gives 88 Base64 characters; Base64.DEFAULT breaks the line
     * after 76 and appends a newline, and the replaceAll removes both so the X-Token header stays
     * on one line.
     */
    private static void createToken() {
        String password = API_SECRET + sPhoneNum;
        byte[] bytesOfMessage = null;
        try {
            bytesOfMessage = password.getBytes(DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException e) {
            Util.debugLog(TAG, Log.getStackTraceString(e));
        }

        MessageDigest md = null;
        try {
            // Any provider gives the same SHA-512 digest; a named one may lack it (Android 9 and
            // later no longer serve it from "BC").
            md = MessageDigest.getInstance("SHA-512");
        } catch (NoSuchAlgorithmException e) {
            Util.debugLog(TAG, Log.getStackTraceString(e));
        }
        byte[] digest = md.digest(bytesOfMessage);
        if (digest != null) {
            sToken = Base64.encodeToString(digest, Base64.DEFAULT).replaceAll("[\n\r]", "");
        }
    }

    /**
     * Builds a token only when none exists yet; the endpoints call createToken themselves after
     * changing the number, so this returns the token for the current sPhoneNum.
     */
    private static String getToken() {
        if (TextUtils.isEmpty(sToken)) {
            createToken();
        }
        return sToken;
    }

    /**
     * Keeps the NetworkResponse so the status code can be read after the failure is reported.
     */
    public static class ApiCallError extends Exception {
        private NetworkResponse mNetworkResponse;

        public ApiCallError(String message, NetworkResponse networkResponse) {
            super(message);
            mNetworkResponse = networkResponse;
        }

        public NetworkResponse getNetworkResponse() {
            return mNetworkResponse;
        }

        public void setNetworkResponse(NetworkResponse networkResponse) {
            mNetworkResponse = networkResponse;
        }
    }

    /**
     * Reported by checkNetworkError in place of an ApiCallError whose status is 401.
     */
    public static class UnregisteredException extends Throwable {

        public UnregisteredException(String message) {
            super(message);
        }
    }

    /**
     * Created by post when activation fails with the invalid-code message; checkNetworkError
     * passes it on unchanged.
     */
    static class WrongActivationCodeError extends Throwable {
        public WrongActivationCodeError(String message) {
            super(message);
        }
    }

    /**
     * Created whenever the error body contains "Invalid token provided", whatever the status code.
     */
    public static class InvalidNumberError extends Throwable {
        public InvalidNumberError(String message) {
            super(message);
        }
    }

    /**
     * Receives the raw outcome of post; each endpoint adapts it to the public ApiCallback.
     */
    private interface ApiCallbackInternal {

        void onResponse(Object object);

        void onErrorResponse(Throwable throwable);
    }

    public static final void avoRegister(final String phoneNumber, final ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        ApiClientSDK.sPhoneNum = phoneNumber;
        createToken();
        params.put("PhoneNumber", sPhoneNum);
        // The device's default locale supplies the language code, for example "en".
        params.put("Language", Locale.getDefault().getLanguage());
        ApiClientSDK.post(AvoRequestsConstants.PATH_API_REGISTER, params, new ApiCallbackInternal() {
            @Override
            public void onResponse(Object object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onErrorResponse(Throwable throwable) {
                checkNetworkError(throwable, callback);
                // Logged after the callback has already received the mapped error.
                Util.debugLog(TAG, "error " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Unlike the other endpoints, the language here comes from the caller rather than from the
     * device locale.
     */
    public static void serverUpdate(String phoneNumber, String pushToken, String password, String mcc, String mnc,
                                    String countryCode, String isoA2, String language, String baiduUserId, String baiduChannelId, final ApiCallback callback) {
        sPhoneNum = phoneNumber;
        createToken();
        Map<String, Object> params = new HashMap<>();
        params.put("PhoneNumber", sPhoneNum);
        params.put("Password", password);
        // The device token is sent only when non-empty; otherwise the key is left out of the body.
        if (!TextUtils.isEmpty(pushToken)) {
            params.put("DeviceToken", pushToken);
        }
        attachBaiduFieldsToParams(baiduUserId, baiduChannelId, params);

        params.put("mcc", mcc);
        params.put("mnc", mnc);
        params.put("CountryCode", countryCode);
        params.put("ISOA2", isoA2);
        params.put("Language", language);

        ApiClientSDK.post(AvoRequestsConstants.PATH_API_SERVER, params, new ApiCallbackInternal() {
            @Override
            public void onResponse(Object object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onErrorResponse(Throwable throwable) {
                checkNetworkError(throwable, callback);
            }
        });
    }

    public static void confirmCode(String activationCode, String password, String phoneNumber, String pushToken,
                                   String mcc, String mnc, String countryCode, String isoA2, String baiduUserId,
                                   String baiduChannelId, final ApiCallback callback) {
        Map<String, Object> params = new HashMap<>();
        sPhoneNum = phoneNumber;
        createToken();
        params.put("PhoneNumber", sPhoneNum);
        params.put("Password", password);
        params.put("ActivationCode", activationCode);
        // Identifies the client platform with the SIP user-agent string from BuildConfig.
        params.put("MobilePlatform", BuildConfig.SIP_USER_AGENT);
        if (!TextUtils.isEmpty(pushToken)) {
            params.put("DeviceToken", pushToken);
        }
        attachBaiduFieldsToParams(baiduUserId, baiduChannelId, params);

        params.put("mcc", mcc);
        params.put("mnc", mnc);
        params.put("Language", Locale.getDefault().getLanguage());
        params.put("CountryCode", countryCode);
        params.put("ISOA2", isoA2);

        ApiClientSDK.post(AvoRequestsConstants.PATH_API_ACTIVATE, params, new ApiCallbackInternal() {
            @Override
            public void onResponse(Object object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onErrorResponse(Throwable throwable) {
                checkNetworkError(throwable, callback);
            }
        });
    }

    /**
     * Adds each of the two ids only when it is non-empty, so an empty value adds no key.
     */
    private static void attachBaiduFieldsToParams(String baiduUserId, String baiduChannelId, Map<String, Object> params) {
        if (!TextUtils.isEmpty(baiduUserId)) {
            params.put("baiduUserID", baiduUserId);
        }
        if (!TextUtils.isEmpty(baiduChannelId)) {
            params.put("baiduChannelID", baiduChannelId);
        }
    }

    public static void syncContacts(String phoneNumber, String password, Set<String> phonesSet, final ApiCallback callback) {
        sPhoneNum = phoneNumber;
        createToken();
        // The set has already dropped duplicate numbers; the array order follows the set's
        // iteration order.
        String[] phones = phonesSet.toArray(new String[0]);
        Map<String, Object> params = new HashMap<>();
        params.put("PhoneNumber", sPhoneNum);
        params.put("Password", password);
        params.put("Contacts", phones);
        ApiClientSDK.post(AvoRequestsConstants.PATH_API_SYNC_CONTACTS, params, new ApiCallbackInternal() {
            @Override
            public void onResponse(Object object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onErrorResponse(Throwable throwable) {
                checkNetworkError(throwable, callback);
            }
        });
    }

    public static void getRecents(String password, String phoneNumber, String lastKnownRecentTimestamp,
                                  final ApiCallback callback) {
        sPhoneNum = phoneNumber;
        createToken();
        Map<String, Object> params = new HashMap<>();
        // Sends the last known timestamp under "EndUstamp".
        params.put("EndUstamp", lastKnownRecentTimestamp);
        params.put("PhoneNumber", sPhoneNum);
        params.put("UserName", password);
        post(AvoRequestsConstants.PATH_API_HISTORY, params, new ApiCallbackInternal() {
            @Override
            public void onResponse(Object object) {
                if (callback != null) {
                    callback.onSuccess(object);
                }
            }

            @Override
            public void onErrorResponse(Throwable throwable) {
                checkNetworkError(throwable, callback);
            }
        });
    }
}

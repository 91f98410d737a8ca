package com.zensavia.avosdk;

import android.util.Log;

import com.zensavia.avosdk.responses.ConfirmCodeResponse;
import com.zensavia.avosdk.responses.GetHistoryResponse;
import com.zensavia.avosdk.responses.GetParamsResponse;
import com.zensavia.avosdk.responses.HistoryCall;
import com.zensavia.avosdk.responses.RegisterResponse;
import com.zensavia.avosdk.responses.UpdatePhoneNumbersResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the ApiClientSDK calls: normalizes phone numbers, parses each success payload with Gson
 * into a typed response, and maps failures to AvoSipResponseError codes. A null callback means the
 * result is dropped, but the request is still sent.
 */
public class AvoSipRequests {

    private static AvoSipRequests sInstance = null;

    private static final String TAG = AvoSipRequests.class.getSimpleName();

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static AvoSipRequests getInstance() {
        if (sInstance == null)
            sInstance = new AvoSipRequests();
        return sInstance;
    }

    private AvoSipRequests() {
        // hide default constructor
    }

    /**
     * The method will post phone number to avo server.
     *
     * @param phoneNumber Phone number; characters other than digits, '+', '#' and '*' are stripped.
     * @param callback    Will be executed when onSuccess or onFailure will be invoked.
     */
    public void register(String phoneNumber, final AvoSipRequestsCallback callback) {
        // The number is normalized before the request is made, so a null phoneNumber throws here
        // and no request is sent.
        ApiClientSDK.avoRegister(getNormalPhoneString(phoneNumber), new ApiCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onResponse(new AvoSipResponse(null, null, createErrorObject(e)));
                }
            }

            @Override
            public void onSuccess(Object object) {
                if (callback != null) {
                    // The payload is parsed from its toString() form. The raw object is also kept
                    // in the response next to the parsed one.
                    RegisterResponse response = new Gson().fromJson(object.toString(), RegisterResponse.class);
                    callback.onResponse(new AvoSipResponse(object, response, null));
                }
            }
        });
    }

    /**
     * The method will post activation code to avo server.
     *
     * @param phoneNumber Phone number to activate.
     * @param code        Activation code.
     * @param token       Token.
     * @param deviceId    Device ID.
     * @param language    ISO language code
     * @param pushToken   Push notification token.
     * @param osVersion   OS version.
     * @param appVersion  Application version
     * @param platform    Platform constant.
     * @param mode        Mode constant.
     * @param callback    Will be executed when onSuccess or onFailure will be invoked.
     */

    public void activateAccount(String phoneNumber,
                                String code,
                                String token,
                                String deviceId,
                                String language,
                                String pushToken,
                                String osVersion,
                                String appVersion,
                                int platform,
                                int mode,
                                final AvoSipRequestsCallback callback) {

        // ApiClientSDK takes these arguments in a different order from this method's parameters
        // (token and code come first). Platform and mode are sent as decimal strings.
        ApiClientSDK.confirmCode(token,
                code,
                getNormalPhoneString(phoneNumber),
                deviceId,
                String.valueOf(platform),
                String.valueOf(mode),
                osVersion,
                appVersion,
                language,
                pushToken,
                new ApiCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        if (callback != null) {
                            callback.onResponse(new AvoSipResponse(null, null, createErrorObject(e)));
                        }
                    }

                    @Override
                    public void onSuccess(Object object) {
                        if (callback != null) {
                            ConfirmCodeResponse response = new Gson().fromJson(object.toString(), ConfirmCodeResponse.class);
                            callback.onResponse(new AvoSipResponse(object, response, null));
                        }
                    }
                });
    }

    /**
     * The method will get configuration params from avo server.
     *
     * @param phoneNumber Phone number.
     * @param language    ISO language code
     * @param token       Token.
     * @param deviceId    Device ID.
     * @param pushToken   Push notification token.
     * @param deviceName  Additional device string passed to the server.
     * @param osVersion   OS version.
     * @param appVersion  Application version
     * @param platform    Platform constant.
     * @param mode        Mode constant.
     * @param callback    Will be executed when onSuccess or onFailure will be invoked.
     */
    public void getParams(String phoneNumber,
                          String language,
                          String token,
                          String deviceId,
                          String pushToken,
                          String deviceName,
                          String osVersion,
                          String appVersion,
                          int platform,
                          int mode,
                          final AvoSipRequestsCallback callback) {

        // The argument order here differs from both this method's parameters and confirmCode's.
        // Check each position when editing.
        ApiClientSDK.serverUpdate(getNormalPhoneString(phoneNumber),
                token,
                language,
                String.valueOf(platform),
                String.valueOf(mode),
                deviceName,
                osVersion,
                appVersion,
                deviceId,
                pushToken,
                new ApiCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        if (callback != null) {
                            callback.onResponse(new AvoSipResponse(null, null, createErrorObject(e)));
                        }
                    }

                    @Override
                    public void onSuccess(Object object) {
                        if (callback != null) {
                            GetParamsResponse response = new Gson().fromJson(object.toString(), GetParamsResponse.class);
                            callback.onResponse(new AvoSipResponse(object, response, null));
                        }
                    }
                });
    }

    /**
     * The method will sync user's contacts with avo server and return array of phone number which
     * corresponds to avo user.
     *
     * @param numbers A String array of phone number user have in its address book.
     * @param token   Token.
     * @param phone   Phone number of the current user.
     * @param callback To register callback implement {@link AvoSipRequestsCallback} interface.
     */
    public void update(String phone, String token, String[] numbers, final AvoSipRequestsCallback callback) {
        String phoneFixed = getNormalPhoneString(phone);
        // A set collapses duplicate contact numbers and does not keep their order. Unlike the
        // user's own phone, these numbers are sent without normalization.
        Set<String> phoneNumbers = new HashSet<>();
        phoneNumbers.addAll(Arrays.asList(numbers));
        ApiClientSDK.syncContacts(phoneFixed, token, phoneNumbers, new ApiCallback() {
            @Override
            public void onFailure(Throwable e) {
                if (callback != null) {
                    callback.onResponse(new AvoSipResponse(null, null, createErrorObject(e)));
                }
            }

            @Override
            public void onSuccess(Object object) {
                if (callback != null) {
                    // Only a JSONObject payload leads to a callback; any other payload type ends
                    // without calling back.
                    if (object instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) object;
                        int contactsCount = 0;
                        List<String> registeredNumbers = new ArrayList<>();
                        try {
                            // A missing ContactsCount leaves the count at 0. A missing
                            // RegisteredContacts gives an empty array, not null.
                            if (jsonObject.has("ContactsCount"))
                                contactsCount = jsonObject.getInt("ContactsCount");
                            if (jsonObject.has("RegisteredContacts")) {
                                JSONObject jsonContacts = jsonObject.getJSONObject("RegisteredContacts");
                                Map<String, String> map = new HashMap<>();
                                // Only the keys of RegisteredContacts are used as the registered
                                // numbers; the values are ignored.
                                Map<String, String> retMap = new Gson().fromJson(jsonContacts.toString(), map.getClass());
                                for (String phoneKey : retMap.keySet()) {
                                    registeredNumbers.add(phoneKey);
                                }
                            }
                            callback.onResponse(new AvoSipResponse(object, new UpdatePhoneNumbersResponse(contactsCount, registeredNumbers.toArray(new String[registeredNumbers.size()])), null));
                        } catch (JSONException e) {
                            Util.debugLog(TAG, Log.getStackTraceString(e));
                            // A malformed payload is reported as UNKNOWN_ERROR with an empty
                            // message, and the raw object is not passed on.
                            callback.onResponse(new AvoSipResponse(null, null, new AvoSipResponseError("", AvoSipResponseError.UNKNOWN_ERROR)));
                        }

                    }

                }
            }
        });
    }

    /**
     * The method will get call history from avo server.
     *
     * @param deviceId     Device ID which was used for login.
     * @param currentLogin Phone number of the current user.
     * @param token        Token.
     * @param callback     Will be executed when onSuccess or onFailure will be invoked.
     */
    public void getCallHistory(final String deviceId,
                               final String currentLogin,
                               final String token,
                               final AvoSipRequestsCallback callback) {

        String currentLoginFixed = getNormalPhoneString(currentLogin);
        ApiClientSDK.getRecents(deviceId,
                currentLoginFixed,
                token,
                new ApiCallback() {
                    @Override
                    public void onFailure(Throwable e) {
                        if (callback != null) {
                            callback.onResponse(new AvoSipResponse(null, null, createErrorObject(e)));
                        }
                    }

                    @Override
                    public void onSuccess(Object object) {
                        if (callback != null) {

                            // A TypeToken is needed because erasure strips the element type from
                            // ArrayList.class. Without it, Gson would not build HistoryCall
                            // elements.
                            Type listType = new TypeToken<ArrayList<HistoryCall>>() {
                            }.getType();
                            List<HistoryCall> dataList = new Gson().fromJson(object.toString(), listType);
                            callback.onResponse(new AvoSipResponse(object, new GetHistoryResponse(dataList), null));
                        }
                    }
                });
    }

    /**
     * Keeps only digits, '+', '#' and '*'. For example, "+1 (555) 010-9999" becomes
     * "+15550109999". A null input throws NullPointerException.
     */
    private String getNormalPhoneString(String s) {
        return s.replaceAll("[^0-9+#*]", "");
    }

    /**
     * The first matching exception type decides the code; any other type falls through to
     * UNKNOWN_ERROR. A null throwable gives UNKNOWN_ERROR with an empty message.
     */
    private AvoSipResponseError createErrorObject(Throwable throwable) {
        AvoSipResponseError error;
        if (throwable != null && throwable instanceof UnknownHostException) {
            error = new AvoSipResponseError(throwable.getMessage(), AvoSipResponseError.NO_INTERNET);
        } else if (throwable != null && throwable instanceof ApiClientSDK.UnregisteredException) {
            error = new AvoSipResponseError(throwable.getMessage(), AvoSipResponseError.UNREGISTERED);
        } else if (throwable != null && throwable instanceof ApiClientSDK.WrongActivationCodeError) {
            error = new AvoSipResponseError(throwable.getMessage(), AvoSipResponseError.WRONG_ACTIVATION_CODE_PROVIDED);
        } else if (throwable != null && throwable instanceof ApiClientSDK.InvalidNumberError) {
            error = new AvoSipResponseError(throwable.getMessage(), AvoSipResponseError.INVALID_PHONE_NUMBER_PROVIDED);
        } else {
            error = new AvoSipResponseError(throwable != null ? throwable.getMessage() : "", AvoSipResponseError.UNKNOWN_ERROR);
        }
        return error;
    }

    public interface AvoSipRequestsCallback {
        void onResponse(AvoSipResponse response);
    }

    /**
     * Either an error is set and both objects are null, or the error is null and the objects hold
     * the raw and parsed payloads. This is an inner class, so each instance holds a reference to
     * the singleton.
     */
    public class AvoSipResponse {

        private Object mParsedObject;
        private Object mResponseJsonObject;
        private AvoSipResponseError mError;

        private AvoSipResponse(Object responseJsonObject, Object parsedObject, AvoSipResponseError error) {
            mResponseJsonObject = responseJsonObject;
            mParsedObject = parsedObject;
            mError = error;
        }

        /**
         * Returns the Gson-parsed object, not the raw JSON payload.
         */
        public Object getResponseObject() {
            return mParsedObject;
        }

        public AvoSipResponseError getError() {
            return mError;
        }
    }

    /**
     * Extends Throwable so that the server or exception text is available through getMessage().
     * Callers compare getErrorCode() with the constants below.
     */
    public class AvoSipResponseError extends Throwable {

        public static final int NO_INTERNET = 0;
        public static final int UNREGISTERED = 1;
        public static final int WRONG_ACTIVATION_CODE_PROVIDED = 2;
        public static final int INVALID_PHONE_NUMBER_PROVIDED = 3;
        public static final int UNKNOWN_ERROR = 20;

        private int mErrorCode;

        AvoSipResponseError(String errorMessage, int errorCode) {
            super(errorMessage);
            mErrorCode = errorCode;
        }

        public int getErrorCode() {
            return mErrorCode;
        }
    }
}

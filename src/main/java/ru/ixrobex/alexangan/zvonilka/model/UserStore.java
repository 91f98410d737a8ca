/*
 * Persists the signed-in user's SIP credentials, account login, chat identifiers, cached plan and
 * balance strings and call preferences as key-value pairs through one ObscuredSharedPreferences
 * wrapper owned by a lazily created singleton. Each setter opens an edit, writes one key and
 * commits it, while saveSipAccount writes extension id, SIP login, password and domain in one
 * commit. clear() sets the listed string keys to null, company domain to "" and chat user id to -1
 * in the private SharedPreferences file named after the package. It then writes the default values
 * of the call flags and the two long ids through the wrapper. Login state is not stored but
 * derived from whether the SIP user and password are empty.
 */
package ru.ixrobex.alexangan.zvonilka.model;

import android.content.Context;
import android.text.TextUtils;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.api.tasks.AuthTask;
import ru.ixrobex.alexangan.zvonilka.utils.ObscuredSharedPreferences;

/**
 * Хранилище данных о пользователе
 */
public class UserStore {
    /**
     * Each constant is the storage key for one value; changing a key's string makes previously
     * saved data unreachable through the getters, which will then return their defaults.
     */
    public static final String SIP_USER_KEY = "sip-user";
    public static final String SIP_PASSWORD_KEY = "sip-password";
    public static final String SIP_DOMAIN_KEY = "sip-domain";
    public static final String FIREBASE_DEVICE_TOKEN_KEY = "firebase-device-token";
    public static final String AVATAR_URL_KEY = "avatar-url-key";
    public static final String EXTENSION_ID_KEY = "extension-id";
    public static final String ENDPOINT_ID_KEY = "endpoint-id";
    public static final String DISPLAY_NAME_KEY = "display-name";
    public static final String CHAT_USER_ID_KEY = "chat-user-id";
    public static final String LAST_CHECKED_PLAN_KEY = "last-checked-plan-key";
    public static final String LAST_CHECKED_BALANCE_KEY = "last-checked-balance-key";
    public static final String OWN_NUMBER_KEY = "own-number";
    public static final String RECEIVE_CALLS_KEY = "receive-calls-key";
    public static final String RECORD_CALLS_KEY = "record_calls";

    /**
     * Same role as the keys above; ACCONT_LOGIN and ACCOUNT_PASSWORD read back as null when unset,
     * unlike most string keys here, which default to "".
     */
    public static final String ACCONT_LOGIN = "account-login";
    public static final String ACCOUNT_PASSWORD = "account-password";
    public static final String COMPANY_DOMAIN = "company-domain";
    public static final String CHAT_SESSION = "chat-session";
    public static final String CURRENCY = "currency";

    // оболочка для обфускации значений SharedPreference
    private ObscuredSharedPreferences mObscuredSharedPreferences;

    /**
     * Shared instance created on the first getInstance call and reused afterwards.
     */
    private static UserStore sInstance;

    /**
     * Builds the store from ZvonilkaApplication.sApplicationContext on the first call, so that
     * field must already hold the context by then; every later call returns the same object
     * without reading the field again.
     */
    public static UserStore getInstance() {
        if (sInstance == null) {
            sInstance = new UserStore(ZvonilkaApplication.sApplicationContext);
        } return sInstance;
    }

    /**
     * Private so instances come only from getInstance; every read and write in this class goes
     * through the wrapper created here.
     */
    private UserStore(Context context) {
        this.mObscuredSharedPreferences = ObscuredSharedPreferences.factory(context);

    }

    /**
     * Залогирован ли пользователь
     */
    public boolean isLoggedIn() {
        // True once a non-empty SIP user is saved, whatever the password; isUserLoggedIn is the
        // stricter check.
        return !TextUtils.isEmpty(getSipUser());
    }

    /**
     * Returns null, not "", when no session was saved, so callers must handle null.
     */
    public String getSession() {
        return mObscuredSharedPreferences.getString(CHAT_SESSION, null);
    }

    public void setSession(String session) {
        mObscuredSharedPreferences.edit().
                putString(CHAT_SESSION, session).commit();
    }

    public void setExtensionId(long extensionId) {
        mObscuredSharedPreferences.edit().putLong(EXTENSION_ID_KEY, extensionId).commit();
    }

    public void setSipUser(String login) {
        mObscuredSharedPreferences.edit().putString(SIP_USER_KEY, login).commit();
    }

    public void setSipPassword(String password) {
        mObscuredSharedPreferences.edit().putString(SIP_PASSWORD_KEY, password).commit();
    }

    public void setDomain(String domain) {
        mObscuredSharedPreferences.edit().putString(SIP_DOMAIN_KEY, domain).commit();
    }

    public void setEndpointId(String endpointId) {
        mObscuredSharedPreferences.edit().putString(ENDPOINT_ID_KEY, endpointId).commit();
    }

    public void setFirebaseDeviceToken(String token) {
        mObscuredSharedPreferences.edit().putString(FIREBASE_DEVICE_TOKEN_KEY, token).commit();
    }

    public void setLastCheckedPlan(String jsonPlan) {
        mObscuredSharedPreferences.edit().putString(LAST_CHECKED_PLAN_KEY, jsonPlan).commit();
    }

    public String getLastCheckedPlan() {
        return mObscuredSharedPreferences.getString(LAST_CHECKED_PLAN_KEY, "");
    }

    public void setLastCheckedBalance(String jsonBalance) {
        mObscuredSharedPreferences.edit().putString(LAST_CHECKED_BALANCE_KEY, jsonBalance).commit();
    }

    public String getLastCheckedBalance() {
        return mObscuredSharedPreferences.getString(LAST_CHECKED_BALANCE_KEY, "");
    }

    /**
     * -1 means no extension id has been saved; clear() writes -1 back, so a cleared store reads
     * the same as a fresh one.
     */
    public long getExtensionId() {
        return mObscuredSharedPreferences.getLong(EXTENSION_ID_KEY, -1);
    }

    public String getEndpointId() {
        return mObscuredSharedPreferences.getString(ENDPOINT_ID_KEY, "");
    }

    public void setChatUserId(long chatUserId) {
        mObscuredSharedPreferences.edit().putLong(CHAT_USER_ID_KEY, chatUserId).commit();
    }

    /**
     * Same -1 convention as getExtensionId, also restored by clear().
     */
    public long getChatUserId() {
        return mObscuredSharedPreferences.getLong(CHAT_USER_ID_KEY, -1);
    }

    /**
     * Returns "" when unset, which is what isLoggedIn and isUserLoggedIn test for through
     * TextUtils.isEmpty.
     */
    public String getSipUser() {
        return mObscuredSharedPreferences.getString(SIP_USER_KEY, "");
    }

    public String getSipPassword() {
        return mObscuredSharedPreferences.getString(SIP_PASSWORD_KEY, "");
    }

    public String getDomain() {
        return mObscuredSharedPreferences.getString(SIP_DOMAIN_KEY, "");
    }

    public String getFirebaseDeviceToken() {
        return mObscuredSharedPreferences.getString(FIREBASE_DEVICE_TOKEN_KEY, "");
    }

    public void setAvatarUrl(String avatarUrl) {
        mObscuredSharedPreferences.edit().putString(AVATAR_URL_KEY, avatarUrl).commit();
    }

    public String getAvatarUrl() {
        return mObscuredSharedPreferences.getString(AVATAR_URL_KEY, "");
    }

    /**
     * Залогирован ли текущий пользователь
     */
    public boolean isUserLoggedIn() {
        // Requires both SIP user and password to be non-empty: with user "101" and password "",
        // isLoggedIn gives true but this gives false.
        return !TextUtils.isEmpty(getSipUser()) && !TextUtils.isEmpty(getSipPassword());
    }

    /**
     * Имя для отображения
     */
    public String getDisplayName() {
        return mObscuredSharedPreferences.getString(DISPLAY_NAME_KEY, "");
    }

    public void setDisplayName(String name) {
        mObscuredSharedPreferences.edit().putString(DISPLAY_NAME_KEY, name).commit();
    }

    public void setOwnNumber(String phone) {
        mObscuredSharedPreferences.edit().putString(OWN_NUMBER_KEY, phone).commit();
    }

    /**
     * Defaults to null rather than "".
     */
    public String getOwnNumber() {
        return mObscuredSharedPreferences.getString(OWN_NUMBER_KEY, null);
    }

    /**
     * Defaults to true, so calls are received until this is set to false; clear() restores true.
     */
    public boolean receiveCalls() {
        return mObscuredSharedPreferences.getBoolean(RECEIVE_CALLS_KEY, true);
    }

    public void setReceiveCalls(boolean receive) {
        mObscuredSharedPreferences.edit().putBoolean(RECEIVE_CALLS_KEY, receive).commit();
    }

    /**
     * Defaults to false; clear() restores false.
     */
    public boolean recordCalls() {
        return mObscuredSharedPreferences.getBoolean(RECORD_CALLS_KEY, false);
    }

    public void setRecordCalls(boolean record) {
        mObscuredSharedPreferences.edit().putBoolean(RECORD_CALLS_KEY, record).commit();
    }

    public String getAccountLogin() {
        return mObscuredSharedPreferences.getString(ACCONT_LOGIN, null);
    }

    public void setAccountLogin(String cpaCode) {
        mObscuredSharedPreferences.edit().putString(ACCONT_LOGIN, cpaCode).commit();
    }

    public String getAccountPassword() {
        return mObscuredSharedPreferences.getString(ACCOUNT_PASSWORD, null);
    }

    public void setCompanyDomain(String cDomain) {
        mObscuredSharedPreferences.edit().putString(COMPANY_DOMAIN, cDomain).commit();
    }

    public String getCompanyDomain() {
        return mObscuredSharedPreferences.getString(COMPANY_DOMAIN, "");
    }

    public void setAccountPassword(String accountPassword) {
        mObscuredSharedPreferences.edit().putString(ACCOUNT_PASSWORD, accountPassword).commit();
    }

    public void setCurrency(String currency) {
        mObscuredSharedPreferences.edit().putString(CURRENCY, currency).commit();
    }

    public String getCurrency() {
        return mObscuredSharedPreferences.getString(CURRENCY, "");
    }

    /**
     * Writes all four SIP fields in one edit and one commit, instead of the four separate commits
     * the single setters would make; afterwards isUserLoggedIn is true when the saved login and
     * password are non-empty.
     */
    public void saveSipAccount(AuthTask.SipAccount sipAccount) {
        mObscuredSharedPreferences.edit().
                putLong(EXTENSION_ID_KEY, sipAccount.extension_id).
                putString(SIP_USER_KEY, sipAccount.login).
                putString(SIP_PASSWORD_KEY, sipAccount.password).
                putString(SIP_DOMAIN_KEY, sipAccount.domain).
                commit();
    }

    /**
     * Очистка данных о пользователе
     */
    public void clear() {

        // сохраненные данные из SharedPreference по умолчанию
        ZvonilkaApplication.sApplicationContext
                .getSharedPreferences(ZvonilkaApplication.sApplicationContext.getPackageName(),
                        Context.MODE_PRIVATE)
                .edit()
                .putString(SIP_USER_KEY, null)
                .putString(SIP_PASSWORD_KEY, null)
                .putString(SIP_DOMAIN_KEY, null)
                .putString(AVATAR_URL_KEY, null)
                .putString(OWN_NUMBER_KEY, null)
                .putString(LAST_CHECKED_BALANCE_KEY, null)
                .putString(LAST_CHECKED_PLAN_KEY, null)
                .putString(ENDPOINT_ID_KEY, null)
                .putString(ACCONT_LOGIN, null)
                .putString(ACCOUNT_PASSWORD, null)
                .putString(DISPLAY_NAME_KEY, null)
                .putString(CHAT_SESSION, null)
                .putLong(CHAT_USER_ID_KEY, -1)
                .putString(COMPANY_DOMAIN, "")
                .commit();

        // зашифрованные данные, которые хранились через ObscuredSharedPreferences
        mObscuredSharedPreferences
                .edit()
                .putBoolean(RECEIVE_CALLS_KEY, true)
                .putBoolean(RECORD_CALLS_KEY, false)
                .putLong(CHAT_USER_ID_KEY, -1)
                .putLong(EXTENSION_ID_KEY, -1)
                .commit();
    }
}

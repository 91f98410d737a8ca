/*
 * Holds the server settings that Gson fills from a JSON reply, using the key named in each
 * @SerializedName: SIP, STUN and TURN hosts and ports, TURN credentials, a deactivation code, an
 * expiry time and redirect numbers. The class is abstract and package-private, so subclasses such
 * as ConfirmCodeResponse and GetParamsResponse expose these getters. There are no setters; values
 * come only from parsing.
 */
package com.zensavia.avosdk.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Base class for responses with some params
 * */
abstract class BaseDataResponse {
    @SerializedName("SipServer")
    private String mSipServer;
    @SerializedName("SipPort")
    private int mSipPort;
    @SerializedName("StunServer")
    private String mStunServer;
    @SerializedName("StunPort")
    private int mStunPort;
    /**
     * Any key missing from the JSON leaves its field at the Java default, so a String or array
     * stays null and a number stays 0.
     */
    @SerializedName("DeactivationCode")
    private String mDeactivationCode;

    @SerializedName("TurnServer")
    private String mTurnServer;
    @SerializedName("TurnPort")
    private int mTurnPort;
    @SerializedName("TurnUser")
    private String mTurnUser;
    /**
     * The JSON key "TurnPass" fills mTurnPassword, so renaming the field changes nothing, but
     * editing the annotation string does.
     */
    @SerializedName("TurnPass")
    private String mTurnPassword;

    @SerializedName("ExpireTime")
    private long mExpireTime;

    @SerializedName("RedirectNumbers")
    private String[] mRedirectNumbers;

    public String getSipServer() {
        return mSipServer;
    }

    public int getSipPort() {
        return mSipPort;
    }

    public String getStunServer() {
        return mStunServer;
    }

    public int getStunPort() {
        return mStunPort;
    }

    public String getDeactivationCode() {
        return mDeactivationCode;
    }

    public String getTurnServer() {
        return mTurnServer;
    }

    public int getTurnPort() {
        return mTurnPort;
    }

    public String getTurnUser() {
        return mTurnUser;
    }

    public String getTurnPassword() {
        return mTurnPassword;
    }

    public long getExpireTime() {
        return mExpireTime;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this
     * response's data.
     */
    public String[] getRedirectNumbers() {
        return mRedirectNumbers;
    }
}

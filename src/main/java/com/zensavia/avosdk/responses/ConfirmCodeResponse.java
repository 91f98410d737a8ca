/*
 * Adds the SIP user name and the SIP password, read from the "Username" and "AsteriskSecret" keys,
 * to the inherited server settings.
 */
package com.zensavia.avosdk.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Class describes response of confirm code request
 * */
public class ConfirmCodeResponse extends BaseDataResponse {
    @SerializedName("Username")
    private String mUsername;
    @SerializedName("AsteriskSecret")
    private String mSipPassword;

    public String getUsername() {
        return mUsername;
    }

    public String getSipPassword() {
        return mSipPassword;
    }

}

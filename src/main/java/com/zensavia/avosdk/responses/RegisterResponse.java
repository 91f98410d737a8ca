package com.zensavia.avosdk.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Class describes response of register request
 * */
public class RegisterResponse {

    /**
     * Stays null if the response has no "UserPassword" key.
     */
    @SerializedName("UserPassword")
    private String mUserPassword;

    public String getUserPassword() {
        return mUserPassword;
    }
}

/*
 * Builds the relative endpoint paths that ApiClientSDK appends to the configured base URL.
 */
package com.zensavia.avosdk;

import avo1.zensavia.com.avosdk.BuildConfig;

/**
 * Generates services API calls urls
 */
class AvoRequestsConstants {
    /**
     * Because this is true, every conditional prefix is empty: PATH_API_REGISTER is "register",
     * where false would give SDK_PARTNER_NAME followed by "/register".
     */
    private static final boolean IS_AVO = true;
    private static final String DEFAULT_SDK_PARTNER_NAME = "PARTNER";
    /**
     * URL of api for application
     */
    public static final String URL_API_BASE = BuildConfig.API_PATH;

    public static final String PATH_API_REGISTER = (IS_AVO ? "" : BuildConfig.SDK_PARTNER_NAME + "/") + "register";
    public static final String PATH_API_SERVER = (IS_AVO ? "" : BuildConfig.SDK_PARTNER_NAME + "/") + "server";
    /**
     * Paths written without the conditional never take the partner prefix.
     */
    public static final String PATH_API_ACTIVATE = "users";
    public static final String PATH_API_HISTORY = (IS_AVO ? "" : BuildConfig.SDK_PARTNER_NAME + "/") + "calls";
    /**
     * Here the prefix goes after "billing/", so with IS_AVO true the path is "billing/getbilling".
     */
    public static final String PATH_API_GET_BILLING = "billing/" + (IS_AVO ? "" : BuildConfig.SDK_PARTNER_NAME + "/") + "getbilling";
    public static final String PATH_API_GET_TARIFFS = "billing/" + (IS_AVO ? "" : BuildConfig.SDK_PARTNER_NAME + "/") + "tariffs";
    public static final String PATH_API_GET_BILLING_HISTORY = "billing/" + (IS_AVO ? "" : BuildConfig.SDK_PARTNER_NAME + "/") + "history";
    public static final String PATH_API_SYNC_CONTACTS = "contacts/update";
    public static final String PATH_API_BILLING_STRIPE = "billing/stripe";
    public static final String PATH_API_GET_FAQ = "users/GetFaq";
    public static final String PATH_API_REGISTER_CALL = "register/call";

}

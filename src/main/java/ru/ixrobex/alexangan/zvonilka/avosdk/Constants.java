/*
 * Holds static settings for the SIP client: server host and ports, account credentials, TURN
 * credentials, user agent string and the STUN server address.
 */
package ru.ixrobex.alexangan.zvonilka.avosdk;

public class Constants {

    public static final String SIP_SERVER = "voip.isip.ca";

    public static final int SIP_PORT = 5060;

    public static final int LOCAL_SIP_PORT = 16384;

    /**
     * Unlike the other settings these two are not final, so other code can assign the account
     * credentials at run time.
     */
    public static String SIP_USER = "YOUR_SIP_USER";

    public static String SIP_PASS = "YOUR_SIP_PASSWORD";

    public static final String TURN_USER = "";

    public static final String TURN_PASS = "";

    public static final String USER_AGENT = "t-one-android";

    public static final String STUN_SERVER = "stun.l.google.com";

    public static final int STUN_PORT = 19302;
}

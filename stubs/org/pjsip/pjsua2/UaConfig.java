// Stand-in for pjsua2's UaConfig (user agent settings).
package org.pjsip.pjsua2;

public class UaConfig {
    String mUserAgent = "";

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }
}

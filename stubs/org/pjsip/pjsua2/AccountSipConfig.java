// Stand-in for pjsua2's AccountSipConfig (proxies and credentials of an account).
package org.pjsip.pjsua2;

public class AccountSipConfig {
    private final StringVector mProxies = new StringVector();
    AuthCredInfoVector mAuthCreds = new AuthCredInfoVector();

    public StringVector getProxies() {
        return mProxies;
    }

    public void setAuthCreds(AuthCredInfoVector authCreds) {
        mAuthCreds = authCreds;
    }
}

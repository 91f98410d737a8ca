// Stand-in for pjsua2's AccountConfig (what Account.create registers with).
package org.pjsip.pjsua2;

public class AccountConfig {
    String mIdUri = "";
    private final AccountSipConfig mSipConfig = new AccountSipConfig();
    private final AccountRegConfig mRegConfig = new AccountRegConfig();
    private final AccountMediaConfig mMediaConfig = new AccountMediaConfig();
    private final AccountNatConfig mNatConfig = new AccountNatConfig();

    public void setIdUri(String idUri) {
        mIdUri = idUri;
    }

    public AccountSipConfig getSipConfig() {
        return mSipConfig;
    }

    public AccountRegConfig getRegConfig() {
        return mRegConfig;
    }

    public AccountMediaConfig getMediaConfig() {
        return mMediaConfig;
    }

    public AccountNatConfig getNatConfig() {
        return mNatConfig;
    }

    /**
     * Empty in this stub, whereas pjsua2's SWIG delete frees the native config object.
     */
    public void delete() {
    }
}

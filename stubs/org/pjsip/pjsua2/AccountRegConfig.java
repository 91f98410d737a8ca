// Stand-in for pjsua2's AccountRegConfig (registrar and registration lifetime; pjsua's defaults).
package org.pjsip.pjsua2;

public class AccountRegConfig {
    String mRegistrarUri = "";
    boolean mRegisterOnAdd = true;
    long mTimeoutSec = 300;

    public void setRegistrarUri(String registrarUri) {
        mRegistrarUri = registrarUri;
    }

    public void setRegisterOnAdd(boolean registerOnAdd) {
        mRegisterOnAdd = registerOnAdd;
    }

    public void setTimeoutSec(long timeoutSec) {
        mTimeoutSec = timeoutSec;
    }
}

// Stand-in for pjsua2's AccountMediaConfig (SRTP and RTP settings of an account).
package org.pjsip.pjsua2;

public class AccountMediaConfig {
    /**
     * These private fields are only ever written, so SRTP and RTP settings have no effect here,
     * unlike in pjsua2.
     */
    private pjmedia_srtp_use mSrtpUse;
    private int mSrtpSecureSignaling;
    private final TransportConfig mTransportConfig = new TransportConfig();
    private boolean mStreamKaEnabled;

    public void setSrtpUse(pjmedia_srtp_use srtpUse) {
        mSrtpUse = srtpUse;
    }

    public void setSrtpSecureSignaling(int srtpSecureSignaling) {
        mSrtpSecureSignaling = srtpSecureSignaling;
    }

    public TransportConfig getTransportConfig() {
        return mTransportConfig;
    }

    public void setStreamKaEnabled(boolean streamKaEnabled) {
        mStreamKaEnabled = streamKaEnabled;
    }
}

// Stand-in for pjsua2's AccountNatConfig (ICE, STUN, TURN and contact rewriting; no NAT here).
package org.pjsip.pjsua2;

public class AccountNatConfig {
    /**
     * These private fields are only ever written, so ICE, STUN, TURN and contact rewriting change
     * nothing in this stub, whereas pjsua2 applies them to the account's registration and calls.
     */
    private boolean mIceEnabled;
    private pjsua_stun_use mMediaStunUse;
    private pjsua_stun_use mSipStunUse;
    private int mContactRewriteUse;
    private int mContactRewriteMethod;
    private boolean mTurnEnabled;
    private String mTurnServer;
    private String mTurnUserName;
    private String mTurnPassword;

    public void setIceEnabled(boolean iceEnabled) {
        mIceEnabled = iceEnabled;
    }

    public void setMediaStunUse(pjsua_stun_use mediaStunUse) {
        mMediaStunUse = mediaStunUse;
    }

    public void setSipStunUse(pjsua_stun_use sipStunUse) {
        mSipStunUse = sipStunUse;
    }

    public void setContactRewriteUse(int contactRewriteUse) {
        mContactRewriteUse = contactRewriteUse;
    }

    public void setContactRewriteMethod(int contactRewriteMethod) {
        mContactRewriteMethod = contactRewriteMethod;
    }

    public void setTurnEnabled(boolean turnEnabled) {
        mTurnEnabled = turnEnabled;
    }

    public void setTurnServer(String turnServer) {
        mTurnServer = turnServer;
    }

    public void setTurnUserName(String turnUserName) {
        mTurnUserName = turnUserName;
    }

    public void setTurnPassword(String turnPassword) {
        mTurnPassword = turnPassword;
    }
}

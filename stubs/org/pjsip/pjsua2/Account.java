// Stand-in for pjsua2's Account (director class: the app overrides onRegState, onIncomingCall, onMwiInfo).
package org.pjsip.pjsua2;

public class Account {
    private Endpoint mEndpoint;
    AccountConfig mConfig;
    volatile boolean mRegistered;
    volatile boolean mDeleted;

    public void create(AccountConfig cfg) throws Exception {
        Endpoint endpoint = AudioMedia.endpoint();
        endpoint.checkRunning();
        mEndpoint = endpoint;
        mConfig = cfg;
        endpoint.mAccounts.add(this);
        if (cfg.getRegConfig().mRegisterOnAdd) {
            register(true);
        }
    }

    public void setRegistration(boolean renew) throws Exception {
        if (mEndpoint == null || mDeleted || mConfig.getRegConfig().mRegistrarUri.isEmpty()) {
            throw new Exception("setRegistration: account has no registrar");
        }
        register(renew);
    }

    /**
     * Removes the account. A registered account is unregistered first, and (unlike pjsua2, which
     * detaches the account before that) the stand-in still reports the final 200 with expiration 0
     * to onRegState, which is how the app learns it is unregistered.
     */
    public void delete() {
        if (mEndpoint != null && !mDeleted) {
            mEndpoint.mAccounts.remove(this);
            if (mRegistered) {
                register(false);
            }
        }
        mDeleted = true;
    }

    /** Sends REGISTER (renew) or an un-REGISTER; the registrar's answer reaches onRegState on the worker. */
    void register(boolean renew) {
        String registrar = mConfig.getRegConfig().mRegistrarUri;
        if (registrar.isEmpty()) {
            return;
        }
        mEndpoint.log("Sending " + (renew ? "REGISTER" : "un-REGISTER") + " for " + mConfig.mIdUri + " to " + registrar);
        mEndpoint.post(Endpoint.NETWORK_DELAY_MS, () -> {
            if (renew && mDeleted) {
                return;
            }
            pjsip_status_code code = pjsip_status_code.PJSIP_SC_OK;
            int expiration = 0;
            if (!SipStandIn.sRegistrarReachable) {
                code = pjsip_status_code.PJSIP_SC_REQUEST_TIMEOUT;
            } else if (renew && SipStandIn.sWrongPasswords.contains(password())) {
                code = pjsip_status_code.PJSIP_SC_FORBIDDEN;
            } else if (renew) {
                expiration = (int) mConfig.getRegConfig().mTimeoutSec;
            }
            mRegistered = expiration > 0;
            mEndpoint.log("Registration of " + mConfig.mIdUri + ": " + code.swigValue() + " " + code.mReason
                    + ", expires " + expiration);
            onRegState(new OnRegStateParam(code, expiration));
        });
    }

    private String password() {
        AuthCredInfoVector creds = mConfig.getSipConfig().mAuthCreds;
        return creds == null || creds.isEmpty() ? null : creds.get(0).mData;
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }

    public void onMwiInfo(OnMwiInfoParam prm) {
    }
}

/*
 * Wraps a PjSipClient for the app's call handling. The constructor formats the registrar and the
 * optional outbound proxy as "host:port" strings and initializes the client with the credentials,
 * user agent and an inner listener. The public methods forward call control to the client and
 * mostly return its int result unchanged. The inner listener turns client events into
 * AvoSipListener callbacks, mapping both kinds of registration failure to numeric codes and
 * splitting closed calls by reason.
 */
package com.zensavia.avosdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Locale;

public class AvoSipPort {

    public static final int RESULT_OK = 0;
    public static final int ERROR = 1;
    /**
     * Codes passed to AvoSipListener.onRegisterFailure: 4 for a general registration failure, 5
     * when the registrar forbids it.
     */
    public static final int ERROR_REGISTER_FAILURE = 4;
    public static final int ERROR_REGISTER_FORBIDDEN = 5;

    private PjSipClient mPjSipClient;
    private AvoSipListener mAvoSipListener;


    public AvoSipPort(AvoSipListener listener, String registrarServerHost,
                      int registrarServerPort,
                      final String publicOutboundProxyAddress,
                      int publicOutboundProxyPort,
                      int localPort,
                      String registerUserName,
                      String registerUserPwd,
                      String userAgent) {
        mAvoSipListener = listener;

        mPjSipClient = new PjSipClient();
        String serverAddress = String.format(Locale.getDefault(), "%s:%d",
                registrarServerHost,
                registrarServerPort);
        // A null or empty proxy address yields null, meaning no outbound proxy; the proxy port is
        // then ignored.
        String outboundProxyAddress = !TextUtils.isEmpty(publicOutboundProxyAddress) ?
                String.format(Locale.getDefault(), "%s:%d",
                        publicOutboundProxyAddress,
                        publicOutboundProxyPort) : null;
        // The listener passed here is how client events reach mAvoSipListener.
        mPjSipClient.initialize(serverAddress, localPort, userAgent, 5,
                outboundProxyAddress,
                registerUserName,
                registerUserPwd, new PjsipClientListener());

    }

    public String getInfo() {
        return ("pjsipClient = " + mPjSipClient + " this = " + this);
    }

    /**
     * The expiry is passed on as its decimal string, so 3600 becomes "3600".
     */
    public int setUser(String sipUser, String sipPassword, String domainName, int expire) {
        return mPjSipClient.setUser(sipUser, sipPassword, domainName, String.valueOf(expire));
    }

    public int answerCall(int callId) {
        return mPjSipClient.answerCall(callId);
    }

    public int rejectCall(int callId) {
        return mPjSipClient.decline(callId);
    }

    public int call(String phoneNumber) {
        return mPjSipClient.makeCall(phoneNumber);
    }

    public int muteMicrophone(int callId, boolean isOn) {
        return mPjSipClient.setMute(callId, isOn);
    }

    public int hangUp(int callId) {
        return mPjSipClient.hangUp(callId);
    }

    /**
     * Hold and unhold share the client's hold method and differ only in the flag.
     */
    public int hold(int callId) {
        return mPjSipClient.hold(callId, true);
    }

    public int unhold(int callId) {
        return mPjSipClient.hold(callId, false);
    }

    public int sendDtmfCode(int callId, String tone) {
        return mPjSipClient.sendDtmf(callId, tone);
    }

    public void callTransfer(int currentCallId, String recipient) {
        mPjSipClient.forwardCall(currentCallId, recipient);
    }

    public void connectCalls(int conferenceCallId, int newCallId) {
        mPjSipClient.connectCalls(conferenceCallId, newCallId);
    }

    /**
     * The client's destroy is posted to the main looper, so it runs later on the main thread and
     * this method returns before teardown has happened.
     */
    public void destroy() {
        if (mPjSipClient != null) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPjSipClient.destroy();
                }
            });
        }
    }

    public void playRingingTone() {
        if (mPjSipClient != null) {
            mPjSipClient.startPjMediaWaitingTone();
        }
    }

    public void playConnectingTone() {
    }

    public void stopTone() {
        if (mPjSipClient != null) {
            mPjSipClient.stopPjMediaTone();
        }
    }

    public void handleIpChange() {
        if (mPjSipClient != null) {
            mPjSipClient.handleIpAddressChange();
        }
    }

    public void startRecording(String fileFullPath) {
        if (mPjSipClient != null) {
            mPjSipClient.startRecording(fileFullPath);
        }
    }

    public void stopRecording() {
        if (mPjSipClient != null) {
            mPjSipClient.stopRecording();
        }
    }

    public int sendUnregistration() {
        return mPjSipClient.sendUnregistration();
    }

    /**
     * Every callback checks mAvoSipListener for null, so events are dropped when no listener was
     * given.
     */
    private class PjsipClientListener implements PjSipClient.PjSipClientEventsListener {

        @Override
        public void onRegisterSuccess(String username, int cseq) {
            if (mAvoSipListener != null) {
                mAvoSipListener.onRegisterSuccess();
            }
        }

        /**
         * The username and cseq are discarded; every failure of this kind reaches the app as
         * ERROR_REGISTER_FAILURE.
         */
        @Override
        public void onRegisterFailure(String username, int cseq) {
            if (mAvoSipListener != null) {
                mAvoSipListener.onRegisterFailure(ERROR_REGISTER_FAILURE);
            }
        }

        @Override
        public void onUnregistered() {
            if (mAvoSipListener != null) {
                mAvoSipListener.onUnregistered();
            }
        }

        @Override
        public void onInviteIncoming(int callId, String callerName) {
            if (mAvoSipListener != null) {
                mAvoSipListener.onInviteIncoming(callId, callerName);
            }
        }

        @Override
        public void onInviteClosed(int callId, int reason) {
            if (mAvoSipListener != null) {
                // Reason 0 is reported as a closed call; any other reason is reported as a
                // rejected invite.
                if (reason == 0) {
                    mAvoSipListener.onCallClosed(callId);
                } else {
                    mAvoSipListener.onInviteRejected(callId);
                }
            }
        }

        @Override
        public void onInviteAnswered(int callId) {
            if (mAvoSipListener != null) {
                mAvoSipListener.onInviteAnswered(callId);
            }
        }

        @Override
        public void onInviteRinging(int callId) {
            if (mAvoSipListener != null) {
                mAvoSipListener.onInviteRinging(callId);
            }
        }

        @Override
        public void onInviteSessionProgress(int callId) {
            if (mAvoSipListener != null)
                mAvoSipListener.onInviteSessionProgress(callId);
        }

        /**
         * The client's trying state is reported to the app as onInviteConnecting.
         */
        @Override
        public void onInviteTrying(int callId) {
            if (mAvoSipListener != null) {
                mAvoSipListener.onInviteConnecting(callId);
            }
        }

        /**
         * A forbidden registration is reported through the same failure callback, with
         * ERROR_REGISTER_FORBIDDEN.
         */
        @Override
        public void onRegisterForbidden() {
            if (mAvoSipListener != null) {
                mAvoSipListener.onRegisterFailure(ERROR_REGISTER_FORBIDDEN);
            }
        }

        @Override
        public void onLibInitialized() {
            if (mAvoSipListener != null) {
                mAvoSipListener.onLibInitialized();
            }
        }

        /**
         * The message-waiting count from the client is passed on as the voicemail count.
         */
        @Override
        public void onMwiInfoReceived(int count) {
            if (mAvoSipListener != null) {
                mAvoSipListener.onVoicemailCountReceived(count);
            }
        }

        @Override
        public void onLog(String message) {
            if (mAvoSipListener != null) {
                mAvoSipListener.onLog(message);
            }
        }
    }
}

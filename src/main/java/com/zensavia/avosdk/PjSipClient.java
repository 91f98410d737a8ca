/*
 * Wraps the pjsua2 library as one SIP client for Android. It creates and starts the library
 * endpoint with TLS transports, builds one account from stored credentials, and places, answers,
 * holds, transfers, mutes, bridges and records calls. The expected order is construction (which
 * loads the native library and creates the endpoint), then initialize, then setUser (which
 * registers once the account is created), then the call operations, and destroy at the end.
 * Callbacks in MyAccount and MyCall run on library threads and do not call the listener
 * themselves. Instead they post MSG_TYPE messages to a main-looper Handler, and handleMessage
 * turns those into PjSipClientEventsListener calls. Live calls sit in mCalls, keyed by library
 * call id, and every read or change of it holds its lock.
 */
package com.zensavia.avosdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.LongSparseArray;

import java.util.Locale;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountNatConfig;
import org.pjsip.pjsua2.AccountRegConfig;
import org.pjsip.pjsua2.AudDevManager;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AudioMediaRecorder;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.CodecInfo;
import org.pjsip.pjsua2.CodecInfoVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.IpChangeParam;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaEventParam;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallMediaTransportStateParam;
import org.pjsip.pjsua2.OnCallReplaceRequestParam;
import org.pjsip.pjsua2.OnCallReplacedParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTransferRequestParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnMwiInfoParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.OnStreamDestroyedParam;
import org.pjsip.pjsua2.SipRxData;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.ToneDesc;
import org.pjsip.pjsua2.ToneDescVector;
import org.pjsip.pjsua2.ToneGenerator;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.VideoPreview;
import org.pjsip.pjsua2.VideoWindow;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pjmedia_srtp_use;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua2;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.pjsip.pjsua2.pjsua_state;
import org.pjsip.pjsua2.pjsua_stun_use;

/**
 * As a Handler.Callback, this instance receives every message posted to mHandler, so handleMessage
 * always runs on the main thread.
 */
class PjSipClient implements Handler.Callback {
    public static final String TAG = PjSipClient.class.getSimpleName();

    /**
     * destroy sets this to null, and initialize then builds and creates a new endpoint before
     * configuring it.
     */
    private Endpoint mEndpoint;
    /**
     * Holds at most one account; setUser deletes the previous native account before it creates the
     * next one.
     */
    private MyAccount mAccount;
    /**
     * Rebuilt on every createConfig; the old native config is deleted first.
     */
    private AccountConfig mAccountConfig;
    private PjSipClientEventsListener mPjSipClientEventsListener;

    private MyLogWriter mLogWriter;

    private TransportConfig mSipTpConfig;
    private TransportConfig mSipTpConfig6;
    /**
     * Ids returned by transportCreate; they stay 0 when creating the transport throws.
     */
    private int mIpv4TranportId;
    private int mIpv6TranportId;

    private String mUsername;
    private String mPassword;
    private String mSipServer;
    /**
     * The same port is used for the SIP transports in initialize and for the media transport in
     * createConfig.
     */
    private int mLocalPort;
    private String mSipPort;
    private String mTurnServer;
    private String mTurnUserName;
    private String mTurnPassword;

    /**
     * Bound to the main looper, so listener callbacks arrive on the main thread whichever thread
     * posts the message.
     */
    private Handler mHandler;

    private EpConfig mEpConfig;
    /**
     * Maps a library call id to its MyCall. Entries are added by makeCall and onIncomingCall and
     * removed only when a call reaches the disconnected state.
     */
    private LongSparseArray<MyCall> mCalls;
    private ToneGeneratorHelper mToneGeneratorHelper;
    /**
     * The current recorder. makeCall hands it to each new outgoing call, so the call attaches to
     * it once its audio becomes active.
     */
    private AudioMediaRecorder mRecorder;

    /**
     * Passed as the closingStatus argument of onInviteClosed.
     */
    public static final int CLOSED_STATUS_OK = 0;
    public static final int CLOSED_STATUS_BUSY = 1;

    public static final int RESULT_OK = 0;
    public static final int ERROR = 1;
    /**
     * makeCall returns a call id on success, and 0 is a valid id, so failure uses -1 instead of
     * ERROR.
     */
    public static final int MAKE_CALL_ERROR = -1;

    /**
     * onRegState compares these with the name of the status-code constant, from
     * getCode().toString(), and with the reason phrase, so they must match those texts exactly.
     */
    private static final String PJSIP_OK = "OK";
    private static final String PJSIP_SC_OK = "PJSIP_SC_OK";
    private static final String PJSIP_SC_FORBIDDEN = "PJSIP_SC_FORBIDDEN";
    private static final String PJSIP_SC_REQUEST_TIMEOUT = "PJSIP_SC_REQUEST_TIMEOUT";

    private static final String[] DEFAULT_STUN_SERVERS = new String[]{
            "stun.l.google.com:19302",
            "stun1.l.google.com:19302",
            "stun2.l.google.com:19302",
            "stun3.l.google.com:19302",
            "stun4.l.google.com:19302",
    };

    static {
        // Runs when the class is loaded, before the constructor creates the first Endpoint, so the
        // native code is present before any pjsua2 object is built.
        System.loadLibrary("pjsua2");
    }

    /**
     * Creates the library but does not configure or start it; initialize must come next.
     */
    public PjSipClient(){
        mEndpoint = new Endpoint();
        mSipTpConfig = new TransportConfig();
        mSipTpConfig6 = new TransportConfig();
        mIpv4TranportId = 0;
        mIpv6TranportId = 0;
        mEpConfig = new EpConfig();
        mCalls = new LongSparseArray<>();
        mToneGeneratorHelper = new ToneGeneratorHelper();

        mHandler = new Handler(Looper.getMainLooper(), this);
        libCreate();
    }

    /**
     * A failure is only logged, so a failed create shows up later as an error from libInit in
     * initialize.
     */
    private void libCreate(){
        try {
            Util.debugLog(TAG, "libcreate");
            mEndpoint.libCreate();
        } catch (Exception e) {
            Util.debugLog(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Returns ERROR if the library is already running or if libInit or libStart throws. A failure
     * to create a transport is printed and ignored. On success it posts LIB_INIT_FINISHED, so
     * onLibInitialized arrives on the main thread after this method has returned RESULT_OK.
     */
    public int initialize(final String serverAddress, final int localPort, String userAgent, int logLevel, String turnServer, String turnUserName, String turnPassword, PjSipClientEventsListener pjSipClientEventsListener){
        mPjSipClientEventsListener = pjSipClientEventsListener;
        // Util's listener is a static field, so the most recent initialize on any instance decides
        // where Util sends its output.
        Util.mPjSipClientEventsListener = pjSipClientEventsListener;
        Util.sDebug = true;

        Util.debugLog(TAG, "initialize");

        // After destroy has nulled the endpoint, a fresh one is created here so that the same
        // client can be initialized again.
        if (mEndpoint == null) {
            mEndpoint = new Endpoint();
            libCreate();
        }

        pjsua_state state = mEndpoint.libGetState();
        Util.debugLog(TAG, "pjsua_state:" + state);

        // The TURN values are stored before the running check, so even a call that returns ERROR
        // changes the TURN settings the next createConfig uses.
        mTurnServer = turnServer;
        mTurnUserName = turnUserName;
        mTurnPassword = turnPassword;

        // A running library is never initialized twice; the caller must destroy first.
        if (state == pjsua_state.PJSUA_STATE_RUNNING) {
            return ERROR;
        }

        mEpConfig.getLogConfig().setLevel(logLevel);
        mEpConfig.getLogConfig().setConsoleLevel(logLevel);
        LogConfig lc = mEpConfig.getLogConfig();
        mLogWriter = new MyLogWriter();
        lc.setWriter(mLogWriter);
        // Clears the carriage-return and newline decoration bits from the existing mask, so each
        // log entry reaches MyLogWriter without a trailing line break.
        lc.setDecor(lc.getDecor() &
                ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() |
                        pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

        // The sound-device auto-close time is set to 1 only when all three TURN values are
        // non-empty; otherwise the library default stays.
        if (!TextUtils.isEmpty(mTurnServer) && !TextUtils.isEmpty(mTurnUserName) && !TextUtils.isEmpty(mTurnPassword)) {
            mEpConfig.getMedConfig().setSndAutoCloseTime(1);
        }

        mEpConfig.getUaConfig().setUserAgent(userAgent);
        // Turns off voice activity detection for media.
        mEpConfig.getMedConfig().setNoVad(true);

        try {
            mEndpoint.libInit(mEpConfig);
        } catch (Exception e) {
            Util.debugLog(TAG, Log.getStackTraceString(e));
            return ERROR;
        }

        // Each transport is attempted on its own, and a failure only prints the exception.
        // libStart can therefore run with one transport or with none.
        try {
            mLocalPort = localPort;
            //transport config ipv4
            mSipTpConfig.setPort(localPort);
            mSipTpConfig.setPortRange(localPort);
            mIpv4TranportId = mEndpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, mSipTpConfig);
        } catch (Exception e) {
            System.out.println(e);
        }

        try {
            mLocalPort = localPort;
            //transport config ipv6
            mSipTpConfig6.setPort(localPort);
            mSipTpConfig6.setPortRange(localPort);
            mIpv6TranportId = mEndpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS6, mSipTpConfig);
        } catch (Exception e) {
            System.out.println(e);
        }

        try {
            // libInit has already succeeded here, yet a libStart failure still returns ERROR and
            // LIB_INIT_FINISHED is not posted.
            mEndpoint.libStart();
        } catch (Exception e) {
            Util.debugLog(TAG, Log.getStackTraceString(e));
            return ERROR;
        }

        // Ranks codecs by substring match on the codec id: opus gets 210, PCMA 209, PCMU 208 and
        // every other codec 0. For example, an id containing "PCMA" gets 209. The match is
        // case-sensitive, and any exception only logs and leaves initialization successful.
        try {
            CodecInfoVector codecInfoVector = mEndpoint.codecEnum();
            for (int i = 0; i < codecInfoVector.size(); i++) {
                CodecInfo ci = codecInfoVector.get(i);
                String codecId = ci.getCodecId();
                if (codecId.contains("opus")) {
                    ci.setPriority((short) 210); //STECHECK need test to find proper value
                } else if (codecId.contains("PCMA")) {
                    ci.setPriority((short) 209);
                } else if (codecId.contains("PCMU")) {
                    ci.setPriority((short) 208);
                } else {
                    ci.setPriority((short) 0);
                }
                Util.debugLog("codec info", codecId + " priority = " + ci.getPriority());
            }
        } catch (Exception e) {
            Util.debugLog(TAG, "exception in set codec priority: \n" + Log.getStackTraceString(e));
        }

        // Posted rather than called, so the listener hears about initialization on the main
        // thread.
        Message.obtain(mHandler, MSG_TYPE.LIB_INIT_FINISHED).sendToTarget();
        return RESULT_OK;
    }

    /**
     * Stores the credentials, drops any existing account and builds a new one from them. The
     * result is createAccount's RESULT_OK or ERROR.
     */
    public int setUser(String username, String password, String sipServer, String sipPort) {
        Util.debugLog(TAG, "setUser");
        mUsername = username;
        mPassword = password;
        mSipServer = sipServer;
        mSipPort = sipPort;

        if (mAccount != null) {
            mAccount.delete();
            mAccount = null;
        }

        return createAccount();
    }

    /**
     * Re-sends registration on the current account; it returns ERROR when there is no account, for
     * example after sendUnregistration.
     */
    public int sendRegistration() {
        return sendRegister(true);
    }

    /**
     * Deleting the native account ends its registration here, rather than calling
     * setRegistration(false). With no account it returns MAKE_CALL_ERROR (-1), not ERROR.
     */
    public int sendUnregistration() {
        if (mAccount != null) {
            try {
                mAccount.delete();
                mAccount = null;
                return RESULT_OK;
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
            }
        }
        return MAKE_CALL_ERROR;
    }

    private int sendRegister(boolean regState){
        if (mAccount != null) {
            try {
                mAccount.setRegistration(regState);
                return RESULT_OK;
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
            }
        }
        return ERROR;
    }

    /**
     * If create throws, mAccount is set back to null, so the other methods see no account instead
     * of a half-built one.
     */
    private int createAccount() {
        int res = createConfig();
        if(res == RESULT_OK) {
            mAccount = new MyAccount();
            try {
                mAccount.create(mAccountConfig);
                return RESULT_OK;
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
                mAccount = null;
            }
        }
        return ERROR;
    }

    /**
     * Builds mAccountConfig from the fields stored by setUser and initialize; any exception gives
     * ERROR with the config left partly built.
     */
    private int createConfig(){
        try{
            if (mAccountConfig != null) {
                mAccountConfig.delete();
                mAccountConfig = null;
            }
            mAccountConfig = new AccountConfig();

            //Hide sip ID form headers of proxy
            StringVector sv = mAccountConfig.getSipConfig().getProxies();
            // A proxy route with hide and TLS transport parameters is always added, even when no
            // credentials are set.
            sv.add("sip:" + mSipServer + ";hide;transport=tls");

            String loginInfo = "";
            //For different login methods (register/without registration)
            if (mUsername != null && mPassword != null && mSipServer != null && mSipPort != null) {
                loginInfo = String.format(Locale.getDefault(), "sip:%s@%s", mUsername, mSipServer);
                mAccountConfig.setIdUri(loginInfo);

                //digest credentials
                String digestScheme = "digest";
                String dataType = "*";
                // The second argument, the realm, is "*", so the credential answers a challenge
                // from any realm, and data type 0 marks the password as plain text.
                AuthCredInfo infoDigest = new AuthCredInfo(digestScheme, dataType, mUsername, 0, mPassword);

                String idUri = String.format(Locale.getDefault(), "sip:%s:%s", mSipServer, mSipPort);
                mAccountConfig.getRegConfig().setRegistrarUri(idUri);

                AuthCredInfoVector aciv = new AuthCredInfoVector();
                aciv.add(infoDigest);

                mAccountConfig.getSipConfig().setAuthCreds(aciv);
            }

            //srtp is mandatory
            mAccountConfig.getMediaConfig().setSrtpUse(pjmedia_srtp_use.PJMEDIA_SRTP_MANDATORY);

            // Enforce server signaling
            mAccountConfig.getMediaConfig().setSrtpSecureSignaling(1);

            // The media transport gets the same port settings as the SIP transports.
            mAccountConfig.getMediaConfig().getTransportConfig().setPort(mLocalPort);
            mAccountConfig.getMediaConfig().getTransportConfig().setPortRange(mLocalPort);

            mAccountConfig.getMediaConfig().setStreamKaEnabled(false);

            //re-register conf
            AccountRegConfig rc = mAccountConfig.getRegConfig();
            // Register-on-add makes mAccount.create start registration at once, so setUser both
            // creates the account and registers it; 700 is the registration timeout in seconds.
            rc.setRegisterOnAdd(true);
            rc.setTimeoutSec(700);

            //NAT
            AccountNatConfig natcfg = mAccountConfig.getNatConfig();
            // ICE and both kinds of STUN are off; TURN is turned on only when all three TURN
            // values are non-empty.
            natcfg.setIceEnabled(false);
            natcfg.setMediaStunUse(pjsua_stun_use.PJSUA_STUN_USE_DISABLED);
            natcfg.setSipStunUse(pjsua_stun_use.PJSUA_STUN_USE_DISABLED);

            natcfg.setContactRewriteUse(1);
            natcfg.setContactRewriteMethod(6);
            if (!TextUtils.isEmpty(mTurnServer) && !TextUtils.isEmpty(mTurnUserName) && !TextUtils.isEmpty(mTurnPassword)) {
                natcfg.setTurnEnabled(true);
                natcfg.setTurnServer(mTurnServer);
                natcfg.setTurnUserName(mTurnUserName);
                natcfg.setTurnPassword(mTurnPassword);
            }

            return RESULT_OK;
        } catch(Exception e) {
            Util.debugLog(TAG, Log.getStackTraceString(e));
        }
        return ERROR;
    }

    /**
     * Deletes the account before the endpoint because the account belongs to the library being
     * destroyed. It returns ERROR when there is no endpoint or when teardown throws, and in the
     * throwing case mEndpoint keeps its old reference.
     */
    public int destroy(){
        Util.debugLog(TAG, "destroy");
        if(mAccount!=null){
            mAccount.delete();
            mAccount = null;
        }
        if (mEndpoint != null ) {
            try {
                // Runs the Java collector first so that unreachable pjsua2 wrappers are finalized
                // before the library they refer to is torn down.
                Runtime.getRuntime().gc();
                mEndpoint.libDestroy();
                mEndpoint.delete();
                mEndpoint = null;
                return RESULT_OK;
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
            }
        }
        return ERROR;
    }

    /**
     * PJSIP threads add and remove calls while the main thread looks them up, so every access to
     * mCalls holds its lock.
     */
    private MyCall getCall(long callId) {
        synchronized (mCalls) {
            return mCalls.get(callId);
        }
    }

    /**
     * The int session id is widened to the long key of mCalls; an unknown id returns ERROR.
     */
    public int hangUp(int currentCallId){
        Util.debugLog(TAG, "hangup");
        MyCall call = getCall(currentCallId);
        if (call != null) {
            // The call is only asked to hang up here; its mCalls entry is removed later, when
            // onCallState sees the disconnected state.
            return endCall(call, pjsip_status_code.PJSIP_SC_OK);
        }
        return ERROR;
    }

    public int decline(int sessionId) {
        Util.debugLog(TAG, "decline session id = " + sessionId);
        MyCall call = getCall(sessionId);
        if (call != null) {
            Util.debugLog(TAG, "declining call");
            // Same path as hangUp, but the status code sent is DECLINE instead of OK.
            return endCall(call, pjsip_status_code.PJSIP_SC_DECLINE);
        }
        return ERROR;
    }

    /**
     * Returns RESULT_OK once hangup is accepted, before the call has actually ended.
     */
    private int endCall(Call call, pjsip_status_code status) {
        CallOpParam prm = new CallOpParam();
        prm.setStatusCode(status);

        try {
            call.hangup(prm);
            return RESULT_OK;
        } catch (Exception e) {
            Util.debugLog(TAG, Log.getStackTraceString(e));
        }

        return ERROR;
    }

    /**
     * Needs a number and a server and port from setUser; otherwise it returns -1 with no call
     * made. For number 100, server h and port 5061 it dials "sip:100@h:5061" and returns the new
     * call id.
     */
    public int makeCall(String number){
        Util.debugLog(TAG, "makeCall");
        int res = MAKE_CALL_ERROR;

        if(number == null || mSipServer == null || mSipPort == null){
            return res;
        }

        // Id -1 asks the library to create a new outgoing call rather than wrap an existing one.
        MyCall call = new MyCall(mAccount, -1);
        if (mRecorder != null) {
            call.mRecorder = mRecorder;
        }

        CallOpParam prm = new CallOpParam(true);
        String sipUrl = String.format(Locale.getDefault(), "sip:%s@%s:%s", number, mSipServer, mSipPort);
        try {
            call.makeCall(sipUrl, prm);
        } catch (Exception e) {
            // The native call object is deleted at once when dialing throws, so no unusable object
            // is left behind.
            call.delete();
            Util.debugLog(TAG, Log.getStackTraceString(e));
            return res;
        }

        try{
            res = call.getId();
        } catch(Exception e) {
            Util.debugLog(TAG, Log.getStackTraceString(e));
            return MAKE_CALL_ERROR;
        }

        // The call is stored only after makeCall and getId succeed, and under the lock that the
        // library threads also take.
        synchronized (mCalls) {
            mCalls.put(res, call);
        }
        return res;
    }

    /**
     * Sends 200 OK on a call found in mCalls. An exception from answer is dropped silently and
     * ends at the same ERROR as an unknown id.
     */
    public int answerCall(int sessionId){
        Util.debugLog(TAG, "answerCall");
        MyCall call = getCall(sessionId);
        if (call != null) {
            Util.debugLog(TAG, "answering call");
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
            try {
                call.answer(prm);
                return RESULT_OK;
            } catch (Exception e) {
            }
        }
        Util.debugLog(TAG, "call not answered");
        return ERROR;
    }

    /**
     * Delegates to MyCall.setMute; an unknown session returns ERROR.
     */
    public int setMute(int session, boolean muteVale) {
        MyCall call = getCall(session);
        if (call != null) {
            return call.setMute(muteVale);
        }
        return ERROR;
    }

    /**
     * Bridges the audio of two calls in both directions. It does nothing, and reports nothing,
     * when either call is missing or has no usable audio.
     */
    public void connectCalls(int callId1, int callId2){
        MyCall call1, call2;
        call1 = getCall(callId1);
        call2 = getCall(callId2);
        if( call1 != null && call2 !=null ){

            AudioMedia m1 = acquireCallMedia(call1);
            AudioMedia m2 = acquireCallMedia(call2);

            Util.debugLog(TAG, "acquired media1 = " + m1 + " media2 = " + m2 + " for callid1 = " + callId1 + " callid2 = " + callId2);
            if( m1 != null && m2 !=null ) {
                try{
                    m1.startTransmit(m2);
                    m2.startTransmit(m1);
                }catch(Exception e){
                    Util.debugLog(TAG, Log.getStackTraceString(e));
                }
            }
        }
    }

    /**
     * Returns the audio of the last media slot that is audio and either active or on remote hold,
     * or null when none matches or getInfo throws.
     */
    private AudioMedia acquireCallMedia(MyCall call) {
        AudioMedia audioMedia = null;
        CallInfo ci;
        try {
            ci = call.getInfo();
        }
        catch (Exception e) {
            Util.debugLog(TAG, Log.getStackTraceString(e));
            return null;
        }

        CallMediaInfoVector cmiv = ci.getMedia();
        for (int j = 0; j < cmiv.size(); j++) {
            CallMediaInfo mi = cmiv.get(j);
            if ((mi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) &&
                    (mi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                            mi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                Media m = call.getMedia(j);
                audioMedia = AudioMedia.typecastFromMedia(m);
            }
        }

        return audioMedia;
    }

    /**
     * Synchronized on the client, and the helper's own methods lock the helper as well, so tone
     * starts and stops do not overlap.
     */
    public synchronized int startPjMediaWaitingTone() {
        Util.debugLog(TAG, "startPjMediaWaitingTone");
        mToneGeneratorHelper.startRingbackTone();
        return RESULT_OK;
    }

    public synchronized int startPjMediaConnectingTone() {
        Util.debugLog(TAG, "startPjMediaConnectingTone");
        mToneGeneratorHelper.startConnectingTone();
        return RESULT_OK;
    }

    public synchronized int stopPjMediaTone() {
        Util.debugLog(TAG, "stopPjMediaTone");
        mToneGeneratorHelper.stopTone();
        return RESULT_OK;
    }

    /**
     * Feeds the microphone into a new file recorder, then attaches every current call. Any
     * exception returns ERROR.
     */
    public synchronized int startRecording(String callRecordPath) {
        mRecorder = new AudioMediaRecorder();
        try {
            mRecorder.createRecorder(callRecordPath);
            mEndpoint.audDevManager().getCaptureDevMedia().startTransmit(mRecorder);

            connectCallsToRecorder();
            return RESULT_OK;
        } catch (Exception e) {
            Util.debugLog(TAG, Log.getStackTraceString(e));
        }
        return ERROR;
    }

    /**
     * Deletes the native recorder and clears the field, so calls made afterwards by makeCall get
     * no recorder.
     */
    public synchronized void stopRecording() {
        if (mRecorder != null) {
            mRecorder.delete();
            mRecorder = null;
        }
    }

    private void connectCallsToRecorder() {
        // Iterates by index over LongSparseArray under its lock, so that no other thread adds or
        // removes entries meanwhile. The calls are attached after the lock is released: a PJSIP
        // thread may wait for it while holding the library's lock.
        MyCall[] calls;
        synchronized (mCalls) {
            // Copies the calls into an array sized to the count taken under the lock.
            calls = new MyCall[mCalls.size()];
            for (int i = 0; i < mCalls.size(); i++) {
                long key =  mCalls.keyAt(i);
                calls[i] = mCalls.get(key);
            }
        }
        for (MyCall call : calls) {
            call.mRecorder = mRecorder;
            // A call that fed an earlier recorder is attached to this new one too.
            call.mIsConnectedToRecorder = false;
            call.connectToRecorder();
        }
    }

    /**
     * Holding uses setHold with default options. Releasing sends a re-INVITE with option flag 1
     * set. Both return RESULT_OK once the request is accepted and ERROR for an unknown session or
     * a thrown exception.
     */
    public int hold(int sessionId, boolean hold) {
        MyCall call = getCall(sessionId);
        int result = ERROR;
        if (call != null) {
            CallOpParam prm =  new CallOpParam(true);
            if (hold == false) {
                prm.getOpt().setFlag(1);
            }
            try {
                if (hold) {
                    call.setHold(prm);
                } else {
                    call.reinvite(prm);
                }
                result = RESULT_OK;
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
            }
        }
        return result;
    }

    /**
     * Passes the whole digit string to dialDtmf in one call.
     */
    public int sendDtmf(int sessionId, String dtmf) {
        Util.debugLog(TAG, "sendDtmf");
        MyCall call = getCall(sessionId);
        int result = ERROR;
        if (call != null) {
            try {
                call.dialDtmf(dtmf);
                result = RESULT_OK;
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
            }
        }
        return result;
    }

    /**
     * Transfers the call to a URI built the same way as in makeCall. The method returns nothing,
     * so failures are visible only in the log and later transfer callbacks.
     */
    public void forwardCall(int sessionId, String forwardTo) {
        MyCall call = getCall(sessionId);

        if (call!=null) {
            //Prm for transfer(refer)
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
            //Form destination str (for refer) a sip:user@203.0.113.10:5060
            String numUri = String.format(Locale.getDefault(), "sip:%s@%s:%s", forwardTo, mSipServer, mSipPort);
            try {
                call.xfer(numUri, prm);
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
            }
        }
    }

    //if network connectivity change (internet -> mobile network etc)
    public void handleIpAddressChange() {
        // The IpChangeParam is left at its defaults; nothing happens after destroy, because
        // mEndpoint is then null.
        if (mEndpoint != null) {
            IpChangeParam ipChangeParam = new IpChangeParam();
            try {
                mEndpoint.handleIpChange(ipChangeParam);
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Logs whether the caller is on the main thread.
     */
    private void logThread(String tag) {
        Util.debugLog(TAG, tag + " called from main thread ? " + (Looper.myLooper() == Looper.getMainLooper()));
    }

    /**
     * Every method except onLog is called from handleMessage on the main thread. onLog comes
     * straight from MyLogWriter on whatever thread the library logs from.
     */
    public interface PjSipClientEventsListener {
        void onLog(String log);
        void onLibInitialized();
        void onInviteIncoming(int session, String callerId);
        void onInviteTrying(int session);
        void onInviteSessionProgress(int session);
        void onInviteRinging(int session);
        void onInviteAnswered(int session);
        void onInviteClosed(int session, int closingStatus);
        void onRegisterSuccess(String username, int cseq);
        void onRegisterFailure(String username, int cseq);
        void onRegisterForbidden();
        void onUnregistered();

        void onMwiInfoReceived(int messageNumber);
    }

    /**
     * Registration, voicemail and incoming-call callbacks arrive on library threads; each one only
     * posts a message to mHandler.
     */
    private class MyAccount extends Account {
        MyAccount() {
        }

        @Override
        public void onRegState(OnRegStateParam prm) {
            Util.debugLog(TAG, "reg state: " + prm.getCode() + " " + prm.getReason() + " " + prm.getExpiration());

            String result = prm.getCode().toString();
            String status = prm.getReason();
            int expiration = prm.getExpiration();

            // A 200 whose reason is exactly "OK" means success if the expiration is positive, for
            // example 700, and unregistered if it is 0. A forbidden status gives REG_FORBIDDEN.
            // Anything else, including a 200 with a different reason phrase or a timeout, gives
            // REG_FAILED.
            if (result.equals(PJSIP_SC_OK) && status.equals(PJSIP_OK)) {
                if(expiration>0) {
                    Message.obtain(mHandler, MSG_TYPE.REG_SUCCESS).sendToTarget();
                } else {
                    Message.obtain(mHandler, MSG_TYPE.UNREGISTERED).sendToTarget();
                }
            } else if (result.equals(PJSIP_SC_FORBIDDEN)) {
                Message.obtain(mHandler, MSG_TYPE.REG_FORBIDDEN).sendToTarget();
            } else {
                Message.obtain(mHandler, MSG_TYPE.REG_FAILED).sendToTarget();
            }
        }

        @Override
        public void onMwiInfo(OnMwiInfoParam param) {
            super.onMwiInfo(param);
            Util.debugLog(TAG, "onMwiInfo");
            int number = 0;
            SipRxData sipRxData = param.getRdata();
            String message = sipRxData.getWholeMsg();
            if (message.contains("Voice-Message: ")) {
                String messagesArr[] = message.split("Voice-Message: ");
                if (messagesArr.length == 2) {
                    message = messagesArr[1];
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < message.length(); i++) {
                        if (Character.isDigit(message.charAt(i))) {
                            sb.append(message.charAt(i));
                        }
                        else {
                            break;
                        }
                    }
                    try {
                        message = sb.toString();
                        number = Integer.parseInt(message);
                    }
                    catch (Exception e) {

                    }
                }
            }

            // The count is boxed into the message object and unboxed again in handleMessage.
            Message.obtain(mHandler, MSG_TYPE.MWI_INFO_RECEIVED, number).sendToTarget();
        }

        /**
         * Replies 180 Ringing at once, then stores the call and reports it with the caller's
         * remote URI. If getInfo throws, the method returns before storing or reporting, so that
         * call never reaches the listener.
         */
        @Override
        public void onIncomingCall(OnIncomingCallParam prm) {
            Util.debugLog(TAG, "======== Incoming call ======== ");

            int sessionId = prm.getCallId();
            MyCall call = new MyCall(this, sessionId);
            call.mIsIncoming = true;

            Util.debugLog(TAG, "handling incoming call");
            CallOpParam par = new CallOpParam();
            par.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            try {
                call.answer(par);
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
            }

            CallInfo callInfo;
            try {
                callInfo = call.getInfo();
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
                return;
            }

            String caller = callInfo.getRemoteUri();
            int id = callInfo.getId();
            // Stored under the id reported by getInfo, which is then the session id the listener
            // uses for answerCall and decline.
            synchronized (mCalls) {
                mCalls.put(id, call);
            }
            Message.obtain(mHandler, MSG_TYPE.INCOMING_CALL, new CallerId(caller, id)).sendToTarget();
        }
    }

    /**
     * Carries the caller URI and the call id together as one Message object.
     */
    private class CallerId {
        public String caller;
        public int id;

        public CallerId(String caller, int id) {
            this.caller = caller;
            this.id = id;
        }
    }

    /**
     * Each instance wraps one library call. The recorder fields let startRecording and
     * onCallMediaState attach the call's audio to the recorder once.
     */
    private class MyCall extends Call {
        /**
         * Filled in by onCallMediaState when an active video stream has an incoming window.
         */
        public VideoWindow vidWin = null;
        public VideoPreview vidPrev = null;
        /**
         * Set only by onIncomingCall; it decides whether a busy disconnect is reported.
         */
        public boolean mIsIncoming;
        private boolean mIsOnMute;
        AudioMediaRecorder mRecorder;
        /**
         * Guards against sending the call's audio into the same recorder twice;
         * connectCallsToRecorder clears it when a new recorder arrives.
         */
        boolean mIsConnectedToRecorder;
        MyCall(MyAccount acc, int call_id) {
            super(acc, call_id);
        }

        /**
         * Maps invite states to messages: calling gives trying, early gives ringing or progress,
         * confirmed gives answered, and disconnected gives closed. Any exception is logged and the
         * state change is dropped.
         */
        @Override
        public void onCallState(OnCallStateParam prm) {
            CallInfo ci;
            try {
                ci = getInfo();
                pjsip_inv_state invState = ci.getState();

                // If the status lookup throws, code stays null, and a disconnect is then reported
                // as a normal close.
                pjsip_status_code code = null;
                String reason = null;
                try {
                    code = ci.getLastStatusCode();
                    reason = ci.getLastReason();
                } catch (Exception e) {
                }

                int id = getId();

                Util.debugLog(TAG, "call state = " + invState.toString() + " code = " + code + " id = " + id + " reason = " + reason);

                if (invState == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    Util.debugLog(TAG, "disconnected. delete call");
                    int msg;
                    boolean ignore = false;
                    // A 486 Busy Here ends an outgoing call as CALL_CLOSED_BUSY. For an incoming
                    // call nothing is posted, though the call is still removed and deleted.
                    if (code != null && code.equals(pjsip_status_code.PJSIP_SC_BUSY_HERE)) {
                        msg = MSG_TYPE.CALL_CLOSED_BUSY;
                        if (mIsIncoming) {
                            ignore = true;
                        }
                    }
                    else {
                        msg = MSG_TYPE.CALL_CLOSED_OK;
                    }
                    if (!ignore) {
                        Message.obtain(mHandler, msg, id).sendToTarget();
                    }
                    synchronized (mCalls) {
                        mCalls.remove(id);
                    }
                    // delete() runs on every disconnect, reported or not, so this MyCall is taken
                    // out of mCalls first and must not be used after this callback returns.
                    delete();
                } else if (invState == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    Message.obtain(mHandler, MSG_TYPE.INVITE_ANSWERED, id).sendToTarget();
                } else if (invState == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                    // In the early state only 180 Ringing and 183 Session Progress are reported;
                    // other codes post nothing.
                    if (code == pjsip_status_code.PJSIP_SC_RINGING) {
                        Message.obtain(mHandler, MSG_TYPE.INVITE_RINGING, id).sendToTarget();
                    } else if ( code == pjsip_status_code.PJSIP_SC_PROGRESS){
                        Message.obtain(mHandler, MSG_TYPE.INVITE_SESSION_PROGRESS, id).sendToTarget();
                    }
                } else if (invState == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                    Message.obtain(mHandler, MSG_TYPE.INVITE_TRYING, id).sendToTarget();
                }
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
            }
        }

        /**
         * Stores the mute flag, then starts or stops the microphone's transmit into each active
         * audio slot. The result is ERROR when getInfo throws, or when the last attempt to change
         * the microphone's connection threw. For example, success on slot 0 and then a throw on
         * slot 1 gives ERROR; a throw followed by a success gives RESULT_OK; no active audio gives
         * RESULT_OK.
         */
        public int setMute(boolean isMute) {
            CallInfo callInfo;
            try {
                callInfo = getInfo();
            } catch (Exception e) {
                return ERROR;
            }

            mIsOnMute = isMute;

            int count = 0;
            for (int i = 0; i < callInfo.getMedia().size(); i++) {
                Media m = getMedia(i);

                CallMediaInfo mediaInfo =  callInfo.getMedia().get(i);
                if ((mediaInfo.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) &&
                        (m != null) &&
                        (mediaInfo.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE)) {

                    AudioMedia aud_med = AudioMedia.typecastFromMedia(m);
                    count++;
                    try {
                        AudDevManager mgr = mEndpoint.audDevManager();
                        // Connect the "call" to the sound device
                        Util.debugLog(TAG, "setting mute " + mIsOnMute);
                        if (mIsOnMute) {
                            mgr.getCaptureDevMedia().stopTransmit(aud_med);
                        } else {
                            mgr.getCaptureDevMedia().startTransmit(aud_med);
                        }
                        // A success resets the failure count, so only failures after the last
                        // success decide the result.
                        count = 0;
                    } catch (Exception e) {
                    }
                }
            }
            return count > 0 ? ERROR : RESULT_OK;
        }

        @Override
        public void onCallMediaState(OnCallMediaStateParam prm) {
            Util.debugLog(TAG, "onCallMediaState " + prm.toString());
            CallInfo ci;
            try {
                ci = getInfo();
            } catch (Exception e) {
                Util.debugLog(TAG, Log.getStackTraceString(e));
                return;
            }

            CallMediaInfoVector cmiv = ci.getMedia();

            for (int j = 0; j < cmiv.size(); j++) {
                CallMediaInfo mi = cmiv.get(j);
                if((mi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) &&
                        (mi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                                mi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)){
                    Media m = getMedia(j);
                    AudioMedia audioMedia = AudioMedia.typecastFromMedia(m);
                    try{
                        mEndpoint.audDevManager().getCaptureDevMedia().startTransmit(audioMedia);
                        audioMedia.startTransmit(mEndpoint.audDevManager().getPlaybackDevMedia());

                        // The flag keeps a repeated media-state event, such as a re-INVITE, from
                        // adding a second connection to the same recorder.
                        if (!mIsConnectedToRecorder && mRecorder != null) {
                            audioMedia.startTransmit(mRecorder);
                            mIsConnectedToRecorder = true;
                        }
                    }catch(Exception e){
                        Util.debugLog(TAG, "onCallMediaState exception \n" + Log.getStackTraceString(e));
                    }
                }
                else if ((mi.getType() == pjmedia_type.PJMEDIA_TYPE_VIDEO)
                        && (mi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE)
                        && (mi.getVideoIncomingWindowId() != pjsua2.INVALID_ID))
                {
                    // Each qualifying media event replaces the earlier window and preview
                    // wrappers.
                    vidWin = new VideoWindow(mi.getVideoIncomingWindowId());
                    vidPrev = new VideoPreview(mi.getVideoCapDev());
                }
            }
        }

        @Override
        public void onCallTransferStatus(OnCallTransferStatusParam prm) {
            Util.debugLog(TAG, "onCallTransferStatus prm = " + prm.toString() + " prm status code = " + prm.getStatusCode() + " reason = " + prm.getReason());
        }

        @Override
        public void onCallReplaced(OnCallReplacedParam prm) {
            Util.debugLog(TAG, "onCallReplaced prm = " + prm.toString() + " prm new call id = " + prm.getNewCallId());
        }

        @Override
        public void onCallTransferRequest(OnCallTransferRequestParam prm) {
            Util.debugLog(TAG, "onCallTransferRequest prm = " + prm.toString() + " prm dest uri = " + prm.getDstUri());
        }

        @Override
        public void onCallReplaceRequest(OnCallReplaceRequestParam prm) {
            Util.debugLog(TAG, "onCallReplaceRequest prm = " + prm.toString());
        }

        /**
         * Attaches every audio slot to the recorder whatever its media status. A slot that throws
         * is skipped silently, and the flag is set after the first success.
         */
        void connectToRecorder() {
            if (!mIsConnectedToRecorder && mRecorder != null) {
                CallInfo callInfo;
                try {
                    callInfo = getInfo();
                } catch (Exception e) {
                    Util.debugLog(TAG, Log.getStackTraceString(e));
                    return;
                }

                CallMediaInfoVector cmiv = callInfo.getMedia();
                for (int i = 0; i < cmiv.size(); i++) {
                    CallMediaInfo mi = cmiv.get(i);
                    if (mi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO) {
                        Media media = getMedia(i);
                        AudioMedia audioMedia = AudioMedia.typecastFromMedia(media);
                        try {
                            audioMedia.startTransmit(mRecorder);
                            mIsConnectedToRecorder = true;
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        @Override
        public void onCallMediaTransportState(OnCallMediaTransportStateParam prm) {
            // The base handler runs first and the event is then logged.
            super.onCallMediaTransportState(prm);
            Util.debugLog(TAG, "onCallMediaTransportState prm = " + prm.toString());
        }

        @Override
        public void onCallMediaEvent(OnCallMediaEventParam prm) {
            super.onCallMediaEvent(prm);
            Util.debugLog(TAG, "onCallMediaEvent prm = " + prm.toString());
        }

        @Override
        public void onStreamDestroyed(OnStreamDestroyedParam prm) {
            super.onStreamDestroyed(prm);
            Util.debugLog(TAG, "onStreamDestroyed prm = " + prm.toString());
        }
    }

    /**
     * Returns false when no listener is set, so the message counts as unhandled. A known message
     * type with a listener present is dispatched and true is returned.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(mPjSipClientEventsListener != null){
            switch (msg.what) {
                case MSG_TYPE.INVITE_ANSWERED:
                    // Call-state messages carry the call id as a boxed Integer in obj.
                    mPjSipClientEventsListener.onInviteAnswered((Integer)msg.obj);
                    break;
                case MSG_TYPE.INVITE_RINGING:
                    mPjSipClientEventsListener.onInviteRinging((Integer)msg.obj);
                    break;
                case MSG_TYPE.INVITE_SESSION_PROGRESS:
                    mPjSipClientEventsListener.onInviteSessionProgress((Integer)msg.obj);
                    break;
                case MSG_TYPE.INVITE_TRYING:
                    mPjSipClientEventsListener.onInviteTrying((Integer)msg.obj);
                    break;
                case MSG_TYPE.CALL_CLOSED_OK:
                    mPjSipClientEventsListener.onInviteClosed((Integer)msg.obj, CLOSED_STATUS_OK);
                    break;
                case MSG_TYPE.CALL_CLOSED_BUSY:
                    mPjSipClientEventsListener.onInviteClosed((Integer)msg.obj, CLOSED_STATUS_BUSY);
                    break;
                case MSG_TYPE.INCOMING_CALL:
                    String caller = ((CallerId)msg.obj).caller;
                    int session = ((CallerId)msg.obj).id;
                    mPjSipClientEventsListener.onInviteIncoming(session, caller);

                    break;
                case MSG_TYPE.REG_FAILED:
                    // The registration callbacks get an empty username and a cseq of 0 because the
                    // posted messages carry no data.
                    mPjSipClientEventsListener.onRegisterFailure("", 0);
                    break;
                case MSG_TYPE.REG_FORBIDDEN:
                    mPjSipClientEventsListener.onRegisterForbidden();
                    break;
                case MSG_TYPE.REG_SUCCESS:
                    mPjSipClientEventsListener.onRegisterSuccess("",0);
                    break;
                case MSG_TYPE.LIB_INIT_FINISHED:
                    mPjSipClientEventsListener.onLibInitialized();
                    break;
                case MSG_TYPE.UNREGISTERED:
                    mPjSipClientEventsListener.onUnregistered();
                    break;
                case MSG_TYPE.MWI_INFO_RECEIVED:
                    mPjSipClientEventsListener.onMwiInfoReceived((Integer)msg.obj);
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * Each start stops the tone playing, builds a new ToneGenerator and plays its description list
     * in a loop until stopTone().
     */
    private class ToneGeneratorHelper {
        /**
         * Replaced on every start; only toneGenerator is released again, by stopTone.
         */
        private ToneDescVector  toneDescVector;
        private ToneDesc toneDesc;
        private ToneGenerator toneGenerator;

        /**
         * A dual-frequency ringback at 440 and 480 Hz, on for 1500 ms and off for 3500 ms, so one
         * loop lasts 5000 ms.
         */
        public class RINGBACK_TONES {
            public static final int kSPRingbackCount = 1;
            public static final int kSPRingbackFrequency1 = 440;
            public static final int kSPRingbackFrequency2 = 480;
            public static final int kSPRingbackOnDuration = 1500;
            public static final int kSPRingbackOffDuration = 3500;
            public static final int kSPRingbackInterval = 4000;
        }

        /**
         * Plays one dual-frequency descriptor in a loop to the speaker. Any exception is dropped,
         * leaving no tone and no error.
         */
        protected synchronized void startRingbackTone() {
            stopTone();
            toneDesc = new ToneDesc();
            toneGenerator = new ToneGenerator();
            toneDescVector = new ToneDescVector();
            toneDesc.setFreq1((short) RINGBACK_TONES.kSPRingbackFrequency1);
            toneDesc.setFreq2((short) RINGBACK_TONES.kSPRingbackFrequency2);
            toneDesc.setOn_msec((short) RINGBACK_TONES.kSPRingbackOnDuration);
            toneDesc.setOff_msec((short) RINGBACK_TONES.kSPRingbackOffDuration);
            toneDescVector.add(toneDesc);
            try {
                toneGenerator.createToneGenerator();
                toneGenerator.play(toneDescVector, true);
                toneGenerator.startTransmit(mEndpoint.audDevManager().getPlaybackDevMedia());
            } catch (Exception e) {
            }
        }

        /**
         * The generator is stopped and its native port deleted, and any exception is ignored.
         */
        protected synchronized void stopTone() {
            try {
                if (toneGenerator != null) {
                    toneGenerator.stop();
                    toneGenerator.delete();
                }
                // This line is inside the try, so if stop or delete throws, the old generator
                // stays in the field and the next stopTone tries it again.
                toneGenerator = null;
            } catch (Exception e) {
            }
        }

        /**
         * Plays four single-frequency 100 ms beeps, the last followed by 2000 ms of silence, so
         * each loop lasts 400 + 2000 = 2400 ms.
         */
        protected synchronized void startConnectingTone() {
            stopTone();
            toneDesc = new ToneDesc();
            toneGenerator = new ToneGenerator();
            toneDescVector = new ToneDescVector();
            toneDesc.setFreq1((short) 1244); // C0 - G0
            toneDesc.setOn_msec((short) 100);
            toneDesc.setOff_msec((short) 0);
            toneDescVector.add(toneDesc);

            toneDesc = new ToneDesc();
            toneDesc.setFreq1((short) 1396); // F0 - F0
            toneDesc.setOn_msec((short) 100);
            toneDesc.setOff_msec((short) 0);
            toneDescVector.add(toneDesc);

            toneDesc = new ToneDesc();
            toneDesc.setFreq1((short) 1567); // G0 - C0
            toneDesc.setOn_msec((short) 100);
            toneDesc.setOff_msec((short) 0);
            toneDescVector.add(toneDesc);

            toneDesc = new ToneDesc();
            toneDesc.setFreq1((short) 1244); // C0 - G0
            toneDesc.setOn_msec((short) 100);
            toneDesc.setOff_msec((short) 2000);
            toneDescVector.add(toneDesc);

            try {
                toneGenerator.createToneGenerator();
                toneGenerator.play(toneDescVector, true);
                toneGenerator.startTransmit(mEndpoint.audDevManager().getPlaybackDevMedia());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Message codes posted to mHandler; each value from 1 to 13 is handled by one case in
     * handleMessage.
     */
    private class MSG_TYPE {
        public static final int INCOMING_CALL = 1;
        public static final int CALL_CLOSED_OK = 2;
        public static final int CALL_CLOSED_BUSY = 3;
        public static final int INVITE_ANSWERED = 4;
        public static final int INVITE_RINGING = 5;
        public static final int INVITE_SESSION_PROGRESS = 6;
        public static final int INVITE_TRYING = 7;

        public static final int REG_SUCCESS = 8;
        public static final int REG_FAILED  = 9;
        public static final int REG_FORBIDDEN = 10;
        public static final int UNREGISTERED = 11;
        public static final int LIB_INIT_FINISHED = 12;
        public static final int MWI_INFO_RECEIVED = 13;
    }

    /**
     * Receives every library log entry on the thread that writes it and forwards it directly,
     * without going through mHandler.
     */
    private class MyLogWriter extends LogWriter {

        @Override
        public void write(LogEntry logEntry) {
            // Because initialize strips the newline decoration, println adds the only line break
            // for each entry.
            System.out.println(logEntry.getMsg());
            if(mPjSipClientEventsListener!=null){
                mPjSipClientEventsListener.onLog(logEntry.getMsg());
             }
        }
    }
}

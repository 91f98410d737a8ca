package com.zensavia.avosdk;

public interface AvoSipListener {
    void onUnregistered();

    void onRegisterFailure(int code);

    void onRegisterSuccess();

    /**
     * Called when call in state = STATE_TRYING
     *
     * @param callId id of call
     */
    void onInviteConnecting(int callId);

    /**
     * Called when call in state = STATE_INCOMING
     *
     * @param callId id of call
     * @param from   caller id (phone number)
     */
    void onInviteIncoming(int callId, String from);

    /**
     * Called when call in state = STATE_EARLY
     *
     * @param callId id of call
     */
    void onInviteSessionProgress(int callId);

    /**
     * Called when call in state = STATE_CALLING
     *
     * @param callId id of call
     */
    void onInviteRinging(int callId);

    /**
     * Called when call in state = STATE_CONNECTING
     *
     * @param callId id of call
     */
    void onInviteAnswered(int callId);

    /**
     * Called when call in state = STATE_DISCONNECTED(server answer)
     *
     * @param callId id of call
     */
    void onCallClosed(int callId);

    /**
     * Called when call in state = STATE_DISCONNECTED(other callee)
     * @param callId id of call
     */
    void onInviteRejected(int callId);

    void onLog(String msg);

    /**
     * After this call should call initialize functions from port
     */
    void onLibInitialized();

    void onVoicemailCountReceived(int voicemailCount);

}

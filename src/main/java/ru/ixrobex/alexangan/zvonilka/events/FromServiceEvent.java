/*
 * Defines the action names the calling service reports to the rest of the app: call lifecycle
 * steps, incoming invites and GSM calls, Bluetooth connection changes, SIP registration status,
 * library initialization and voicemail count. An event may also carry the Call it concerns,
 * attached either at construction or later through setCall. The action string itself is held by
 * BaseEvent.
 */
package ru.ixrobex.alexangan.zvonilka.events;

import ru.ixrobex.alexangan.zvonilka.model.Call;

public class FromServiceEvent extends BaseEvent {

    public static final String CALL_CLOSED = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_CLOSED";
    public static final String CALL_CREATED = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_CREATED";
    public static final String CALL_SESSION_PROGRESS = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_SESSION_PROGRESS";
    public static final String CALL_ANSWERED = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_ANSWERED";
    public static final String INCOMING_INVITE = "org.zvonilka.org.zvonilka.FromServiceEvent.INCOMING_INVITE";
    public static final String INCOMING_GSM_CALL = "org.zvonilka.org.zvonilka.FromServiceEvent.INCOMING_GSM_CALL";
    public static final String CALL_FAILED = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_FAILED";
    public static final String CALL_REJECTED = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_REJECTED";
    public static final String CALL_RINGING = "org.zvonilka.org.zvonilka.FromServiceEvent.CALL_RINGING";
    public static final String GSM_IDLE = "org.zvonilka.org.zvonilka.FromServiceEvent.GSM_IDLE";
    public static final String BLUETOOTH_DEVICE_CONNECTED = "org.zvonilka.org.zvonilka.FromServiceEvent.BLUETOOTH_DEVICE_CONNECTED";
    public static final String BLUETOOTH_DEVICE_DISCONNECTED = "org.zvonilka.org.zvonilka.FromServiceEvent.BLUETOOTH_DEVICE_DISCONNECTED";
    /**
     * These three values use a SIPServiceEvent prefix rather than FromServiceEvent, so they are
     * distinct strings from the LoginManagerEvent constants of the same names.
     */
    public static final String SIP_CONNECTED = "org.zvonilka.org.zvonilka.SIPServiceEvent.SIP_CONNECTED";
    public static final String SIP_NOT_CONNECTED = "org.zvonilka.org.zvonilka.SIPServiceEvent.SIP_NOT_CONNECTED";
    public static final String SIP_NOT_CONNECTED_UNREGISTERED = "org.zvonilka.org.zvonilka.SIPServiceEvent.SIP_NOT_CONNECTED_UNREGISTERED";
    public static final String NO_INCOMING_CALL = "org.zvonilka.org.zvonilka.FromServiceEvent.NO_INCOMING_CALL";
    public static final String PJSIP_LIB_INITIALIZED = "org.zvonilka.org.zvonilka.FromServiceEvent.PJSIP_LIB_INITIALIZED";
    public static final String VOICEMAIL_COUNT_RECEIVED = "org.zvonilka.org.zvonilka.FromServiceEvent.VOICEMAIL_COUNT_RECEIVED";

    /**
     * Stays null when the one-argument constructor is used and setCall is never called, so
     * receivers must check it before use.
     */
    private Call mCall;

    /**
     * For actions that concern no single call; VoicemailCountEvent builds on this form.
     */
    public FromServiceEvent(String action) {
        super(action);
    }

    public FromServiceEvent(String action, Call call) {
        super(action);
        mCall = call;
    }

    public Call getCall() {
        return mCall;
    }

    /**
     * Replaces the attached call on an existing event, since the field is not final.
     */
    public void setCall(Call call) {
        this.mCall = call;
    }
}

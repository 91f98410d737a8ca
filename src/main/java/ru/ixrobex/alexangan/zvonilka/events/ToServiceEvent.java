/*
 * Base for commands sent to the calling service: the action string picks the command and an
 * optional call UUID names the target call. Subclasses add payloads such as a DTMF code, a mute or
 * hold flag, a transfer destination or a speaker state, and fix the action in their constructors.
 * The action itself is stored by BaseEvent.
 */
package ru.ixrobex.alexangan.zvonilka.events;

public class ToServiceEvent extends BaseEvent {

    /**
     * Values do not always echo the constant names, for example START holds a SERVICE_START
     * string, so code should compare against the constants rather than spelled-out strings.
     */
    public static final String START = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_START";
    public static final String RESTART = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_RESTART";
    public static final String MAKE_CALL = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_MAKE_CALL";
    public static final String UNREGISTER = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_UNREGISTER";
    public static final String PUSH = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_PUSH";
    public static final String UPDATE = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_UPDATE";
    public static final String REGISTER = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_REGISTER";
    public static final String NETWORK_CHANGED = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_NETWORK_CHANGED";
    public static final String ANSWERED_SOMEWHERE_ELSE = "org.zvonilka.org.zvonilka.ToServiceEvent.ANSWERED_SOMEWHERE_ELSE";
    public static final String PLAY_RINGBACK = "org.zvonilka.org.zvonilka.ToServiceEvent.PLAY_RINGBACK";
    public static final String PLAY_CONNECTING = "org.zvonilka.org.zvonilka.ToServiceEvent.PLAY_CONNECTING";
    public static final String ANSWER_CALL = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_ANSWER_CALL";
    public static final String REJECT_CALL = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_REJECT_CALL";
    public static final String HANGUP = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_HANGUP";
    public static final String DTMF = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_DTMF";
    public static final String MUTE = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_MUTE";
    public static final String HOLD = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_HOLD";
    public static final String CALL_TRANSFER = "org.zvonilka.org.zvonilka.ToServiceEvent.CALL_TRANSFER";
    public static final String CONF_CONNECT_CALLS = "org.zvonilka.org.zvonilka.ToServiceEvent.CONF_CONNECT_CALLS";
    public static final String SPEAKER = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_SPEAKER";
    /**
     * Not used by PlayTone's own constructor, which takes its action from the caller.
     */
    public static final String PLAY_TONE = "org.zvonilka.org.zvonilka.ToServiceEvent.SERVICE_PLAY_TONE";

    /**
     * Null when the one-argument constructor is used, as by MakeCallEvent and ConnectCallsEvent;
     * SpeakerEvent and PlayTone pass null explicitly.
     */
    private String mCallUuid;

    /**
     * For commands that target no particular call.
     */
    public ToServiceEvent(String action) {
        super(action);
    }

    /**
     * For commands aimed at one call; the UUID is stored unchecked and may still be null.
     */
    public ToServiceEvent(String action, String callUuid) {
        super(action);
        mCallUuid = callUuid;
    }

    public String getCallUuid() {
        return mCallUuid;
    }

}

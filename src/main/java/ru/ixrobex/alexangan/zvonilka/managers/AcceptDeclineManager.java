package ru.ixrobex.alexangan.zvonilka.managers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.events.FromServiceEvent;
import ru.ixrobex.alexangan.zvonilka.events.ToServiceEvent;
import ru.ixrobex.alexangan.zvonilka.model.Call;

/**
 * Carries out the user's answer to a call announced by push. The answer may come before the SIP
 * INVITE does; it is then held until the service reports INCOMING_INVITE for this call.
 */
public class AcceptDeclineManager {

    /**
     * Set by the service for each pushed call, cleared when that call is answered, declined or
     * closed.
     */
    public static AcceptDeclineManager sSharedInstance;

    private Call mCall;
    private UserAnswerState mUserAnswerState;
    private OnAnsweredListener mListener;

    public enum UserAnswerState {
        IDLE,
        ACCEPTED,
        DECLINED
    }

    public interface OnAnsweredListener {
        void onAnswered();
    }

    public AcceptDeclineManager(Call call, UserAnswerState userAnswerState, OnAnsweredListener listener) {
        mCall = call;
        mUserAnswerState = userAnswerState;
        mListener = listener;
    }

    public void setUserAnswerState(UserAnswerState userAnswerState) {
        mUserAnswerState = userAnswerState;
    }

    public void setListener(OnAnsweredListener listener) {
        mListener = listener;
    }

    /**
     * Starts listening for the call's INVITE and acts at once on an answer already given.
     */
    public void start() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        maybeAct();
    }

    public void accept() {
        mUserAnswerState = UserAnswerState.ACCEPTED;
        maybeAct();
    }

    public void decline() {
        mUserAnswerState = UserAnswerState.DECLINED;
        maybeAct();
    }

    @Subscribe
    public void onEvent(FromServiceEvent event) {
        Call call = event.getCall();
        if (call == null || !mCall.getUuid().equals(call.getUuid())) {
            return;
        }
        if (FromServiceEvent.INCOMING_INVITE.equals(event.getMessage())) {
            mCall = call;
            maybeAct();
        } else if (FromServiceEvent.CALL_CLOSED.equals(event.getMessage())) {
            finish();
        }
    }

    /**
     * A decline without a SIP session yet makes the service hang up, which ends the call as soon
     * as its INVITE arrives; the call is marked declined first, as the service does on a reject,
     * so it is not saved as missed. An accept waits for the INVITE.
     */
    private void maybeAct() {
        if (mUserAnswerState == UserAnswerState.ACCEPTED && isInviteReceived()) {
            EventBus.getDefault().post(new ToServiceEvent(ToServiceEvent.ANSWER_CALL, mCall.getUuid()));
            if (mListener != null) {
                mListener.onAnswered();
            }
            finish();
        } else if (mUserAnswerState == UserAnswerState.DECLINED) {
            mCall.setAnswerState(Call.AnswerState.DECLINED);
            EventBus.getDefault().post(new ToServiceEvent(isInviteReceived() ? ToServiceEvent.REJECT_CALL : ToServiceEvent.HANGUP,
                    mCall.getUuid()));
            finish();
        }
    }

    /**
     * The service gives the pushed call its SIP session id when the INVITE arrives.
     */
    private boolean isInviteReceived() {
        return mCall.getCallId() >= 0;
    }

    private void finish() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (sSharedInstance == this) {
            sSharedInstance = null;
        }
    }
}

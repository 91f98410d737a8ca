/*
 * Drives the on-screen state of one call: its status text, button icons, outgoing ringback and a
 * per-second duration counter. Views and buttons may be null, so the one-argument constructor
 * works until views are attached later. setCallState stores the state and calls
 * updateUIAccordingToState, which maps it to text, icons and PlayTone events posted on EventBus.
 * The status text and listener notifications come from there and from timer ticks. A
 * java.util.Timer thread ticks every second and posts the counter update onto sApplicationHandler.
 * Hold and active flags pause and resume that timer while keeping the elapsed seconds.
 */
package ru.ixrobex.alexangan.zvonilka.ui.call;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.events.PlayTone;
import ru.ixrobex.alexangan.zvonilka.events.ToServiceEvent;
import ru.ixrobex.alexangan.zvonilka.model.Call;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity.CallState;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class InCallController {

    private static final String TAG = InCallController.class.getSimpleName();

    private Call mCall;
    private boolean mIsOutgoing;
    private boolean mIsMuteMic;

    public TextView mTvDisplayName;
    public TextView mTvCallStatus;
    public TextView mTvInitials;
    public ImageView mIvAvatar;

    public ImageButton mHold;
    public ImageButton mMicrophone;
    public ImageButton mKeyboard;
    public ImageButton mCallTransfer;
    public ImageButton mConfCall;

    private InCallActivity.CallState mCallState;
    private Timer mTimer;
    /**
     * Elapsed speaking time; it is advanced only inside the task posted to sApplicationHandler,
     * and setSeconds overwrites it.
     */
    private int mSeconds = 0;
    private String mCallStateString;
    private InCallControllerListener mExternalListener;
    private boolean mIsRingbackPlaying;
    private boolean mIsTimerRunning = false;
    private boolean mIsOnHold = false;
    /**
     * Starts true; while false, setUserInfo leaves the display name view untouched but still
     * updates the avatar.
     */
    private boolean mIsActive = true;

    public InCallController(Call call, TextView tvDisplayName,
                            TextView tvCallStatus, TextView tvInitials, ImageView ivAvatar,
                            ImageButton btnHold, ImageButton btnMicrophone, ImageButton btnKeyboard,
                            ImageButton btnCallTransfer, ImageButton btnConfCall) {

        mCall = call;
        if (mCall != null) {
            // A call type of 0 counts as outgoing; with a null call the flag stays false, so the
            // conference button is never enabled.
            mIsOutgoing = (mCall.getType() == 0);
        }
        mTvDisplayName = tvDisplayName;
        mTvCallStatus = tvCallStatus;
        mTvInitials = tvInitials;
        mIvAvatar = ivAvatar;
        mHold = btnHold;
        mMicrophone = btnMicrophone;
        mKeyboard = btnKeyboard;
        mCallTransfer = btnCallTransfer;
        mConfCall = btnConfCall;
    }

    public InCallController(Call call) {
        this(call, null, null, null, null,
                null, null, null, null, null);
    }

    /**
     * A null call shows a placeholder name. A non-empty photo URI is loaded into the avatar and
     * clears the initials; otherwise the whole display name, not just its first letter, goes into
     * the initials view.
     */
    public void setUserInfo() {

        if (mCall == null) {
            showDisplayName("Unknown call");
            return;
        }

        Logger.d(TAG, "setUserInfo displayName = " + mCall.getDisplayName() + " isActive = " + mIsActive);

        if (mIsActive) {
            showDisplayName(mCall.getDisplayName());
        }

        if (!TextUtils.isEmpty(mCall.getDisplayPhoto())) {
            if (mIvAvatar != null)
                mIvAvatar.setImageURI(Uri.parse(mCall.getDisplayPhoto()));
            if (mTvInitials != null)
                mTvInitials.setText("");
        } else if (mTvInitials != null) {
            mTvInitials.setText(mCall.getDisplayName());
        }
    }

    /**
     * Holding discards the Timer and releasing creates a new one; mSeconds is kept, so counting
     * resumes from the same value.
     */
    public void setOnHold(boolean isOnHold) {
        mIsOnHold = isOnHold;
        if (mIsOnHold) {
            stopTimer();
        } else {
            startTimer();
        }
    }

    public boolean isOnHold() {
        return mIsOnHold;
    }

    /**
     * Only in SPEAKING does the active flag also hold or release the call; in other states just
     * the flag changes.
     */
    public void setActive(boolean isActive) {
        this.mIsActive = isActive;

        if (mCallState == InCallActivity.CallState.SPEAKING) {
            if (this.mIsActive) {
                setOnHold(false);
            } else {
                setOnHold(true);
            }
        }
    }

    public boolean isActive() {
        return mIsActive;
    }

    public CallState getCallState() {
        return mCallState;
    }

    public Call getCall() {
        return mCall;
    }

    public void setCallState(CallState callState) {
        this.mCallState = callState;
        updateUIAccordingToState();
    }

    public boolean isMuteMic() {
        return mIsMuteMic;
    }

    public void setMuteMic(boolean muteMic) {
        mIsMuteMic = muteMic;
    }

    /**
     * A null state shows a fixed text without touching buttons or the listener. While on hold the
     * method returns early, so the text shown before the hold stays in place. INCOMING_RINGING
     * changes nothing. Only SPEAKING enables the buttons.
     */
    public void updateUIAccordingToState() {

        if (mCallState == null) {
            showCallStatus("status undefined");
            return;
        }

        if (mIsOnHold) {
            return;
        }

        boolean buttonsEnabled = false;

        switch (mCallState) {
            case CONNECTING:
                mCallStateString = ZvonilkaApplication.sApplicationContext.getString(R.string.connect);
                break;
            case INCOMING_RINGING:
                return;
            case RINGING:
                mCallStateString = ZvonilkaApplication.sApplicationContext.getString(R.string.calling);
                playRingback(true);
                break;
            case SESSION_PROGRESS:
                mCallStateString = ZvonilkaApplication.sApplicationContext.getString(R.string.calling);
                playRingback(false);
                break;
            case SPEAKING:
                buttonsEnabled = true;
                playRingback(false);
                // The text is reset to the counter only when the timer starts; later calls keep
                // the last tick's text.
                if (!mIsTimerRunning) {
                    mCallStateString = secondsToString();
                    startTimer();
                }
                break;
            case HANGED_UP:
                playRingback(false);
                stopTimer();
                mCallStateString = ZvonilkaApplication.sApplicationContext.getString(R.string.call_ended);
                break;
        }


        showCallStatus(mCallStateString);

        setImageButtonsEnabled(buttonsEnabled);

        if (mExternalListener != null) {
            mExternalListener.onStateChanged(mCallState, mCallStateString);
        }
    }


    /**
     * Requires a non-null call, since mCall is dereferenced without a check.
     */
    public String getCallUuid() {
        return mCall.getUuid();
    }

    public String getCallStateString() {
        return mCallStateString;
    }

    public void setListener(InCallControllerListener listener) {
        this.mExternalListener = listener;
    }

    /**
     * Runs on the Timer's own thread and moves the work to sApplicationHandler. The HANGED_UP
     * check is made inside the posted block because the state may change between the tick and its
     * execution.
     */
    private class TimeUpdateTimerTask extends TimerTask {
        @Override
        public void run() {
            if (mIsTimerRunning)
                ZvonilkaApplication.sApplicationHandler.post(() -> {
                    if (mCallState != CallState.HANGED_UP) {
                        mSeconds++;
                        mCallStateString = secondsToString();
                        showCallStatus(mCallStateString);
                        if (mExternalListener != null)
                            mExternalListener.onStateChanged(mCallState, mCallStateString);
                    }
                });
        }
    }

    /**
     * The first tick comes after one second and then every second after that.
     */
    private void startTimer() {

        if (mIsTimerRunning)
            return;

        if (mTimer == null) {
            mIsTimerRunning = true;
            mTimer = new Timer();
            mTimer.schedule(new TimeUpdateTimerTask(), 1000, 1000);
        }
    }

    public int getSeconds() {
        return mSeconds;
    }

    public void setSeconds(int seconds) {
        mSeconds = seconds;
    }

    /**
     * A cancelled Timer cannot be scheduled again, so it is dropped and startTimer builds a new
     * one.
     */
    private void stopTimer() {

        if (mTimer != null && mIsTimerRunning) {
            mIsTimerRunning = false;
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Minutes are never folded into hours: 125 gives "02:05", and 3725 gives "62:05".
     */
    private String secondsToString() {

        int min = mSeconds / 60;
        int sec = mSeconds % 60;
        String minutes, seconds;

        if (min < 10) minutes = "0" + min;
        else minutes = min + "";

        if (sec < 10) seconds = "0" + sec;
        else seconds = sec + "";

        return String.format("%s:%s", minutes, seconds);
    }

    /**
     * mIsRingbackPlaying makes repeated start or stop requests post their PlayTone event only once
     * per change.
     */
    private void playRingback(boolean isPlaying) {

        // ringback is played only for outgoing calls
        if (mCall != null && mCall.getType() == 0) {
            if (isPlaying) {
                if (!mIsRingbackPlaying) {
                    mIsRingbackPlaying = true;
                    EventBus.getDefault().post(new PlayTone(ToServiceEvent.PLAY_RINGBACK, true));
                }
            } else {
                if (mIsRingbackPlaying) {
                    mIsRingbackPlaying = false;
                    EventBus.getDefault().post(new PlayTone(ToServiceEvent.PLAY_RINGBACK, false));
                }
            }
        }
    }

    /**
     * Buttons are null-checked one by one. The keypad is also enabled during SESSION_PROGRESS, and
     * the conference button needs both SPEAKING and an outgoing call.
     */
    private void setImageButtonsEnabled(boolean enabled) {

        if (mHold != null)
            mHold.setImageResource(enabled ?
                    R.drawable.pause_icon_enabled : R.drawable.pause_icon_disabled);

        if (mMicrophone != null)
            mMicrophone.setImageResource(enabled ?
                    R.drawable.microfon_icon_enabled : R.drawable.microfon_icon_disabled);

        if (mKeyboard != null)
            mKeyboard.setImageResource(enabled || mCallState == CallState.SESSION_PROGRESS ?
                    R.drawable.btn_selector_keyboard : R.drawable.dialpad_icon_disabled);

        if (mCallTransfer != null)
            mCallTransfer.setImageResource(enabled ?
                    R.drawable.btn_selector_call_transfer : R.drawable.call_transfer_disabled);

        if (mConfCall != null)
            mConfCall.setImageResource(enabled && mIsOutgoing ?
                    R.drawable.conf_call_icon_selector : R.drawable.conf_call_disabled);
    }

    private void showDisplayName(String name) {
        if (mTvDisplayName != null)
            mTvDisplayName.setText(name);
    }

    private void showCallStatus(String text) {
        if (mTvCallStatus != null)
            mTvCallStatus.setText(text);
    }

    public interface InCallControllerListener {
        public void onStateChanged(CallState state, String stateString);
    }
}

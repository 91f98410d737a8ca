/*
 * Hosts the in-call screen and passes user actions and call-service events between the views and
 * the service over EventBus. Each call has an InCallController, and the screen has three modes: a
 * single call, an attended transfer with a main and a secondary controller, and a conference in
 * which ConfCallCirclesController holds every controller and ConfCallManager tracks each uuid's
 * state. An outgoing call is started through CallsService in onCreate, and its controller is built
 * when CALL_CREATED arrives; an incoming call arrives as a serialized Call with its starting
 * state. The buttons post hold, mute, speaker, DTMF, transfer and hang-up events, while
 * onEvent(FromServiceEvent) updates states and switches modes. hangUp also runs from onDestroy.
 */
package ru.ixrobex.alexangan.zvonilka.ui.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.events.AppEvent;
import ru.ixrobex.alexangan.zvonilka.events.CallTransferEvent;
import ru.ixrobex.alexangan.zvonilka.events.DtmfEvent;
import ru.ixrobex.alexangan.zvonilka.events.FromServiceEvent;
import ru.ixrobex.alexangan.zvonilka.events.HoldEvent;
import ru.ixrobex.alexangan.zvonilka.events.MuteEvent;
import ru.ixrobex.alexangan.zvonilka.events.SpeakerEvent;
import ru.ixrobex.alexangan.zvonilka.events.ToServiceEvent;
import ru.ixrobex.alexangan.zvonilka.managers.AcceptDeclineManager;
import ru.ixrobex.alexangan.zvonilka.managers.ConfCallManager;
import ru.ixrobex.alexangan.zvonilka.model.Call;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.services.CallsService;
import ru.ixrobex.alexangan.zvonilka.ui.adapters.ContactsAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.call.ConfCallCirclesController;
import ru.ixrobex.alexangan.zvonilka.ui.call.InCallController;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.NumberPickerContactsFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.NumberPickerDialpadFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.RingingFragment;
import ru.ixrobex.alexangan.zvonilka.ui.fragments.base.BaseNumberPickingFragment;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.Dialer;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.calls.CallCircles;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button.utils.animations_utils.AnimationListenerAdapter;
import ru.ixrobex.alexangan.zvonilka.ui.view_overrides.swipe_button.utils.animations_utils.Animations;
import ru.ixrobex.alexangan.zvonilka.utils.FragmentsOpenHelper;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class InCallActivity extends BaseCountingActivity implements RingingFragment.OnAcceptDeclineListener, Dialer.DialerListener, View.OnClickListener, BaseNumberPickingFragment.OnNumberPickedListener, CallCircles.OnCallTransferCirclesClickListener, ConfCallCirclesController.CallCircleSelectedListener {
    /**
     * Intent extra keys. IS_OUTGOING_KEY selects the outgoing path, which reads NUMBER_KEY,
     * DISPLAY_NUMBER_KEY and CONTACT_ID_KEY (default -1). The incoming path reads CALL_KEY and
     * STARTING_STATE_KEY.
     */
    public static final String NUMBER_KEY = "number";
    public static final String CONTACT_ID_KEY = "contact-id";
    public static final String DISPLAY_NUMBER_KEY = "display-number";
    public static final String STARTING_STATE_KEY = "starting_state";
    public static final String CALL_KEY = "call";
    public static final String IS_OUTGOING_KEY = "is-outgoing";

    private static final String TAG = InCallActivity.class.getSimpleName();

    @BindView(R.id.tv_caller)
    TextView mTvCallerFullName;

    @BindView(R.id.tv_call_status)
    TextView mTvCallStatus;

    /**
     * Controller bound to the main name, status, avatar and button views. It is null until a Call
     * is known: from the intent for an incoming call, or from CALL_CREATED for an outgoing one.
     * The dialog listener classes in this package read it.
     */
    InCallController mMainCallController;
    /**
     * Second leg of an attended transfer, bound to the left circle. It is set in
     * fromNormalStateToAttendedTransfer and cleared in fromAttendedTransferStateToNormal.
     */
    private InCallController mSecondaryCallController;

    @BindView(R.id.iv_avatar)
    ImageView mIvCallerAvatar;

    @BindView(R.id.btn_finish_call)
    ImageButton mIbFinishCall;

    @BindView(R.id.call_transfer_controls)
    CallCircles mCallCircles;

    @BindView(R.id.conf_call_circles_holder)
    FrameLayout mConfCallCirclesHolder;

    @BindView(R.id.btn_hold)
    ImageButton mBtnHold;

    @BindView(R.id.btn_mute_mic)
    ImageButton mBtnMuteMic;

    @BindView(R.id.btn_speaker)
    ImageButton mBtnSpeaker;

    @BindView(R.id.btn_calltransfer)
    ImageButton mBtnCallTransfer;

    @BindView(R.id.btn_dialpad)
    ImageButton mBtnDialpad;

    @BindView(R.id.btn_confcall)
    ImageButton mBtnConfCall;

    /**
     * Mode of the last picker opened; onNumberPicked uses it to choose between a transfer and
     * adding a conference party.
     */
    private ContactsAdapter.RightButtonsMode mCurrentNumberPickerMode;
    /**
     * Shared manager for answering an incoming call, attached in onResume. It stays null for
     * outgoing calls, or while no shared instance exists.
     */
    private AcceptDeclineManager mAcceptDeclineManager;
    private FragmentsOpenHelper mFragmentsOpenHelper;
    private FragmentManager mFragmentManager;
    /**
     * Set only from the intent. When false, CALL_RINGING and CALL_SESSION_PROGRESS updates are
     * ignored; when true, onResume skips the accept/decline manager.
     */
    private boolean mIsOutgoing = false;

    /**
     * Uuid of the last tapped conference circle; a second tap on the same circle opens the remove
     * dialog.
     */
    private String mCurrentlySelectedConfCall;
    /**
     * True from picking a conference party until the conference falls back to one call or is hung
     * up. It selects the conference branch in onClick, hangUp and the event handling.
     */
    private boolean mIsConfCall;
    /**
     * Set when the second leg of an attended transfer is dialled. CALL_CREATED then enters
     * transfer mode, and hangUp shows the end-action dialog instead of ending calls.
     */
    private boolean mIsAttendedTransfer;
    boolean mIsBlindTransferChosen;
    /**
     * Records that the transfer button itself put the call on hold, so that backing out of the
     * picker or the reset dialog can release it. It is cleared once a number is picked.
     */
    boolean mDidPutOnHoldBeforeCallTransfer;
    /**
     * Follows the service's bluetooth connect and disconnect events; only while it is true does
     * the speaker button cycle include BLUETOOTH.
     */
    private boolean mIsBluetoothConnected;
    private AudioManager mAudioManager;

    /**
     * States shown by InCallController and stored per uuid in ConfCallManager; entries in
     * HANGED_UP are left out when live conference calls are counted.
     */
    public enum CallState {
        CONNECTING,
        INCOMING_RINGING,
        RINGING,
        SESSION_PROGRESS,
        SPEAKING,
        HANGED_UP,
        UNDEFINED
    }

    /**
     * Dialer view added over the fragment holder; it is non-null from openDialer until its close
     * animation ends.
     */
    private Dialer mDialer;
    /**
     * Last dialer text seen. A longer new string means a key was typed, and only its last
     * character is sent as DTMF.
     */
    private String lastDtmfString = "";
    /**
     * The single dialog currently shown. The transfer, end-action and conference dialogs share it,
     * and so do the listener classes that hide it.
     */
    AlertDialog mAlertDialog;
    private ConfCallManager mConfCallManager;
    /**
     * The conference button opens the picker only while the circles hold fewer than this many
     * calls, so a pick made at three calls brings the count to four.
     */
    private static final int MAX_CONF_CALLS = 4;
    private ConfCallCirclesController mConfCallCirclesController;

    /**
     * Audio route carried by SpeakerEvent and cycled by setCurrentSoundState.
     */
    public enum SoundOuputState {
        SPEAKER,
        EARPHONE,
        BLUETOOTH
    }

    private SoundOuputState mSoundOuputState = SoundOuputState.EARPHONE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Lets the activity appear above the keyguard; onAttachedToWindow sets this flag again
        // together with FLAG_TURN_SCREEN_ON.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.in_call_activity);
        ButterKnife.bind(this);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mFragmentManager = getSupportFragmentManager();
        // The ringing screen and the number pickers go into call_fragment_holder, the same
        // container the dialer is added to.
        mFragmentsOpenHelper = new FragmentsOpenHelper(mFragmentManager, R.id.call_fragment_holder);
        Intent intent = getIntent();
        // Outgoing: the service is asked to place the call and no controller exists yet. The
        // controller is created when the service posts CALL_CREATED with the Call.
        if (intent.getBooleanExtra(IS_OUTGOING_KEY, false)) {
            mIsOutgoing = true;
            CallsService.start(this, CallsService.START_CALL, intent.getStringExtra(NUMBER_KEY),
                    intent.getStringExtra(DISPLAY_NUMBER_KEY), null, intent.getLongExtra(CONTACT_ID_KEY, -1));
            acquireProximityWakelock();
        } else {

            // Incoming or resumed: the Call and its state come serialized in the intent. Without a
            // Call there is nothing to bind, so the screen finishes.
            final CallState startingState = (CallState) intent.getSerializableExtra(STARTING_STATE_KEY);
            Call call = (Call) intent.getSerializableExtra(CALL_KEY);
            if (call == null) {
                finish();
                return;
            }
            // The fourth argument is the initials view: the main screen passes null, while
            // controllers bound to circles pass the circle's own view.
            mMainCallController = new InCallController(call, mTvCallerFullName, mTvCallStatus, null, mIvCallerAvatar, mBtnHold, mBtnMuteMic, mBtnDialpad, mBtnCallTransfer, mBtnConfCall);
            mMainCallController.setUserInfo();

            mMainCallController.setCallState(startingState);

            // Must come after mMainCallController is set, because it reads that controller's uuid
            // and state.
            initConfCallUtilities();

            // While ringing, the RingingFragment covers the controls and the proximity lock waits
            // for onAccept; otherwise the call is already live and the lock is taken now.
            if (startingState == CallState.INCOMING_RINGING) {
                RingingFragment fragment = RingingFragment.newInstance(call);
                mFragmentsOpenHelper.replaceFragment(fragment, true, false, false, 0, R.anim.slide_down);
            } else {
                acquireProximityWakelock();
            }
        }

        mBtnDialpad.setOnClickListener(this);
        mBtnConfCall.setOnClickListener(this);
        mIbFinishCall.setOnClickListener(this);
        mBtnHold.setOnClickListener(this);
        mBtnMuteMic.setOnClickListener(this);
        mBtnSpeaker.setOnClickListener(this);

        mBtnCallTransfer.setOnClickListener(this);
        mCallCircles.setListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs for incoming screens only, once the shared manager is found. If sSharedInstance is
        // still null, the field stays null and the next onResume tries again.
        if (!mIsOutgoing && mAcceptDeclineManager == null) {

            CallState startingState = (CallState) getIntent().getSerializableExtra(STARTING_STATE_KEY);
            mAcceptDeclineManager = AcceptDeclineManager.sSharedInstance;
            if (mAcceptDeclineManager == null) {
                return;
            }
            // A CONNECTING starting state is treated as already accepted; any other state starts
            // as IDLE, awaiting the user.
            mAcceptDeclineManager.setUserAnswerState(startingState == CallState.CONNECTING ?
                    AcceptDeclineManager.UserAnswerState.ACCEPTED : AcceptDeclineManager.UserAnswerState.IDLE);
            // When the manager reports the call connected, the main controller moves to SPEAKING.
            mAcceptDeclineManager.setListener(() -> mMainCallController.setCallState(CallState.SPEAKING));
            mAcceptDeclineManager.start();
        }

        long mode = mAudioManager.getMode();
        Logger.d(TAG, "audio mode " + mode);
    }

    /**
     * Moves this task to the back and brings MainActivity forward, reusing an existing instance
     * through REORDER_TO_FRONT; the activity is not finished, so the call continues.
     */
    public void onBackClick(View view) {
        moveTaskToBack(true);
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent");
    }

    @Override
    public void onClick(View v) {
        // Single-call actions target the active controller, the main one first and then the
        // secondary; conference actions loop over every controller in the circles controller.
        InCallController controller = getActiveCallController();
        switch (v.getId()) {
            case R.id.btn_dialpad:
                // The dialpad toggles only in a conference, or when the active call is SPEAKING or
                // SESSION_PROGRESS; for example, a tap while an outgoing call is RINGING is
                // ignored.
                if (!mIsConfCall && (controller == null || (controller.getCallState() != CallState.SPEAKING && controller.getCallState() != CallState.SESSION_PROGRESS))) {
                    return;
                }
                if (mDialer == null) {
                    openDialer();
                } else {
                    closeDialer();
                }
                break;
            case R.id.btn_confcall:
                // Adding a party needs a SPEAKING active call and fewer than MAX_CONF_CALLS
                // circles.
                if (controller != null && controller.getCallState() == CallState.SPEAKING && mConfCallCirclesController.getCallsCount() < MAX_CONF_CALLS) {
                    openNumberPicker(ContactsAdapter.RightButtonsMode.CONF_CALL);
                }
                break;
            case R.id.btn_finish_call:
                hangUp();
                break;
            case R.id.btn_hold:
                // In a conference each controller is toggled separately, and the shared hold icon
                // ends up showing the last controller's state.
                if (mIsConfCall) {
                    for (InCallController singleController : mConfCallCirclesController.getAllCallControllers()) {
                        toggleHold(singleController);
                    }
                } else {
                    if (controller != null && controller.getCallState() == CallState.SPEAKING) {
                        toggleHold(controller);
                    }
                }
                break;
            case R.id.btn_mute_mic:
                if (mIsConfCall) {
                    for (InCallController singleController : mConfCallCirclesController.getAllCallControllers()) {
                        toggleMuteMic(singleController);
                    }
                } else {
                    if (controller != null && controller.getCallState() == CallState.SPEAKING) {
                        toggleMuteMic(controller);
                    }
                }
                break;
            case R.id.btn_speaker:
                // Cycles the route and tells the service. The event carries no uuid, so the route
                // is not tied to one call.
                setCurrentSoundState();
                EventBus.getDefault().post(new SpeakerEvent(mSoundOuputState));
                break;
            case R.id.btn_calltransfer:
                // Not offered in a conference. A SPEAKING call that is not yet held is put on hold
                // first, with the flag recorded so that cancelling can undo it; a call that was
                // already held stays held.
                if (mIsConfCall) {
                    return;
                }
                if (controller != null && controller.getCallState() == CallState.SPEAKING) {
                    if (!controller.isOnHold()) {
                        mDidPutOnHoldBeforeCallTransfer = true;
                        EventBus.getDefault().post(new HoldEvent(controller.getCallUuid(), true));
                    }
                    showCallTransferTypeAlert(false);
                }
                break;
        }
    }

    /**
     * Flips the controller's hold flag, sets the shared hold icon from the new value, and asks the
     * service to apply it for that call's uuid.
     */
    private void toggleHold(InCallController controller) {
        controller.setOnHold(!controller.isOnHold());
        boolean onHold = controller.isOnHold();
        mBtnHold.setImageResource(onHold ? R.drawable.pause_icon_crossed : R.drawable.pause_icon_enabled);
        EventBus.getDefault().post(new HoldEvent(controller.getCallUuid(), onHold));
    }

    /**
     * Same pattern as toggleHold, for the microphone: controller flag, then shared icon, then a
     * MuteEvent for the uuid.
     */
    private void toggleMuteMic(InCallController controller) {
        controller.setMuteMic(!controller.isMuteMic());
        boolean muteMic = controller.isMuteMic();
        mBtnMuteMic.setImageResource(muteMic ? R.drawable.microfon_icon_crossed : R.drawable.microfon_icon_enabled);
        EventBus.getDefault().post(new MuteEvent(controller.getCallUuid(), muteMic));
    }

    /**
     * Three cases. During an attended transfer the user picks which legs to end. In a conference
     * every controller is marked HANGED_UP and a HANGUP is posted for each. Otherwise the active
     * call is ended unless it is already HANGED_UP. The last two cases finish the screen.
     */
    private void hangUp() {
        if (mIsAttendedTransfer) {
            showCallTransferHangupAlert();
        } else if (mIsConfCall) {
            // Cleared first, so a later hangUp, such as the one from onDestroy, takes the
            // single-call branch.
            mIsConfCall = false;
            for (InCallController controller : mConfCallCirclesController.getAllCallControllers()) {
                controller.setCallState(CallState.HANGED_UP);
                EventBus.getDefault().post(new ToServiceEvent(ToServiceEvent.HANGUP, controller.getCallUuid()));
            }
            finishActivity();
        } else {
            InCallController controller = getActiveCallController();
            // The HANGED_UP check stops a second HANGUP when onDestroy calls hangUp after an
            // earlier hang-up.
            if (controller != null && controller.getCallState() != CallState.HANGED_UP) {
                Call call = controller.getCall();
                if (call != null) {
                    EventBus.getDefault().post(new ToServiceEvent(ToServiceEvent.HANGUP, call.getUuid()));
                }
                controller.setCallState(CallState.HANGED_UP);
            }
            finishActivity();
        }
    }

    /**
     * Keeps the HANGED_UP state on screen for 1500 ms before closing, and does nothing if the
     * activity is already finishing by then.
     */
    private void finishDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finishActivity();
                }
            }
        }, 1500);
    }

    /**
     * The dialer slides up from the container's bottom edge to 0 over 300 ms.
     */
    private void openDialer() {
        mDialer = new Dialer(this);
        // Its dial key closes it: onDialPressed resets the DTMF history and slides the dialer out.
        mDialer.setCloseInsteadDial(true);
        mDialer.setListener(this);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        mDialer.setLayoutParams(params);

        ViewGroup containerView = findViewById(R.id.call_fragment_holder);
        containerView.addView(mDialer);

        Animations.assignTranslationYAnimation(mDialer, 300, containerView.getHeight(), 0, null);
    }

    /**
     * mDialer is cleared only when the close animation ends, so this stays true during the
     * slide-out.
     */
    public boolean isDialerOpened() {
        return mDialer != null;
    }

    /**
     * The view is removed and mDialer cleared only at the end of the 300 ms slide-down, from the
     * current position down to the container height.
     */
    public void closeDialer() {
        ViewGroup containerView = findViewById(R.id.call_fragment_holder);
        Animations.assignTranslationYAnimation(mDialer, 300, 0, containerView.getHeight(), new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                containerView.removeView(mDialer);
                mDialer = null;
            }
        });
    }

    @Subscribe
    public void onEvent(AppEvent event) {
        if (event.getMessage().equals(AppEvent.LOGOUT)) {
            hangUp();
        } else if (event.getMessage().equals(AppEvent.HANG_UP_FROM_NOTIFICATION)) {
            hangUp();
        }
    }

    @Subscribe
    public void onEvent(FromServiceEvent event) {
        Logger.d(TAG, "event received, sessionId = " + event.getCall());

        // Bluetooth connect sets the route to BLUETOOTH and adds it to the speaker cycle;
        // disconnect falls back to EARPHONE. These run even when the event carries no Call.
        if (event.getMessage().equals(FromServiceEvent.BLUETOOTH_DEVICE_CONNECTED)) {
            mBtnSpeaker.setImageResource(R.drawable.ic_bluetooth);
            mSoundOuputState = SoundOuputState.BLUETOOTH;
            mIsBluetoothConnected = true;
        } else if (event.getMessage().equals(FromServiceEvent.BLUETOOTH_DEVICE_DISCONNECTED)) {
            mIsBluetoothConnected = false;
            mSoundOuputState = SoundOuputState.EARPHONE;
            mBtnSpeaker.setImageResource(R.drawable.speaker_thumb_enabled);
        }

        Call call = event.getCall();
        if (call == null) {
            return;
        }
        // CALL_CREATED stands for the call this screen just asked the service for: the second leg
        // of an attended transfer, a new conference party, or the first call of an outgoing
        // screen.
        if (event.getMessage().equals(FromServiceEvent.CALL_CREATED)) {
            if (mIsAttendedTransfer) {
                fromNormalStateToAttendedTransfer(call);
            } else if (mIsConfCall) {
                // For the first added party, the circles still hold only the main call and are
                // hidden, so the layout switches to conference mode before the party is added.
                if (mConfCallCirclesController.getCallsCount() == 1 && mConfCallCirclesHolder.getVisibility() != View.VISIBLE) {
                    fromNormalToConfCallState();
                }
                // The new party starts as CONNECTING both in the manager and in a controller built
                // without views, which is shown as a circle.
                mConfCallManager.updateCall(call.getUuid(), CallState.CONNECTING);
                InCallController inCallController = new InCallController(call);
                inCallController.setCallState(CallState.CONNECTING);
                mConfCallCirclesController.addCall(call.getUuid(), inCallController);
                updateUserNameToGroupCall();
            } else {

                // First call of an outgoing screen: the main controller is built now, and the
                // conference helpers are initialised from it.
                mMainCallController = new InCallController(call, mTvCallerFullName, mTvCallStatus, null, mIvCallerAvatar, mBtnHold, mBtnMuteMic, mBtnDialpad, mBtnCallTransfer, mBtnConfCall);
                mMainCallController.setUserInfo();
                mMainCallController.setCallState(CallState.CONNECTING);
                initConfCallUtilities();
            }
        } else {

            // Events for calls this screen does not track are ignored.
            InCallController controller = getCallControllerForCall(call);
            if (controller == null) {
                return;
            }

            // A closed or rejected call is marked HANGED_UP in the manager, and any open dialog is
            // dismissed because its choices may refer to that call.
            if (event.getMessage().equals(FromServiceEvent.CALL_CLOSED) || event.getMessage().equals(FromServiceEvent.CALL_REJECTED)) {
                mConfCallManager.updateCall(controller.getCallUuid(), CallState.HANGED_UP);
                if (mAlertDialog != null && mAlertDialog.isShowing()) {
                    mAlertDialog.dismiss();
                    mAlertDialog = null;
                }
                // Transfer mode ends when either leg closes, and the surviving leg becomes the
                // main call again.
                if (mIsAttendedTransfer) {
                    mIsAttendedTransfer = false;
                    controller.setCallState(CallState.HANGED_UP);
                    controller.setActive(false);
                    fromAttendedTransferStateToNormal(controller.getCallUuid());
                } else if (mIsConfCall) {
                    // Finds the longest duration and a controller other than the closed one; with
                    // several survivors, the last one in iteration order takes over the status
                    // view. For example, with calls at 120 s and 45 s, closing the 120 s call
                    // leaves the other controller at 120 s.
                    int longestDuration = 0;
                    InCallController callControllerWithoutStatus = null;
                    for (InCallController singleController : mConfCallCirclesController.getAllCallControllers()) {
                        int seconds = singleController.getSeconds();
                        if (seconds > longestDuration) {
                            longestDuration = seconds;
                        }
                        if (singleController != controller) {
                            callControllerWithoutStatus = singleController;
                        }
                    }
                    controller.mTvCallStatus = null;
                    controller.setCallState(CallState.HANGED_UP);
                    // we pass the longest call duration from a controller to another, so that when we switch to a normal call state, the count is not lost
                    if (callControllerWithoutStatus != null) {
                        callControllerWithoutStatus.setSeconds(longestDuration);
                        callControllerWithoutStatus.mTvCallStatus = mTvCallStatus;
                    }

                    // Live calls are counted from the manager by state, since closed calls are
                    // marked HANGED_UP there rather than removed here.
                    mConfCallCirclesController.removeCall(controller.getCallUuid());
                    int count = 0;
                    String callUuidOfAloneConf = null;
                    for (Map.Entry<String, CallState> entry : mConfCallManager.getAllCallsWithStates().entrySet()) {
                        if (entry.getValue() != CallState.HANGED_UP) {
                            count++;
                            callUuidOfAloneConf = entry.getKey();
                        }
                    }

                    updateUserNameToGroupCall();
                    // With one live call left, the conference collapses to the normal layout
                    // around that call's controller. For example, with three parties of which two
                    // have closed, the screen becomes a normal call with the remaining one.
                    if (count == 1) {
                        if (!TextUtils.isEmpty(callUuidOfAloneConf)) {
                            fromConfCallStateToNormalState(mConfCallCirclesController.getCallControllerForIdentifier(callUuidOfAloneConf));
                        }
                    }
                } else {
                    // A call closed while still ringing in closes the screen at once; a live call
                    // first shows HANGED_UP for 1.5 s.
                    if (controller.getCallState() == CallState.INCOMING_RINGING) {
                        finishActivity();
                    } else {
                        controller.setCallState(CallState.HANGED_UP);
                        finishDelayed();
                    }
                }
            } else if (event.getMessage().equals(FromServiceEvent.CALL_RINGING)) {
                // Ringing and session progress are shown only on screens that placed the first
                // call. On an incoming screen, added legs therefore stay CONNECTING until they are
                // answered.
                if (!mIsOutgoing) {
                    return;
                }
                mConfCallManager.updateCall(controller.getCallUuid(), CallState.RINGING);
                controller.setCallState(CallState.RINGING);
            } else if (event.getMessage().equals(FromServiceEvent.CALL_SESSION_PROGRESS)) {
                if (!mIsOutgoing) {
                    return;
                }
                mConfCallManager.updateCall(controller.getCallUuid(), CallState.SESSION_PROGRESS);
                controller.setCallState(CallState.SESSION_PROGRESS);
            } else if (event.getMessage().equals(FromServiceEvent.CALL_ANSWERED)) {
                mConfCallManager.updateCall(controller.getCallUuid(), CallState.SPEAKING);
                controller.setCallState(CallState.SPEAKING);
                // In a conference, ConfCallManager.connect runs 1000 ms after the answer, on the
                // application handler.
                if (mIsConfCall) {
                    ZvonilkaApplication.sApplicationHandler.postDelayed(() -> mConfCallManager.connect(), 1000);
                }
            }
        }
    }

    /**
     * Rebuilt from the main controller each time a first call is set up. The manager starts with
     * that call's uuid and state, and the circles controller starts with that call as its model.
     * Requires mMainCallController to be set.
     */
    private void initConfCallUtilities() {
        mConfCallManager = new ConfCallManager(mMainCallController.getCallUuid(), mMainCallController.getCallState());
        mConfCallCirclesController = new ConfCallCirclesController(mConfCallCirclesHolder, new ConfCallCirclesController.CallCircleModel(mMainCallController.getCallUuid(), mMainCallController), this);
    }

    private void updateUserNameToGroupCall() {
        // For example, a count of 3 gives the group_call text followed by " (3)".
        mTvCallerFullName.setText(String.format(Locale.getDefault(), "%s (%d)", getString(R.string.group_call), mConfCallCirclesController.getCallsCount()));
    }

    /**
     * Makes the remaining conference controller the main one by handing it every main-screen view,
     * refreshes those views from its state, and shows the dialpad and transfer buttons again. The
     * circles fade out over 300 ms, and their alpha is reset to 1 once they are hidden.
     */
    private void fromConfCallStateToNormalState(InCallController inCallController) {
        mMainCallController = inCallController;
        mMainCallController.mTvDisplayName = mTvCallerFullName;
        mMainCallController.mTvCallStatus = mTvCallStatus;
        mMainCallController.mIvAvatar = mIvCallerAvatar;
        mMainCallController.mTvInitials = null;
        mMainCallController.mConfCall = mBtnConfCall;
        mMainCallController.mKeyboard = mBtnDialpad;
        mMainCallController.mCallTransfer = mBtnCallTransfer;
        mMainCallController.mMicrophone = mBtnMuteMic;
        mMainCallController.mHold = mBtnHold;
        mMainCallController.setUserInfo();
        mMainCallController.updateUIAccordingToState();
        mIsConfCall = false;

        mBtnCallTransfer.setVisibility(View.VISIBLE);
        mBtnDialpad.setVisibility(View.VISIBLE);
        // A second swap restores the positions that were swapped when conference mode began.
        replaceKeyboardAndConfCallButtons();
        mConfCallCirclesHolder.animate().alpha(0).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mConfCallCirclesHolder.setVisibility(View.INVISIBLE);
                mConfCallCirclesHolder.setAlpha(1);
            }
        });
    }

    /**
     * Runs after one transfer leg has closed. It restores the normal hang-up icon, fades out and
     * resets the circles, and shows the conference and transfer buttons again. The surviving leg
     * is released from hold, made active and rebound to the large avatar.
     */
    private void fromAttendedTransferStateToNormal(String hangedUpControllerUuid) {
        mIbFinishCall.setImageResource(R.drawable.btn_selector_tube_white_in_red);

        Animations.assignAlphaAnimation(mCallCircles, 300, 1, 0, new AnimationListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mCallCircles.setVisibility(View.GONE);
                mCallCircles.toDefaults();
            }
        });

        Animations.assignAlphaAnimation(mBtnConfCall, 300, 0, 1, null);
        mBtnConfCall.setVisibility(View.VISIBLE);
        Animations.assignAlphaAnimation(mBtnCallTransfer, 300, 0, 1, null);
        mBtnCallTransfer.setVisibility(View.VISIBLE);


        // For example, if the original caller hangs up while the transfer target is talking, the
        // closed uuid matches the main call, so the secondary becomes main.
        if (hangedUpControllerUuid.equals(mMainCallController.getCallUuid())) {
            mMainCallController = mSecondaryCallController;
        }
        if (mMainCallController.isOnHold()) {
            EventBus.getDefault().post(new HoldEvent(mMainCallController.getCallUuid(), false));
        }
        mMainCallController.setActive(true);
        mMainCallController.mIvAvatar = mIvCallerAvatar;
        mMainCallController.mTvInitials = null;
        mMainCallController.setUserInfo();
        mMainCallController.updateUIAccordingToState();
        mSecondaryCallController = null;
    }

    /**
     * The original call is held and bound to the right circle, and the new leg becomes the active
     * controller on the left circle, sharing the name, status and button views. The finish button
     * takes the transfer hang-up icon, and while mIsAttendedTransfer is set, hangUp opens the
     * end-action dialog.
     */
    private void fromNormalStateToAttendedTransfer(Call call) {
        mBtnConfCall.setVisibility(View.INVISIBLE);
        mBtnCallTransfer.setVisibility(View.INVISIBLE);
        mCallCircles.setVisibility(View.VISIBLE);
        mMainCallController.mTvInitials = mCallCircles.mRightCircle.mTvInitials;
        mMainCallController.mIvAvatar = mCallCircles.mRightCircle.mIvAvatar;
        EventBus.getDefault().post(new HoldEvent(mMainCallController.getCallUuid(), true));
        mMainCallController.setActive(false);
        mMainCallController.setUserInfo();

        mSecondaryCallController = new InCallController(call, mTvCallerFullName, mTvCallStatus, mCallCircles.mLeftCircle.mTvInitials, mCallCircles.mLeftCircle.mIvAvatar, mBtnHold, mBtnMuteMic, mBtnDialpad, mBtnCallTransfer, mBtnConfCall);
        mSecondaryCallController.setActive(true);
        mSecondaryCallController.setUserInfo();
        mSecondaryCallController.setCallState(CallState.CONNECTING);
        mIvCallerAvatar.setImageResource(R.drawable.no_photo_placeholder);
        mIbFinishCall.setImageResource(R.drawable.btn_selector_call_transfer_hangup);
    }

    /**
     * Hides the dialpad and transfer buttons, swaps the dialpad and conference button positions,
     * and fades the circles in from alpha 0 over 300 ms. It also detaches the name view from the
     * main controller; the name line then shows the group label from updateUserNameToGroupCall.
     */
    private void fromNormalToConfCallState() {
        replaceKeyboardAndConfCallButtons();
        mBtnDialpad.setVisibility(View.GONE);
        mBtnCallTransfer.setVisibility(View.GONE);
        mConfCallCirclesHolder.setAlpha(0);
        mConfCallCirclesHolder.animate().alpha(1).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                mConfCallCirclesHolder.setAlpha(1);
            }
        });

        mConfCallCirclesHolder.setVisibility(View.VISIBLE);
        mIvCallerAvatar.setImageResource(R.drawable.no_photo_placeholder);
        mMainCallController.mTvDisplayName = null;
    }

    /**
     * Exchanges the layout params of the two buttons, so two calls restore the original positions.
     */
    private void replaceKeyboardAndConfCallButtons() {
        ConstraintLayout.LayoutParams keyboardLayoutParams = (ConstraintLayout.LayoutParams) mBtnDialpad.getLayoutParams();
        ConstraintLayout.LayoutParams confCallLayoutParams = (ConstraintLayout.LayoutParams) mBtnConfCall.getLayoutParams();
        mBtnDialpad.setLayoutParams(confCallLayoutParams);
        mBtnConfCall.setLayoutParams(keyboardLayoutParams);
    }

    private void showCallTransferTypeAlert(boolean isDeclineIncomingOperation) {
        // Goes straight to the picker with blind transfer selected, so the picked number is sent
        // as a CallTransferEvent for the current call.
        mIsBlindTransferChosen = true;
        openNumberPicker(ContactsAdapter.RightButtonsMode.CALL_TRANSFER);
    }

    /**
     * Four choices, by position. Item 0 ends both legs and closes the screen. Item 1 ends the
     * secondary leg and transfers the main call to the secondary's number. Items 2 and 3 end only
     * the main or only the secondary leg. Items 1 to 3 do not finish the screen here. Both
     * controllers and their Calls must exist.
     */
    private void showCallTransferHangupAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(new CharSequence[]{getString(R.string.call_transfer_finish_all), getString(R.string.call_transfer_finish_and_connect),
                        String.format(getString(R.string.call_transfer_disconnect_one), mMainCallController.getCall().getDisplayName()),
                        String.format(getString(R.string.call_transfer_disconnect_one), mSecondaryCallController.getCall().getDisplayName())},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAlertDialog.hide();
                        switch (which) {
                            case 0:
                                EventBus.getDefault().post(new ToServiceEvent(ToServiceEvent.HANGUP, mMainCallController.getCallUuid()));
                                EventBus.getDefault().post(new ToServiceEvent(ToServiceEvent.HANGUP, mSecondaryCallController.getCallUuid()));
                                InCallController inCallController = getActiveCallController();
                                inCallController.setCallState(CallState.HANGED_UP);
                                finishActivity();
                                break;
                            case 1:
                                EventBus.getDefault().post(new ToServiceEvent(ToServiceEvent.HANGUP, mSecondaryCallController.getCallUuid()));
                                EventBus.getDefault().post(new CallTransferEvent(mMainCallController.getCallUuid(), mSecondaryCallController.getCall().getNumber()));
                                break;
                            case 2:
                                EventBus.getDefault().post(new ToServiceEvent(ToServiceEvent.HANGUP, mMainCallController.getCallUuid()));
                                break;
                            case 3:
                                EventBus.getDefault().post(new ToServiceEvent(ToServiceEvent.HANGUP, mSecondaryCallController.getCallUuid()));
                                break;
                        }
                    }
                });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertDialog.hide();
            }
        });
        builder.setTitle(getString(R.string.call_transfer_end_action_select));
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Shows the picker with the main call's name and state, and makes the picker the main
     * controller's listener. The fragment must implement InCallControllerListener, otherwise the
     * cast throws. The mode is stored for onNumberPicked.
     */
    final void openNumberPicker(ContactsAdapter.RightButtonsMode mode) {
        mCurrentNumberPickerMode = mode;

        BaseNumberPickingFragment fragment = BaseNumberPickingFragment.create(mMainCallController.getCall().getDisplayName(), mMainCallController.getCallStateString(), ContactsRealm.ContactsMode.ALL, mode, BaseNumberPickingFragment.ViewsMode.ALL, false);
        mMainCallController.setListener((InCallController.InCallControllerListener) fragment);
        mFragmentsOpenHelper.replaceFragment(fragment, true, false, false, R.anim.slide_up, R.anim.slide_down);
    }

    /**
     * In a conference only the circles controller is searched; otherwise the main uuid is matched
     * first, then the secondary. Null means the call is not tracked here.
     */
    private InCallController getCallControllerForCall(Call call) {
        String callUuid = call.getUuid();
        if (mIsConfCall) {
            return mConfCallCirclesController.getCallControllerForIdentifier(callUuid);
        }
        if (mMainCallController.getCallUuid().equals(callUuid)) {
            return mMainCallController;
        } else {
            if (mSecondaryCallController != null && mSecondaryCallController.getCallUuid().equals(callUuid)) {
                return mSecondaryCallController;
            } else {
                return null;
            }
        }
    }

    /**
     * returns the controller that is marked as active, main one first, or null
     */
    private InCallController getActiveCallController() {
        if (mMainCallController != null && mMainCallController.isActive()) {
            return mMainCallController;
        } else if (mSecondaryCallController != null && mSecondaryCallController.isActive()) {
            return mSecondaryCallController;
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys act on the voice-call stream only while the service reports an active call,
        // and are consumed there so the platform does not adjust the volume a second time. Other
        // keys are passed on to super.
        CallsService callsService = CallsService.getInstance();
        if (callsService != null && callsService.isActiveCall()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    return true;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    mAudioManager.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                    return true;
                default:
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // hangUp runs before super.onDestroy and before the wakelock is released, so leaving the
        // screen also ends a call that is still live.
        hangUp();
        super.onDestroy();
        releaseProximityWakelock();
        Logger.d(TAG, "onDestroy");
    }

    /**
     * While the keyguard restricts input, every activity of this affinity below this one is
     * finished as well; otherwise only this activity is.
     */
    private void finishActivity() {
        KeyguardManager kgMgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (kgMgr.inKeyguardRestrictedInputMode()) {
            finishAffinity();
        } else {
            finish();
        }
    }

    /**
     * Pops one back-stack entry for each picker fragment found, then detaches every circle
     * controller's listener so that no closed picker gets updates.
     */
    private void closeNumberpickerFragments() {
        BaseNumberPickingFragment numberPickerContacts = (BaseNumberPickingFragment) mFragmentManager.findFragmentByTag(NumberPickerContactsFragment.class.getName());
        BaseNumberPickingFragment dialPad = (BaseNumberPickingFragment) mFragmentManager.findFragmentByTag(NumberPickerDialpadFragment.class.getName());
        if (dialPad != null) {
            mFragmentManager.popBackStack();
        }
        if (numberPickerContacts != null) {
            mFragmentManager.popBackStack();
        }
        for (InCallController controller : mConfCallCirclesController.getAllCallControllers()) {
            controller.setListener(null);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Set again once the window is attached; TURN_SCREEN_ON wakes the display when the call
        // screen appears.
        window.setFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the innermost picker. Leaving the contacts picker also releases a hold
        // that the transfer button applied, and detaches the picker as listener. Next, a ringing
        // call is declined and an open dialer is closed; otherwise the main screen is brought
        // forward while the call continues.
        InCallController controller = getActiveCallController();
        if (mFragmentManager.findFragmentByTag(NumberPickerDialpadFragment.class.getName()) != null) {
            mFragmentManager.popBackStack();
        } else if (mFragmentManager.findFragmentByTag(NumberPickerContactsFragment.class.getName()) != null) {
            mFragmentManager.popBackStack();
            if (mDidPutOnHoldBeforeCallTransfer) {
                mDidPutOnHoldBeforeCallTransfer = false;
                EventBus.getDefault().post(new HoldEvent(mMainCallController.getCallUuid(), false));
            }
            mMainCallController.setListener(null);
        } else if (controller != null && controller.getCallState() == CallState.INCOMING_RINGING) {
            onDecline();
        } else if (isDialerOpened()) {
            closeDialer();
        } else {
            onBackClick(null);
        }
    }

    /**
     * Uses mAcceptDeclineManager from onResume. Without a running service or that manager, the
     * ringing fragment is removed but the call is not accepted.
     */
    @Override
    public void onAccept() {
        acquireProximityWakelock();
        mMainCallController.setUserInfo();
        // Removes the RingingFragment pushed in onCreate.
        getSupportFragmentManager().popBackStack();
        InCallController controller = mMainCallController;
        CallsService service = CallsService.getInstance();

        if (controller != null && service != null && mAcceptDeclineManager != null) {
            controller.setCallState(CallState.CONNECTING);
            service.updateNotification(getIntent(), mMainCallController.getCall().getDisplayName());
            mAcceptDeclineManager.accept();
        }
    }

    /**
     * Finishes first. onDestroy's hangUp runs later, after decline, and alone ends the call when
     * onResume found no manager.
     */
    @Override
    public void onDecline() {
        finishActivity();
        if (mAcceptDeclineManager != null) {
            mAcceptDeclineManager.decline();
        }
    }

    @Override
    public void onDialNumberChanged(String s) {
        if (TextUtils.isEmpty(s)) {
            lastDtmfString = s;
            return;
        }
        if (lastDtmfString.length() > s.length()) {
            lastDtmfString = s;
            return;
        }
        InCallController controller = getActiveCallController();
        if (controller != null) {
            String sym = String.valueOf(s.charAt(s.length() - 1));
            EventBus.getDefault().post(new DtmfEvent(controller.getCallUuid(), sym));
        }
        lastDtmfString = s;
    }

    @Override
    public void onDialPadReceivedTapOnText() {

    }

    @Override
    public void onDialPressed(String s) {
        lastDtmfString = "";
        closeDialer();
    }

    @Override
    public void onNumberPicked(String number, String displayNumber, long contactid) {
        if (UserStore.getInstance().getSipUser().equals(number)) {
            onBackPressed();
        } else {
            closeNumberpickerFragments();
            if (mCurrentNumberPickerMode == ContactsAdapter.RightButtonsMode.CALL_TRANSFER) {
                mMainCallController.setListener(null);
                // Cleared so that a later back press or the reset dialog does not release the hold
                // on the call being transferred.
                mDidPutOnHoldBeforeCallTransfer = false;
                if (mIsBlindTransferChosen) {
                    EventBus.getDefault().post(new CallTransferEvent(mMainCallController.getCallUuid(), number));
                } else {
                    mIsAttendedTransfer = true;
                    CallsService.start(this, CallsService.START_CALL, number, displayNumber, null, contactid);
                }
            } else if (mCurrentNumberPickerMode == ContactsAdapter.RightButtonsMode.CONF_CALL) {
                mIsConfCall = true;
                CallsService.start(this, CallsService.START_CALL, number, displayNumber, null, contactid);
            }
        }
    }

    @Override
    public void onConfCallCircleSelected(String identifier, final InCallController inCallController) {
        if (mCurrentlySelectedConfCall != null && mCurrentlySelectedConfCall.equals(identifier)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            List<String> strings = new ArrayList<>();
            strings.add(getString(R.string.remove_from_call));
            builder.setItems(strings.toArray(new CharSequence[strings.size()]), (dialog, which) -> {
                        mAlertDialog.dismiss();
                        InCallController controller = mConfCallCirclesController.getCallControllerForIdentifier(identifier);
                        if (controller != null) {
                            EventBus.getDefault().post(new ToServiceEvent(ToServiceEvent.HANGUP, identifier));
                        }
                    }
            );
            builder.setCancelable(true);
            mAlertDialog = builder.create();
            mAlertDialog.show();
        } else {
            mCurrentlySelectedConfCall = identifier;
        }
    }

    @Override
    public void onLeftCircleClick() {
        if (mCallCircles.isLeftInFront()) {
            return;
        }
        EventBus.getDefault().post(new HoldEvent(mSecondaryCallController.getCallUuid(), false));
        EventBus.getDefault().post(new HoldEvent(mMainCallController.getCallUuid(), true));
        mSecondaryCallController.setActive(true);
        mMainCallController.setActive(false);
        mSecondaryCallController.setUserInfo();
        mSecondaryCallController.updateUIAccordingToState();
        mCallCircles.leftToFront();
    }

    @Override
    public void onRightCircleClick() {
        if (mCallCircles.isRightInFront()) {
            return;
        }
        // Switching back needs the secondary leg to be SPEAKING; for example, a transfer target
        // that is still RINGING keeps the front.
        if (mSecondaryCallController.getCallState() != CallState.SPEAKING) {
            return;
        }
        EventBus.getDefault().post(new HoldEvent(mSecondaryCallController.getCallUuid(), true));
        EventBus.getDefault().post(new HoldEvent(mMainCallController.getCallUuid(), false));
        mSecondaryCallController.setActive(false);
        mMainCallController.setActive(true);
        mMainCallController.setUserInfo();
        mMainCallController.updateUIAccordingToState();
        mCallCircles.rightToFront();
    }

    /**
     * Acquired for outgoing calls, for incoming calls that do not start ringing, and on accept;
     * released in onDestroy.
     */
    private PowerManager.WakeLock mProximityWakeLock;

    /**
     * Used to turn the screen off when the phone is held to the ear.
     */
    @SuppressWarnings("deprecation")
    private void acquireProximityWakelock() {

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        int wakeLockLevel = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
        // Below Lollipop the level is read from the runtime PowerManager by reflection; if that
        // fails, the compiled constant is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Field proximityField = PowerManager.class.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK");
                wakeLockLevel = proximityField.getInt(null);
            } catch (Exception ignored) {
            }
        }

        // A level of 0 or less skips the lock entirely.
        if (wakeLockLevel > 0) {
            mProximityWakeLock = pm.newWakeLock(wakeLockLevel, getClass().getSimpleName());
            if (!mProximityWakeLock.isHeld()) {
                mProximityWakeLock.acquire();
            }
        }
    }

    private void releaseProximityWakelock() {
        // Does nothing if no lock was created or if it is not held.
        if (mProximityWakeLock != null && mProximityWakeLock.isHeld()) {
            Logger.d(TAG, "releasing wakelock");
            mProximityWakeLock.release();
        }
    }

    private void setCurrentSoundState() {
        // The cycle goes EARPHONE to SPEAKER, then SPEAKER to BLUETOOTH if a headset is connected
        // (otherwise back to EARPHONE), then BLUETOOTH to EARPHONE. For example, with a headset
        // connected, three taps from EARPHONE give SPEAKER, BLUETOOTH, EARPHONE.
        if (mSoundOuputState == SoundOuputState.EARPHONE) {
            mSoundOuputState = SoundOuputState.SPEAKER;
            mBtnSpeaker.setImageResource(R.drawable.speaker_no_sound);
        } else if (mSoundOuputState == SoundOuputState.SPEAKER) {
            if (mIsBluetoothConnected) {
                mSoundOuputState = SoundOuputState.BLUETOOTH;
                mBtnSpeaker.setImageResource(R.drawable.ic_bluetooth);
            } else {
                mSoundOuputState = SoundOuputState.EARPHONE;
                mBtnSpeaker.setImageResource(R.drawable.speaker_thumb_enabled);
            }
        } else if (mSoundOuputState == SoundOuputState.BLUETOOTH) {
            mSoundOuputState = SoundOuputState.EARPHONE;
            mBtnSpeaker.setImageResource(R.drawable.speaker_thumb_enabled);
        }
    }
}

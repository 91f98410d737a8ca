/*
 * Runs the app's calling: it owns the SIP port and a list of Call objects, and turns start
 * intents, SIP stack callbacks and EventBus ToServiceEvent messages into call state changes,
 * foreground notifications and FromServiceEvent posts. Callers start it through the static start
 * helpers with a "what" code, and onStartCommand dispatches to library setup and registration,
 * outgoing call setup, showing a push-announced incoming call, missed-call handling or
 * unregistration. A push-created incoming Call is later bound to its SIP INVITE by number, while
 * outgoing calls are tracked by the session id the port returns. When a call closes,
 * handleCallClosed saves it to recent calls, and once no active call remains it restores audio and
 * Bluetooth, leaves the foreground and either sends the login manager to background or
 * unregisters.
 */
package ru.ixrobex.alexangan.zvonilka.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zensavia.avosdk.AvoSipListener;
import com.zensavia.avosdk.AvoSipPort;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ru.ixrobex.alexangan.zvonilka.R;
import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.avosdk.Constants;
import ru.ixrobex.alexangan.zvonilka.broadcast_receivers.CallNotificationBroadcastReceiver;
import ru.ixrobex.alexangan.zvonilka.events.CallTransferEvent;
import ru.ixrobex.alexangan.zvonilka.events.ConnectCallsEvent;
import ru.ixrobex.alexangan.zvonilka.events.DtmfEvent;
import ru.ixrobex.alexangan.zvonilka.events.FromServiceEvent;
import ru.ixrobex.alexangan.zvonilka.events.HoldEvent;
import ru.ixrobex.alexangan.zvonilka.events.MuteEvent;
import ru.ixrobex.alexangan.zvonilka.events.PlayTone;
import ru.ixrobex.alexangan.zvonilka.events.SpeakerEvent;
import ru.ixrobex.alexangan.zvonilka.events.ToServiceEvent;
import ru.ixrobex.alexangan.zvonilka.managers.AcceptDeclineManager;
import ru.ixrobex.alexangan.zvonilka.managers.BadjesManager;
import ru.ixrobex.alexangan.zvonilka.managers.IpChangeDetectManager;
import ru.ixrobex.alexangan.zvonilka.managers.LoginManager;
import ru.ixrobex.alexangan.zvonilka.managers.UserReviewManager;
import ru.ixrobex.alexangan.zvonilka.managers.VMNotificationsManager;
import ru.ixrobex.alexangan.zvonilka.model.Call;
import ru.ixrobex.alexangan.zvonilka.model.ContactsBookItem;
import ru.ixrobex.alexangan.zvonilka.model.RecentCall;
import ru.ixrobex.alexangan.zvonilka.model.UserStore;
import ru.ixrobex.alexangan.zvonilka.realm.ContactsRealm;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsEntryRealm;
import ru.ixrobex.alexangan.zvonilka.realm.RecentCallsWriter;
import ru.ixrobex.alexangan.zvonilka.ui.activities.InCallActivity;
import ru.ixrobex.alexangan.zvonilka.ui.activities.StartActivity;
import ru.ixrobex.alexangan.zvonilka.utils.AppUtils;
import ru.ixrobex.alexangan.zvonilka.utils.FilesUtility;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;
import ru.ixrobex.alexangan.zvonilka.utils.MwiReceiveManager;
import ru.ixrobex.alexangan.zvonilka.utils.Ringer;
import ru.ixrobex.alexangan.zvonilka.utils.Utils;
import ru.ixrobex.alexangan.zvonilka.utils.bluetooth.BluetoothUtils;
import ru.ixrobex.alexangan.zvonilka.utils.bluetooth.BluetoothWrapper;
import ru.ixrobex.alexangan.zvonilka.utils.files_log.AvoFilesLogger;

/**
 * Implements the SIP, Bluetooth-change and audio-focus listener interfaces, so all three kinds of
 * callbacks arrive on this one instance.
 */
public class CallsService extends Service
		implements AvoSipListener, BluetoothWrapper.BluetoothChangeListener, AudioManager.OnAudioFocusChangeListener {

	public static final String TAG = CallsService.class.getSimpleName();

	/**
	 * Channel id used below Android O, where channels do not exist but the compat builder still
	 * takes a string.
	 */
	private static final String CHANNEL_WHATEVER = "channel_whatever";

	/**
	 * Three distinct notification ids: 123 for the ringing notification, 124 for the ongoing call
	 * and 125 for missed calls, so a missed-call notice never replaces the foreground one.
	 */
	private static final int FOREGROUND_ID_ONGOING = 124;
	private static final int FOREGROUND_ID = 123;
	public static final int MISSED_ID = 125;

	/**
	 * Set in onCreate and again in onStartCommand, cleared in onDestroy; getInstance returns null
	 * whenever the service is not running.
	 */
	private static CallsService sInstance = null;
	private static final String WHAT_KEY = "what-key";

	/**
	 * Values carried under WHAT_KEY; onStartCommand reads 0 when the extra is absent, which
	 * matches no case and does nothing.
	 */
	public static final int START_CALL = 2;
	public static final int INCOMING_FROM_PUSH = 3;
	public static final int MISSED_CALL_PUSH = 4;
	public static final int INIT_SIP_LIB = 5;
	public static final int INIT_SIP_LIB_AND_REGISTER = 6;
	public static final int UNREGISTER = 7;

	/**
	 * For codes that need no call data: strings are null and contact id -1, which getInfoForCall
	 * treats as no contact.
	 */
	public static void start(Context context, int what) {
		start(context, what, null, null, null, -1);
	}

	public static void start(Context context, int what, String number, String displayNumber, String sipDisplayName, long contactId) {
		Intent serviceIntent = new Intent(context, CallsService.class);
		serviceIntent.putExtra(WHAT_KEY, what);
		serviceIntent.putExtra(NUMBER, number);
		serviceIntent.putExtra(DISPLAY_NUMBER, displayNumber);
		serviceIntent.putExtra(SIP_DISPLAY_NAME, sipDisplayName);
		serviceIntent.putExtra(CONTACT_ID, contactId);
		serviceIntent.putExtra(TIME_CALLING, System.currentTimeMillis());
		// On Android O and later a service started with startForegroundService has to call
		// startForeground soon, so only the two codes whose paths post a call notification use it;
		// every other code uses startService.
		boolean startForeground = what == INCOMING_FROM_PUSH || what == START_CALL;
		if (startForeground && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(serviceIntent);
		} else {
			context.startService(serviceIntent);
		}
	}

	public static CallsService getInstance() {
		return sInstance;
	}

	/**
	 * Every call the service tracks; handleCallClosed removes a call once it is saved. All lookups
	 * scan it in order and return the first match.
	 */
	private List<Call> mCalls = new ArrayList<>();

	private AvoSipPort mAvoSipPort;

	/**
	 * Set as soon as sendRegistration hands credentials to the port, before the server replies,
	 * and again by onRegisterSuccess; cleared on failure, unregistration and deinit.
	 */
	private boolean mIsConnected = false;
	/**
	 * Guards stopServiceForeground so stopForeground runs only after startForeground was called.
	 */
	private boolean mIsForeground = false;
	private boolean mIsHandlingPush = false;
	/**
	 * One recording at a time across all calls; it is stopped only when the last active call
	 * closes.
	 */
	private boolean mIsCallRecording = false;
	private BluetoothUtils mBluetoothUtils;
	private AudioManager mAudioManager;
	private PowerManager.WakeLock mWakeLock;

	private RecentCallsWriter mRecentCallsWriter = new RecentCallsWriter();

	private static final String TIME_CALLING = "time-calling";
	private static final String NUMBER = "number-key";
	private static final String DISPLAY_NUMBER = "display-number";
	private static final String SIP_DISPLAY_NAME = "sip-display-name";
	private static final String CONTACT_ID = "contact-id";
	private FilesUtility mFilesUtility = new FilesUtility();
	private IpChangeDetectManager mIpChangeDetectManager;

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d(TAG, "onCreate");
		// Bluetooth listening started here is stopped in onDestroy, and the EventBus registration
		// is what routes ToServiceEvent messages to onEvent.
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mBluetoothUtils = BluetoothUtils.getInstance(this);
		mBluetoothUtils.setBluetoothChangeListener(this);
		mBluetoothUtils.register();
		sInstance = this;
		EventBus.getDefault().register(this);
		// The IP change manager exists only on Lollipop and later; startListen and stopListen
		// carry the same version check so the null field is never touched on older systems.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The callback is posted to the application handler, and the port is told about the
			// new address only during an active call.
			mIpChangeDetectManager = new IpChangeDetectManager(() ->
					ZvonilkaApplication.sApplicationHandler.post(() -> {
						Logger.d("IpChangeDetectManager", "onIpChanged");
						if (mAvoSipPort != null && isActiveCall()) {
							mAvoSipPort.handleIpChange();
						}
					}));
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.d(TAG, "onStartCommand");
		// START_NOT_STICKY, returned below, keeps the system from restarting the service with a
		// null intent, so the intent is read without a null check.
		int what = intent.getIntExtra(WHAT_KEY, 0);
		sInstance = this;
		switch (what) {
			case INIT_SIP_LIB:
			// INIT_SIP_LIB falls through into this case; only INIT_SIP_LIB_AND_REGISTER also
			// registers.
			case INIT_SIP_LIB_AND_REGISTER:
				initSipLibrary();
				if (what == INIT_SIP_LIB_AND_REGISTER) sendRegistration();
				break;
			case START_CALL:
				String number = intent.getStringExtra(NUMBER);
				String displayNumber = intent.getStringExtra(DISPLAY_NUMBER);
				String sipDisplayName = intent.getStringExtra(SIP_DISPLAY_NAME);
				long contactId = intent.getLongExtra(CONTACT_ID, -1);
				makeCall(number, displayNumber, contactId);
				break;
			case INCOMING_FROM_PUSH:
				number = intent.getStringExtra(NUMBER);
				displayNumber = intent.getStringExtra(DISPLAY_NUMBER);
				sipDisplayName = intent.getStringExtra(SIP_DISPLAY_NAME);
				contactId = intent.getLongExtra(CONTACT_ID, -1);
				// A push that arrives while any call is active is ignored, leaving the current
				// call untouched.
				if (!isActiveCall()) {
					Logger.d(TAG, "number from push = " + number);
					mIsHandlingPush = true;
					// The INVITE the push announces reaches a registered account only.
					initSipLibrary();
					sendRegistration();
					Logger.d(TAG, "starting foreground with activity");
					// The uuid names this Call for UI events and for the timeout below; its
					// session id stays -1 until onInviteIncoming finds the call by number and sets
					// the real one.
					String callUuid = UUID.randomUUID().toString();
					Call call = new Call(-1, number, displayNumber, callUuid, -1);
					call.setSipDIsplayName(sipDisplayName);
					call.setActive(true);
					call.setType(RecentCall.TYPE_INCOMING); // incoming
					getInfoForCall(call);
					call.setStartTime(System.currentTimeMillis());
					call.setState(Call.State.SHOWING_PUSH);
					// Publishes the call through the static shared instance with answer state
					// IDLE.
					AcceptDeclineManager.sSharedInstance = new AcceptDeclineManager(call, AcceptDeclineManager.UserAnswerState.IDLE, null);
					mCalls.add(call);
					// SINGLE_TOP hands the intent to an InCallActivity already on top instead of
					// opening a second one; the Call extra is later copied into the notification's
					// answer and decline intents.
					Intent inCallActivityIntent = new Intent(this, InCallActivity.class)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
							.putExtra(InCallActivity.IS_OUTGOING_KEY, false)
							.putExtra(InCallActivity.CALL_KEY, call)
							.putExtra(InCallActivity.STARTING_STATE_KEY, InCallActivity.CallState.INCOMING_RINGING);
					playRingingTone();
					// Ringing mode uses the high-importance channel, adds answer and decline
					// actions and a full-screen intent.
					startServiceForeground(inCallActivityIntent, call.getDisplayName(), true);
					// close the pushed call if no INVITE has arrived for it in time
					ZvonilkaApplication.sApplicationHandler.postDelayed(() -> {
						Call c = findCallByUuid(callUuid);
						if (c != null && c.getState() == Call.State.SHOWING_PUSH) {
							handleCallClosed(c);
						}
					}, 35000);
				}
				break;
			case MISSED_CALL_PUSH:
				number = intent.getStringExtra(NUMBER);
				sipDisplayName = intent.getStringExtra(SIP_DISPLAY_NAME);
				handleMissedCallPush(number, sipDisplayName);
				break;
			case UNREGISTER:
				sendUnregistration();
		}
		// Not sticky: if the system kills the service it is not recreated until someone starts it
		// again.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder whose getService gives same-process clients this
		// instance.
		return new AvoServiceBinder();
	}

	@Override
	public void onDestroy() {
		// deinitSipLibrary also drops the foreground notification and stops IP change listening.
		super.onDestroy();
		Logger.d(TAG, "onDestroy");
		sInstance = null;
		mBluetoothUtils.unregister();
		releaseWakelock();
		deinitSipLibrary();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Creates the port once; later calls keep the existing port. The local port and user agent
	 * come from Constants, and the account is supplied afterwards by sendRegistration.
	 */
	private void initSipLibrary() {
		if (mAvoSipPort == null) {
			mAvoSipPort = new AvoSipPort(this, "", 0, null, 0,
					Constants.LOCAL_SIP_PORT,
					null, null, Constants.USER_AGENT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mIpChangeDetectManager.startListen();
			}
		}
	}

	/**
	 * Reads the credentials from UserStore on every call, so changed settings take effect on the
	 * next registration; does nothing before the port exists. An empty domain is replaced by a
	 * fixed default host.
	 */
	private void sendRegistration() {
		if (mAvoSipPort != null) {
			UserStore userStore = UserStore.getInstance();
			String user = userStore.getSipUser();
			String pass = userStore.getSipPassword();
			String domain = userStore.getDomain();
			int port = Constants.SIP_PORT;
			if (TextUtils.isEmpty(domain)) domain = "sip-server.example";
			mAvoSipPort.setUser(user, pass, domain, port);
			mIsConnected = true;
		}
	}

	private void sendUnregistration() {
		if (mAvoSipPort != null) {
			mAvoSipPort.sendUnregistration();
			mIsConnected = false;
		}
	}

	/**
	 * Safe to repeat: a second call finds the port null and only logs.
	 */
	private void deinitSipLibrary() {
		if (mAvoSipPort == null) {
			Logger.d(TAG, "already disconnected or not connected");
		} else {
			stopServiceForeground();
			mAvoSipPort.destroy();
			mAvoSipPort = null;
			mIsConnected = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mIpChangeDetectManager.stopListen();
			}
		}
	}

	/**
	 * Returns -1 when the port is missing; that value becomes the Call's session id in makeCall.
	 * Registration is re-sent before dialing, and otherwise the result is the session id that
	 * later port callbacks report.
	 */
	private int call(String number) {
		if (mAvoSipPort == null) {
			return -1;
		}

		sendRegistration();
		return mAvoSipPort.call(number);
	}

	/**
	 * Marks the call answered and stamps its speaking start before the port answers, so
	 * handleCallClosed records a real end time rather than a zero-length call.
	 */
	private int answerCall(int callId) {
		if (mAvoSipPort != null) {
			Call call = findCallBySessionId(callId);
			if (call != null) {
				call.setAnswerState(Call.AnswerState.ANSWERED);
				call.setStartSpeakTime(System.currentTimeMillis());
			}
			return mAvoSipPort.answerCall(callId);
		}
		return -1;
	}

	/**
	 * Foreground and wake lock are dropped at once, before the port reports the close;
	 * handleCallClosed repeats both when the last active call ends, and both steps are guarded so
	 * a repeat does nothing.
	 */
	private int rejectCall(int callId) {
		if (mAvoSipPort != null) {
			stopServiceForeground();
			releaseWakelock();
			return mAvoSipPort.rejectCall(callId);
		}
		return -1;
	}

	private int hangUp(int callId) {
		if (mAvoSipPort != null) {
			stopServiceForeground();
			releaseWakelock();
			return mAvoSipPort.hangUp(callId);
		}
		return -1;
	}

	/**
	 * This and the following wrappers forward to the port and do nothing when it has not been
	 * created.
	 */
	private void callTransfer(int callId, String destination) {
		if (mAvoSipPort != null) {
			mAvoSipPort.callTransfer(callId, destination);
		}
	}

	private void hold(int callId) {
		if (mAvoSipPort != null) {
			mAvoSipPort.hold(callId);
		}
	}

	private void unhold(int callId) {
		if (mAvoSipPort != null) {
			mAvoSipPort.unhold(callId);
		}
	}

	private void mute(int callId, boolean isMute) {
		if (mAvoSipPort != null) mAvoSipPort.muteMicrophone(callId, isMute);
	}

	private void dtmf(int callId, String c) {
		if (mAvoSipPort != null) {
			mAvoSipPort.sendDtmfCode(callId, c);
		}
	}

	/**
	 * Subscribers learn of the registration result through SIP_CONNECTED or SIP_NOT_CONNECTED.
	 */
	@Override
	public void onRegisterSuccess() {
		Logger.d(TAG, "registration success");
		mIsConnected = true;
		EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.SIP_CONNECTED));
	}

	@Override
	public void onRegisterFailure(int status) {
		Logger.d(TAG, "registration failure");
		mIsConnected = false;
		EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.SIP_NOT_CONNECTED));
	}

	@Override
	public void onUnregistered() {
		Logger.d(TAG, "unregistration success");
		mIsConnected = false;
	}

	@Override
	public void onInviteConnecting(int callId) {

	}

	/**
	 * Splits remote into display name and number. For "Office" <sip:1001@host> the last space
	 * gives "\"Office\"", the quotes are removed to give Office, and the text between the last ':'
	 * and the last '@' gives 1001. With no space, or a space at index 0, the display name stays
	 * empty.
	 */
	@Override
	public void onInviteIncoming(int callId, String remote) {
		Logger.d(TAG, "oninviteincoming caller = " + remote);
		Logger.d(TAG, "ANSWERING_STATE : incoming call");
		mIsHandlingPush = false;
		int index = remote.lastIndexOf(" ");
		String sipDisplayName = "";
		if (index > 0) {
			sipDisplayName = remote.substring(0, index);
			if (sipDisplayName.startsWith("\"") && sipDisplayName.endsWith("\"")) {
				sipDisplayName = sipDisplayName.substring(1, sipDisplayName.length() - 1);
			}
		}
		String number = remote.substring(remote.lastIndexOf(":") + 1, remote.lastIndexOf("@"));
		// Compares with each call's initial number; an INVITE with no matching Call is neither
		// answered nor posted here.
		Call call = findCallByNumber(number);
		if (call != null) {
			call.setCallId(callId);
			call.setSipDIsplayName(sipDisplayName);
			// SPEAKING takes the call out of SHOWING_PUSH, so neither the 35 s timer nor
			// handleMissedCallPush closes it.
			call.setState(Call.State.SPEAKING);
			// The flag is set by a HANGUP event that came before the INVITE; such a call is ended
			// at once without any audio setup.
			if (call.isHangupOnInvite()) {
				hangUp(call.getCallId());
			} else {
				configureBluetoothBeforeSpeak();
				configureAudioManagerBeforeSpeak();
				EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.INCOMING_INVITE, call));
			}
		}
	}

	/**
	 * Ringing and progress updates are posted only for sessions this service knows.
	 */
	@Override
	public void onInviteRinging(int callId) {
		Call call = findCallBySessionId(callId);
		if (call != null) {
			EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.CALL_RINGING, call));
		}
	}

	@Override
	public void onInviteSessionProgress(int callId) {
		Call call = findCallBySessionId(callId);
		if (call != null) {
			EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.CALL_SESSION_PROGRESS, call));
		}
	}

	/**
	 * An answer of an outgoing call stamps the speaking start, marks it answered and may start the
	 * recording before the UI is told.
	 */
	@Override
	public void onInviteAnswered(int callId) {
		Call call = findCallBySessionId(callId);
		if (call != null) {
			call.setStartSpeakTime(System.currentTimeMillis());
			call.setAnswerState(Call.AnswerState.ANSWERED);
			call.setState(Call.State.SPEAKING);
			maybeStartRecording();
			EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.CALL_ANSWERED, call));
		}
	}

	/**
	 * DECLINED is set before the close so handleCallClosed neither turns the call into a missed
	 * one nor gives it a real end time.
	 */
	@Override
	public void onInviteRejected(int callId) {
		Call call = findCallBySessionId(callId);
		if (call != null) {
			call.setAnswerState(Call.AnswerState.DECLINED);
		}
		onCallClosed(callId);
	}

	@Override
	public void onCallClosed(int callId) {
		Call call = findCallBySessionId(callId);
		handleCallClosed(call);
	}

	@Override
	public void onLog(String line) {
		AvoFilesLogger.logSip(line);
	}

	@Override
	public void onLibInitialized() {
		EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.PJSIP_LIB_INITIALIZED));
	}

	/**
	 * A count of zero also clears the voicemail notification; the badge count is updated for every
	 * value.
	 */
	@Override
	public void onVoicemailCountReceived(int count) {
		if (count == 0) VMNotificationsManager.getInstance().cancelNotification();
		BadjesManager.getInstance().setUnreadVoicemailCountAndMaybeNotify(count);
		MwiReceiveManager.getInstance().receivedVoicemail();
	}

	/**
	 * Releases only a held lock and then drops the reference.
	 */
	private void releaseWakelock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	/**
	 * Answered calls get the current time as end; any other call gets end equal to start, so a
	 * call started at 5000 ms that was never answered is saved with zero length. An empty
	 * recording file is deleted and its path cleared, the call is saved and synced, CALL_CLOSED is
	 * posted, and the call leaves the list. When no active call remains, recording, audio,
	 * Bluetooth, foreground and wake lock are all reset.
	 */
	private void handleCallClosed(Call call) {
		if (call != null) {
			call.setState(Call.State.ENDED);
			if (call.getAnswerState() == Call.AnswerState.ANSWERED) {
				call.setEndTime(System.currentTimeMillis());
			} else {
				// an unanswered incoming call becomes a missed one
				if (call.getAnswerState() == Call.AnswerState.NOT_ANSERED && call.getType() == RecentCall.TYPE_INCOMING) {
					call.setType(RecentCall.TYPE_MISSED);
				}
				call.setEndTime(call.getStartTime());
			}

			if (call.getRecordingPath() != null) {
				if (mFilesUtility.deleteFileIfEmpty(call.getRecordingPath())) {
					call.setRecordingPath(null);
				}
			}

			mRecentCallsWriter.saveRecentCall(call);
			RecentCallsEntryRealm.getInstance().syncRecentCalls();
			EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.CALL_CLOSED, call));
			if (call.getType() == RecentCall.TYPE_OUTGOING) { // outgoing
				UserReviewManager.getInstance().onOutgoingCallEnded();
			}
			mCalls.remove(call);
		}
		// Runs even when other calls remain or the call was null, so the ringer never outlives the
		// call being closed.
		stopRingingTone();
		if (!isActiveCall()) {
			if (mIsCallRecording) {
				mAvoSipPort.stopRecording();
				mIsCallRecording = false;
			}
			configureBluetoothAfterSpeak();
			configureAudioManagerAfterSpeak();
			stopServiceForeground();
			releaseWakelock();
			// With the app in the background the login manager handles it; with the app visible
			// the service only unregisters, and only while it still counts as connected.
			if (!AppUtils.isRunningInForeground(CallsService.this)) {
				Logger.d(TAG, "stopping self");
				LoginManager.sInstance.inBackground();
			} else {
				if (mIsConnected) {
					sendUnregistration();
				}
			}
		}
	}

	/**
	 * Ringing and ongoing modes use separate channels because a channel's sound and importance
	 * cannot be changed once created; creating an existing id again leaves those settings as they
	 * were.
	 */
	private Notification buildForegroundNotification(Intent intent, String displayName, boolean isRinging) {
		String channelId;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (isRinging) {
				// The ringing channel plays the bundled virtual_ringing sound with alarm usage;
				// the ongoing channel below is silent.
				Uri soundUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.virtual_ringing);
				channelId = getPackageName() + ".channelid1";
				NotificationChannel channel = new NotificationChannel(channelId, "Zvonilka app service", NotificationManager.IMPORTANCE_HIGH);
				channel.setLightColor(Color.BLUE);
				channel.setSound(soundUri, new AudioAttributes.Builder()
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.setUsage(AudioAttributes.USAGE_ALARM)
						.build());
				channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.createNotificationChannel(channel);
			} else {
				channelId = getPackageName() + ".channelid2";
				NotificationChannel channel = new NotificationChannel(channelId, "Zvonilka call service", NotificationManager.IMPORTANCE_DEFAULT);
				channel.setLightColor(Color.BLUE);
				channel.setSound(null, null);
				channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PRIVATE);
				NotificationManager notificationService = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationService.createNotificationChannel(channel);
			}
		} else {
			channelId = CHANNEL_WHATEVER;
		}
		NotificationCompat.Builder builder;
		builder = new NotificationCompat.Builder(this, channelId);
		builder.setOngoing(true);
		builder.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(displayName);
		if (isRinging) {
			Intent answerIntent = new Intent(this, CallNotificationBroadcastReceiver.class);
			// The Call extra is copied so the receiver knows which call to act on; an intent
			// without that extra, as from makeCall, passes null.
			answerIntent.putExtra(InCallActivity.CALL_KEY, intent.getSerializableExtra(InCallActivity.CALL_KEY));
			answerIntent.setAction(CallNotificationBroadcastReceiver.NOTIFICATION_ANSWER);
			// Answer and decline share request code 0 but differ by action, so they are separate
			// PendingIntents; FLAG_CANCEL_CURRENT replaces any older one with the same action and
			// its call extra.
			PendingIntent piAnswer = PendingIntent.getBroadcast(this, 0, answerIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.addAction(R.drawable.btn_accept_call_notification, getString(R.string.answer), piAnswer);
			Intent declineIntent = new Intent(this, CallNotificationBroadcastReceiver.class);
			declineIntent.setAction(CallNotificationBroadcastReceiver.NOTIFICATION_DECLINE);
			declineIntent.putExtra(InCallActivity.CALL_KEY, intent.getSerializableExtra(InCallActivity.CALL_KEY));
			PendingIntent piDecline = PendingIntent.getBroadcast(this, 0, declineIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.addAction(R.drawable.btn_decline_call_notification, getString(R.string.decline), piDecline);
		} else {
			Intent hangUpIntent = new Intent(this, CallNotificationBroadcastReceiver.class);
			hangUpIntent.setAction(CallNotificationBroadcastReceiver.NOTIFICATION_HANG_UP);
			hangUpIntent.putExtra(InCallActivity.CALL_KEY, intent.getSerializableExtra(InCallActivity.CALL_KEY));
			PendingIntent piHangup = PendingIntent.getBroadcast(this, 0, hangUpIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			builder.addAction(R.drawable.btn_decline_call_notification, getString(R.string.end_call), piHangup);
		}
		// Ringing notifications get an empty vibration pattern and the call category.
		if (isRinging) builder.setVibrate(new long[0]).setCategory(NotificationCompat.CATEGORY_CALL);

		builder.setSmallIcon(R.mipmap.status_bar_icon);
		builder.setShowWhen(false);
		PendingIntent piIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(piIntent);
		// The full-screen intent lets the ringing call open InCallActivity directly, not just a
		// heads-up notice.
		if (isRinging)
			builder.setFullScreenIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT), true);
		return builder.build();
	}

	/**
	 * True if any listed call has its active flag; calls created by handleMissedCallPush are never
	 * marked active.
	 */
	public boolean isActiveCall() {
		for (Call call : mCalls) {
			if (call.isActive()) {
				return true;
			}
		}
		return false;
	}

	private List<Call> getActiveCalls() {
		List<Call> activeCalls = new ArrayList<>();
		for (Call call : mCalls) {
			if (call.isActive()) {
				activeCalls.add(call);
			}
		}
		return activeCalls;
	}

	/**
	 * Starts only when the user setting is on, exactly one call is active and nothing is
	 * recording, so a second call answered during a recorded one is not recorded. The file name is
	 * built from that call's speaking start time.
	 */
	private void maybeStartRecording() {
		boolean autoStartRecordingPref = UserStore.getInstance().recordCalls();
		if (autoStartRecordingPref) {
			List<Call> activeCalls = getActiveCalls();
			if (activeCalls.size() == 1 && !mIsCallRecording) {
				Call activeCall = activeCalls.get(0);
				String filename = Utils.getFileNameForDate(activeCall.getStartSpeakTime());
				String path = mFilesUtility.createFileInRecordings(filename).getAbsolutePath();
				activeCall.setRecordingPath(path);
				mAvoSipPort.startRecording(path);
				mIsCallRecording = true;
			}
		}
	}

	public boolean isConnected() {
		return mIsConnected;
	}

	public void updateNotification(Intent intent, String displayName) {
		startServiceForeground(intent, displayName, false);
		startServiceForeground(intent, displayName, false);
	}

	private void playRingingTone() {
		Ringer.getRinger(this).stopRing();
		if (!Ringer.getRinger(this).isRinging()) {
			Ringer.getRinger(this).ring(null);
		}
	}

	private void stopRingingTone() {
		Ringer.getRinger(this).stopRing();
	}

	/**
	 * The port is dialed before the Call is listed, and later callbacks find it by the returned
	 * session id. Audio routing is set to earpiece and communication mode before the ongoing
	 * notification, which shows the display number, and CALL_CREATED tells the UI.
	 */
	private void makeCall(String number, String displayNumber, long contactId) {
		int callId = call(number);
		Call call = new Call(callId, number, displayNumber, UUID.randomUUID().toString(), contactId);
		call.setActive(true);
		call.setType(RecentCall.TYPE_OUTGOING); // outgoing
		getInfoForCall(call);
		call.setStartTime(System.currentTimeMillis());
		call.setState(Call.State.CALLING);
		mCalls.add(call);
		mAudioManager.setSpeakerphoneOn(false);
		configureBluetoothBeforeSpeak();
		configureAudioManagerBeforeSpeak();
		Intent inCallActivityIntent = new Intent(this, InCallActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		startServiceForeground(inCallActivityIntent, call.getDisplayNumber(), false);
		EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.CALL_CREATED, call));
	}

	/**
	 * Passing true also removes the foreground notification.
	 */
	public void stopServiceForeground() {
		if (mIsForeground) {
			stopForeground(true);
			mIsForeground = false;
		}
	}

	/**
	 * The ringing id and the ongoing id differ, so switching modes posts a new notification under
	 * the other id.
	 */
	private void startServiceForeground(Intent intent, String displayName, boolean isRinging) {
		startForeground(isRinging ? FOREGROUND_ID : FOREGROUND_ID_ONGOING, buildForegroundNotification(intent, displayName, isRinging));
		mIsForeground = true;
	}

	/**
	 * An empty uuid returns null, and calls without a uuid are skipped.
	 */
	private Call findCallByUuid(String uuid) {
		if (!TextUtils.isEmpty(uuid)) {
			for (Call call : mCalls) {
				String callUuid = call.getUuid();
				if (!TextUtils.isEmpty(callUuid)) {
					if (callUuid.equals(uuid)) {
						return call;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Push-created calls keep session id -1 until their INVITE arrives, so a lookup with -1
	 * returns the first such call still listed.
	 */
	private Call findCallBySessionId(int callId) {
		for (Call call : mCalls) {
			if (call.getCallId() == callId) {
				return call;
			}
		}
		return null;
	}

	private Call findCallByNumber(String number) {
		if (!TextUtils.isEmpty(number)) {
			for (Call call : mCalls) {
				String initialNumber = call.getInitialNumber();
				if (!TextUtils.isEmpty(initialNumber)) {
					if (initialNumber.equals(number)) {
						return call;
					}
				}
			}
		}
		return null;
	}

	/**
	 * A contact is first looked up by id when it is at least 0. For incoming calls the number is
	 * replaced by the one getMatchLast8Digits returns, if any, so the following number lookup uses
	 * the stored form. Without a contact the display name falls back to the SIP display name, then
	 * to the display number.
	 */
	private void getInfoForCall(Call call) {
		long contactId = call.getContactId();
		ContactsBookItem contactsBookItem = null;
		if (contactId >= 0) {
			contactsBookItem = ContactsRealm.getInstance().getContactById(contactId);
		}
		//last 8 digits check
		if (call.getType() == RecentCall.TYPE_INCOMING) {
			String numberMathcingLast8Digits = ContactsRealm.getInstance().getMatchLast8Digits(call.getNumber());
			if (numberMathcingLast8Digits != null) {
				call.setNumber(numberMathcingLast8Digits);
			}
		}
		if (contactsBookItem == null) {
			contactsBookItem = ContactsRealm.getInstance().getContactByNumber(call.getNumber());
		}
		if (contactsBookItem != null) {
			call.setDisplayName(contactsBookItem.realmGet$displayName());
			call.setDisplayPhoto(contactsBookItem.realmGet$displayPhotoUri());
		} else {
			String sipDIsplayName = call.getSipDIsplayName();
			if (TextUtils.isEmpty(sipDIsplayName)) {
				call.setDisplayName(call.getDisplayNumber());
			} else {
				call.setDisplayName(sipDIsplayName);
			}
		}
	}

	/**
	 * Connection changes are only relayed to subscribers; audio routing is not changed here.
	 */
	@Override
	public void onBluetoothStateChanged(boolean connected) {
		Logger.d(TAG, "onBluetoothStateChanged connected = " + connected);
		if (connected) {
			EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.BLUETOOTH_DEVICE_CONNECTED));
		} else {
			EventBus.getDefault().post(new FromServiceEvent(FromServiceEvent.BLUETOOTH_DEVICE_DISCONNECTED));
		}
	}

	private void configureBluetoothBeforeSpeak() {
		mBluetoothUtils.activate();
	}

	private void configureBluetoothAfterSpeak() {
		mBluetoothUtils.deactivate();
	}

	/**
	 * Turns the speaker off, switches to communication mode and requests voice-call focus;
	 * configureAudioManagerAfterSpeak restores normal mode and gives the focus back.
	 */
	private void configureAudioManagerBeforeSpeak() {
		mAudioManager.setSpeakerphoneOn(false);
		mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		mAudioManager.requestAudioFocus(this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
	}

	private void configureAudioManagerAfterSpeak() {
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mAudioManager.abandonAudioFocus(this);
	}

	/**
	 * Focus changes are only logged; audio is not paused or rerouted.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			Logger.d(TAG, "audio focus ganed");
		} else {
			Logger.d(TAG, "audio focus lost");
		}
	}

	/**
	 * The call is found by uuid, and sessionId stays -1 when the call is unknown or its INVITE has
	 * not bound a session yet. Most branches compare the message string; PlayTone and
	 * ConnectCallsEvent are instead chosen by event type after every message check fails.
	 */
	@Subscribe
	public void onEvent(ToServiceEvent event) {
		String callUuid = event.getCallUuid();
		String message = event.getMessage();
		Call call = findCallByUuid(callUuid);
		int sessionId = -1;
		if (call != null) {
			sessionId = call.getCallId();
		}

		// The service stops only when not in the foreground, so an unregister request cannot end a
		// running call.
		if (message.equals(ToServiceEvent.UNREGISTER)) {
			if (!mIsForeground) {
				stopSelf();
			}
		} else if (message.equals(ToServiceEvent.HANGUP)) {
			stopRingingTone();
			// Without a session, the INVITE has not arrived yet. The call is flagged so
			// onInviteIncoming hangs up on arrival, and after 1 s it is closed if it is still
			// listed. A call no longer listed has nothing left to end.
			if (sessionId >= 0) {
				hangUp(sessionId);
			} else if (call != null) {
				mAvoSipPort.stopTone();
				call.setHangupOnInvite(true);
				final int id = sessionId;
				ZvonilkaApplication.sApplicationHandler.postDelayed(() -> {
					Call c = findCallBySessionId(id);
					if (c == null) {
						c = findCallByUuid(callUuid);
					}
					if (c != null) {
						handleCallClosed(call);
						hangUp(id);
					}
				}, 1000L);
			}
		} else if (message.equals(ToServiceEvent.ANSWER_CALL)) {
			stopRingingTone();
			answerCall(sessionId);
		} else if (message.equals(ToServiceEvent.REJECT_CALL)) {
			stopRingingTone();
			// DECLINED is set before rejecting, so the call is not recorded as missed when it
			// closes. A call no longer listed has nothing left to reject.
			if (call != null) {
				call.setAnswerState(Call.AnswerState.DECLINED);
				rejectCall(sessionId);
			}
		} else if (message.equals(ToServiceEvent.ANSWERED_SOMEWHERE_ELSE)) {
			// Changing the answer state keeps handleCallClosed from recording this call as missed.
			if (call != null) call.setAnswerState(Call.AnswerState.ANSWERED_SOMEWHERE_ELSE);
		} else if (message.equals(ToServiceEvent.DTMF)) {
			// These branches cast to the matching event subclass, so the message must come with
			// that subclass or the cast throws.
			String c = ((DtmfEvent) event).getCode();
			dtmf(sessionId, c);
		} else if (message.equals(ToServiceEvent.MUTE)) {
			boolean isMute = ((MuteEvent) event).isMute();
			mute(sessionId, isMute);
		} else if (message.equals(ToServiceEvent.HOLD)) {
			boolean isHold = ((HoldEvent) event).isHold();
			if (isHold) {
				hold(sessionId);
			} else {
				unhold(sessionId);
			}
		} else if (message.equals(ToServiceEvent.CALL_TRANSFER)) {
			callTransfer(sessionId, ((CallTransferEvent) event).getDestination());
		} else if (message.equals(ToServiceEvent.SPEAKER)) {
			// EARPHONE and SPEAKER turn Bluetooth SCO off and set the speaker flag; BLUETOOTH only
			// activates the headset and leaves the speaker flag as it was.
			InCallActivity.SoundOuputState speaker = ((SpeakerEvent) event).getSoundOuputState();
			switch (speaker) {
				case EARPHONE:
					mAudioManager.setBluetoothScoOn(false);
					mAudioManager.setSpeakerphoneOn(false);
					break;
				case SPEAKER:
					mAudioManager.setBluetoothScoOn(false);
					mAudioManager.setSpeakerphoneOn(true);
					break;
				case BLUETOOTH:
					mBluetoothUtils.activate();
					break;
			}
		} else if (event instanceof PlayTone) {
			boolean play = ((PlayTone) event).play();
			if (play) {
				// PLAY_RINGBACK selects the ringing tone, any other message the connecting tone;
				// stop ends whichever is playing.
				if (message.equals(ToServiceEvent.PLAY_RINGBACK)) {
					mAvoSipPort.playRingingTone();
				} else {
					mAvoSipPort.playConnectingTone();
				}
			} else {
				mAvoSipPort.stopTone();
			}
		} else if (event instanceof ConnectCallsEvent) {
			ConnectCallsEvent ev = ((ConnectCallsEvent) event);
			String call1 = ev.getCall1();
			String call2 = ev.getCall2();
			Call c1 = findCallByUuid(call1);
			Call c2 = findCallByUuid(call2);
			if (c1 != null && c2 != null) {
				mAvoSipPort.connectCalls(c1.getCallId(), c2.getCallId());
			}
		}
	}

	/**
	 * An empty number and a call in SPEAKING state return early. A call still showing its push is
	 * closed; an unknown number gets a new inactive Call that is listed and closed at once so it
	 * lands in recent calls. Every other path then shows the missed-call notification.
	 */
	public void handleMissedCallPush(String number, String displayName) {
		if (TextUtils.isEmpty(number)) {
			Logger.d(TAG, "number empty, returning");
			return;
		} else {
			Call call = findCallByNumber(number);
			if (call != null) {
				if (call.getState() == Call.State.SPEAKING) {
					Logger.d(TAG, "call in progress, doing nothing");
					return;
				} else if (call.getState() == Call.State.SHOWING_PUSH) {
					handleCallClosed(call);
				}
			} else {
				call = new Call(-1, number, number, UUID.randomUUID().toString(), -1);
				call.setSipDIsplayName(displayName);
				call.setType(RecentCall.TYPE_INCOMING); // incoming
				getInfoForCall(call);
				call.setStartTime(System.currentTimeMillis());
				mCalls.add(call);
				handleCallClosed(call);
			}
			showMissedCallNotification(number, displayName, call);
		}
	}

	/**
	 * The display name comes from the call when given, otherwise from the SIP name, otherwise from
	 * the number.
	 */
	private void showMissedCallNotification(String number, String sipDisplayName, @Nullable Call call) {
		String displayed;
		if (call != null) {
			displayed = call.getDisplayName();
		} else {
			if (!TextUtils.isEmpty(sipDisplayName)) displayed = sipDisplayName;
			else displayed = number;
		}

		Intent intent = new Intent(this, StartActivity.class);
		PendingIntent pendingIntent = null;


		// Casting the current time to int gives each notification its own request code, so older
		// PendingIntents are not cancelled by newer ones.
		pendingIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

		String channelId;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			channelId = getPackageName() + ".channelid3";
			NotificationChannel channel = new NotificationChannel(channelId, "Zvonilka app missed calls", NotificationManager.IMPORTANCE_HIGH);
			channel.setLightColor(Color.BLUE);
			channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
			NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
		} else {
			channelId = CHANNEL_WHATEVER;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
		builder.setContentIntent(pendingIntent)
				.setSmallIcon(R.mipmap.status_bar_icon)
				.setTicker(getResources().getString(R.string.app_name))
				.setContentTitle(getResources().getString(R.string.missed_call))
				.setContentText(displayed)
				.setAutoCancel(true)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setLights(Color.BLUE, 1500, 800);


		NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
		// The fixed MISSED_ID makes each new missed call replace the previous notice instead of
		// adding another.
		notificationManagerCompat.notify(MISSED_ID, builder.build());
	}

	/**
	 * Local binder: clients in the same process get the service object directly, with no IPC.
	 */
	public class AvoServiceBinder extends Binder {

		public CallsService getService() {
			return CallsService.this;
		}
	}


}

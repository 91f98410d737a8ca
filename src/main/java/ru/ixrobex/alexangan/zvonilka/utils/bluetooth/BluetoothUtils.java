/*
 * Tracks Bluetooth SCO audio for calls and moves audio between the speakerphone and a Bluetooth
 * headset. setContext must run first, because every other method relies on the audio manager or
 * adapter it sets up. register attaches a receiver that takes the connected flag from SCO state
 * broadcasts, starts SCO or reroutes audio when a headset connects, and tells btChangesListener
 * when the flag flips. activate and deactivate start and stop SCO, and activate leaves a flag so
 * the receiver finishes routing once SCO reports connected.
 */
package ru.ixrobex.alexangan.zvonilka.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;

import java.util.Set;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;
import ru.ixrobex.alexangan.zvonilka.utils.Logger;

public class BluetoothUtils extends BluetoothWrapper {
    private static final String TAG = BluetoothUtils.class.getSimpleName();
    private static final String THIS_FILE = BluetoothUtils.class.getSimpleName();

    /**
     * Stays null when getDefaultAdapter throws or returns null, for example on a device without
     * Bluetooth; canBluetooth and isBTHeadsetConnected then report false.
     */
    protected BluetoothAdapter bluetoothAdapter;
    private AudioManager mAudioManager;

    /**
     * Mirrors the latest SCO audio state broadcast. Only the SCO branch of the receiver writes it,
     * so a headset profile connection alone never sets it true.
     */
    private boolean mIsBluetoothConnected = false;
    /**
     * Set by activate only after startBluetoothSco returns normally; cleared by the receiver when
     * it performs the deferred routing.
     */
    private boolean mNeedOnAfterActivated = false;

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Reads the context stored by super.setContext, so the super call has to come first.
        mAudioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        // The adapter is looked up once; later setContext calls keep the first one.
        if (bluetoothAdapter == null) {
            try {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (RuntimeException e) {
                Logger.d(THIS_FILE, "Cant get default bluetooth adapter ");
            }
        }
    }

    @Override
    public boolean canBluetooth() {
        if (bluetoothAdapter == null) {
            return false;
        }
        // Becomes true only when the adapter is enabled and some bonded device looks like an audio
        // output.
        boolean canDoBluetooth = false;

        if (bluetoothAdapter.isEnabled()) {
            Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                BluetoothClass bluetoothClass = device.getBluetoothClass();
                if (bluetoothClass != null) {
                    int deviceClass = bluetoothClass.getDeviceClass();
                    // A bonded device qualifies if it advertises the rendering service or its
                    // device class is car audio, handsfree or wearable headset; a bonded speaker
                    // advertising RENDER is enough even if it is not a headset.
                    if (bluetoothClass.hasService(BluetoothClass.Service.RENDER)
                            || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                            || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                            || deviceClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
                        canDoBluetooth = true;
                        break;
                    }
                }
            }
        }
        // Even with a matching device the answer is false when the platform says SCO cannot be
        // used outside a call.
        canDoBluetooth = canDoBluetooth && mAudioManager.isBluetoothScoAvailableOffCall();
        Logger.d(THIS_FILE, "Can I do BT ? " + canDoBluetooth);
        return canDoBluetooth;
    }

    @Override
    public boolean isBluetoothOn() {
        // Reports SCO audio state, not the headset link; isBTHeadsetConnected answers the profile
        // question.
        return mIsBluetoothConnected;
    }

    @Override
    public void setBluetoothOn(boolean on) {
    }

    private BroadcastReceiver mMediaStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Captured before either branch can change the flag, so the check at the end sees
            // whether this broadcast changed it.
            boolean oldConnectedState = isBluetoothActive();
            boolean isBTHeadsetConnected;

            if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
                // A missing extra counts as disconnected.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
                isBTHeadsetConnected = state == AudioManager.SCO_AUDIO_STATE_CONNECTED;
                mIsBluetoothConnected = isBTHeadsetConnected;

                Logger.d(TAG, "bluetooth status = " + state);
                // activate() sets this flag after starting SCO. The first SCO update after that
                // which reports SCO connected moves audio from the speaker to SCO once.
                if (mNeedOnAfterActivated && isBTHeadsetConnected) {
                    mNeedOnAfterActivated = false;
                    mAudioManager.setSpeakerphoneOn(false);
                    mAudioManager.setBluetoothScoOn(true);
                }
            } else if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                isBTHeadsetConnected = state == BluetoothProfile.STATE_CONNECTED;
                Logger.d(TAG, "bluetooth status = headset " + (isBTHeadsetConnected ? "connected" : "disconnected"));
                // On connect, audio is rerouted after a 500 ms delay on the application handler if
                // SCO is already up, otherwise SCO is started through activate. A disconnect does
                // nothing here; the connected flag only changes through SCO updates.
                if (isBTHeadsetConnected) {
                    if (isBluetoothActive()) {
                        final Handler handler = ZvonilkaApplication.sApplicationHandler;
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mAudioManager.setSpeakerphoneOn(false);
                                mAudioManager.setBluetoothScoOn(true);
                            }
                        }, 500);
                    } else {
                        activate();
                    }
                }
            }
            // The listener hears only real changes, so repeated identical SCO updates, and all
            // headset and connectivity broadcasts, produce no callback.
            if (mIsBluetoothConnected != oldConnectedState) {
                if (btChangesListener != null) {
                    btChangesListener.onBluetoothStateChanged(mIsBluetoothConnected);
                }
            }
        }
    };

    /**
     * Routes audio to SCO at once if it is already connected. Otherwise it starts SCO and defers
     * routing to the SCO update that reports it connected; if startBluetoothSco throws, the flag
     * stays unset.
     */
    public void activate() {
        if (isBluetoothActive()) {
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setBluetoothScoOn(true);
        } else {
            try {
                mAudioManager.startBluetoothSco();
                mNeedOnAfterActivated = true;
            }
            catch (Exception e) {
                Logger.d(TAG, Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Only stops SCO; speakerphone and SCO routing settings and mNeedOnAfterActivated are left as
     * they are, and the connected flag changes when the SCO update arrives.
     */
    public void deactivate() {
        try {
            mAudioManager.stopBluetoothSco();
        }
        catch (Exception e) {
            Logger.d(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Same value as isBluetoothOn.
     */
    public boolean isBluetoothActive () {
        return mIsBluetoothConnected;
    }

    @Override
    public void register() {
        // A CONNECTIVITY_ACTION broadcast matches neither branch of the receiver, so it only
        // reaches the final change check, which finds nothing changed.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        context.registerReceiver(mMediaStateReceiver, filter);
    }

    @Override
    public void unregister() {
        // Unregistering a receiver that is not registered throws; that is logged and ignored, so
        // calling unregister twice is harmless.
        try {
            context.unregisterReceiver(mMediaStateReceiver);
        }
        catch (Exception e) {
            Logger.d(THIS_FILE, "Failed to unregister media state receiver");
        }
    }

    @Override
    public boolean isBTHeadsetConnected() {
        // Asks the adapter about the HEADSET profile connection, independent of whether SCO audio
        // is running.
        return (bluetoothAdapter != null) && (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED);
    }
}

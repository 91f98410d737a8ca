/*
 * Keeps one Ringer per process and starts or stops the incoming-call alert. ring() reads the
 * ringer mode at the moment of the call and either starts a repeating vibration or plays a looping
 * ringtone. mIsVibrating and mRingtone record which one is running, so isRinging() can report it
 * and stopRing() can undo it. All three methods synchronize on the single instance, so a stop
 * cannot run in the middle of a start.
 */
package ru.ixrobex.alexangan.zvonilka.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;

/**
 * Rings for an incoming call: the ringtone in normal ringer mode, vibration in vibrate mode,
 * nothing in silent mode.
 */
public class Ringer {
    /**
     * A 0 ms delay, 1000 ms on and 1000 ms off; vibrate() is given repeat index 0, so the pattern
     * loops from the start until cancel().
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    private static Ringer sInstance;

    private Context mContext;
    private Ringtone mRingtone;
    private boolean mIsVibrating;

    public static synchronized Ringer getRinger(Context context) {
        if (sInstance == null) {
            // The application context is stored so that the long-lived singleton never holds an
            // activity; the context passed on later calls is ignored.
            sInstance = new Ringer(context.getApplicationContext());
        }
        return sInstance;
    }

    private Ringer(Context context) {
        mContext = context;
    }

    /**
     * @param ringtone the tone to play, null for the default ringtone
     */
    public synchronized void ring(Uri ringtone) {
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_PATTERN, 0);
            // The vibrator reports no playing state here, so this flag is the only record that
            // stopRing() must cancel it.
            mIsVibrating = true;
        } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            // A null argument falls back to the system default ringtone.
            Uri uri = ringtone != null ? ringtone : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            mRingtone = RingtoneManager.getRingtone(mContext, uri);
            // If no Ringtone is returned, nothing plays and mRingtone stays null, so isRinging()
            // reports false.
            if (mRingtone != null) {
                // setLooping exists only from API 28; on older releases the tone plays once and
                // stops by itself.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    mRingtone.setLooping(true);
                }
                mRingtone.play();
            }
        }
    }

    public synchronized boolean isRinging() {
        return mIsVibrating || (mRingtone != null && mRingtone.isPlaying());
    }

    /**
     * Safe to call when not ringing.
     */
    public synchronized void stopRing() {
        if (mRingtone != null) {
            mRingtone.stop();
            // Clearing the fields makes a second stopRing() do nothing and makes isRinging()
            // return false.
            mRingtone = null;
        }
        if (mIsVibrating) {
            ((Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE)).cancel();
            mIsVibrating = false;
        }
    }
}

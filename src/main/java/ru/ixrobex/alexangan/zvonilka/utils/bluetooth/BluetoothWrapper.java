package ru.ixrobex.alexangan.zvonilka.utils.bluetooth;

import android.content.Context;

/**
 * Base of BluetoothUtils: the context, the change listener and the shared instance.
 */
public abstract class BluetoothWrapper {

    public interface BluetoothChangeListener {
        void onBluetoothStateChanged(boolean connected);
    }

    private static BluetoothUtils sInstance;

    protected Context context;
    protected BluetoothChangeListener btChangesListener;

    /**
     * The shared instance, created on first call; it keeps the application context.
     */
    public static synchronized BluetoothUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BluetoothUtils();
            sInstance.setContext(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setBluetoothChangeListener(BluetoothChangeListener listener) {
        btChangesListener = listener;
    }

    public abstract boolean canBluetooth();

    public abstract boolean isBluetoothOn();

    public abstract void setBluetoothOn(boolean on);

    public abstract void register();

    public abstract void unregister();

    public abstract boolean isBTHeadsetConnected();
}

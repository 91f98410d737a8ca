/*
 * Watches Wi-Fi and cellular networks coming and going and tells its listener when the device's IP
 * address or connection type has changed. The constructor records the current address and source,
 * and startListen registers the network callback. Each available or lost event compares a fresh
 * address and source with the recorded ones, notifies if needed and records the fresh values.
 * stopListen unregisters the callback, so it belongs after startListen.
 */
package ru.ixrobex.alexangan.zvonilka.managers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import ru.ixrobex.alexangan.zvonilka.ZvonilkaApplication;

public class IpChangeDetectManager {

    private static final String TAG = IpChangeDetectManager.class.getSimpleName();

    /**
     * Transport types added to one request are matched as alternatives, so either a Wi-Fi or a
     * cellular network fires the callback.
     */
    private NetworkRequest mNetworkRequest = new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .build();

    private ConnectivityManager mConnectivityManager;
    private OnIpChangeListener mOnIpChangeListener;
    private String mLastIpAddress;
    private InternetSource mLastInternetSource;

    private ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            manageAndNotify();
        }

        @Override
        public void onLost(Network network) {
            manageAndNotify();
        }
    };

    public IpChangeDetectManager(OnIpChangeListener onIpChangeListener) {
        mOnIpChangeListener = onIpChangeListener;
        mConnectivityManager = (ConnectivityManager) ZvonilkaApplication.sApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mLastIpAddress = getIPAddress();
        mLastInternetSource = checkInternetSource();
    }

    public void startListen() {
        mConnectivityManager.registerNetworkCallback(mNetworkRequest, mNetworkCallback);
    }

    public void stopListen() {
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
    }

    /**
     * Returns the first non-loopback address of the first interface that has one, or null when
     * interfaces cannot be listed or none has such an address.
     */
    public static String getIPAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return null;
    }


    private InternetSource checkInternetSource() {
        // Any active network that is not Wi-Fi, such as Ethernet, counts as CELL here.
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return InternetSource.WIFI;
            } else {
                return InternetSource.CELL;
            }
        } else {
            return InternetSource.NONE;
        }
    }

    private void manageAndNotify() {
        String newIp = getIPAddress();
        InternetSource newSource = checkInternetSource();
        boolean needNotify = false;
        // An empty or null address never notifies, so losing the connection on its own stays
        // silent.
        if (!TextUtils.isEmpty(newIp)) {
            if (!newIp.equals(mLastIpAddress)) {
                needNotify = true;
            } else if (newSource != mLastInternetSource && newSource != InternetSource.NONE){
                needNotify = true;
            }
        }

        if (needNotify && mOnIpChangeListener != null) {
            mOnIpChangeListener.onIpAddressChanged();
        }

        // The snapshot is stored even when no notice was sent, so a null address after a loss
        // makes the next address count as a change: address A, then none, then A again notifies on
        // the return.
        mLastIpAddress = newIp;
        mLastInternetSource = newSource;
    }

    public interface OnIpChangeListener {
        void onIpAddressChanged();
    }

    /**
     * Connection kind compared between events; NONE means no active network.
     */
    private enum InternetSource {
        WIFI,
        CELL,
        NONE
    }
}

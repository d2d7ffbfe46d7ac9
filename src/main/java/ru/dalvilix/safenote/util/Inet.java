/*
 * Reports whether Wi-Fi or mobile data is up, asking the ConnectivityManager of the given activity
 * anew on every call; nothing is cached.
 */
package ru.dalvilix.safenote.util;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Inet {

    private Activity mA;

    public Inet(Activity a) {
        mA = a;
    }

    /**
     * getNetworkInfo returns null on devices without that network type, which counts as not
     * connected.
     */
    public boolean isWifiConnected() {
        ConnectivityManager cs = (ConnectivityManager)mA.getSystemService(mA.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cs.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return  ni != null && ni.isConnectedOrConnecting();
    }

    public boolean isMobileConnected() {
        ConnectivityManager cs = (ConnectivityManager)mA.getSystemService(mA.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cs.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Stricter than the Wi-Fi check: a mobile network that is still connecting counts as not
        // connected.
        return ni != null && ni.isConnected();
    }
}

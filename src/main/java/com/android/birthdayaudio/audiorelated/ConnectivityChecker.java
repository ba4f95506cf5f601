/*
 * Reports whether the device currently has a connected network, using the active network info from
 * ConnectivityManager.
 */
package com.android.birthdayaudio.audiorelated;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker {
    private Context context;

    public ConnectivityChecker(Context context) {
        this.context = context;
    }

    /** True when an active network exists and is connected. */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which this treats as
        // offline.
        return netInfo != null && netInfo.isConnected();
    }
}

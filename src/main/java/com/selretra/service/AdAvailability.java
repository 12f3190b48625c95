package com.selretra.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selretra.MintApplication;

/**
 * Tells whether the network is there, and holds the one listener that hears the mining service.
 */
public class AdAvailability {

    public interface NetworkCallback {
        void onMiningStateChanged(boolean isMining, float currentHashRate, int reason);
    }

    public static NetworkCallback listener;

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MintApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void report(boolean isMining, float currentHashRate, int reason) {
        if (listener != null) {
            listener.onMiningStateChanged(isMining, currentHashRate, reason);
        }
    }
}

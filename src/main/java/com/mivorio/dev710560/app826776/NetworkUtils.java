/*
 * Keeps one static flag that the receiver rewrites on each connectivity change and that
 * isAvailable reads from any thread.
 */
package com.mivorio.dev710560.app826776;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Knows whether a network is available without a context: ConnectivityReceiver, declared in the
 * manifest for CONNECTIVITY_CHANGE, keeps the flag. Until the first broadcast a network is assumed.
 */
public class NetworkUtils {

    /**
     * volatile because onReceive writes it on the main thread while isAvailable may be called from
     * worker threads.
     */
    private static volatile boolean available = true;

    public static boolean isAvailable() {
        return available;
    }

    public static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // No active network counts as unavailable, and so does a network that is present but
            // not yet connected.
            available = null != info && info.isConnected();
        }
    }
}

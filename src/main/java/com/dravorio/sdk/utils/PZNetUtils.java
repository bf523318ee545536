/*
 * Answers whether a connected network exists, and keeps at most one connectivity receiver
 * registered, which on each connectivity broadcast checks the active network again and calls the
 * current listener's connected or disconnected method.
 */
package com.dravorio.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state, and a receiver telling a listener when the connection drops or comes back.
 */
public class PZNetUtils {

    private static NetworkInfo activeNetwork(Context context) {
        // getActiveNetworkInfo returns null when there is no default network, which both callers
        // treat as disconnected.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static class NetWorkChangeReceiver extends BroadcastReceiver {
        private static NetWorkChangeReceiver sReceiver;
        private OnNetStateChangeListener mListener;

        public interface OnNetStateChangeListener {
            void onNetDisconnected();

            void onNetConnected(NetworkInfo networkInfo);
        }

        /**
         * Registers one receiver on the application context; a later call replaces the listener.
         */
        public static synchronized void registerReceiver(Context context, OnNetStateChangeListener listener) {
            // Registering on the application context ties the receiver to the process rather than
            // one activity, so unRegisterReceiver must be given a context of the same app.
            if (sReceiver == null) {
                sReceiver = new NetWorkChangeReceiver();
                // CONNECTIVITY_ACTION is a protected system broadcast, so no export flag is needed.
                context.getApplicationContext().registerReceiver(sReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
            sReceiver.mListener = listener;
        }

        public static synchronized void unRegisterReceiver(Context context) {
            if (sReceiver != null) {
                context.getApplicationContext().unregisterReceiver(sReceiver);
                // Clearing the field lets a later registerReceiver create and register a fresh
                // receiver.
                sReceiver = null;
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's extras are ignored; the state is read from ConnectivityManager at
            // delivery time.
            NetworkInfo info = activeNetwork(context);
            if (info != null && info.isConnected()) {
                mListener.onNetConnected(info);
            } else {
                mListener.onNetDisconnected();
            }
        }
    }
}

package com.dravorio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

/**
 * Device ids: the install id (made once, kept in preferences) and the Google Play ad id (fetched
 * once a process, kept in memory).
 */
public class PZDevice {
    private static final String PREFS = "com.dravorio.sdk.device";
    private static final String KEY_INSTALL_ID = "install_id";

    private static volatile String sAdId = "";

    public interface OnGooglePlayAdIdListener {
        void onGooglePlayAdId(String adId);
    }

    public static synchronized String getDeviceInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }

    public static String getGooglePlayAdId(Context context) {
        return sAdId;
    }

    /**
     * Fetches the ad id off the main thread, keeps it, then reports it ("" on failure) on the main thread.
     */
    public static void initializeGooglePlayAdId(final Context context, final OnGooglePlayAdIdListener listener) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    sAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    Logger.w("Acquire Google Play ad id failed: " + e);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGooglePlayAdId(sAdId);
                    }
                });
            }
        });
    }
}

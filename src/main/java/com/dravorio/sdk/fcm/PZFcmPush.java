/*
 * Fetches the device's Firebase Cloud Messaging token and keeps it in a process-wide singleton.
 * The token arrives asynchronously through the Task completion listener, so
 * getPushDeviceTokenMessage reports it only after that listener has succeeded.
 */
package com.dravorio.sdk.fcm;

import android.content.Context;

import com.dravorio.sdk.PZSDKListener;
import com.dravorio.sdk.utils.Logger;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Firebase Cloud Messaging: asks for the device token and keeps it.
 */
public class PZFcmPush {
    private static final PZFcmPush INSTANCE = new PZFcmPush();
    /**
     * Written by the completion callback and read from other threads, hence volatile. It stays
     * null until a fetch succeeds, and a later failed fetch leaves the last good token in place.
     */
    private volatile String mToken;

    public static PZFcmPush getInstance() {
        return INSTANCE;
    }

    public void init(Context context, PZSDKListener listener) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (task.isSuccessful()) {
                    mToken = task.getResult();
                    Logger.i("FCM token: " + mToken);
                } else {
                    Logger.w("FCM token failed: " + task.getException());
                }
            }
        });
    }

    public String getPushDeviceTokenMessage() {
        // Always returns a readable message, never null, so callers can show it without checking.
        return mToken != null ? "FCM device token: " + mToken : "No FCM device token yet";
    }
}

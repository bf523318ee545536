/*
 * Stand-in for Firebase Cloud Messaging's client (com.google.firebase.messaging.FirebaseMessaging):
 * getToken() only. The token is made once per app install (random) and kept in the stand-in's own
 * SharedPreferences; the Task answers on the main thread, later, like the real one.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        Task<String> task = new Task<>();
        try {
            // The real client reaches the app through FirebaseApp, started with the process.
            SharedPreferences prefs = ActivityThread.currentApplication()
                    .getSharedPreferences("firebase_messaging_standin", Context.MODE_PRIVATE);
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).apply();
            }
            task.finish(token, null);
        } catch (RuntimeException e) {
            task.finish(null, e);
        }
        return task;
    }
}

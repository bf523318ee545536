/*
 * Stand-in for Firebase Analytics (not served whole here): it keeps and logs the user id and every
 * event instead of sending them.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public final List<String> events = new ArrayList<>();
    public String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        String event = name + " " + params;
        synchronized (events) {
            events.add(event);
        }
        Log.i("FirebaseAnalytics", "event " + event);
    }

    public void setUserId(String id) {
        userId = id;
        Log.i("FirebaseAnalytics", "userId " + id);
    }
}

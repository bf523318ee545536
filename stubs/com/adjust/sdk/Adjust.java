/*
 * Stand-in for Adjust's client (an ad-attribution service, not rebuilt here): it keeps and logs the
 * start and every tracked event instead of sending them.
 */
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    public static AdjustConfig config;
    public static final List<AdjustEvent> events = new ArrayList<>();

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "start appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e("Adjust", "not started, event dropped: " + event);
            return;
        }
        synchronized (events) {
            events.add(event);
        }
        Log.i("Adjust", "event " + event);
    }
}

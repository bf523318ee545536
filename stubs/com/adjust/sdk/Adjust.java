/*
 * Stand-in for Adjust's client (an ad-attribution service, not rebuilt here): it keeps the start's
 * config and logs it and every tracked event instead of sending them.
 */
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
    public static AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.i("Adjust", "start appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.e("Adjust", "not started, event dropped: " + event);
            return;
        }
        Log.i("Adjust", "event " + event);
    }
}

/*
 * Stand-in for the Facebook SDK's AppEventsLogger (app analytics, not rebuilt here): logs each
 * event and purchase it gets instead of sending it.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static final String TAG = "FacebookAppEvents";
    private final String app;

    private AppEventsLogger(String app) {
        this.app = app;
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context.getPackageName());
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.i(TAG, app + " event " + eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Log.i(TAG, app + " purchase " + purchaseAmount + " " + currency + " " + parameters);
    }
}

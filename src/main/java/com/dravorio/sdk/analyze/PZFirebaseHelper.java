/*
 * A process-wide singleton around FirebaseAnalytics, created lazily from the first context it is
 * given. Analyze uses it to set the user id and log named events.
 */
package com.dravorio.sdk.analyze;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class PZFirebaseHelper {
    private static PZFirebaseHelper _instance = null;

    private FirebaseAnalytics mFirebaseAnalytics;

    private PZFirebaseHelper(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    /**
     * double-checked locking
     */
    public static PZFirebaseHelper getInstance(Context context) {
        // The context is used only when the first instance is created; on later calls the argument
        // is ignored, so the Firebase instance stays bound to the first caller's context.
        if (_instance == null) {
            synchronized (PZFirebaseHelper.class) {
                if (_instance == null) {
                    _instance = new PZFirebaseHelper(context);
                }
            }
        }
        return _instance;
    }

    public void setUserId(String userId) {
        mFirebaseAnalytics.setUserId(userId);
    }

    /**
     * @param bundle event parameters, may be null
     */
    public void traceEvent(String eventName, Bundle bundle) {
        // Firebase is always given a Bundle, so a caller with no parameters logs an empty one.
        if(bundle == null){
            bundle = new Bundle();
        }
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

}

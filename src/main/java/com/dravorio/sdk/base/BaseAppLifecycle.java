/*
 * Keeps one static list of ActivityLifecycleAdapter objects, shared by every instance, and
 * forwards onActivityResult and onDestroy to each in the order added; onCreate only stores the
 * activity.
 */
package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the game's activity and hands its results and destruction on to every registered adapter.
 */
public class BaseAppLifecycle {

    /**
     * Copy-on-write, so an adapter may add or remove itself during a dispatch; that loop keeps the
     * list as it was when it began.
     */
    private static final List<ActivityLifecycleAdapter> sLifecycles = new CopyOnWriteArrayList<>();

    protected Activity mActivity;

    public static void addActivityLifecycle(ActivityLifecycleAdapter lifecycle) {
        // Adding the same adapter twice, judged by equals, is ignored, so it is never called twice
        // per event.
        if (!sLifecycles.contains(lifecycle)) {
            sLifecycles.add(lifecycle);
        }
    }

    public static void removeActivityLifecycle(ActivityLifecycleAdapter lifecycle) {
        sLifecycles.remove(lifecycle);
    }

    public void onCreate(Activity activity) {
        mActivity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityLifecycleAdapter lifecycle : sLifecycles) {
            lifecycle.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy(Activity activity) {
        for (ActivityLifecycleAdapter lifecycle : sLifecycles) {
            lifecycle.onDestroy(activity);
        }
    }
}

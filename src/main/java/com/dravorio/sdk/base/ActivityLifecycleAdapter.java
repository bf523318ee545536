package com.dravorio.sdk.base;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity callbacks a module can register for with BaseAppLifecycle; override the ones needed.
 */
public class ActivityLifecycleAdapter {

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy(Activity activity) {
    }
}

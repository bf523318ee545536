/*
 * Application subclass that sets up the SDK's process-wide services once, in onCreate, and stops
 * log capture in onTerminate. It extends MultiDexApplication so that multidex support is installed
 * for the app.
 */
package com.dravorio.sdk;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.dravorio.sdk.analyze.PZAdjustHelper;
import com.dravorio.sdk.notification.PZNotification;
import com.dravorio.sdk.utils.LogcatFileManager;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZChannelConfig;

/**
 * Puzzle SDK Application
 */
public class PZApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        // Log capture starts first, ahead of the other setup steps. PZChannelConfig is initialized
        // here because PZPlatform.init later reads its debug flag, game id, secret and offline
        // flag.
        LogcatFileManager.getInstance().startLogcatManager(this);
        Logger.i("PZApplication onCreate !");
        PZChannelConfig.getInstance().init(this);
        /*创建通知栏*/
        PZNotification.startLocalNotificationService(this);
        PZAdjustHelper.getInstance().onAppCreate(this, false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogcatFileManager.getInstance().stopLogcatManager();
    }
}

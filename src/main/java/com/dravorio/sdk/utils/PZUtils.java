/*
 * Keeps a random client UUID in private preferences, creating it on first read, and reports the
 * app's version name; the last three methods hand the activity to UnityPluginTools.
 */
package com.dravorio.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.dravorio.plugin.tools.UnityPluginTools;

import java.util.UUID;

/**
 * The client UUID the account server knows this device by, the app version, and Unity tool calls.
 */
public class PZUtils {
    private static final String PREFS = "com.dravorio.sdk.uuid";
    private static final String KEY_UUID = "uuid";

    public static String loadDeviceUUIDCompat(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_UUID, null);
    }

    public static void setDeviceUuid(Context context, String uuid) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_UUID, uuid).apply();
    }

    /**
     * Synchronized so two threads reading at once cannot each create and store a different UUID; a
     * stored empty string also counts as missing.
     */
    public static synchronized String getDeviceUUID(Context context) {
        String uuid = loadDeviceUUIDCompat(context);
        return TextUtils.isEmpty(uuid) ? refreshDeviceUUID(context) : uuid;
    }

    public static String getNewDeviceUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Overwrites any stored UUID, so the device is known by the new id from then on.
     */
    public static String refreshDeviceUUID(Context context) {
        String uuid = getNewDeviceUUID();
        setDeviceUuid(context, uuid);
        return uuid;
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives "" rather than an exception, which PZAppData's put then
            // leaves out.
            return "";
        }
    }

    public static void storeReview(Activity activity) {
        new UnityPluginTools().storeReview(activity);
    }

    public static void goToSetting(Activity activity) {
        new UnityPluginTools().goToSetting(activity);
    }

    public static void setStatusBar(Activity activity, boolean hidden) {
        new UnityPluginTools().setStatusBar(activity, hidden);
    }
}

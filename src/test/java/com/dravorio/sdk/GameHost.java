package com.dravorio.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;
import com.dravorio.sdk.unity.PZUnityPlayerActivity;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.ThreadPoolManager;
import com.dravorio.server.StubServer;
import com.facebook.DeviceAccounts;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The device and the Play Store around the SDK under Robolectric: starts the stub server, lets the
 * billing bind reach its stand-in, starts the launcher activity, answers the screens the SDK opens
 * and waits for the SDK's threads.
 */
public class GameHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ActivityController<PZUnityPlayerActivity> controller;
    public final PZUnityPlayerActivity activity;
    /** Whether settle gives opened screens their stand-in's answer. */
    public boolean autoAnswer = true;
    private final NetworkInfo network;

    public GameHost() throws Exception {
        StubServer.start(PZChannelConfig.getInstance().getServerUrl());
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingStandIn"), BillingStandIn.get());
        // The device: a store app for market links, 2 GB free, alarms that go off as time passes.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + app.getPackageName())), store);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 600000, 524288);
        ShadowAlarmManager.setAutoSchedule(true);
        network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        clear();
        controller = Robolectric.buildActivity(PZUnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    /** Turns the network on or off and tells the app, as the device does. */
    public void network(boolean on) {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(on ? network : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The next screen the SDK opened for a result and its stand-in's answer, or null. */
    public Object[] nextScreen() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null) {
            return null;
        }
        Instrumentation.ActivityResult answer = BillingStandIn.answer(started.intent);
        return new Object[]{started.intent, answer != null ? answer : DeviceAccounts.answer(started.intent)};
    }

    /** Gives the screen the answer, as the screen closing does. */
    public void deliver(Intent screen, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(screen, resultCode, data);
    }

    /** Runs the main looper, answers screens and waits until the SDK's threads are done. */
    public void settle() throws InterruptedException {
        int quiet = 0;
        while (quiet < 3) {
            Object[] screen = autoAnswer ? nextScreen() : null;
            boolean busy = screen != null;
            if (busy && screen[1] != null) {
                Instrumentation.ActivityResult answer = (Instrumentation.ActivityResult) screen[1];
                deliver((Intent) screen[0], answer.getResultCode(), answer.getResultData());
            }
            shadowOf(Looper.getMainLooper()).idle();
            busy |= ThreadPoolManager.SINGLE_EXECUTOR.getTaskCount() != ThreadPoolManager.SINGLE_EXECUTOR.getCompletedTaskCount()
                    || ThreadPoolManager.EXECUTOR.getTaskCount() != ThreadPoolManager.EXECUTOR.getCompletedTaskCount();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(30);
        }
    }

    /** Forgets the messages sent to Unity so far. */
    public void clear() {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
    }

    /** The texts sent to Unity's method since the last clear. */
    public List<String> sent(String method) {
        List<String> texts = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    texts.add(message[2]);
                }
            }
        }
        return texts;
    }

    /** "type:code" of each account or payment result since the last clear. */
    public List<String> results(String method) throws Exception {
        List<String> results = new ArrayList<>();
        for (String text : sent(method)) {
            JSONObject json = new JSONObject(text);
            results.add(json.getInt("type") + ":" + json.getJSONObject("result").getInt("code"));
        }
        return results;
    }

    /** The last message logged under the tag, e.g. what a stand-in was given. */
    public static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    /** The last result sent to Unity's method, e.g. its "user" or "order". */
    public JSONObject last(String method) throws Exception {
        List<String> texts = sent(method);
        JSONObject json = new JSONObject(texts.get(texts.size() - 1));
        return json.has("result") ? json.getJSONObject("result") : json;
    }
}

package com.dravorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravorio.plugin.tools.UnityPluginTools;
import com.dravorio.sdk.aihelp.PZAIHelp;
import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.utils.PZDevice;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.messaging.FirebaseMessaging;

import java.time.Duration;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * App start, SDK init and the platform jobs through UnityBridge. The first test needs a process
 * where the SDK has not started yet.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlatformTest {
    /**
     * The player whose id, name and server the KPI attributes and help desk expect.
     */
    private static final String PLAYER = "{\"playerId\":\"p1\",\"playerName\":\"Ava\",\"serverId\":\"s1\"}";
    private GameHost host;
    private UnityBridge bridge;

    @Before
    public void start() throws Exception {
        host = new GameHost();
        bridge = new UnityBridge();
    }

    /**
     * Init followed by clear, so a test sees only its own messages.
     */
    private void init() throws Exception {
        bridge.initNativeSDK();
        host.settle();
        host.clear();
    }

    /**
     * Counts matching log lines, e.g. 1 if only one Adjust entry contains "token=fl01ad ".
     */
    private static int count(String tag, String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            n += item.msg.contains(text) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void a_appStartThenInitAfterTheAdIdSendsTheLaunchOnce() throws Exception {
        // App start alone has already set up Adjust, written a PZSDK log, made the notification
        // channel and left the push token unset.
        assertTrue(ShadowLog.getLogsForTag("Adjust").toString().contains("appToken=sandboxadjtoken"));
        assertTrue(ShadowLog.getLogsForTag("PZSDK").toString().contains("logcat"));
        assertNotNull(host.app.getSystemService(NotificationManager.class).getNotificationChannel("pz_notification"));
        assertEquals("No FCM device token yet", bridge.getPushDeviceTokenMessage());
        bridge.initNativeSDK();
        // Right after init, the ad id is still empty and no RUM event has been sent. The launch
        // event only goes out during settle, carrying the ad id.
        assertEquals("", PZDevice.getGooglePlayAdId(host.activity));
        assertTrue(host.sent("OnRUMEvent").isEmpty());
        host.settle();
        JSONObject launch = new JSONObject(host.sent("OnRUMEvent").get(0)).getJSONObject("attrs");
        assertEquals("launch", launch.getString("msg_type"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(host.app).getId(), launch.getString("ad_id"));
        assertEquals("The app run sandbox environment !", ShadowToast.getTextOfLatestToast());
        assertEquals("FCM device token: " + FirebaseMessaging.getInstance().getToken().getResult(),
                bridge.getPushDeviceTokenMessage());
        host.clear();
        // A second init must not send the launch again, either to Adjust or as a RUM event.
        bridge.initNativeSDK();
        host.settle();
        assertEquals(1, count("Adjust", "token=fl01ad "));
        assertTrue(host.sent("OnRUMEvent").isEmpty());
    }

    @Test
    public void b_attributesNameTheGameDeviceUserAndPlayer() throws Exception {
        init();
        assertTrue(bridge.getConfigAttrs().contains("\"gameId\": \"1001\""));
        assertEquals(bridge.getDeviceId(), bridge.getDeviceId());
        JSONObject kpi = new JSONObject(bridge.getKPIAttrs());
        assertEquals("1001", kpi.getString("game_id"));
        assertEquals(bridge.getDeviceId(), kpi.getString("device_id"));
        // Before login and enterGame, the KPI attributes have no player_id.
        assertFalse(kpi.has("player_id"));
        bridge.passportInit();
        bridge.login(1);
        bridge.enterGame(PLAYER);
        host.settle();
        kpi = new JSONObject(bridge.getKPIAttrs());
        assertEquals(bridge.getCurrentUserId(), kpi.getString("fpid"));
        assertEquals("p1", kpi.getString("player_id"));
        // Extended attributes override game_id in the BI attributes, while player_id stays p1.
        bridge.setExtendDeviceAttrs("{\"game_id\":\"rum\"}");
        JSONObject bi = new JSONObject(bridge.getBIAttrs());
        assertEquals("rum", bi.getString("game_id"));
        assertEquals("p1", bi.getString("player_id"));
        assertEquals("2.0.0", bi.getString("app_version"));
        assertEquals("2.0.0", bridge.getAppVersion());
    }

    @Test
    public void c_storeReviewAndSettingsOpenTheirScreens() throws Exception {
        bridge.storeReview();
        // The market link resolves to the store entry GameHost registered.
        assertEquals("market://details?id=com.dravorio.sdk", shadowOf(host.app).getNextStartedActivity().getDataString());
        bridge.goToSetting();
        Intent settings = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dravorio.sdk", settings.getDataString());
        bridge.openNotificationSetting();
        Intent notifications = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals("com.dravorio.sdk", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void d_customEventsAndTutorialReachEachService() throws Exception {
        init();
        // Channel 1 reaches Facebook and channel 2 reaches Firebase. Channel 3 reaches Adjust,
        // using the event name as its token.
        bridge.traceEvent(1, "level_up", "{\"level\":5}");
        assertTrue(ShadowLog.getLogsForTag("FacebookAppEvents").toString().contains("event level_up Bundle[{level=5}]"));
        bridge.traceEvent(2, "level_up", "{\"level\":5}");
        assertEquals("event level_up Bundle[{level=5}]", GameHost.lastLog("FirebaseAnalytics"));
        bridge.traceEvent(3, "ab12cd", "{\"level\":5}");
        assertTrue(GameHost.lastLog("Adjust").startsWith("event token=ab12cd params={level=5} "));
        // Completing the tutorial is logged by all three services.
        bridge.traceCompleteTutorial();
        assertTrue(GameHost.lastLog("Adjust").startsWith("event token=ct01ad "));
        assertTrue(GameHost.lastLog("FirebaseAnalytics").startsWith("event complete_tutorial"));
        assertTrue(ShadowLog.getLogsForTag("FacebookAppEvents").toString().contains("fb_mobile_tutorial_completion"));
    }

    @Test
    public void e_helpDeskShowsFaqsForThePlayerInTheGamesLanguage() throws Exception {
        init();
        // The player from enterGame and the language from setGameInfo must both appear in the help
        // desk call.
        bridge.enterGame(PLAYER);
        bridge.setGameInfo("{\"gameVersion\":\"1.4\",\"language\":\"fr\"}");
        bridge.showFAQs();
        assertTrue(GameHost.lastLog("AIHelp").matches("show FAQs \\{showContactButtonFlag=1} for userId=p1 userName=Ava "
                + "serverId=s1 language=fr appId=sandbox_app_id"));
        HashMap<String, Object> tags = new HashMap<>();
        tags.put("vip", 1);
        // Tags are passed on when given; with null, no tags are logged at all.
        PZAIHelp.getInstance().showElva("d", "c", "p", "f", tags);
        assertTrue(GameHost.lastLog("AIHelp").contains("faqId=f tags={vip=1}"));
        PZAIHelp.getInstance().showElva("d", "c", "p", "f", null);
        assertFalse(GameHost.lastLog("AIHelp").contains("tags"));
        PZAIHelp.getInstance().showSingleFAQ("faq-9");
        assertTrue(GameHost.lastLog("AIHelp").startsWith("show FAQ faq-9 for userId=p1"));
    }

    @Test
    public void f_localNotificationsShowRepeatAndGoAway() throws Exception {
        ShadowNotificationManager manager = shadowOf(host.app.getSystemService(NotificationManager.class));
        // Style 0 is a standard notification with a subtitle; style 1 has a custom content view.
        // Both are due after 1000 ms.
        bridge.displayLocalNotification("{\"style\":0,\"title\":\"T0\",\"subtitle\":\"S0\",\"message\":\"M0\",\"data\":\"D0\",\"delay\":1000}");
        bridge.displayLocalNotification("{\"style\":1,\"title\":\"T1\",\"message\":\"M1\",\"data\":\"D1\",\"delay\":1000}");
        // Nothing is shown at 999 ms; both are shown after one more millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, manager.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Notification standard = manager.getAllNotifications().get(0);
        Notification custom = manager.getAllNotifications().get(1);
        assertEquals("S0", standard.extras.getString(Notification.EXTRA_SUB_TEXT));
        assertNull(standard.contentView);
        assertNotNull(custom.contentView);
        assertNull(custom.extras.getString(Notification.EXTRA_SUB_TEXT));
        // Tapping the notification starts an activity carrying its data.
        custom.contentIntent.send();
        assertEquals("D1", shadowOf(host.app).getNextStartedActivity().getStringExtra("data"));
        bridge.clearAllNotifications();
        assertEquals(0, manager.size());
        // Shows after 1000 ms and repeats every 60000 ms. Clearing removes only the shown one, so
        // it is back after the next interval.
        bridge.displayLocalRepeatNotification("R", "S", "M", "D", 1000, 60000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        bridge.clearAllNotifications();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60000));
        assertEquals("R", manager.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        // cancelAll stops the repeat, so nothing is shown for two more intervals.
        bridge.cancelAllNotifications();
        bridge.clearAllNotifications();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120000));
        assertEquals(0, manager.size());
        // hasGranted sends "1" while notifications are enabled and "0" after they are turned off.
        bridge.hasGranted(0);
        manager.setNotificationsEnabled(false);
        bridge.hasGranted(0);
        assertEquals(java.util.Arrays.asList("1", "0"), host.sent("OnNotificationEnable"));
    }

    @Test
    public void g_webViewShowsThePageAndTellsWhenClosed() throws Exception {
        bridge.showWebView("https://example.com/news");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content view holds the WebView as its first child.
        WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/news", shadowOf(page).getLastLoadedUrl());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog sends OnWebView with code 0.
        assertEquals(0, host.last("OnWebView").getInt("code"));
    }

    @Test
    public void h_unityToolsWork() throws Exception {
        UnityPluginTools tools = new UnityPluginTools();
        // Reports 2048, from the free space GameHost registered with ShadowStatFs.
        assertEquals(2048, tools.getFreeDiskSpace());
        assertTrue(tools.copyStringToSystem(host.app, "  code42 \n"));
        // The copy succeeds, and the paste returns the text without its surrounding spaces and
        // newline.
        assertEquals("code42", tools.pasteStringFromSystem(host.app));
        tools.showMessageBox(host.activity, "Hi", "There");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(tools.hasNotchInScreen(host.activity));
        View decor = host.activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        tools.setStatusBar(host.activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        // The status bar call must leave the window's system UI flags unchanged.
        assertEquals(flags, decor.getSystemUiVisibility());
    }
}

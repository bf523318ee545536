/*
 * Stand-in for AIHelp's ELvaChatServiceSdk (a help-desk service, not rebuilt here): it keeps what it
 * is given and logs each screen it would show, with the keys, user and language it would show it for.
 */
package com.ljoy.chatbot.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.HashMap;

/**
 * Unlike AIHelp's SDK, which opens its help screens, each show call here only writes a log line
 * built from the static fields the setters last stored, and before init stores a key it logs an
 * error instead.
 */
public class ELvaChatServiceSdk {
    public static String appKey, appId;
    public static String userId, userName, serverId, language;

    public static void init(Activity activity, String key, String domain, String id) {
        appKey = key;
        appId = id;
        Log.i("AIHelp", "init appKey=" + key + " domain=" + domain + " appId=" + id);
    }

    private static void show(String screen) {
        if (appKey == null) {
            Log.e("AIHelp", "not initialized, " + screen + " not shown");
            return;
        }
        String text = screen + " for userId=" + userId + " userName=" + userName + " serverId=" + serverId
                + " language=" + language + " appId=" + appId;
        Log.i("AIHelp", "show " + text);
    }

    public static void showFAQs(HashMap config) {
        show("FAQs " + config);
    }

    public static void showSingleFAQ(String htmlPanel) {
        show("FAQ " + htmlPanel);
    }

    public static void showElva(String domain, String customId, String htmlPanel, String faqId) {
        showElva(domain, customId, htmlPanel, faqId, null);
    }

    public static void showElva(String domain, String customId, String htmlPanel, String faqId,
                                HashMap<String, Object> tags) {
        show("Elva domain=" + domain + " customId=" + customId + " panel=" + htmlPanel + " faqId=" + faqId
                + (tags != null ? " tags=" + tags : ""));
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void setUserName(String name) {
        userName = name;
    }

    public static void setServerId(String id) {
        serverId = id;
    }

    public static void setSDKLanguage(String sdkLanguage) {
        language = sdkLanguage;
    }
}

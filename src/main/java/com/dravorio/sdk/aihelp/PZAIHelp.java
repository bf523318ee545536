/*
 * A singleton wrapper around ELvaChatServiceSdk. init stores the activity and the three
 * credentials, then starts the chat SDK. The other methods pass FAQ, chat, player and language
 * calls straight through to the SDK, and none of them checks whether init has run.
 */
package com.dravorio.sdk.aihelp;

import android.app.Activity;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.ljoy.chatbot.utils.Log;

import java.util.HashMap;

public class PZAIHelp {
    private Activity mActivity;
    private String appKey;
    private String domain;
    private String appId;

    /**
     * Lazy holder idiom. The nested class is loaded on the first getInstance call, and JVM class
     * initialization creates exactly one PZAIHelp without explicit locking.
     */
    private static final class PZAIHelpHolder {
        private static PZAIHelp INSTANCE = new PZAIHelp();
    }

    public static PZAIHelp getInstance() {
        return PZAIHelpHolder.INSTANCE;
    }

    public void init(Activity context, String appKey, String domain, String appId) {
        // The activity is assigned before the null check, so a call with null clears any activity
        // stored by an earlier successful init while leaving the old credentials in place.
        mActivity = context;
        if (mActivity == null) {
            Log.e("PZAIHelp", "Init failed, context is null.");
            return;
        }
        this.appKey = appKey;
        this.domain = domain;
        this.appId = appId;
        ELvaChatServiceSdk.init(mActivity, this.appKey, this.domain, this.appId);
    }

    public void showFAQs() {
        HashMap config = new HashMap<>();
        config.put("showContactButtonFlag", 1);
        ELvaChatServiceSdk.showFAQs(config);
    }

    public void showSingleFAQ(String htmlPanel) {
        ELvaChatServiceSdk.showSingleFAQ(htmlPanel);
    }

    public void showElva(String domain, String customId, String htmlPanel, String faqId, HashMap<String, Object> tags) {
        // A null tags map selects the four-argument overload instead of passing null through.
        if (tags != null)
            ELvaChatServiceSdk.showElva(domain, customId, htmlPanel, faqId, tags);
        else
            ELvaChatServiceSdk.showElva(domain, customId, htmlPanel, faqId);
    }

    public void setPlayerInfo(String roleId, String roleName, String serverId) {
        ELvaChatServiceSdk.setUserId(roleId);
        ELvaChatServiceSdk.setUserName(roleName);
        ELvaChatServiceSdk.setServerId(serverId);
    }

    public void setLanguage(String language) {
        ELvaChatServiceSdk.setSDKLanguage(language);
    }
}

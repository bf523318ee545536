/*
 * Holds the channel settings parsed from a JSON asset and exposes each one through a typed getter
 * over the parsed object. The singleton is made lazily by the holder class on the first
 * getInstance, and init must run before the getters return real values; until then, or if reading
 * fails, every getter sees an empty object and yields "" or false.
 */
package com.dravorio.sdk.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The channel config: assets/pz_channel_config.json, read once at app start.
 */
public class PZChannelConfig {
    private static final String CONFIG_FILE = "pz_channel_config.json";

    /**
     * These defaults keep the getters usable with no config: optString gives "" and optBoolean
     * gives false for any missing key.
     */
    private String mContent = "";
    private JSONObject mConfig = new JSONObject();

    private static final class PZChannelConfigHolder {
        private static final PZChannelConfig INSTANCE = new PZChannelConfig();
    }

    public static PZChannelConfig getInstance() {
        return PZChannelConfigHolder.INSTANCE;
    }

    public void init(Context context) {
        // try-with-resources closes the asset stream on both success and failure.
        try (InputStream in = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // If the text reads but is not valid JSON, mContent keeps the text while mConfig stays
            // the previous object, so getConfigContent and the getters can disagree.
            mContent = out.toString("UTF-8");
            mConfig = new JSONObject(mContent);
        } catch (IOException | JSONException e) {
            Logger.e("Read channel config failed: " + e);
        }
    }

    public String getConfigContent() {
        return mContent;
    }

    public boolean isDebug() {
        return mConfig.optBoolean("debug");
    }

    public String getGameId() {
        return mConfig.optString("gameId");
    }

    public String getGameSecret() {
        return mConfig.optString("gameSecret");
    }

    public boolean isOfflineEnable() {
        return mConfig.optBoolean("offlineEnable");
    }

    public boolean isFriendsEnable() {
        return mConfig.optBoolean("friendsEnable");
    }

    /** The account and order server, e.g. http://localhost:18480. */
    public String getServerUrl() {
        return mConfig.optString("serverUrl");
    }

    public String getPackageChannel() {
        return mConfig.optString("packageChannel");
    }

    public String getChannel() {
        return mConfig.optString("channel");
    }

    public String getGooglePlayIAPBase64Key() {
        return mConfig.optString("googlePlayIAPBase64Key");
    }

    public String getAppToken_ADJ() {
        return mConfig.optString("appToken_ADJ");
    }

    public String getFirstLaunchEventToken_ADJ() {
        return mConfig.optString("firstLaunchEventToken_ADJ");
    }

    public String getCompleteTutorialEventToken_ADJ() {
        return mConfig.optString("completeTutorialEventToken_ADJ");
    }

    public String getLoginEventToken_ADJ() {
        return mConfig.optString("loginEventToken_ADJ");
    }

    /**
     * Reads the key paymentEventToken_ADJ, the same suffix as the other event token keys.
     */
    public String getPaymentEventToken() {
        return mConfig.optString("paymentEventToken_ADJ");
    }

    public String getAppKey_EC() {
        return mConfig.optString("appKey_EC");
    }

    public String getDomain_EC() {
        return mConfig.optString("domain_EC");
    }

    public String getAppId_EC() {
        return mConfig.optString("appId_EC");
    }
}

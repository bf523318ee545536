/*
 * Builds the attribute maps by reading live state from the platform, account and device helpers on
 * each call, so the result reflects the current user, player and game info rather than a cached
 * copy. Every text value goes through put, which drops null or empty strings, so a missing value
 * shows up as an absent key rather than an empty one.
 */
package com.dravorio.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZUserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The values the SDK holds, for events and requests: KPI attrs say who (game, device, user,
 * player), RUM attrs give the context (app, SDK, OS, device, ad id, game version, language, time).
 */
public class PZAppData {
    private static final PZAppData INSTANCE = new PZAppData();

    public static PZAppData getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getKPIAttrs() {
        Context context = PZPlatform.getInstance().getActivity();
        Map<String, Object> attrs = new HashMap<>();
        put(attrs, "game_id", PZPlatform.getInstance().getConfig().getGameId());
        put(attrs, "device_id", PZDevice.getDeviceInstallId(context));
        PZUserInfo user = PZAccount.getInstance().getCurrentUserInfo();
        // An empty user id leaves the fpid key out altogether.
        put(attrs, "fpid", user.getUserId());
        put(attrs, "client_uuid", user.getClientId());
        PZPlayer player = PZPlatform.getInstance().getPlayer();
        put(attrs, "player_id", player.getPlayerId());
        put(attrs, "player_name", player.getPlayerName());
        put(attrs, "server_id", player.getServerId());
        put(attrs, "level", player.getLevel());
        put(attrs, "vip_level", player.getVipLevel());
        return attrs;
    }

    public Map<String, Object> getRUMAttrs() {
        Context context = PZPlatform.getInstance().getActivity();
        // Starts from a copy of the platform's extended device info, so the keys set below
        // override any of the same name there while the platform's own map is not changed.
        Map<String, Object> attrs = new HashMap<>(PZPlatform.getInstance().getExtendDeviceInfo());
        put(attrs, "app_version", PZUtils.getAppVersionName(context));
        put(attrs, "sdk_version", PZPlatform.getInstance().getSDKVersion());
        put(attrs, "os", "android");
        put(attrs, "os_version", Build.VERSION.RELEASE);
        put(attrs, "device_model", Build.MODEL);
        put(attrs, "ad_id", PZDevice.getGooglePlayAdId(context));
        PZGameInfo gameInfo = PZPlatform.getInstance().getGameInfo();
        put(attrs, "game_version", gameInfo.getGameVersion());
        put(attrs, "res_version", gameInfo.getResVersion());
        put(attrs, "lang", gameInfo.getGameLanguage());
        // Set directly, not through put, because it is a number; it is read anew on every call.
        attrs.put("ts", System.currentTimeMillis());
        return attrs;
    }

    /**
     * KPI and RUM attrs in one new object (RUM values win a clash); account requests add their own fields.
     */
    public JSONObject toJSON() {
        Map<String, Object> attrs = getKPIAttrs();
        attrs.putAll(getRUMAttrs());
        return new JSONObject(attrs);
    }

    /**
     * Skips null and "" alike, as TextUtils.isEmpty is true for both.
     */
    private static void put(Map<String, Object> attrs, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            attrs.put(key, value);
        }
    }
}

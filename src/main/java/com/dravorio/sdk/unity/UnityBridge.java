/*
 * Lets a C# caller drive the SDK through plain methods that take ints, booleans and JSON strings,
 * with the platform singleton doing the real work. Each method parses its JSON argument with
 * org.json and either fills an SDK model (player, product, game info) or pulls out plain values,
 * then forwards them to PZPlatform. Results come back either as returned strings or through the
 * listener fields handed to the platform along with the request. JSON errors are printed and
 * swallowed, and several methods still forward a partly filled or empty model. initNativeSDK
 * passes the SDK listener to init and installs the RUM handler.
 */
package com.dravorio.sdk.unity;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.dravorio.sdk.PZGameInfo;
import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.unity.base.UnityMessage;
import com.dravorio.sdk.utils.PZAppData;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function：使用该类使任何游戏都可以通过C#来接入SDK
 */
public class UnityBridge extends UnityMessage {
    private static final String TAG = UnityBridge.class.getSimpleName();

    /**
     * Type codes sent by the caller: NOTIFICATION is the only permission that hasGranted checks,
     * and FB, FIR and ADJ choose the tracker that traceEvent forwards to. Neither switch acts on
     * any other value.
     */
    private static final int NOTIFICATION = 0;
    private static final int FB = 1;
    private static final int FIR = 2;
    private static final int ADJ = 3;

    public void initNativeSDK() {
        Log.d(TAG, "Call initNativeSDK. UnityBridge version: 2.0.0");
        PZPlatform.getInstance().init(mSDKListener);
        // 设置自定义Rum回调接口
        PZRUMHelper.getInstance().setRUMHandleEvent(rumHandleEvent);
    }

    public void passportInit() {
        Log.d(TAG, "Call passportInit.");
        PZPlatform.getInstance().passportInit();
    }

    /**
     * Copies every top-level key into the map with opt, so values keep their own JSON type
     * (number, boolean, nested JSONObject) rather than being turned into strings. If the JSON is
     * malformed, the error is printed and setExtendDeviceAttrs is never called.
     */
    public void setExtendDeviceAttrs(String attrsMap) {
        try {
            JSONObject attrs = new JSONObject(attrsMap);
            Map<String, Object> customAttrs = new HashMap<>();
            Iterator<String> iterator = attrs.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                customAttrs.put(key, attrs.opt(key));
            }
            PZPlatform.getInstance().setExtendDeviceAttrs(customAttrs);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用户登录
     * @param pzLoginType
     */
    public void login(int pzLoginType) {
        Log.d(TAG, "Call login. type=" + pzLoginType);
        PZPlatform.getInstance().login(pzLoginType);
    }

    /**
     * 重置账号
     */
    public void resetAccount() {
        Log.d(TAG, "Call resetAccount.");
        PZPlatform.getInstance().resetAccount();
    }

    /**
     * 重置账号
     * @param clientId
     */
    public void resetAccount(String clientId) {
        Log.d(TAG, "Call resetAccount.");
        PZPlatform.getInstance().resetAccount(clientId);
    }

    /**
     * 切换账号
     * @param pzLoginType
     * @param silent
     */
    public void switchAccount(int pzLoginType, boolean silent) {
        Log.d(TAG, "Call switchAccount. type=" + pzLoginType + ", silent=" + silent);
        PZPlatform.getInstance().switchAccount(pzLoginType, silent);
    }

    /**
     * 绑定第三方账号
     * @param pzLoginType
     * @param silent
     */
    public void bindAccount(int pzLoginType, boolean silent) {
        Log.d(TAG, "Call bindAccount. type=" + pzLoginType + ", silent=" + silent);
        PZPlatform.getInstance().bindAccount(pzLoginType, silent);
    }

    /**
     * 解绑
     * @param pzLoginType
     */
    public void unbindAccount(int pzLoginType) {
        Log.d(TAG, "Call unbindAccount. type=" + pzLoginType);
        PZPlatform.getInstance().unbindAccount(pzLoginType);
    }

    /**
     * 判断是否已绑定
     */
    public boolean isBound() {
        // The platform is queried twice, once for the log line and once for the returned value.
        Log.d(TAG, "Call isBound. isBound=" + PZPlatform.getInstance().isBound());
        return PZPlatform.getInstance().isBound();
    }

    public void updateBind(int pzLoginType) {
        Log.d(TAG, "Call updateBind. type=" + pzLoginType);
        PZPlatform.getInstance().updateBind(pzLoginType);
    }

    /**
     * Turns the offline user into a JSON string through its toJSON method.
     */
    public String getOfflineUser() {
        return PZPlatform.getInstance().getOfflineUser().toJSON().toString();
    }

    public String getCurrentUserId() {
        return PZAccount.getInstance().getCurrentUserInfo().getUserId();
    }

    /**
     * 进入游戏
     * @param playerJson
     */
    public void enterGame(String playerJson) {
        Log.d(TAG, "Call enterGame. player=" + playerJson);
        PZPlayer player = new PZPlayer();
        // Every field is read with optString, so a missing key becomes an empty string and a
        // numeric level such as 12 arrives as "12". If the constructor throws, the player keeps no
        // fields at all and enterGame is still called with it.
        try {
            JSONObject json = new JSONObject(playerJson);
            player.setPlayerName(json.optString("playerName"));
            player.setPlayerId(json.optString("playerId"));
            player.setServerId(json.optString("serverId"));
            player.setLevel(json.optString("level"));
            player.setVipLevel(json.optString("vipLevel"));
            player.setCreateTime(json.optString("createTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZPlatform.getInstance().enterGame(player);
    }

    /**
     * 本地化商品信息
     * @param productIds 商品id数据，数组类型，格式：[productId1,productId2,......]
     */
    public void localizedProducts(String productIds) {
        Log.d(TAG, "localizedProducts=" + productIds);
        // A null or empty string skips the platform call entirely. A malformed array still reaches
        // localizedProducts, carrying only the ids read before the failure, or an empty list if
        // the constructor throws.
        if (!TextUtils.isEmpty(productIds)) {
            List<String> list = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(productIds);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PZPlatform.getInstance().localizedProducts(list);
        }
    }

    public void pay(String product) {
        Log.d(TAG, "pay=" + product);
        PZProduct goods = new PZProduct();
        try {
            JSONObject json = new JSONObject(product);
            goods.setProductId(json.optString("productId"));
            goods.setTitle(json.optString("title"));
            goods.setDescription(json.optString("description"));
            goods.setCurrency(json.optString("currency"));
            goods.setPrice(json.optString("price"));
            goods.setPayload(json.optString("payload"));
            // amount is read as text and converted only when it is non-empty, so a missing amount
            // leaves the product's default value. For example, {"amount":"4.99"} and
            // {"amount":4.99} both give 4.99f.
            String amount = json.optString("amount");
            if (!TextUtils.isEmpty(amount))
                goods.setAmount(Float.valueOf(amount));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is reached even after a JSONException, so pay then receives a product with only the
        // fields set before the failure.
        PZPlatform.getInstance().pay(goods);
    }

    public String getSDKVersion() {
        return PZPlatform.getInstance().getSDKVersion();
    }

    public void showWebView(String url) {
        Log.d(TAG, "Call showWebView method. url=" + url);
        PZPlatform.getInstance().showWebView(url, mWebViewListener);
    }

    public void storeReview() {
        PZPlatform.getInstance().storeReview();
    }

    public void goToSetting() {
        PZPlatform.getInstance().goToSetting();
    }

    public void setGameInfo(String gameInfo) {
        Log.d(TAG, "Call setGameInfo method. gameInfo=" + gameInfo);
        PZGameInfo gameInf = new PZGameInfo();
        try {
            JSONObject json = new JSONObject(gameInfo);
            // The language is read from the key "language"; missing keys become empty strings, and
            // a parse failure still sends an empty game info.
            gameInf.setGameVersion(json.optString("gameVersion"));
            gameInf.setResVersion(json.optString("resVersion"));
            gameInf.setGameLanguage(json.optString("language"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZPlatform.getInstance().setGameInfo(gameInf);
    }

    /**
     * 跟踪事件
     * @param type
     * @param eventName
     * @param params json字符串
     */
    public void traceEvent(int type, String eventName, String params) {
        // FB and FIR receive the parameters as a Bundle and ADJ as a string map. NOTIFICATION (0)
        // and any unknown code match no case, so the event is dropped without notice.
        switch (type) {
            case FB:
                PZPlatform.getInstance().traceFBEvent(eventName, json2Bundle(params));
                break;
            case FIR:
                PZPlatform.getInstance().traceFIREvent(eventName, json2Bundle(params));
                break;
            case ADJ:
                PZPlatform.getInstance().traceADJEvent(eventName, json2Map(params));
                break;
        }
    }

    /**
     * 获取BI属性
     */
    public String getBIAttrs() {
        // Wraps the platform's attribute map in a JSONObject so the caller gets it back as one
        // JSON string; getKPIAttrs works the same way.
        return new JSONObject(PZPlatform.getInstance().getBIAttrs()).toString();
    }

    public void traceCompleteTutorial() {
        PZPlatform.getInstance().traceCompleteTutorial();
    }

    public void displayLocalNotification(String jsonArgs) {
        Log.d(TAG, "Call displayLocalNotification. jsonString=" + jsonArgs);
        try {
            JSONObject json = new JSONObject(jsonArgs);
            // Style 1 picks the custom notification, which takes no subtitle. Any other value,
            // including a missing style (optInt gives 0), uses the standard form. A missing delay
            // also defaults to 0.
            if (json.optInt("style") == 1) {
                PZPlatform.getInstance().displayLocalCustomNotification(
                        json.optString("title"),
                        json.optString("message"),
                        json.optString("data"),
                        json.optString("audioName"),
                        json.optInt("delay"));
            } else {
                PZPlatform.getInstance().displayLocalNotification(
                        json.optString("title"),
                        json.optString("subtitle"),
                        json.optString("message"),
                        json.optString("data"),
                        json.optString("audioName"),
                        json.optInt("delay"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void displayLocalRepeatNotification(String title, String subtitle, String message, String data, int delay, long interval) {
        PZPlatform.getInstance().displayLocalRepeatNotification(title, subtitle, message, data, delay, interval);
    }

    public void clearAllNotifications() {
        PZPlatform.getInstance().clearAllNotifications();
    }

    public void cancelAllNotifications() {
        PZPlatform.getInstance().cancelAllNotifications();
    }

    public void hasGranted(int type) {
        // The answer goes back through the notificationEnable callback as "1" or "0" rather than
        // as a return value. Any code other than NOTIFICATION gets no reply at all.
        switch (type) {
            case NOTIFICATION:
                if (PZPlatform.getInstance().isNotificationEnabled())
                    notificationEnable("1");
                else
                    notificationEnable("0");
                break;
            default:
                break;
        }
    }

    /**
     * Marked for API 26 (Android O) and above, so the caller has to check the OS version before
     * invoking it.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void openNotificationSetting() {
        PZPlatform.getInstance().openNotificationSetting();
    }

    public String getPushDeviceTokenMessage() {
        return PZPlatform.getInstance().getPushDeviceTokenMessage();
    }

    public boolean isConnected() {
        return PZPlatform.getInstance().isConnected();
    }

    public void disconnect() {
        PZPlatform.getInstance().disconnect();
    }

    public void shareLink(int shareType, String content) {
        Log.d(TAG, "Call shareLink. socialType=" + shareType + ", content=" + content);
        // If content is not valid JSON, shareLink is never called and the share listener receives
        // nothing.
        try {
            JSONObject json = new JSONObject(content);
            String linkUrl = json.optString("linkUrl");
            String quote = json.optString("quote");
            PZPlatform.getInstance().shareLink(linkUrl, quote, mShareLinkListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sharePhoto(int shareType, String params, byte[] mediaBytes, int mediaType) {
        Log.d(TAG, "Call sharePhoto. socialType=" + shareType + ", content=" + params);
        // These stay empty strings if params cannot be parsed, so the media bytes are still shared
        // with no caption and no image URL.
        String caption = "";
        String url = "";
        try {
            JSONObject json = new JSONObject(params);
            caption = json.optString("caption");
            url = json.optString("imageUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PZPlatform.getInstance().sharePhoto(mediaBytes, mediaType, url, caption, mSharePhotoListener);
    }

    public void setAvatarSize(int width, int height) {
        Log.d(TAG, "Call setAvatarSize. width=" + width + ", height=" + height);
        PZPlatform.getInstance().setAvatarSize(width, height);
    }

    public void friends(int shareType) {
        Log.d(TAG, "Call friends. socialType=" + shareType);
        PZPlatform.getInstance().friends(mFriendListener);
    }

    public void invite(int shareType, String content) {
        Log.d(TAG, "Call invite. socialType=" + shareType + ", content=" + content);
        try {
            JSONObject json = new JSONObject(content);
            String title = json.optString("title");
            String message = json.optString("message");
            PZPlatform.getInstance()
                    .invite(title, message, inviteRequestListener);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void request(int shareType, String content) {
        Log.d(TAG, "Call request. socialType=" + shareType + ", content=" + content);
        // These start as null, unlike the other methods. A parse failure therefore sends a null
        // title, message and data with filterType 0, while a parsed object with missing keys sends
        // empty strings.
        String title = null;
        String message = null;
        String data = null;
        int filterType = 0;
        try {
            JSONObject json = new JSONObject(content);
            title = json.optString("title");
            message = json.optString("message");
            data = json.optString("data");
            filterType = json.optInt("filterType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The fourth argument is always null from this bridge.
        PZPlatform.getInstance()
                .request(title, message, data, null, filterType, requestListener);
    }

    public void showFAQs() {
        Log.d(TAG, "Call showFAQs.");
        PZPlatform.getInstance().showFAQs();
    }

    public String getConfigAttrs() {
        return PZChannelConfig.getInstance().getConfigContent();
    }

    public String getKPIAttrs() {
        return new JSONObject(PZAppData.getInstance().getKPIAttrs()).toString();
    }

    public String getAppVersion() {
        // Both this method and getDeviceId use the platform's activity as the Android context.
        return PZUtils.getAppVersionName(PZPlatform.getInstance().getActivity());
    }

    public String getCurrentClientId() {
        return PZAccount.getInstance().getCurrentUserInfo().getClientId();
    }

    public String getDeviceId() {
        return PZDevice.getDeviceInstallId(PZPlatform.getInstance().getActivity());
    }

    public String getUnityBridgeVersion() {
        // Kept equal to the version string logged by initNativeSDK.
        return "2.0.0";
    }
}

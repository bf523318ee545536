/*
 * Central singleton that a game calls for account, payment, analytics, notification, help-center
 * and social features, forwarding calls to helper singletons together with the activity held by
 * BaseAppLifecycle. Setup runs in order. First, init builds the config from PZChannelConfig and
 * stores the listener. Then initialize runs once an advertising ID is available and sets up the
 * account, push and help services. passportInit loads the account, enterGame records the player
 * and starts Google Play billing, and pay buys only while an account is logged in. Activity
 * results go to the billing helper, and onDestroy disposes it.
 */
package com.dravorio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.widget.Toast;

import com.dravorio.sdk.account.AccountConfig;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.account.PZType;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.aihelp.PZAIHelp;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.analyze.PZAdjustHelper;
import com.dravorio.sdk.analyze.PZFirebaseHelper;
import com.dravorio.sdk.base.BaseAppLifecycle;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.fcm.PZFcmPush;
import com.dravorio.sdk.notification.PZNotification;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.PZAppData;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.PZDevice;
import com.dravorio.sdk.utils.PZUtils;
import com.dravorio.sdk.webview.PZWebViewHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mActivity is inherited from BaseAppLifecycle and is passed to the helpers without a null check
 * here, so it must be set before any method that uses it.
 */
public class PZPlatform extends BaseAppLifecycle {
    /**
     * Replaced by a new object on each init; before init, getConfig lazily creates an empty one.
     */
    private PZConfig mConfig;
    private PZGameInfo mGameInfo;
    /**
     * Set only by enterGame; getPlayer does not store its fallback.
     */
    private PZPlayer mPlayer;
    /**
     * The caller's map is assigned as given, with no copy made here.
     */
    private Map<String, Object> mExtendDeviceInfo;
    /**
     * Listener set by init and also handed to the billing, account and push helpers.
     */
    private PZSDKListener mSDKListener;

    private PZPlatform() {
    }

    /**
     * Holder-class idiom: INSTANCE is created when PZPlatformHolder is first loaded, which is the
     * first getInstance call, and JVM class initialization runs that creation once.
     */
    public static final PZPlatform getInstance() {
        return PZPlatformHolder.INSTANCE;
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * 获取配置
     */
    public PZConfig getConfig() {
        // Lazy creation means calls made before init get default values instead of null. init
        // later replaces this object, so references obtained earlier no longer reflect the live
        // config.
        if (this.mConfig == null) {
            this.mConfig = new PZConfig();
        }
        return mConfig;
    }

    /**
     * 游戏信息
     */
    public PZGameInfo getGameInfo() {
        if (this.mGameInfo == null) {
            this.mGameInfo = new PZGameInfo();
        }
        return mGameInfo;
    }

    /**
     * 角色信息
     */
    public PZPlayer getPlayer() {
        // Without enterGame, this returns a new empty PZPlayer on each call. It is not stored, so
        // changes made to it are lost.
        return this.mPlayer != null ? this.mPlayer : new PZPlayer();
    }


    /**
     * SDK 初始化
     */
    public void init(PZSDKListener sdkListener) {
        // Each init builds a fresh config and copies the debug, game id, secret and offline flags
        // from PZChannelConfig, which PZApplication initializes in onCreate.
        this.mConfig = new PZConfig();
        this.mConfig.setDebug(PZChannelConfig.getInstance().isDebug());
        this.mConfig.setGameId(PZChannelConfig.getInstance().getGameId());
        this.mConfig.setGameSecret(PZChannelConfig.getInstance().getGameSecret());
        this.mConfig.setOfflineEnable(PZChannelConfig.getInstance().isOfflineEnable());
        this.mSDKListener = sdkListener;
        // The billing helper receives the listener here, although billing itself starts only in
        // enterGame.
        PZGooglePlayIAP.getInstance().setPaymentListener(sdkListener);
        Logger.d("Puzzle SDK Version >>>>>>" + getSDKVersion() + ", isSandbox=" + this.mConfig.isDebug());
        // When getGooglePlayAdId returns empty, initialize waits for the ad-ID callback, so
        // account, push and help setup may finish after init returns. Otherwise initialize runs
        // right away.
        if (TextUtils.isEmpty(PZDevice.getGooglePlayAdId(mActivity))) {
            PZDevice.initializeGooglePlayAdId(mActivity, new PZDevice.OnGooglePlayAdIdListener() {
                @Override
                public void onGooglePlayAdId(String adId) {
                    initialize();
                }
            });
        } else {
            initialize();
        }
    }

    /**
     * 初始化
     */
    private void initialize() {
        // Copies the game settings from mConfig, which init has just built, into the account
        // configuration. The friends flag is read directly from PZChannelConfig.
        AccountConfig accountConfig = new AccountConfig();
        accountConfig.setGameId(this.mConfig.getGameId());
        accountConfig.setGameSecret(this.mConfig.getGameSecret());
        accountConfig.setOfflineEnable(this.mConfig.isOfflineEnable());
        accountConfig.setDebug(this.mConfig.isDebug());
        accountConfig.setNeedFriends(PZChannelConfig.getInstance().isFriendsEnable());
        PZAccount.getInstance().init(mActivity, accountConfig, this.mSDKListener);
        PZFcmPush.getInstance().init(mActivity, this.mSDKListener);
        PZAIHelp.getInstance().init(mActivity, PZChannelConfig.getInstance().getAppKey_EC(),
                PZChannelConfig.getInstance().getDomain_EC(),
                PZChannelConfig.getInstance().getAppId_EC());
        // In debug (sandbox) mode, a long toast is posted to the UI thread, since initialize may
        // be running inside the ad-ID callback.
        if (mConfig.isDebug()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mActivity, String.format("The app run %s environment !", "sandbox"), Toast.LENGTH_LONG).show();
                }
            });
        }
        // The launch is traced last, after the helpers have been initialized.
        Analyze.traceLaunch();
    }

    /**
     * 账号加载
     */
    public void passportInit() {
        // Hands the current activity to the account helper, which initialize configured.
        PZAccount.getInstance().initAccount(this.mActivity);
    }

    /**
     * 设置扩展参数
     */
    public void setExtendDeviceAttrs(Map<String, Object> attrs) {
        this.mExtendDeviceInfo = attrs;
    }

    /**
     * 获取扩展参数
     */
    public Map<String, Object> getExtendDeviceInfo() {
        // Returns a new empty map when no attributes were set; writes to that map are not kept.
        return this.mExtendDeviceInfo != null ? this.mExtendDeviceInfo : new HashMap<String, Object>();
    }

    /**
     * 是否已绑定账号
     */
    public boolean isBound() {
        return PZAccount.getInstance().isBound();
    }

    /*********************** Puzzle Account ***********************/

    /**
     * 登录
     */
    public void login(int loginType) {
        // loginType is passed through as an int; pay makes the same call with PZType.TYPE_AUTO.
        PZAccount.getInstance().login(mActivity, loginType);
    }

    /**
     * 重置账号
     */
    public void resetAccount() {
        PZAccount.getInstance().resetAccount(mActivity);
    }

    /**
     * 状态：未绑定账号，游客状态
     * 切换账号、绑定账号
     */
    public void switchAccount(int type, boolean currentAccount) {
        PZAccount.getInstance().switchAccount(mActivity, type, currentAccount);
    }

    /**
     * 状态：未绑定账号，游客状态
     * 切换账号、绑定账号
     */
    public void bindAccount(int type, boolean currentAccount) {
        PZAccount.getInstance().bindAccount(mActivity, type, currentAccount);
    }

    /**
     * 状态：已绑定离线账号、绑定在线账号
     * 更新绑定
     */
    public void updateBind(int type) {
        PZAccount.getInstance().updateBind(mActivity, type);
    }

    /**
     * 拓展游客账号功能
     * 重置账号
     */
    public void resetAccount(String clientId) {
        // Overload of resetAccount that passes the given clientId along with the activity.
        PZAccount.getInstance().resetAccount(mActivity, clientId);
    }

    @Deprecated
    public void unbindAccount(int type) {
        PZAccount.getInstance().unbindAccount(mActivity, type);
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class handles the result first, then it is forwarded to the billing helper.
        PZGooglePlayIAP.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取离线数据
     */
    public PZUserInfo getOfflineUser() {
        return PZAccount.getInstance().getOfflineUser(mActivity);
    }

    /************************  Enter Game ***********************************/
    /**
     * 进入游戏
     */
    public void enterGame(PZPlayer player) {
        // Requires init to have run, since mConfig.isDebug() is read without a null check, and
        // requires a non-null player, whose id, name and server id go to the help center. Each
        // call invokes initGooglePlay again.
        this.mPlayer = player;
        PZAIHelp.getInstance().setPlayerInfo(this.mPlayer.getPlayerId(), this.mPlayer.getPlayerName(), this.mPlayer.getServerId());
        PZGooglePlayIAP.getInstance().initGooglePlay(mActivity, mConfig.isDebug(), PZChannelConfig.getInstance().getGooglePlayIAPBase64Key(), mSDKListener);
    }

    /***********************  Google Play   ******************************/
    /**
     * 本地化
     */
    public void localizedProducts(List<String> skus) {
        PZGooglePlayIAP.getInstance().localizedProducts(skus);
    }

    /**
     * 支付
     */
    public void pay(PZProduct product) {
        // When not logged in, this only starts login (auto type) and buys nothing; the caller
        // has to call pay again afterwards.
        if (!PZAccount.getInstance().isLogin()) {
            PZAccount.getInstance().login(mActivity, PZType.TYPE_AUTO);
        } else {
            PZGooglePlayIAP.getInstance().pay(product);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        // Billing resources are disposed after the base class handles the destroy.
        PZGooglePlayIAP.getInstance().dispose();
    }

    /************************   WebView  *******************************/
    /**
     * 网页
     */
    public void showWebView(String link, PZWebViewHelper.WebViewListener listener) {
        PZWebViewHelper.getInstance().showWebView(mActivity, link, listener);
    }


    /**********************  Utils  **************************/
    /**
     * 给个好评
     */
    public void storeReview() {
        PZUtils.storeReview(mActivity);
    }

    /**
     * 设置
     */
    public void goToSetting() {
        PZUtils.goToSetting(mActivity);
    }

    /**
     * 隐藏
     */
    public void setStatusBar(Activity activity, boolean hidden) {
        // The utility calls go through PZUtils with the held activity, except this one, which uses
        // the activity passed by the caller.
        PZUtils.setStatusBar(activity, hidden);
    }


    /**
     * 游戏信息
     */
    public void setGameInfo(PZGameInfo gameInfo) {
        this.mGameInfo = gameInfo;
        // gameInfo must be non-null. Its language is pushed to the help center at once, and
        // getGameInfo returns this same object afterwards.
        PZAIHelp.getInstance().setLanguage(this.mGameInfo.getGameLanguage());
    }

    /**
     * 统计事件 ADJ事件
     */
    public void traceADJEvent(String eventName, Map<String, Object> attrs) {
        PZAdjustHelper.getInstance().traceEvent(eventName, attrs);
    }

    /**
     * 统计事件 FB事件
     */
    public void traceFBEvent(String eventName, Bundle params) {
        PZFacebookHelper.getInstance().traceEvent(eventName, params);
    }

    /**
     * 统计事件 FIR事件
     */
    public void traceFIREvent(String eventName, Bundle params) {
        // This helper's getInstance takes the activity, unlike the other two event-tracing
        // helpers.
        PZFirebaseHelper.getInstance(mActivity).traceEvent(eventName, params);
    }

    /**
     * 获取统计参数
     */
    public Map<String, Object> getBIAttrs() {
        Map<String, Object> biAttrs = new HashMap<>();
        // KPI attributes are copied first and RUM attributes second, so on a shared key the RUM
        // value wins: {a=1} followed by {a=2} yields a=2. A new map is built on each call.
        biAttrs.putAll(PZAppData.getInstance().getKPIAttrs());
        biAttrs.putAll(PZAppData.getInstance().getRUMAttrs());
        return biAttrs;
    }

    /**
     * 新手引导完成
     */
    public void traceCompleteTutorial() {
        Analyze.traceCompleteTutorial();
    }

    /**
     * 客服中心
     */
    public void showFAQs() {
        PZAIHelp.getInstance().showFAQs();
    }

    /********************************************** Local Notification **********************************************/

    /**
     * 推送通知
     */
    public void displayLocalNotification(String title, String message, String data, String audioName, int delayMillis) {
        // Overload without a subtitle argument; it forwards an empty subtitle to the full form.
        displayLocalNotification(title, "", message, data, audioName, delayMillis);
    }

    /**
     * 推送通知
     */
    public void displayLocalNotification(String title, String subtitle, String message, String data, String audioName, int delayMillis) {
        // The subtitle is forwarded as given, and the final false is passed to PZNotification
        // unchanged.
        PZNotification.displayLocalNotification(title, subtitle, message, data, audioName, delayMillis, false);
    }

    /**
     * 推送通知
     */
    public void displayLocalCustomNotification(String title, String message, String data, String audioName, int delayMillis) {
        PZNotification.displayLocalCustomNotification(title, message, data, audioName, delayMillis);
    }

    /**
     * 推送通知
     */
    public void displayLocalRepeatNotification(String title, String subtitle, String message, String data, int delayMillis, long interval) {
        // delayMillis is an int, so the largest delay is 2,147,483,647 ms, about 24.8 days;
        // interval is a long.
        PZNotification.displayLocalRepeatNotification(title, subtitle, message, data, delayMillis, interval);
    }

    /**
     * 移除全部通知
     */
    public void clearAllNotifications() {
        PZNotification.clearAllNotifications(mActivity);
    }

    /**
     * 取消全部通知
     */
    public void cancelAllNotifications() {
        // Unlike clearAllNotifications, this passes no context to PZNotification.
        PZNotification.cancelAllNotifications();
    }

    public boolean isNotificationEnabled() {
        return PZNotification.isNotificationEnabled(mActivity);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void openNotificationSetting() {
        PZNotification.openNotificationSetting(mActivity);
    }

    public String getPushDeviceTokenMessage() {
        return PZFcmPush.getInstance().getPushDeviceTokenMessage();
    }

    /********************************************** FB **********************************************/

    /**
     * 是否连接
     */
    public boolean isConnected() {
        return PZFacebookHelper.getInstance().isConnected();
    }

    /**
     * 注销FB
     */
    public void disconnect() {
        PZFacebookHelper.getInstance().logout();
    }

    /**
     * 分享
     */
    public void shareLink(String contentURL, String quote, PZFacebookHelper.ShareLinkListener listener) {
        PZFacebookHelper.getInstance().shareLink(mActivity, contentURL, quote, listener);
    }

    /**
     * 分享图片
     */
    public void sharePhoto(byte[] photo, int type, String imageUrl, String caption, PZFacebookHelper.SharePhotoListener listener) {
        // The photo bytes, type, imageUrl and caption are all forwarded unchanged to the helper
        // with the held activity.
        PZFacebookHelper.getInstance().sharePhoto(mActivity, photo, type, imageUrl, caption, listener);
    }

    /**
     * Facebook 头像大小
     */
    public void setAvatarSize(int width, int height) {
        PZFacebookHelper.getInstance().setAvatarSize(width, height);
    }

    /**
     * 获取朋友列表
     */
    public void friends(PZFacebookHelper.FBFriendListener listener) {
        PZFacebookHelper.getInstance().findFriends(mActivity, listener);
    }

    /**
     * 邀请
     */
    public void invite(String title, String message, PZFacebookHelper.FBGameRequestListener listener) {
        PZFacebookHelper.getInstance().gameInvite(mActivity, title, message, listener);
    }

    /**
     * 请求
     */
    public void request(String title, String message, String data, List<String> toList, int filterType, PZFacebookHelper.FBGameRequestListener listener) {
        PZFacebookHelper.getInstance().gameRequest(mActivity, title, message, data, toList, filterType, listener);
    }

    /**
     * Version of this SDK, logged by init; separate from
     * UnityPluginTools.getUnityPluginToolsVersion.
     */
    public String getSDKVersion() {
        return "2.0.0";
    }

    /**
     * Nested holder class whose loading, on the first getInstance call, creates the single
     * instance.
     */
    private static final class PZPlatformHolder {
        private static PZPlatform INSTANCE = new PZPlatform();
    }
}

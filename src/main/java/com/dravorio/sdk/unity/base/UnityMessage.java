/*
 * Turns each SDK callback into a string message for Unity: account results go to OnAccountResult
 * and payment results to OnPaymentResult, each with a type code telling which call finished, while
 * products, web view, sharing, friends, invites, requests, RUM events and notification state each
 * get a C# method of their own. Every listener ends in sendMessage, so all traffic reaches the one
 * C# object named by GAME_OBJECT, with its text built by the inherited ConvertTools formatters.
 */
package com.dravorio.sdk.unity.base;

import com.dravorio.sdk.PZSDKListener;
import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.analyze.PZRUMHelper;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.webview.PZWebViewHelper;
import com.unity3d.player.UnityPlayer;

import java.util.List;

/**
 * The SDK's listeners for the bridge: every callback goes to the C# object GAME_OBJECT through
 * UnityPlayer.UnitySendMessage, its text made by ConvertTools.
 */
public class UnityMessage extends ConvertTools {

    /**
     * Must equal the name of the GameObject in the Unity scene that holds the C# handlers, because
     * UnitySendMessage finds its receiver by that name.
     */
    public static final String GAME_OBJECT = "PZSDKCallback";

    /** "type" of an account result. */
    public static final int TYPE_INIT = 1;
    public static final int TYPE_LOGIN = 2;
    public static final int TYPE_RESET = 3;
    public static final int TYPE_SWITCH = 4;
    public static final int TYPE_BIND = 5;
    public static final int TYPE_UNBIND = 6;

    /** "type" of a payment result. */
    public static final int TYPE_PAY = 1;
    public static final int TYPE_PURCHASED = 2;
    public static final int TYPE_REPAIR = 3;

    /**
     * Single exit to Unity: the object name, the C# method name and one string argument, which is
     * all UnitySendMessage carries, so every payload is flattened to text first.
     */
    protected void sendMessage(String method, String message) {
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
    }

    private void sendUser(int type, int code, String message, PZUserInfo userInfo) {
        sendMessage("OnAccountResult", formatUserInfoResult(type, code, message, userInfo).toString());
    }

    private void sendOrder(int type, int code, String message, PZOrder order) {
        sendMessage("OnPaymentResult", formatOrder(type, code, message, order).toString());
    }

    protected PZSDKListener mSDKListener = new PZSDKListener() {
        @Override
        public void onAccountInitFinish(int code, String message) {
            // Initialisation has no user yet, so null is passed as the user info.
            sendUser(TYPE_INIT, code, message, null);
        }

        @Override
        public void onLoginFinish(int code, String message, PZUserInfo userInfo) {
            sendUser(TYPE_LOGIN, code, message, userInfo);
        }

        @Override
        public void onResetFinish(int code, String message, PZUserInfo userInfo) {
            sendUser(TYPE_RESET, code, message, userInfo);
        }

        @Override
        public void onSwitchAccountFinish(int code, String message, PZUserInfo userInfo) {
            sendUser(TYPE_SWITCH, code, message, userInfo);
        }

        @Override
        public void onBindFinish(int code, String message, PZUserInfo userInfo) {
            sendUser(TYPE_BIND, code, message, userInfo);
        }

        @Override
        public void onUnbindFinish(int code, String message, PZUserInfo userInfo) {
            sendUser(TYPE_UNBIND, code, message, userInfo);
        }

        @Override
        public void onLocalizedProducts(int code, String message, List<PZProduct> products) {
            sendMessage("OnLocalizedProducts", formatProducts(code, message, products).toString());
        }

        @Override
        public void onPayFinish(int code, String message, PZOrder order) {
            sendOrder(TYPE_PAY, code, message, order);
        }

        @Override
        public void onPurchasedFinish(PZOrder order) {
            // The SDK passes no code here, so the message reports 0 and a fixed text; the receiver
            // tells it from a pay result by type 2.
            sendOrder(TYPE_PURCHASED, 0, "Purchased !", order);
        }

        @Override
        public void onRepairOrder(int code, String message, PZOrder order) {
            sendOrder(TYPE_REPAIR, code, message, order);
        }
    };

    protected PZRUMHelper.RUMHandleEvent rumHandleEvent = new PZRUMHelper.RUMHandleEvent() {
        @Override
        public void handleEvent(String data) {
            // RUM data arrives already as text and is forwarded as is, with no ConvertTools step.
            sendMessage("OnRUMEvent", data);
        }
    };

    protected PZWebViewHelper.WebViewListener mWebViewListener = new PZWebViewHelper.WebViewListener() {
        @Override
        public void onWebViewFinish(int code, String message) {
            // formatMessage yields the text directly, while the list and object formatters need
            // toString().
            sendMessage("OnWebView", formatMessage(code, message));
        }
    };

    protected PZFacebookHelper.ShareLinkListener mShareLinkListener = new PZFacebookHelper.ShareLinkListener() {
        @Override
        public void onShareLink(int code, String message) {
            sendMessage("OnShareLink", formatMessage(code, message));
        }
    };

    protected PZFacebookHelper.SharePhotoListener mSharePhotoListener = new PZFacebookHelper.SharePhotoListener() {
        @Override
        public void onSharePhoto(int code, String message) {
            sendMessage("OnSharePhoto", formatMessage(code, message));
        }
    };

    protected PZFacebookHelper.FBFriendListener mFriendListener = new PZFacebookHelper.FBFriendListener() {
        @Override
        public void onFriends(int code, String message, List<PZFacebookHelper.FBFriendInfo> friends) {
            sendMessage("OnFriends", formatFriends(code, message, friends).toString());
        }
    };

    /**
     * Invites and plain requests share one listener type; two instances with different method
     * names let the C# side tell which dialog finished.
     */
    protected PZFacebookHelper.FBGameRequestListener inviteRequestListener = new PZFacebookHelper.FBGameRequestListener() {
        @Override
        public void onGameRequest(int code, String message) {
            sendMessage("OnInvite", formatMessage(code, message));
        }
    };

    protected PZFacebookHelper.FBGameRequestListener requestListener = new PZFacebookHelper.FBGameRequestListener() {
        @Override
        public void onGameRequest(int code, String message) {
            sendMessage("OnRequest", formatMessage(code, message));
        }
    };

    /**
     * The flag is sent as the caller's raw string.
     */
    protected void notificationEnable(String enable) {
        sendMessage("OnNotificationEnable", enable);
    }
}

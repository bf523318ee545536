/*
 * Puts the Facebook SDK behind one singleton: init sets the friends-permission flag and the
 * app-events logger, login and acquireUserInfo run through a single FBLogin, and share and
 * game-request calls open a new dialog each time. Every dialog and sign-in registers on FBBase's
 * shared callback manager, so the game must forward its activity results to onActivityResult for
 * any of them to answer. Result turns each dialog outcome into a code and message for the caller's
 * listener.
 */
package com.dravorio.sdk.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.dravorio.sdk.facebook.inner.FBBase;
import com.dravorio.sdk.facebook.inner.FBGetFriends;
import com.dravorio.sdk.facebook.inner.FBLogin;
import com.dravorio.sdk.utils.Logger;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;

/**
 * Facebook for the SDK: sign-in and profile, friends, sharing, game requests and app events.
 * Codes: 0 success, 41001 cancelled, 41002 failed, 41003 profile request failed.
 */
public class PZFacebookHelper {

    /**
     * One FBLogin serves both login and acquireUserInfo, so a second call before the first answers
     * takes over its listener.
     */
    private final FBLogin mFBLogin = new FBLogin();
    /**
     * Null until init runs, so init must come before traceEvent and tracePurchase.
     */
    private AppEventsLogger mAppEventsLogger;

    private PZFacebookHelper() {
    }

    /**
     * The holder class loads on the first getInstance, so class initialization builds the single
     * instance lazily and once.
     */
    private static final class PZFacebookHelperHolder {
        private static final PZFacebookHelper INSTANCE = new PZFacebookHelper();
    }

    public static PZFacebookHelper getInstance() {
        return PZFacebookHelperHolder.INSTANCE;
    }

    public void init(Context context, boolean needFriends) {
        // Only later sign-ins see this flag; when true, user_friends is added to the requested
        // permissions.
        FBBase.isNeedFriendsPermissions = needFriends;
        mAppEventsLogger = AppEventsLogger.newLogger(context);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Sign-in, share and game-request results reach their callbacks only through this call on
        // the shared callback manager.
        FBBase.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** Always a new sign-in, then the profile. */
    public void login(Activity activity, FBLoginListener listener) {
        // true makes FBLogin skip any current token and log out before signing in.
        mFBLogin.login(activity, true, listener);
    }

    /** The signed-in session if valid, else a sign-in; then the profile. */
    public void acquireUserInfo(Activity activity, FBLoginListener listener) {
        // false lets a valid, unexpired current token go straight to the profile request without a
        // sign-in screen.
        mFBLogin.login(activity, false, listener);
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public boolean isConnected() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token counts as not connected, the same test acquireUserInfo uses to skip
        // sign-in.
        return accessToken != null && !accessToken.isExpired();
    }

    public void traceEvent(String eventName, Bundle params) {
        mAppEventsLogger.logEvent(eventName, params);
    }

    public void tracePurchase(float amount, String currency, Bundle params) {
        // The amount goes through its decimal text so the float's binary error is not kept: 0.99f
        // gives BigDecimal 0.99, not the float's full binary expansion. currency must be an ISO
        // 4217 code that Currency knows, or getInstance throws.
        mAppEventsLogger.logPurchase(new BigDecimal(String.valueOf(amount)), Currency.getInstance(currency), params);
    }

    public void shareLink(Activity activity, String url, String quote, final ShareLinkListener listener) {
        // On success the listener gets 0 and "Share link successful ! postId=..."; cancel and
        // error give 41001 and 41002 through Result.
        showShare(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).setQuote(quote).build(),
                new ShareResult("Share link") {
                    @Override
                    void onResult(int code, String message) {
                        listener.onShareLink(code, message);
                    }
                });
    }

    /** The photo's bytes are shared as a bitmap; without bytes, the image at imageUrl is. */
    public void sharePhoto(Activity activity, byte[] photo, int type, String imageUrl, String caption,
                           final SharePhotoListener listener) {
        Logger.d("Facebook share photo, type=" + type);
        SharePhoto.Builder builder = new SharePhoto.Builder().setCaption(caption);
        // Null or empty bytes fall back to imageUrl; type is only logged.
        if (photo != null && photo.length > 0) {
            builder.setBitmap(BitmapFactory.decodeByteArray(photo, 0, photo.length));
        } else {
            builder.setImageUrl(Uri.parse(imageUrl));
        }
        showShare(activity, new SharePhotoContent.Builder().addPhoto(builder.build()).build(),
                new ShareResult("Share photo") {
                    @Override
                    void onResult(int code, String message) {
                        listener.onSharePhoto(code, message);
                    }
                });
    }

    private void showShare(Activity activity, ShareContent content, ShareResult result) {
        // A new dialog each time, registered on the shared callback manager so onActivityResult
        // can reach it.
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(FBBase.callbackManager, result);
        dialog.show(content);
    }

    /** Sets the avatar size of the friends' and the user's pictures. */
    public void setAvatarSize(int width, int height) {
        // Read by FBLogin when it builds the profile request's fields, so it affects sign-ins that
        // finish after this call.
        FBBase.avatarWidth = width;
        FBBase.avatarHeight = height;
    }

    public void findFriends(Activity activity, FBFriendListener listener) {
        FBGetFriends.getInstance().getFriends(activity, listener);
    }

    /** Invites friends who do not play yet. */
    public void gameInvite(Activity activity, String title, String message, FBGameRequestListener listener) {
        // No data or recipients are set; only friends who do not play are offered.
        showGameRequest(activity, new GameRequestContent.Builder().setTitle(title).setMessage(message)
                .setFilters(GameRequestContent.Filters.APP_NON_USERS).build(), listener);
    }

    /** filterType: 1 friends who play, 2 friends who do not, else any friend. */
    public void gameRequest(Activity activity, String title, String message, String data, List<String> to,
                            int filterType, FBGameRequestListener listener) {
        // Trace of the filter: 1 gives APP_USERS, 2 gives APP_NON_USERS, and any other number,
        // e.g. 0, gives null, so no filter is set.
        showGameRequest(activity, new GameRequestContent.Builder().setTitle(title).setMessage(message).setData(data)
                .setRecipients(to).setFilters(filterType == 1 ? GameRequestContent.Filters.APP_USERS
                        : filterType == 2 ? GameRequestContent.Filters.APP_NON_USERS : null).build(), listener);
    }

    private void showGameRequest(Activity activity, GameRequestContent content, final FBGameRequestListener listener) {
        GameRequestDialog dialog = new GameRequestDialog(activity);
        // Unlike ShareResult, success here reports the request id and recipients, e.g. code 0 with
        // "Game request successful ! requestId=...".
        dialog.registerCallback(FBBase.callbackManager, new Result<GameRequestDialog.Result>("Game request") {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                onResult(0, "Game request successful ! requestId=" + result.getRequestId()
                        + ", to=" + result.getRequestRecipients());
            }

            @Override
            void onResult(int code, String message) {
                listener.onGameRequest(code, message);
            }
        });
        dialog.show(content);
    }

    /** A screen's result as a code and message. */
    private abstract static class Result<R> implements FacebookCallback<R> {
        /**
         * Prefix of every message, e.g. "Share photo" gives "Share photo cancelled !".
         */
        final String action;

        Result(String action) {
            this.action = action;
        }

        /**
         * The one method each screen supplies: it forwards the code and message to that screen's
         * listener.
         */
        abstract void onResult(int code, String message);

        @Override
        public void onCancel() {
            // Cancelling any screen reports 41001.
            onResult(41001, action + " cancelled !");
        }

        @Override
        public void onError(FacebookException error) {
            // Errors report 41002 with the SDK's error message appended.
            onResult(41002, action + " failed ! " + error.getMessage());
        }
    }

    /**
     * Share screens all report success the same way, with the post id.
     */
    private abstract static class ShareResult extends Result<Sharer.Result> {
        ShareResult(String action) {
            super(action);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            onResult(0, action + " successful ! postId=" + result.getPostId());
        }
    }

    /**
     * Filled by FBLogin from the profile response plus the access token's text.
     */
    public static class FBUserInfo {
        private String token;
        private String id;
        private String name;
        private String email;
        private String avatar;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * Friend entry handed to FBFriendListener.
     */
    public static class FBFriendInfo {
        private String id;
        private String name;
        private String avatar;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
    }

    /**
     * userInfo is null whenever FBLogin reports a failure, whether from sign-in or from the
     * profile request.
     */
    public interface FBLoginListener {
        void onLoginFinish(int code, String message, FBUserInfo userInfo);
    }

    public interface FBFriendListener {
        void onFriends(int code, String message, List<FBFriendInfo> friends);
    }

    public interface ShareLinkListener {
        void onShareLink(int code, String message);
    }

    public interface SharePhotoListener {
        void onSharePhoto(int code, String message);
    }

    public interface FBGameRequestListener {
        void onGameRequest(int code, String message);
    }
}

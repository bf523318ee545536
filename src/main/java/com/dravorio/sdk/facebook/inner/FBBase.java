package com.dravorio.sdk.facebook.inner;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of the Facebook flows that need a signed-in user: hands a valid access token, or why there
 * is none, to handleLoginFinish.
 */
public abstract class FBBase {

    /** Shared by every flow; PZFacebookHelper.onActivityResult hands the screens' results to it. */
    public static final CallbackManager callbackManager = CallbackManager.Factory.create();

    /** Set by PZFacebookHelper.init and setAvatarSize. */
    public static boolean isNeedFriendsPermissions;
    public static int avatarWidth = 100;
    public static int avatarHeight = 100;

    protected boolean initialized;

    private final FacebookCallback<LoginResult> loginCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            handleLoginFinish(0, "Facebook login successful !", result.getAccessToken());
        }

        @Override
        public void onCancel() {
            handleLoginFinish(41001, "Facebook login cancelled !", null);
        }

        @Override
        public void onError(FacebookException error) {
            handleLoginFinish(41002, "Facebook login failed ! " + error.getMessage(), null);
        }
    };

    protected void initialize(Activity activity, boolean needFriendsPermissions) {
        isNeedFriendsPermissions = needFriendsPermissions;
        initialized = true;
    }

    /**
     * useCurrentToken: a valid current token answers at once. logOutFirst: drop the current
     * session before signing in.
     */
    protected void acquireValidAccessToken(Activity activity, boolean useCurrentToken, boolean logOutFirst) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (useCurrentToken && accessToken != null && !accessToken.isExpired()) {
            handleLoginFinish(0, "Facebook access token valid !", accessToken);
            return;
        }
        if (logOutFirst) {
            LoginManager.getInstance().logOut();
        }
        List<String> permissions = new ArrayList<>(Arrays.asList("public_profile", "email"));
        if (isNeedFriendsPermissions) {
            permissions.add("user_friends");
        }
        // The latest flow to sign in gets the result.
        LoginManager.getInstance().registerCallback(callbackManager, loginCallback);
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
    }

    protected abstract void handleLoginFinish(int resultCode, String message, AccessToken accessToken);
}

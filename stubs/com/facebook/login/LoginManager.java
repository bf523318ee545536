/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here): starts the
 * sign-in screen for a result (DeviceAccounts answers it) and makes its token the current one.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.DeviceAccounts;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"), data.getStringArrayListExtra("permissions"),
                    new Date(System.currentTimeMillis() + data.getLongExtra("expires_in", 0) * 1000));
            AccessToken.setCurrentAccessToken(accessToken);
            return new LoginResult(accessToken);
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(DeviceAccounts.LOGIN)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    /**
     * Only clears the current access token, where the SDK's logOut also clears the current profile
     * and authentication token.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

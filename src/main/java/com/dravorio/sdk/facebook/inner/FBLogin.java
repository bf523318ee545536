/*
 * Signs in through FBBase, then asks the Graph API for the user's id, name, email and picture and
 * hands an FBUserInfo to the listener stored by login. handleLoginFinish is the single meeting
 * point: FBBase calls it with a code and token, and a failure skips the profile request.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Facebook sign-in, then the signed-in user's profile.
 */
public class FBLogin extends FBBase {

    private PZFacebookHelper.FBLoginListener mFBLoginListener;

    /** newSignIn signs in again; otherwise a valid current session is used. */
    public void login(Activity activity, boolean newSignIn, PZFacebookHelper.FBLoginListener listener) {
        mFBLoginListener = listener;
        if (!initialized) {
            super.initialize(activity, isNeedFriendsPermissions);
        }
        // newSignIn true asks FBBase to ignore the current token and log out first; false reuses a
        // valid token.
        super.acquireValidAccessToken(activity, !newSignIn, newSignIn);
    }

    @Override
    protected void handleLoginFinish(int resultCode, String message, final AccessToken accessToken) {
        // Taken when sign-in finishes, so the profile answer goes to the listener current at that
        // moment even if login is called again meanwhile.
        final PZFacebookHelper.FBLoginListener listener = mFBLoginListener;
        if (resultCode != 0 || accessToken == null) {
            listener.onLoginFinish(resultCode, message, null);
            return;
        }
        GraphRequest meRequest = GraphRequest.newGraphPathRequest(accessToken, "me", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d("pz_facebook", "pick me=" + response);
                if (response.getError() != null) {
                    // A failed profile request reports 41003 with the Graph error's message and no
                    // user.
                    listener.onLoginFinish(41003, response.getError().getErrorMessage(), null);
                    return;
                }
                JSONObject me = response.getJSONObject();
                PZFacebookHelper.FBUserInfo userInfo = new PZFacebookHelper.FBUserInfo();
                userInfo.setToken(accessToken.getToken());
                // optString gives an empty string for any missing field.
                userInfo.setId(me.optString("id"));
                userInfo.setName(me.optString("name"));
                userInfo.setEmail(me.optString("email"));
                userInfo.setAvatar(me.optJSONObject("picture").optJSONObject("data").optString("url"));
                listener.onLoginFinish(0, "Facebook login successful !", userInfo);
            }
        });
        Bundle params = meRequest.getParameters();
        // With the default 100 by 100 this asks for
        // "id,name,email,picture.width(100).height(100)"; Locale.US keeps the digits ASCII.
        params.putString("fields", String.format(Locale.US, "id,name,email,picture.width(%d).height(%d)",
                avatarWidth, avatarHeight));
        meRequest.setParameters(params);
        GraphRequest.executeBatchAsync(new GraphRequestBatch(meRequest));
    }
}

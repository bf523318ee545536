/*
 * Fetches the signed-in user's Facebook friends and delivers them through a listener. getFriends
 * stores the listener and asks the FBBase parent for a valid access token, initializing the parent
 * first if needed. The parent then calls back handleLoginFinish. On success, pickFriends checks
 * the user_friends permission and sends an async Graph request for me/friends; the shared callback
 * parses the reply into FBFriendInfo objects. Results and failures all arrive through onFriends,
 * with code 0 for success, 41007 for a missing permission and 41005 for a Graph error.
 */
package com.dravorio.sdk.facebook.inner;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;
import com.dravorio.sdk.facebook.PZFacebookHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook friend list.
 */

public class FBGetFriends extends FBBase {

    /**
     * A single listener slot shared by all calls; each getFriends call replaces it, and every
     * later result goes to the listener set most recently.
     */
    private PZFacebookHelper.FBFriendListener mFBFriendListener;

    private FBGetFriends() {
    }

    /**
     * Holder idiom: the one instance is created when getInstance is first called.
     */
    private static class FBGetFriendsHolder {
        private static FBGetFriends INSTANCE = new FBGetFriends();
    }

    public static FBGetFriends getInstance() {
        return FBGetFriendsHolder.INSTANCE;
    }


    public void getFriends(Activity activity, PZFacebookHelper.FBFriendListener listener) {
        mFBFriendListener = listener;

        // Both branches request a token with the same arguments; the only difference is that
        // initialize runs first when the parent is not yet initialized.
        if (initialized) {
            super.acquireValidAccessToken(activity, true, false);
        } else {
            super.initialize(activity, isNeedFriendsPermissions);
            super.acquireValidAccessToken(activity, true, false);
        }
    }

    @Override
    protected void handleLoginFinish(int resultCode, String errorMsg, AccessToken accessToken) {
        // Only result code 0 together with a non-null token moves on to the friends request. Any
        // other outcome sends the parent's code and message to the listener with a null list.
        if (resultCode == 0 && accessToken != null) {
            pickFriends();
        } else {
            mFBFriendListener.onFriends(resultCode, errorMsg, null);
        }
    }


    private void pickFriends() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Without the user_friends grant no request is made, and the listener gets 41007 at once.
        if (!accessToken.getPermissions().contains("user_friends")) {

            if (mFBFriendListener != null) {
                mFBFriendListener.onFriends(41007, "Facebook: Permission denied", null);
            }

        } else {
            //create an empty request
            final GraphRequest pickfriendRequest = GraphRequest.newGraphPathRequest(accessToken, "me/friends", null);
            //associate request with the fields you need and a callback



            final HashSet<String> friendRequestExpectedFields = new HashSet<>(Arrays.asList(
                    "name", String.format(Locale.getDefault(), "picture.width(%d).height(%d)", avatarWidth, avatarHeight)
            ));

            final Bundle params = pickfriendRequest.getParameters();
            // Sets fields to a comma-joined list. For example, with avatarWidth and avatarHeight
            // both 120 it gives name and picture.width(120).height(120), in no fixed order because
            // they come from a HashSet.
            params.putString("fields", TextUtils.join(",", friendRequestExpectedFields));
            pickfriendRequest.setParameters(params);

            pickfriendRequest.setCallback(requestCallback);

            GraphRequestBatch batch = new GraphRequestBatch(pickfriendRequest);
            GraphRequest.executeBatchAsync(batch);
        }
    }


    /**
     * Stored in a field and reused for every request, so it reads mFBFriendListener when the
     * response arrives rather than when the request was sent.
     */
    private GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
        @Override
        public void onCompleted(GraphResponse response) {
            Log.d("pz_facebook", "pick friends=" + response.toString());

            FacebookRequestError requestError = response.getError();
            if (requestError == null) {
                JSONArray dataArray = response.getJSONObject().optJSONArray("data");
                // If the response has no data array, the listener still gets code 0 but a null
                // list, not an empty one.
                List<PZFacebookHelper.FBFriendInfo> friendInfos = null;
                if (dataArray != null) {
                    friendInfos = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject fbFriend = (JSONObject) dataArray.opt(i);
                        try {
                            PZFacebookHelper.FBFriendInfo friendInfo = new PZFacebookHelper.FBFriendInfo();
                            friendInfo.setId(fbFriend.optString("id"));
                            friendInfo.setName(fbFriend.optString("name"));

                            // The picture object is read back as JSON text and parsed again, then
                            // data.url is taken as the avatar. If picture or data is missing or
                            // not an object, a JSONException is thrown and that friend is left
                            // out, while the remaining entries are still processed.
                            JSONObject pictureObject = new JSONObject(fbFriend.optString("picture"));
                            friendInfo.setAvatar(new JSONObject(pictureObject.optString("data")).optString("url"));

                            friendInfos.add(friendInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (mFBFriendListener != null) {
                    mFBFriendListener.onFriends(0, "Acquire friends successful !", friendInfos);
                }

            } else {
                Log.d("pz_facebook", "pickMe failed, error=" + response.getError());
                if (mFBFriendListener != null) {
                    // The listener receives the Graph error message under code 41005, with a null
                    // list.
                    mFBFriendListener.onFriends(41005, response.getError().getErrorMessage(), null);
                }
            }


        }
    };

}

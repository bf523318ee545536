/*
 * Stand-in only (part of the Facebook SDK stand-in, a sign-in service): the device's Facebook
 * accounts and Facebook's side: the answers of the screens the stand-in starts, and of Graph requests.
 */
package com.facebook;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAccounts {
    public static final String LOGIN = "com.facebook.standin.LOGIN";
    public static final String SHARE = "com.facebook.standin.SHARE";
    public static final String GAME_REQUEST = "com.facebook.standin.GAME_REQUEST";
    private static final String TAG = "FacebookStandIn";

    /** id to {id, name, email}, in the order they were put on the device. */
    private static final Map<String, String[]> accounts = new LinkedHashMap<>();
    /** Access token to the id of the account that signed in to the app with it. */
    private static final Map<String, String> tokens = new HashMap<>();
    private static String signedIn;
    private static int sent;

    /** Puts the account on the device as its signed-in one; earlier accounts stay, as its friends. */
    public static synchronized void signIn(String id, String name, String email) {
        accounts.put(id, new String[]{id, name, email});
        signedIn = id;
        Log.i(TAG, "device account " + id + " (" + name + ", " + email + ") signed in");
    }

    /** The answer of the screen a stand-in started with this intent, or null if it is none of them. */
    public static synchronized Instrumentation.ActivityResult answer(Intent started) {
        String action = started.getAction();
        if (!LOGIN.equals(action) && !SHARE.equals(action) && !GAME_REQUEST.equals(action)) {
            return null;
        }
        Intent data = new Intent();
        if (signedIn != null && LOGIN.equals(action)) {
            String token = UUID.randomUUID().toString();
            tokens.put(token, signedIn);
            data.putExtra("access_token", token).putExtra("expires_in", 60L * 24 * 3600)
                    .putStringArrayListExtra("permissions", started.getStringArrayListExtra("permissions"));
        } else if (signedIn != null && SHARE.equals(action)) {
            boolean content = !TextUtils.isEmpty(started.getStringExtra("link"));
            ArrayList<Bundle> photos = started.getParcelableArrayListExtra("photos", Bundle.class);
            if (photos != null) {
                content = !photos.isEmpty();
                for (Bundle photo : photos) {
                    content &= photo.getParcelable("bitmap", Bitmap.class) != null
                            || !TextUtils.isEmpty(photo.getString("imageUrl"));
                }
            }
            if (content) {
                data.putExtra("postId", signedIn + "_" + (++sent));
            } else {
                data.putExtra("error", "Nothing to share: no link, bitmap or image url");
            }
        } else if (signedIn != null) {
            ArrayList<String> to = started.getStringArrayListExtra("to");
            if (to == null || to.isEmpty()) {
                // The friends the filter lets through; app users are those who signed in to the app.
                to = new ArrayList<>();
                String filter = started.getStringExtra("filters");
                for (String id : accounts.keySet()) {
                    if (!id.equals(signedIn) && (filter == null || tokens.containsValue(id) == filter.equals("APP_USERS"))) {
                        to.add(id);
                    }
                }
            }
            if (!to.isEmpty()) {
                data.putExtra("requestId", String.valueOf(++sent)).putStringArrayListExtra("to", to);
            }
        }
        boolean ok = data.getExtras() != null;
        Log.i(TAG, action + " " + started.getExtras() + " -> " + (ok ? data.getExtras() : "cancelled"));
        return new Instrumentation.ActivityResult(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, ok ? data : null);
    }

    /** Graph API: "me" and "me/friends" (the device's other accounts) with the asked fields. */
    static synchronized GraphResponse graph(String token, String path, String fields) {
        String me = tokens.get(token);
        try {
            if (me != null && path.equals("me")) {
                return new GraphResponse(user(accounts.get(me), fields), null);
            }
            if (me != null && path.equals("me/friends")) {
                JSONArray data = new JSONArray();
                for (String[] account : accounts.values()) {
                    if (!account[0].equals(me)) {
                        data.put(user(account, fields));
                    }
                }
                return new GraphResponse(new JSONObject().put("data", data), null);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new GraphResponse(null, new FacebookRequestError(me == null ? "Invalid OAuth access token."
                : "Unknown path components: /" + path));
    }

    private static JSONObject user(String[] account, String fields) throws JSONException {
        JSONObject user = new JSONObject().put("id", account[0]);
        for (String field : fields.split(",")) {
            if (field.equals("name") || field.equals("email")) {
                user.put(field, account[field.equals("name") ? 1 : 2]);
            } else if (field.startsWith("picture")) {
                Matcher size = Pattern.compile("width\\((\\d+)\\)\\.height\\((\\d+)\\)").matcher(field);
                String query = size.find() ? "?width=" + size.group(1) + "&height=" + size.group(2) : "";
                user.put("picture", new JSONObject().put("data", new JSONObject()
                        .put("url", "https://graph.facebook.com/" + account[0] + "/picture" + query)));
            }
        }
        return user;
    }
}

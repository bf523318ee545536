/*
 * Builds the JSON payloads that go back to the C# side and turns incoming JSON strings into a map
 * or a Bundle. All methods write into the same instance fields (json, data, user, values, bundle)
 * instead of locals, so a call overwrites json from the one before, and overlapping calls on one
 * instance interfere. json2Map and json2Bundle return the same container every time, emptied at
 * the start of the next call. Callback payloads use {"type":…, "result":{"code", "message", …}},
 * while the list and plain-message payloads put code and message at the top level.
 */
package com.dravorio.sdk.unity.base;

import android.os.Bundle;

import com.dravorio.sdk.account.PZUserInfo;
import com.dravorio.sdk.facebook.PZFacebookHelper;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvertTools {
    /**
     * Scratch object reassigned by every method. After json2Map or json2Bundle it holds the parsed
     * input, not a result.
     */
    protected JSONObject json;
    private JSONObject data;
    private JSONObject user;
    /**
     * Created lazily as a ConcurrentHashMap and reused by every json2Map call.
     */
    private Map<String, Object> values;
    private Bundle bundle;

    /**
     * With no user, for example type 1 and code 0, the output is
     * {"type":1,"result":{"code":0,"message":…}}. With a user, result.user holds clientId, fpId
     * (taken from getUserId), sessionKey, isNew, createTime and the facebook and gameParams
     * objects, each left as {} when its source is null.
     */
    protected JSONObject formatUserInfoResult(int type, int code, String message, PZUserInfo userInfo) {
        try {
            json = new JSONObject();
            data = new JSONObject();
            if (userInfo != null) {
                JSONObject fb = new JSONObject();
                if (userInfo.getFacebookSocialData() != null) {
                    fb.put("openId", userInfo.getFacebookSocialData().getId());
                    fb.put("nickname", userInfo.getFacebookSocialData().getName());
                    fb.put("avatarUrl", userInfo.getFacebookSocialData().getAvatar());
                    fb.put("email", userInfo.getFacebookSocialData().getEmail());
                    fb.put("type", userInfo.getFacebookSocialData().getType());
                }
                JSONObject gameParams = new JSONObject();
                if (userInfo.getGameParams() != null) {
                    gameParams.put("host", userInfo.getGameParams().getHost());
                    gameParams.put("port", userInfo.getGameParams().getPort());
                    gameParams.put("status", userInfo.getGameParams().getStatus());
                }
                user = new JSONObject();
                user.put("clientId", userInfo.getClientId());
                user.put("fpId", userInfo.getUserId());
                user.put("sessionKey", userInfo.getSessionKey());
                user.put("isNew", userInfo.isNew());
                user.put("createTime", userInfo.getUserIdCreateTs());
                user.put("facebook", fb);
                user.put("gameParams", gameParams);
                data.put("user", user);
            }
            data.put("code", code);
            data.put("message", message);
            json.put("type", type);
            json.put("result", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call allocates a fresh json, so a returned object is not changed by later calls;
        // only the scratch references are cleared here.
        user = null;
        data = null;
        return json;
    }

    protected JSONObject formatProducts(int code, String message, List<PZProduct> products) {
        try {
            json = new JSONObject();
            // The products key is left out for a null or empty list. payload is not written for
            // each product.
            if (products != null && products.size() > 0) {
                JSONArray productArray = new JSONArray();
                for (PZProduct product : products) {
                    JSONObject productObj = new JSONObject();
                    productObj.put("productId", product.getProductId());
                    productObj.put("title", product.getTitle());
                    productObj.put("description", product.getDescription());
                    productObj.put("currency", product.getCurrency());
                    productObj.put("price", product.getPrice());
                    productObj.put("amount", product.getAmount());
                    productArray.put(productObj);
                }
                json.put("products", productArray);
            }
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected JSONObject formatOrder(int type, int code, String message, PZOrder order) {
        try {
            // Uses the same type/result envelope as formatUserInfoResult and places the order
            // under result.order when one is given. data is not reset afterwards.
            json = new JSONObject();
            data = new JSONObject();
            if (order != null) {
                JSONObject orderObj = new JSONObject();
                orderObj.put("userId", order.getUserId());
                orderObj.put("playerId", order.getPlayerId());
                orderObj.put("serverId", order.getServerId());
                orderObj.put("orderId", order.getOrderId());
                orderObj.put("productId", order.getProductId());
                orderObj.put("productName", order.getProductName());
                orderObj.put("payload", order.getPayload());
                orderObj.put("amount", order.getAmount());
                orderObj.put("currency", order.getCurrency());
                orderObj.put("transactionId", order.getTransactionId());
                data.put("order", orderObj);
            }
            data.put("code", code);
            data.put("message", message);
            json.put("type", type);
            json.put("result", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected JSONObject formatFriends(int code, String message, List<PZFacebookHelper.FBFriendInfo> friendInfoList) {
        try {
            json = new JSONObject();
            // The friends key is left out when the list is null or empty.
            if (friendInfoList != null && friendInfoList.size() > 0) {
                JSONArray friendArray = new JSONArray();
                for (PZFacebookHelper.FBFriendInfo info : friendInfoList) {
                    JSONObject friendObj = new JSONObject();
                    friendObj.put("openId", info.getId());
                    friendObj.put("nickname", info.getName());
                    friendObj.put("avatarUrl", info.getAvatar());
                    friendArray.put(friendObj);
                }
                json.put("friends", friendArray);
            }
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    protected String formatMessage(int code, String message) {
        try {
            json = new JSONObject();
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    protected Map<String, Object> json2Map(String jsonString) {
        // Reusing the map means a result returned from an earlier call is emptied here.
        if (values == null)
            values = new ConcurrentHashMap<>();
        else
            values.clear();
        try {
            json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every value is stored as a string through optString. For example,
                // {"level":5,"vip":true} gives "5" and "true", and a nested object becomes its
                // JSON text. On invalid JSON the map is returned empty.
                values.put(key, json.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return values;
    }

    protected Bundle json2Bundle(String jsonString) {
        // Reused the same way as values, so an earlier returned Bundle is cleared by this call.
        if (bundle == null)
            bundle = new Bundle();
        else
            bundle.clear();
        try {
            json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values go in as CharSequence text, so numeric parameters arrive as strings. A
                // parse failure returns the emptied Bundle.
                bundle.putCharSequence(key, json.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundle;
    }
}

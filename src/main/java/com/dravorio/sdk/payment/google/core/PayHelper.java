/*
 * Talks to the order server over HTTP. createOrderRequest builds a PZOrder from the current
 * account, player, game config, channel config and chosen product, posts it to /order/create on a
 * pool thread, and reports back on the main thread. verifyOrderRequest posts a verification map to
 * /order/verify and blocks until the reply arrives. The account, platform and channel singletons
 * must be ready before an order is created.
 */
package com.dravorio.sdk.payment.google.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.PZPlayer;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.OkHttpUtils;
import com.dravorio.sdk.utils.PZChannelConfig;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * Order server requests: create an order before buying, verify the receipt after.
 */
public class PayHelper {

    public interface CreateOrderListener {
        void onCreateOrder(int code, String errorMessage, PZOrder order);
    }

    /**
     * Creates the order for the current user and player on a pool thread; the listener is called
     * on the main thread, with the server's order id in the order on code 0.
     */
    public static void createOrderRequest(PZProduct product, final CreateOrderListener listener) {
        // All order fields are read on the caller's thread before the request is queued, so later
        // changes to the player or product do not affect this order.
        PZPlayer player = PZPlatform.getInstance().getPlayer();
        final PZOrder order = new PZOrder();
        order.setUserId(PZAccount.getInstance().getCurrentUserInfo().getUserId());
        order.setPlayerId(player.getPlayerId());
        order.setServerId(player.getServerId());
        order.setGameId(PZPlatform.getInstance().getConfig().getGameId());
        order.setPackageChannel(PZChannelConfig.getInstance().getPackageChannel());
        order.setChannel(PZChannelConfig.getInstance().getChannel());
        order.setProductId(product.getProductId());
        order.setProductName(product.getTitle());
        order.setPayload(product.getPayload());
        order.setAmount(product.getAmount());
        order.setCurrency(product.getCurrency());

        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // 10000 is the code reported when the request throws, returns an empty body, or
                // returns a reply without a code.
                int code = 10000;
                String message = "Create order failed !";
                try {
                    JSONObject request = new JSONObject();
                    request.put("fpid", order.getUserId());
                    request.put("game_uid", order.getPlayerId());
                    request.put("appid", order.getGameId());
                    request.put("appservid", order.getServerId());
                    request.put("package_channel", order.getPackageChannel());
                    request.put("channel", order.getChannel());
                    request.put("product_id", order.getProductId());
                    request.put("product_name", order.getProductName());
                    request.put("developer_payload", order.getPayload());
                    request.put("amount", order.getAmount());
                    request.put("currency", order.getCurrency());
                    String result = OkHttpUtils.syncPostRequest(
                            PZChannelConfig.getInstance().getServerUrl() + "/order/create", request);
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject json = new JSONObject(result);
                        // optInt keeps 10000 when the reply has no code, and optString gives an
                        // empty message when msg is absent.
                        code = json.optInt("code", code);
                        message = json.optString("msg");
                        if (code == 0) {
                            // If data or orderId is missing, the catch resets code to 10000 while
                            // message keeps the server's msg. For example, the reply {code:0,
                            // msg:"ok"} yields code 10000 with message "ok".
                            order.setOrderId(json.getJSONObject("data").getString("orderId"));
                        }
                    }
                } catch (Exception e) {
                    Logger.e("Create order failed: " + e);
                    code = 10000;
                }
                final int c = code;
                final String m = message;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener gets the order only on code 0; on any other code it gets
                        // null.
                        listener.onCreateOrder(c, m, c == 0 ? order : null);
                    }
                });
            }
        });
    }

    /**
     * Posts the verification request (GooglePaySub's map) and returns the server's text, or
     * null/empty when the request failed.
     */
    public static String verifyOrderRequest(Map<String, Object> data) {
        // Uses the synchronous post, so it blocks the calling thread until the server replies.
        return OkHttpUtils.syncPostRequest(PZChannelConfig.getInstance().getServerUrl() + "/order/verify",
                new JSONObject(data));
    }
}

/*
 * Stand-in for the game's order server (a game's server, not rebuilt here): the order half of
 * StubServer. It creates orders with ids of its own and verifies Google Play receipts against them.
 */
package com.dravorio.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

class OrderRoutes {
    private static final Map<String, JSONObject> orders = new HashMap<>();
    private static final Set<String> verified = new HashSet<>();
    private static int nextOrder;

    static synchronized JSONObject handle(String path, JSONObject request) throws JSONException {
        if (path.equals("/order/create")) {
            String orderId = "PZ" + System.currentTimeMillis() + "-" + (++nextOrder);
            orders.put(orderId, request);
            return new JSONObject().put("code", 0).put("msg", "Create order successful")
                    .put("data", new JSONObject().put("orderId", orderId));
        }
        if (path.equals("/order/verify")) {
            String orderId = request.optString("order_id");
            JSONObject receipt = request.optJSONObject("receipt_data");
            String purchaseData = receipt == null ? "" : receipt.optString("purchase_data");
            String payload = purchaseData.isEmpty() ? "" : new JSONObject(purchaseData).optString("developerPayload");
            if (!orders.containsKey(orderId) || !orderId.equals(payload)) {
                return new JSONObject().put("code", 30001).put("message", "Unknown order or payload mismatch");
            }
            if (!verified.add(orderId)) {
                return new JSONObject().put("code", 30008).put("message", "Order verified before");
            }
            return new JSONObject().put("code", 0).put("message", "Verify order successful");
        }
        return null;
    }
}

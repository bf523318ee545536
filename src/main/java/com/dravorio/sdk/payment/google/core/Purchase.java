package com.dravorio.sdk.payment.google.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase: its JSON as Play sent it and Play's signature of that text.
 */
public class Purchase {
    private final String mOrderId;
    private final String mSku;
    private final String mDeveloperPayload;
    private final String mToken;
    private final String mOriginalJson;
    private final String mSignature;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
        mToken = o.optString("purchaseToken");
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
    }

    /** Google Play's transaction id. */
    public String getOrderId() {
        return mOrderId;
    }

    public String getSku() {
        return mSku;
    }

    /** The extra data given to launchPurchaseFlow: the SDK's order id. */
    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase:" + mOriginalJson;
    }
}

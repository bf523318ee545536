/*
 * Parses one Google Play product listing from its JSON text into read-only fields; a missing key
 * leaves "" for text fields and 0 for the micros amount, and only text that is not a JSON object
 * makes the constructor throw.
 */
package com.dravorio.sdk.payment.google.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as Google Play lists it.
 */
public class SkuDetails {
    private final String mSku;
    private final String mPrice;
    /**
     * Price in millionths of the currency unit, as Play sends it: a price of 0.99 arrives as
     * 990000.
     */
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}

/*
 * Holds query results in two SKU-keyed maps that IabHelper fills directly. getAllPurchases returns
 * a copy, so callers cannot change the map.
 */
package com.dravorio.sdk.payment.google.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Product details and owned purchases gathered by IabHelper's queries.
 */
public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<>();
    Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchaseMap.values());
    }
}

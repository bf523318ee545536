/*
 * Stand-in for Google Play's in-app billing service (the Play Store app's side of IInAppBillingService):
 * it lists the products the host adds, hands out buy intents, and answers the purchase screen unpaid
 * (user cancelled) unless a test's own setPaying(true) pays; a paid purchase is signed SHA1withRSA with
 * the private half of the config's googlePlayIAPBase64Key and stays owned until consumed.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStandIn extends IInAppBillingService.Stub {
    private static final String TAG = "BillingStandIn";
    private static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";
    private static final String PRIVATE_KEY = "MIIEdrAZLYHWTzdgmajQ2l8SIWVAIHRWBKyfpkDzHnNWIqGHYLHuw4BATSkpGZnr4t+OU4ctz1zovHd9LvwGv3SF"
            + "39UiGT75tyb5qSAvlD92RsRun9IIYAuOi6kHzbWr8egHiyubpf3JY6bCmwV2rU0Vv84N/J19VJBVg3TSgCwJ55uq"
            + "SV2MMrdQyPsVjARF0bMnIUO4c8dHuvjkmKX9k7QcobZ75hgi1c521vLaahNQoSkJv+0lzD5QPoHRe/1xBKu19fRL"
            + "MFoUHuDV2p24BkdtTS5qInNjOBMmbX21w2MoYPniOpn4MDlSR0Psh5e3rV0YI4xutkOa2f3AOwaJpkCUXlnt2uw+"
            + "7td4aDH+IiPVTOGlPQURM1w0bjIRAQdHDU1TZdehNzVUTXQUspEKEgGxCgwaaAbdIC1fSMSC9q11cIXZejDoxs8B"
            + "wg5x/QEAu5lzAc8AS1AnXcGqe4b9Jc/cXRG5pIrvg5PXnWZb4FXiOhpSLKaFI4VBVLVVDNg4JIpRJI3o1mbyIFln"
            + "vRBVcRFR4RWFbV13+bpblmA2umjajJuJpQ1geMCZYA5iQybo/ai+lia0KhdvOc051DFzcYwityXRpTCb/bqUmlCK"
            + "UghUQg4ePGfDGY3MdnEEgDC+fp1nWXx37iUhj1aWuVxCGN59vfFCDa4jl2EqYbynZV6mq09yWGV/NZUtUK1PxKrd"
            + "5BqlpgFNSMyzmW6WBHjn6dRhQQatAc9TrSIyeMIFFIONvRSEueclfEZBGXHOc4n14tdJq5NaVZFoVg2bhsVW+ljm"
            + "UBCsLzzROr83yE4JdJmtalraT/6x9wegQ0QeiZ3vyGHVfZJf2lkFjMOhhFzHgk0JPy5MMmb7SBg++gDd/mlBbwla"
            + "qDlk1lfbIZ1ZM1gS5R8vn0/IyOk7PO4vu1UykqnrnEYJgZDO2jWt34TvGKDCLbd8T6pFs/Mf7Oy6/PAh+vX4IBsy"
            + "bjESe++EmjEtuRLEQVQheJvjrLH646vJWfPY8o5rgl7HzvGH6aqQ2ezqhhKZAo18WAZDsu71HoAQgv1y31GD4pP/"
            + "peC3fTKpPirTrgWvEmMbWrvTSRsa0QBZnP0BgldX/uOXmERCMDJre0iVvzbVekqeAxGPwImA6Gc58KMDOCtbL74w"
            + "1ro4JW7hGFN/yZvj0MGC0EKZyTr3iy55u19W5vPOtWwYcpld5aX6+8Z0T7RBy4ANJ9f99c1osaGhOw2W3Q6+A2k/"
            + "zD9MpKrhERGgQR/tH8jhp3sU+cCpdnzvp9oKdVieQUEYpPqOY6RfFt0jMlczv/YqOGkJeL+7IlVwGcm489UVkgNk"
            + "0wkQP0VIYWDBcTzCr7BedEW/rBW2DSBNAHxjmr0gC6vW5ozEiYTdvz5xeVcR7BJZ4PFlaSE7xhXvS7Sbcln1sGhk"
            + "F2tHroPdNe2S++yF4ry/jsCEPXTplgLh5xMyq4dGXmZQKPLhu75KVQA9sNqEJAXsKLbUAW7+wW4apHVOdRw6CAyx"
            + "RZwil14Im3//p0kI9/VlCmhj2D2gUSy6fEAbjo3rvhh2YB2wvll9kn179LU8RnBu7GDmYhNxQ635W642N4IT+ul8"
            + "612UiOlorkX4Z56LwuwJc7olS7LajFZ91Lt16awX";
    private static final BillingStandIn INSTANCE = new BillingStandIn();

    private final Map<String, JSONObject> mProducts = new LinkedHashMap<>();
    /** sku -> {purchase data, signature, purchase token} */
    private final Map<String, String[]> mOwned = new LinkedHashMap<>();
    private final Set<Integer> mPendingBuys = new HashSet<>();
    private int mNextBuy;
    private boolean mPaying;

    public static BillingStandIn get() {
        return INSTANCE;
    }

    /** Lists a product (the host's "#playProduct" line). */
    public synchronized void addProduct(String sku, long priceMicros, String currency, String title) {
        try {
            JSONObject p = new JSONObject();
            p.put("productId", sku);
            p.put("type", "inapp");
            p.put("price", String.format(Locale.US, "%.2f %s", priceMicros / 1e6, currency));
            p.put("price_amount_micros", priceMicros);
            p.put("price_currency_code", currency);
            p.put("title", title);
            p.put("description", title);
            mProducts.put(sku, p);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Only a test's own call: later purchase screens answer paid. */
    public synchronized void setPaying(boolean paying) {
        mPaying = paying;
    }

    /** The purchase screen's answer to a buy intent this stand-in handed out, else null. */
    public static Instrumentation.ActivityResult answer(Intent started) {
        return INSTANCE.answerBuy(started);
    }

    private synchronized Instrumentation.ActivityResult answerBuy(Intent started) {
        if (started == null || !ACTION_BUY.equals(started.getAction())
                || !mPendingBuys.remove(started.getIntExtra("buyId", -1))) {
            return null;
        }
        String sku = started.getStringExtra("sku");
        if (!mPaying) {
            Log.i(TAG, "Purchase screen for " + sku + ": not paid (user cancelled)");
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        }
        try {
            String token = UUID.randomUUID().toString();
            JSONObject p = new JSONObject();
            p.put("orderId", "GPA." + System.currentTimeMillis() + "-" + mNextBuy);
            p.put("packageName", started.getStringExtra("packageName"));
            p.put("productId", sku);
            p.put("purchaseTime", System.currentTimeMillis());
            p.put("purchaseState", 0);
            p.put("developerPayload", started.getStringExtra("developerPayload"));
            p.put("purchaseToken", token);
            String data = p.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT))));
            signer.update(data.getBytes("UTF-8"));
            String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
            mOwned.put(sku, new String[]{data, signature, token});
            Log.i(TAG, "Purchase screen for " + sku + ": paid " + data);
            return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", signature));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Any type but "inapp", "subs" included, gives 3 (billing unavailable) here, while Google
        // Play's version 3 service also answers 0 for subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            JSONObject p = mProducts.get(sku);
            if (p != null && p.optString("type").equals(type)) {
                details.add(p.toString());
            }
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle b = new Bundle();
        JSONObject p = mProducts.get(sku);
        if (p == null || !p.optString("type").equals(type)) {
            b.putInt("RESPONSE_CODE", 4);
        } else if (mOwned.containsKey(sku)) {
            b.putInt("RESPONSE_CODE", 7);
        } else {
            int buyId = ++mNextBuy;
            mPendingBuys.add(buyId);
            Intent buy = new Intent(ACTION_BUY).setPackage("com.android.vending").putExtra("buyId", buyId)
                    .putExtra("sku", sku).putExtra("packageName", packageName).putExtra("developerPayload", developerPayload);
            b.putInt("RESPONSE_CODE", 0);
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(ActivityThread.currentApplication(), buyId, buy,
                    PendingIntent.FLAG_IMMUTABLE));
        }
        return b;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] owned : mOwned.values()) {
            data.add(owned[0]);
            signatures.add(owned[1]);
        }
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", 0);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> e : mOwned.entrySet()) {
            if (e.getValue()[2].equals(purchaseToken)) {
                mOwned.remove(e.getKey());
                Log.i(TAG, "Consumed " + e.getKey());
                return 0;
            }
        }
        return 8;
    }
}

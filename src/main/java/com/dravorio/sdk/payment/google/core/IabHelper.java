/*
 * Wraps the Google Play billing service, API version 3, for one-time in-app products. startSetup
 * binds the service and must connect before any other call, because every call goes through
 * mService. Purchases, inventory queries and consumes share one in-progress flag: flagStartAsync
 * throws if another operation is running, and flagEndAsync clears the flag once that operation's
 * result is known. Inventory and consume calls run on ThreadPoolManager's executor and post their
 * results to the main thread. A purchase ends in handleActivityResult, which the hosting Activity
 * must call from its onActivityResult. Purchase signatures are checked against the app's public
 * key.
 */
package com.dravorio.sdk.payment.google.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Google Play in-app billing (version 3) over the Play Store's billing service. One asynchronous
 * operation at a time; its listener is called on the main thread.
 */
public class IabHelper {
    /**
     * Play's own response codes are non-negative and are passed through unchanged. The negative
     * codes below are raised by this class, so callers can tell the two apart by sign.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    /**
     * Used when binding fails, matching Play's own code for billing unavailable.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private final Context mContext;
    private final String mSignatureBase64;
    /**
     * Results are posted through this handler so that listeners run on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebugLog;
    /**
     * Set when the service connects and cleared on disconnect or dispose; every billing call
     * dereferences it.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Read and written only inside synchronized methods, because pool threads clear it while the
     * main thread sets it.
     */
    private boolean mAsyncInProgress;
    private String mAsyncOperation = "";
    /**
     * Request code of the pending purchase, matched in handleActivityResult so that unrelated
     * activity results are ignored.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context so the service binding is not tied to any Activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds to the billing service; the listener hears whether in-app billing is supported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks whether API version 3 supports in-app items for this package. Play's
                    // answer, or -1001 if the call throws, becomes the setup result.
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (Exception e) {
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, "Setup billing"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The connection stays registered, so the system may reconnect and call
                // onServiceConnected again, which calls the listener once more.
                mService = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package means only that app can answer the
        // bind.
        intent.setPackage("com.android.vending");
        // When binding is refused the listener is still called. The call is posted to the main
        // thread, so it runs after startSetup returns, just as a real connection would.
        if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable"));
                }
            });
        }
    }

    /**
     * Releases the service; refused while an asynchronous operation runs.
     */
    public synchronized void dispose() throws IabAsyncInProgressException {
        // Unbinding during an operation would leave that operation without a service.
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't dispose during " + mAsyncOperation);
        }
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        mPurchaseListener = null;
    }

    /**
     * Asks Play for a buy intent and opens its purchase screen; the result comes back through
     * handleActivityResult. extraData is the purchase's developer payload.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        try {
            // Runs on the calling thread. A non-zero response ends the operation at once and
            // reports Play's code.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only after a buy intent is obtained, so handleActivityResult ignores results
            // when no purchase screen was opened.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // Any exception here, including one from a null service before setup, is reported as
            // -1004 and clears the busy flag.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            flagEndAsync();
            Log.w(TAG, "launchPurchaseFlow failed: " + e);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent"), null);
        }
    }

    /**
     * Reads the purchase screen's answer and checks the purchase's signature.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false lets the Activity handle results that do not belong to this purchase.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener is notified, so a second matching result is ignored.
        mPurchaseListener = null;
        flagEndAsync();
        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as 0, and the outcome then depends on resultCode alone.
        int response = data.getIntExtra(RESPONSE_CODE, 0);
        logDebug("Purchase result " + resultCode + ", response " + response);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // There are four outcomes. RESULT_OK with a zero response parses and verifies the
        // purchase. RESULT_OK with a Play error passes Play's code. RESULT_CANCELED maps to -1005,
        // and any other result code maps to -1006.
        if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
            Purchase purchase;
            try {
                purchase = new Purchase(purchaseData, signature);
            } catch (Exception e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data"), null);
                return true;
            }
            // If verification fails, the parsed purchase is still passed with the failure result,
            // so the caller can see which item failed.
            if (!verifyPurchase(purchaseData, signature)) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item"), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response"), null);
        }
        return true;
    }

    /**
     * Lists the owned in-app purchases whose signatures check out.
     */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result;
                try {
                    // A null continuation token asks for the first page of owned purchases.
                    Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
                    int response = owned.getInt(RESPONSE_CODE);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        // The two lists are parallel: signature i belongs to data entry i.
                        // Purchases that fail verification are logged and left out. Because the
                        // map is keyed by SKU, one purchase per SKU remains.
                        for (int i = 0; i < data.size(); i++) {
                            if (verifyPurchase(data.get(i), signatures.get(i))) {
                                Purchase p = new Purchase(data.get(i), signatures.get(i));
                                inv.mPurchaseMap.put(p.getSku(), p);
                            } else {
                                Log.w(TAG, "Purchase signature verification failed: " + data.get(i));
                            }
                        }
                    }
                    // Play's response code is reported even when it is not OK; in that case the
                    // inventory is empty.
                    result = new IabResult(response, "Refresh inventory");
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error refreshing inventory: " + e);
                }
                // The flag is cleared on the pool thread before the result is posted, so the
                // listener can start another operation.
                flagEndAsync();
                final IabResult r = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(r, inv);
                    }
                });
            }
        });
    }

    /**
     * Consumes a purchase so that its item can be bought again.
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                try {
                    // Consumes by the purchase's token, and Play's response code becomes the
                    // result.
                    int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                    result = new IabResult(response, "Consume " + purchase.getSku());
                } catch (Exception e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Error consuming " + purchase.getSku());
                }
                flagEndAsync();
                final IabResult r = result;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(purchase, r);
                    }
                });
            }
        });
    }

    /**
     * Adds Play's details of the given products to inv; returns Play's response code.
     */
    public int querySkuDetails(String itemType, Inventory inv, List<String> moreSkus) throws Exception {
        // Runs on the calling thread, does not use the busy flag, and lets service exceptions
        // propagate to the caller.
        Bundle query = new Bundle();
        // Copied into an ArrayList because Bundle.putStringArrayList accepts only that type.
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(moreSkus));
        Bundle skuDetails = mService.getSkuDetails(3, mContext.getPackageName(), itemType, query);
        int response = skuDetails.getInt(RESPONSE_CODE);
        if (response == BILLING_RESPONSE_RESULT_OK) {
            // Each entry overwrites any earlier detail for the same SKU in inv. On a non-OK
            // response inv is left unchanged.
            for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
                SkuDetails d = new SkuDetails(json);
                inv.mSkuMap.put(d.getSku(), d);
            }
        }
        return response;
    }

    /**
     * Checks Play's SHA1withRSA signature of the purchase data against the app's public key.
     */
    private boolean verifyPurchase(String signedData, String signature) {
        try {
            // The key is decoded from its Base64 X.509 form on every call. Any failure, including
            // malformed data, yields false rather than an exception.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "verifyPurchase failed: " + e);
            return false;
        }
    }

    /**
     * Synchronized with flagEndAsync and dispose so that the check and the set cannot interleave
     * across threads.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start " + operation + " because " + mAsyncOperation + " is in progress");
        }
        mAsyncInProgress = true;
        mAsyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private synchronized void flagEndAsync() {
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Thrown when a second asynchronous operation, or dispose, is attempted while one is running.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}

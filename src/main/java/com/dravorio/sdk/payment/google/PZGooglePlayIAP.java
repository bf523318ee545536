/*
 * Runs in-app purchases through Google Play billing from one shared instance that keeps its state
 * in fields it inherits from GooglePaySub. initGooglePlay creates the IabHelper and starts its
 * setup on a pool thread. pay checks readiness and login, fills in missing price data from Google
 * Play, has PayHelper create a server order, stores that order locally and then launches the
 * purchase flow. The host Activity must pass its results to onActivityResult so that
 * mOnIabPurchaseFinishedListener runs and either settles the order or maps the failure to a 52xxx
 * code. dispose tears this state down.
 */
package com.dravorio.sdk.payment.google;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.PZPlatform;
import com.dravorio.sdk.account.PZAccount;
import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZPaymentListener;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.core.GooglePaySub;
import com.dravorio.sdk.payment.google.core.IabHelper;
import com.dravorio.sdk.payment.google.core.IabResult;
import com.dravorio.sdk.payment.google.core.PayHelper;
import com.dravorio.sdk.payment.google.core.Purchase;
import com.dravorio.sdk.payment.google.core.SkuDetails;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.Logger;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.util.List;

public class PZGooglePlayIAP extends GooglePaySub {

    /**
     * The holder class is loaded only when getInstance first reads INSTANCE, and JVM class
     * initialization creates the instance exactly once even if several threads call at the same
     * time.
     */
    private static final class GooglePayHolder {
        private static final PZGooglePlayIAP INSTANCE = new PZGooglePlayIAP();
    }

    /**
     * Private, so the holder's INSTANCE is the only object of this class.
     */
    private PZGooglePlayIAP() {

    }

    public static PZGooglePlayIAP getInstance() {
        return GooglePayHolder.INSTANCE;
    }

    /**
     * Stays false until initGooglePlay sets it, and this class only stores it and returns it from
     * isSandbox.
     */
    private boolean isSandbox = false;

    /**
     * Each call replaces the activity, listener and helper. Setup runs on
     * ThreadPoolManager.EXECUTOR, so this method returns before setup has finished, and the setup
     * result goes to the inherited mGooglePayListener.
     */
    public void initGooglePlay(Activity activity, boolean isSandbox, String publicKey, PZPaymentListener paymentListener) {
        Log.d("pz_google_iap", "Execute initGooglePlay method.");
        this.mActivity = activity;
        this.isSandbox = isSandbox;
        this.mPaymentListener = paymentListener;
        // The public key is handed to IabHelper, and debug logging is switched off on the next
        // line.
        iabHelper = new IabHelper(this.mActivity, publicKey);
        iabHelper.enableDebugLogging(false);

        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                iabHelper.startSetup(mGooglePayListener);
            }
        });
    }

    /**
     * Set at SDK init, so that calls before enterGame get their 52001 answer.
     */
    public void setPaymentListener(PZPaymentListener listener) {
        this.mPaymentListener = listener;
    }

    public boolean isSandbox() {
        return this.isSandbox;
    }

    /**
     * Answers 52001 with a null list while mInitialized is false. Otherwise it passes the ids to
     * the inherited getSkuDetails and returns without waiting for the answer.
     */
    public void localizedProducts(List<String> productIds) {
        Log.d("pz_google_iap", "productIds=" + productIds);
        if (!mInitialized) {
            Log.d("pz_google_iap", "PZGooglePlayIAP is not initialize, Can't perform operation: localizedProducts");
            if (mPaymentListener != null) {
                mPaymentListener.onLocalizedProducts(52001, "Google play init failed !", null);
            }
            return;
        }
        getSkuDetails(productIds);
    }

    /**
     * The checks run in order: readiness, then login and player, then price completeness. Each
     * failing check reports onPayFinish once and returns before any order exists.
     */
    public void pay(final PZProduct product) {
        Log.d("pz_google_iap", "Execute google pay method. product=" + product.toString());
        if (!mInitialized) {
            Log.d("pz_google_iap", "PZGooglePlayIAP is not initialize, Can't perform operation: pay");
            if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(52001, "Google play init failed !", null);
            }
            return;
        }
        // Both the account user id and the player id must be non-empty. If either is missing the
        // caller gets 21001 and no order is created.
        if (TextUtils.isEmpty(PZAccount.getInstance().getCurrentUserInfo().getUserId())
                || TextUtils.isEmpty(PZPlatform.getInstance().getPlayer().getPlayerId())) {
            Logger.d("User not login or not enter game.");
            Analyze.tracePurchaseDetail("login", "Not login or not enter game !");
            if (mPaymentListener != null) {
                mPaymentListener.onPayFinish(21001, "User not login or not enter game !", null);
            }
            return;
        }

        // Missing price details are fetched from Google Play before ordering
        if (product.getAmount() == 0 || TextUtils.isEmpty(product.getCurrency())
                || TextUtils.isEmpty(product.getTitle())) {
            getSkuDetail(product.getProductId(), new GooglePaySub.GetSkuDetailListener() {
                @Override
                public void onSkuDetail(SkuDetails details) {
                    // A null result means Google Play does not know this product id, so the
                    // payment ends with 52003 before a server order is requested.
                    if (details == null) {
                        Logger.e("Not find product form Google Play !");
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(52003, "Not find product form Google Play !", null);
                        }
                        return;
                    }
                    // A new product is built, so the caller's object is not changed. Only the id
                    // and the payload come from the caller, and every price field comes from
                    // Google Play.
                    PZProduct fullProduct = new PZProduct();
                    fullProduct.setProductId(product.getProductId());
                    fullProduct.setPayload(product.getPayload());
                    // Google reports prices in micros, and 1000 * 1000f makes this a float
                    // division: 4990000 micros / 1000000 = 4.99.
                    fullProduct.setAmount(details.getPriceAmountMicros() / (1000 * 1000f));
                    fullProduct.setCurrency(details.getPriceCurrencyCode());
                    fullProduct.setPrice(details.getPrice());
                    fullProduct.setTitle(details.getTitle());
                    fullProduct.setDescription(details.getDescription());

                    startPayment(fullProduct);
                }
            });
        } else {
            startPayment(product);
        }
    }

    /**
     * The server order succeeds only with code 0 and a non-null order. In every other case the
     * server's code and message go to onPayFinish unchanged.
     */
    private void startPayment(PZProduct product) {
        PayHelper.createOrderRequest(product, new PayHelper.CreateOrderListener() {
            @Override
            public void onCreateOrder(int code, String errorMessage, PZOrder order) {
                if (code == 0 && order != null) {
                    // The order is saved before the purchase starts because the purchase listener
                    // later updates it and reads it back by the Purchase. If the insert reports no
                    // rows, the payment stops with 10001 and Google Play is never opened.
                    long count = OperateDatabase.getInstance().insertOrder(order);
                    if (count <= 0) {
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(10001, "Insert local order failed !", null);
                        }
                        return;
                    }
                    try {
                        // REQUEST_CODE must match the filter in onActivityResult, or the
                        // result never reaches iabHelper. The order id goes along as the
                        // purchase's extra data.
                        iabHelper.launchPurchaseFlow(mActivity, order.getProductId(), REQUEST_CODE,
                                mOnIabPurchaseFinishedListener, order.getOrderId());
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // The helper refuses to launch while another of its async operations is
                        // running, and that is reported as 52005.
                        Analyze.tracePurchaseDetail("purchase", e.getMessage());
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(52005, "Launch purchase failed !", null);
                        }
                        e.printStackTrace();
                    }
                } else {
                    Log.d("pz_google_iap", "Create order failed. errorMessage=" + errorMessage);
                    if (mPaymentListener != null) {
                        mPaymentListener.onPayFinish(code, errorMessage, null);
                    }
                }
            }
        });
    }

    /**
     * Kept between calls so that showProgress can show the same dialog again.
     */
    private ProgressDialog progressDialog;

    /**
     * The work is posted to the main looper because the dialog is built and shown on the UI
     * thread. The context is used only when no dialog exists yet. Each call schedules a dismiss
     * after 5 * 1000 = 5000 ms on a Handler created on that main thread.
     */
    protected void showProgress(final Context context) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (progressDialog != null) {
                    progressDialog.show();
                } else {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Server connection...");
                    progressDialog.show();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, 5 * 1000);
            }
        });
    }

    /**
     * Unlike showProgress, this dismisses at once on the calling thread and keeps the dialog for
     * reuse.
     */
    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Clearing iabHelper makes onActivityResult ignore later results. Clearing the dialog makes
     * the next showProgress build a new one. Clearing mInitialized makes pay and localizedProducts
     * answer 52001 until enterGame sets billing up again.
     */
    public void dispose() {
        mInitialized = false;
        if (iabHelper != null) {
            try {
                // The helper's dispose can throw if an async operation is running. The exception
                // is only printed, and the helper is dropped anyway.
                iabHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
            iabHelper = null;
        }

        // The inherited timer is cancelled and cleared, so a later setup starts without it.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        // Closes the local order store that startPayment and the purchase listener write to.
        OperateDatabase.getInstance().closeDatabase();

        progressDialog = null;
    }

    /**
     * Only results carrying REQUEST_CODE reach the helper, and nothing is forwarded once dispose
     * has cleared iabHelper. The host can therefore pass every activity result here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper != null && requestCode == REQUEST_CODE) {
            iabHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On success the listener updates the local order, reads it back, verifies it on a pool
     * thread, consumes the purchase and notifies the caller. Verification runs on its own and is
     * not awaited, so onPurchasedFinish can fire first, and it receives null when no stored order
     * matches the purchase.
     */
    IabHelper.OnIabPurchaseFinishedListener mOnIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.i("pz_google_iap", "onIabPurchaseFinished result=" + result + "purchase=" + purchase);
            if (result.isSuccess()) {
                // Keeps the latest successful purchase in inherited state.
                mPurchase = purchase;
                int count = OperateDatabase.getInstance().updateOrder(purchase);
                Log.d("pz_google_iap", "Update order count=" + count);

                final PZOrder order = OperateDatabase.getInstance().queryOrder(purchase);
                if (order != null) {
                    ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            verifyOrder(order, false);
                        }
                    });
                }
                try {
                    // The consume result goes to mGooglePayListener, so the purchase can be
                    // consumed whether or not a local order was found.
                    iabHelper.consumeAsync(purchase, mGooglePayListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }

                if (mPaymentListener != null) {
                    mPaymentListener.onPurchasedFinish(order);
                }
            } else {
                // The helper's cancel code and response 1 map to 52002, and 4 maps to 52003.
                // Response 7 and the remaining cases first re-query inventory through
                // mGooglePayListener, then report 52004 for 7 and 52005 otherwise.
                switch (result.getResponse()) {
                    case IabHelper.IABHELPER_USER_CANCELLED:
                    case 1:
                        Log.i("pz_google_iap", "GooglePlay IAP Pay Error 1: BILLING_RESPONSE_RESULT_USER_CANCELED");
                        Analyze.tracePurchaseDetail("purchase", String.format("code=%s, msg=%s", result.getResponse(), result.getMessage()));
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(52002, "user canceled !", null);
                        }
                        break;
                    case 4:
                        Log.i("pz_google_iap", "GooglePlay IAP Pay Error 2: BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
                        Analyze.tracePurchaseDetail("product", String.format("code=%s, msg=%s", result.getResponse(), result.getMessage()));
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(52003, "item unavailable !", null);
                        }
                        break;
                    case 7:
                        Log.i("pz_google_iap", "GooglePlay IAP Pay Error 3: BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
                        // Re-querying inventory lets the inherited listener process the purchase
                        // Google Play already holds, while the caller is still told 52004.
                        try {
                            iabHelper.queryInventoryAsync(mGooglePayListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                        Analyze.tracePurchaseDetail("purchase", String.format("code=%s, msg=%s", result.getResponse(), result.getMessage()));
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(52004, "already owned !", null);
                        }
                        break;
                    case IabHelper.IABHELPER_VERIFICATION_FAILED:
                        Log.i("pz_google_iap", "GooglePlay IAP Pay Error 4: IABHELPER_VERIFICATION_FAILED");
                        try {
                            iabHelper.queryInventoryAsync(mGooglePayListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                        Analyze.tracePurchaseDetail("purchase", String.format("code=%s, msg=%s", result.getResponse(), result.getMessage()));
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(52005, "verify failed !", null);
                        }
                        break;
                    // Every response not matched above, error or not, is reported as 52005 after
                    // the same inventory re-query.
                    default:
                        Log.i("pz_google_iap", "GooglePlay IAP Pay Error 4: Unknown");
                        try {
                            iabHelper.queryInventoryAsync(mGooglePayListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            e.printStackTrace();
                        }
                        Analyze.tracePurchaseDetail("purchase", String.format("code=%s, msg=%s", result.getResponse(), result.getMessage()));
                        if (mPaymentListener != null) {
                            mPaymentListener.onPayFinish(52005, "unknown !", null);
                        }
                        break;
                }
            }
        }
    };

}

/*
 * Connects to Google Play billing, lists products, consumes owned purchases and has a backend
 * server verify stored orders. A GooglePayListener instance is handed to iabHelper and handles
 * setup, inventory and consume callbacks. On successful setup it opens the order database, starts
 * a one-minute timer and queries inventory. Each owned purchase is written onto its stored order
 * row and then consumed, and queued when another consume is running. The timer and the inventory
 * callback both pass pending orders to verifyOrder on a shared thread pool, and verifyOrder
 * reports to mPaymentListener.
 */
package com.dravorio.sdk.payment.google.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dravorio.sdk.analyze.Analyze;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.PZPaymentListener;
import com.dravorio.sdk.payment.PZProduct;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.utils.PZNetUtils;
import com.dravorio.sdk.utils.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must create iabHelper, set mActivity and start setup with mGooglePayListener; every
 * method here uses those fields.
 */
public abstract class GooglePaySub {
    public static final String TAG = "pz_google_iap";

    protected static final int REQUEST_CODE = 100088;

    private static final String PRODUCT_TYPE_INAPP = "inapp";

    private static final String PRODUCT_TYPE_SUBS = "subs";

    protected boolean mInitialized = false;

    protected Activity mActivity;

    protected PZPaymentListener mPaymentListener;

    protected IabHelper iabHelper;

    /**
     * While non-null, the timer retries consuming it once a minute; onConsumeFinished clears it.
     */
    protected Purchase mPurchase;

    /**
     * Owned purchases that waited for another consume to end; onConsumeFinished consumes them.
     */
    protected List<Purchase> mConsumeQueue = new ArrayList<>();

    /**
     * Replaced by each call to startTimer, which runs once per successful setup.
     */
    protected Timer mTimer;

    /**
     * One instance receives setup, inventory and consume callbacks, so the consume queue is
     * drained from the same place each consume ends.
     */
    protected GooglePayListener mGooglePayListener = new GooglePayListener();

    /**
     * First run comes 1 s after the call, then every 60 s, on the Timer's own thread.
     */
    protected void startTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mPurchase != null && PZNetUtils.isNetworkAvailable(mActivity)) {
                    try {
                        // Skipped offline; if another consume is running, the attempt is dropped
                        // and the next tick tries again.
                        iabHelper.consumeAsync(mPurchase, mGooglePayListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    }
                }

                // Runs on every tick, online or not; verifyOrder itself returns early when there
                // is no network.
                handleValidOrders();
            }
        }, 1000, 60 * 1000);
    }

    /**
     * The database read runs on the caller's thread, which is the timer thread or a billing
     * callback; only the network verification moves to the executor.
     */
    private void handleValidOrders() {
        final List<PZOrder> orders = OperateDatabase.getInstance().queryValidOrders();
        if (orders.size() > 0) {
            ThreadPoolManager.EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    for (PZOrder order : orders) {
                        // isNotify is true, so only successful repairs reach the listener and
                        // failures stay silent.
                        verifyOrder(order, true);
                    }
                }
            });
        }
    }


    /**
     * Verify order.
     */
    protected synchronized void verifyOrder(PZOrder order, boolean isNotify) {
        if (!PZNetUtils.isNetworkAvailable(mActivity)) {
            return;
        }
        String result = PayHelper.verifyOrderRequest(formatRequestData(order));
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.optInt("code");
                String message = jsonObject.optString("message");
                // Rows are deleted on code 0 or 30008; any other code leaves the row in the
                // database to be retried.
                if (code == 0 || code == 30008) {
                    OperateDatabase.getInstance().deleteOrder(order.getOrderId());
                }
                if (code == 0) {
                    Analyze.tracePayment(order);
                }
                if (mPaymentListener != null) {
                    if (isNotify) {
                        // In repair mode a non-zero code produces no callback at all.
                        if (code == 0)
                            mPaymentListener.onRepairOrder(code, "Repair order successful !", order);
                    } else {
                        // In purchase mode every server result is passed through, including
                        // failures, with the server's own message.
                        mPaymentListener.onPayFinish(code, message, order);
                    }
                }
            } catch (JSONException e) {
                if (mPaymentListener != null && !isNotify) {
                    // Parse and empty-response failures are reported with code 10000 and a null
                    // order, so the listener cannot tell which order failed.
                    mPaymentListener.onPayFinish(10000, "Parse verify order data failed !", null);
                }
                e.printStackTrace();
            }
        } else {
            if (mPaymentListener != null && !isNotify) {
                mPaymentListener.onPayFinish(10000, "Verify order failed !", null);
            }
        }
    }

    /**
     * Maps stored order fields to the key names the verify request sends.
     */
    private Map<String, Object> formatRequestData(PZOrder order) {
        Map<String, Object> map = new HashMap<>();
        map.put("fpid", order.getUserId());
        map.put("game_uid", order.getPlayerId());
        map.put("appid", order.getGameId());               // SDK自定义:游戏ID
        map.put("appservid", order.getServerId());         // SDK自定义:服务器ID
        map.put("package_channel", order.getPackageChannel());  // SDK自定义:包渠道ID
        map.put("channel", order.getChannel());            // SDK自定义:渠道ID
        map.put("order_id", order.getOrderId());           // SDK自定义:订单号
        map.put("developer_payload", order.getPayload());  // SDK自定义:透传字段
        map.put("amount", order.getAmount());         // SDK自定义:支付金额
        map.put("currency", order.getCurrency());          // SDK自定义:货币类型

        // GooglePlay平台:
        map.put("transaction_id", order.getTransactionId());   // 谷歌支付提供的订单ID
        // The receipt is the JSONObject built by OperateDatabase.fillData, holding the Google
        // purchase JSON and its signature.
        map.put("receipt_data", order.getReceipt());
        return map;
    }


    /**
     * The listener is called on the executor thread, not the UI thread.
     */
    protected void getSkuDetails(final List<String> productIds) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                List<PZProduct> products = new ArrayList<>();
                Inventory inventory = new Inventory();
                try {
                    int response = iabHelper.querySkuDetails(PRODUCT_TYPE_INAPP, inventory, productIds);
                    if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                        // Subscriptions are looked up only when the in-app query succeeds; they go
                        // into the same inventory, and their response code is ignored.
                        iabHelper.querySkuDetails(PRODUCT_TYPE_SUBS, inventory, productIds);
                        Map<String, SkuDetails> skuDetailsMap = inventory.mSkuMap;
                        for (String productId : skuDetailsMap.keySet()) {
                            SkuDetails skuDetail = skuDetailsMap.get(productId);
                            PZProduct product = new PZProduct();
                            product.setProductId(skuDetail.getSku());
                            product.setTitle(skuDetail.getTitle());
                            product.setDescription(skuDetail.getDescription());
                            product.setPrice(skuDetail.getPrice());
                            product.setCurrency(skuDetail.getPriceCurrencyCode());
                            // Google gives prices in micro-units: 1990000 micros / 1000000f gives
                            // 1.99.
                            product.setAmount(skuDetail.getPriceAmountMicros() / 1000000f);
                            products.add(product);
                        }
                        if (mPaymentListener != null) {
                            // The in-app response code goes to the listener even when it comes
                            // with subscription products.
                            mPaymentListener.onLocalizedProducts(response, "Acquire product list successful !", products);
                        }
                    } else {
                        if (mPaymentListener != null) {
                            mPaymentListener.onLocalizedProducts(response, "Acquire product list failed !", null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mPaymentListener != null) {
                        mPaymentListener.onLocalizedProducts(52001, "Acquire product list failed !", null);
                    }
                }
            }
        });
    }

    public interface GetSkuDetailListener {
        void onSkuDetail(SkuDetails skuDetail);
    }

    /**
     * Unlike getSkuDetails, failures here go to onPayFinish, since this lookup is made on the way
     * to a purchase.
     */
    protected void getSkuDetail(final String productId, final GetSkuDetailListener skuDetailListener) {
        ThreadPoolManager.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = new Inventory();
                List<String> skuList = new ArrayList<>();
                skuList.add(productId);
                try {
                    int response = iabHelper.querySkuDetails(PRODUCT_TYPE_INAPP, inventory, skuList);
                    if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                        if (skuDetailListener != null) {
                            skuDetailListener.onSkuDetail(inventory.getSkuDetails(productId));
                        }
                    } else {
                        // Subscriptions are queried only when the in-app query returns a non-OK
                        // code.
                        response = iabHelper.querySkuDetails(PRODUCT_TYPE_SUBS, inventory, skuList);
                        if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                            if (skuDetailListener != null) {
                                skuDetailListener.onSkuDetail(inventory.getSkuDetails(productId));
                            }
                        } else {
                            if (mPaymentListener != null) {
                                mPaymentListener.onPayFinish(52001, "Acquire product detail failed !", null);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mPaymentListener != null) {
                        mPaymentListener.onPayFinish(52001, "Acquire product detail failed !", null);
                    }
                }
            }
        });
    }

    private class GooglePayListener implements IabHelper.OnIabSetupFinishedListener,
            IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener {
        @Override
        public void onIabSetupFinished(IabResult result) {
            Log.i(TAG, "onIabSetupFinished result=" + result);
            if (result.isSuccess()) {
                // The helper must exist before the timer and the inventory query run, since
                // without it updateOrder and queryValidOrders return early.
                OperateDatabase.getInstance().createDbHelper(mActivity);
                startTimer();
                mInitialized = true;
                try {
                    if (mGooglePayListener == null) {
                        mGooglePayListener = new GooglePayListener();
                    }
                    // Inventory is queried at each setup so purchases left over from earlier
                    // sessions are recorded and consumed.
                    iabHelper.queryInventoryAsync(mGooglePayListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            } else {
                // Setup failures are reported as code 52001 and also traced for analysis.
                Analyze.tracePurchaseDetail("device", result.toString());
                if (mPaymentListener != null) {
                    mPaymentListener.onPayFinish(52001, "GooglePlay IAP Connect Error 1", null);
                }
            }
        }

        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.d(TAG, "onQueryInventoryFinished result=" + result + ", inv=" + inv);
            if (result.isFailure()) {
                Log.w(TAG, result.getMessage());
                return;
            }
            List<Purchase> purchaseList = inv.getAllPurchases();
            Log.i(TAG, "product size:" + purchaseList.size());
            if (purchaseList.size() > 0) {
                for (Purchase p : purchaseList) {
                    // Matches the purchase's developer payload to an order_id row and sets that
                    // row to state 1 with the receipt; a count of 0 means no stored order matched.
                    int count = OperateDatabase.getInstance().updateOrder(p);
                    Log.d(TAG, "Update order count=" + count);
                    try {
                        if (mGooglePayListener == null) {
                            mGooglePayListener = new GooglePayListener();
                        }
                        iabHelper.consumeAsync(p, mGooglePayListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // iabHelper runs one consume at a time.
                        mConsumeQueue.add(p);
                    }
                }
            }

            // Runs after the loop so rows just set to state 1 are verified in this pass.
            handleValidOrders();
        }

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "onConsumeFinished purchase=" + purchase + ", result=" + result);
            // Response 8: item not owned, nothing left to consume
            if (result.isSuccess() || result.getResponse() == 8) {
                Log.i(TAG, "onConsumeFinished success");
                // On any other failure mPurchase stays set, so the timer tries again.
                mPurchase = null;
            }
            // iabHelper is null once dispose has run.
            if (!mConsumeQueue.isEmpty() && iabHelper != null) {
                try {
                    // A purchase is removed only after consumeAsync accepts it, so a busy helper
                    // leaves it at the head for the next callback.
                    iabHelper.consumeAsync(mConsumeQueue.get(0), mGooglePayListener);
                    mConsumeQueue.remove(0);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

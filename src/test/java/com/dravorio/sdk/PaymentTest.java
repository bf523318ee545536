package com.dravorio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStandIn;
import com.dravorio.sdk.payment.PZOrder;
import com.dravorio.sdk.payment.google.PZGooglePlayIAP;
import com.dravorio.sdk.payment.google.core.Purchase;
import com.dravorio.sdk.payment.google.db.OperateDatabase;
import com.dravorio.sdk.unity.UnityBridge;
import com.dravorio.sdk.utils.PZChannelConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Google Play payments through UnityBridge, against the billing stand-in and the order server.
 * The tests run in name order: the first needs a process where nobody has logged in yet.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentTest {
    private static final String PAY = "OnPaymentResult";
    /**
     * The payload "chest" must come back in the verified order in test d.
     */
    private static final String GEM = "{\"productId\":\"gem_100\",\"payload\":\"chest\"}";
    /**
     * Gives pay its player; test d expects playerId p1 in the order.
     */
    private static final String PLAYER = "{\"playerId\":\"p1\",\"playerName\":\"Ava\",\"serverId\":\"s1\"}";
    private GameHost host;
    private UnityBridge bridge;

    @Before
    public void start() throws Exception {
        host = new GameHost();
        bridge = new UnityBridge();
        // Priced at 990000; test b reads this back as amount 0.99 and price "0.99 USD".
        BillingStandIn.get().addProduct("gem_100", 990000, "USD", "100 Gems");
        bridge.initNativeSDK();
        host.settle();
    }

    /**
     * Guest login, then entering the game with a full player. clear removes the account messages,
     * so only payment messages follow.
     */
    private void loginAndEnterGame() throws Exception {
        bridge.login(1);
        bridge.enterGame(PLAYER);
        host.settle();
        host.clear();
    }

    /** Buys the product paid and hands back the purchase screen and its answer, not yet delivered. */
    private Object[] buyPaid(String product) throws Exception {
        // With autoAnswer off, settle leaves the purchase screen for the caller instead of
        // answering it.
        host.autoAnswer = false;
        BillingStandIn.get().setPaying(true);
        bridge.pay(product);
        host.settle();
        Object[] screen = host.nextScreen();
        BillingStandIn.get().setPaying(false);
        return screen;
    }

    /**
     * Delivers the answer that was held back, then waits for verification and consumption to
     * finish.
     */
    private void deliver(Object[] screen) throws Exception {
        Instrumentation.ActivityResult answer = (Instrumentation.ActivityResult) screen[1];
        host.deliver((Intent) screen[0], answer.getResultCode(), answer.getResultData());
        host.settle();
    }

    @Test
    public void a_payLogsInFirstAndBillingAnswers52001BeforeEnterGameAndAfterDestroy() throws Exception {
        bridge.passportInit();
        // Paying before any login logs in first: the account results are 1:0 and 2:0, and no
        // payment message is sent yet.
        bridge.pay(GEM);
        host.settle();
        assertEquals(Arrays.asList("1:0", "2:0"), host.results("OnAccountResult"));
        assertTrue(host.sent(PAY).isEmpty());
        bridge.localizedProducts("[\"gem_100\"]");
        // Before enterGame, both the product query and pay answer 52001.
        bridge.pay(GEM);
        host.settle();
        assertEquals(52001, host.last("OnLocalizedProducts").getInt("code"));
        assertEquals(Collections.singletonList("1:52001"), host.results(PAY));
        bridge.enterGame(PLAYER);
        host.settle();
        // After the activity is destroyed, products answer 52001 again until enterGame runs once
        // more; then they answer 0.
        host.controller.pause().stop().destroy();
        bridge.localizedProducts("[\"gem_100\"]");
        host.settle();
        assertEquals(52001, host.last("OnLocalizedProducts").getInt("code"));
        bridge.enterGame(PLAYER);
        host.settle();
        bridge.localizedProducts("[\"gem_100\"]");
        host.settle();
        assertEquals(0, host.last("OnLocalizedProducts").getInt("code"));
    }

    @Test
    public void b_productsCarryPlayPrices() throws Exception {
        loginAndEnterGame();
        bridge.localizedProducts("[\"gem_100\"]");
        host.settle();
        JSONObject product = host.last("OnLocalizedProducts").getJSONArray("products").getJSONObject(0);
        assertEquals("gem_100", product.getString("productId"));
        assertEquals("100 Gems", product.getString("title"));
        assertEquals("USD", product.getString("currency"));
        assertEquals("0.99 USD", product.getString("price"));
        assertEquals(0.99, product.getDouble("amount"), 1e-6);
    }

    @Test
    public void c_payNeedsAPlayerAPlayProductAndPaying() throws Exception {
        bridge.login(1);
        // enterGame with only a serverId leaves no player.
        bridge.enterGame("{\"serverId\":\"s1\"}");
        host.settle();
        host.clear();
        bridge.pay(GEM);
        bridge.enterGame(PLAYER);
        host.settle();
        bridge.pay("{\"productId\":\"gem_none\"}");
        host.settle();
        bridge.pay(GEM);
        host.settle();
        // The three pays answer in call order: 21001 for the pay made before the full player was
        // settled, 52003 for the product unknown to Play, and 52002 for the pay made with paying
        // off.
        assertEquals(Arrays.asList("1:21001", "1:52003", "1:52002"), host.results(PAY));
    }

    @Test
    public void d_paidPurchaseIsVerifiedTracedAndConsumed() throws Exception {
        loginAndEnterGame();
        deliver(buyPaid(GEM));
        // The paid purchase answers 2:0, then 1:0 once verified.
        assertEquals(Arrays.asList("2:0", "1:0"), host.results(PAY));
        JSONObject order = host.last(PAY).getJSONObject("order");
        assertEquals("chest", order.getString("payload"));
        assertEquals("p1", order.getString("playerId"));
        assertTrue(order.getString("transactionId").startsWith("GPA."));
        assertTrue(host.sent("OnRUMEvent").toString().contains("\"msg_type\":\"payment\""));
        // The Adjust revenue event must carry 0.99 and the same orderId as the order sent to
        // Unity.
        Matcher revenue = Pattern.compile("event token=py01ad .* revenue=(\\S+) currency=USD orderId=(\\S+)")
                .matcher(GameHost.lastLog("Adjust"));
        assertTrue(revenue.matches());
        assertEquals(0.99, Double.parseDouble(revenue.group(1)), 1e-6);
        assertEquals(order.getString("orderId"), revenue.group(2));
        assertTrue(ShadowLog.getLogsForTag("FacebookAppEvents").toString().contains("purchase 0.99 USD"));
        assertTrue(OperateDatabase.getInstance().queryValidOrders().isEmpty());
        assertTrue(BillingStandIn.get().getPurchases(3, "com.dravorio.sdk", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void e_ownedItemAnswers52004AndItsOrderIsRepaired() throws Exception {
        loginAndEnterGame();
        Object[] screen = buyPaid(GEM);
        host.deliver((Intent) screen[0], Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        host.settle();
        bridge.pay(GEM);
        host.settle();
        assertEquals(Arrays.asList("1:52002", "1:52004", "3:0"), host.results(PAY));
    }

    @Test
    public void f_badSignatureAnswers52005() throws Exception {
        loginAndEnterGame();
        Object[] screen = buyPaid(GEM);
        Intent data = ((Instrumentation.ActivityResult) screen[1]).getResultData();
        // Replacing the first four signature characters makes verification fail with 52005; a 3:0
        // repair follows.
        data.putExtra("INAPP_DATA_SIGNATURE", "AAAA" + data.getStringExtra("INAPP_DATA_SIGNATURE").substring(4));
        host.deliver((Intent) screen[0], Activity.RESULT_OK, data);
        host.settle();
        assertEquals(Arrays.asList("1:52005", "3:0"), host.results(PAY));
    }

    @Test
    public void g_storedOrderIsRepairedWhenBillingStartsAgain() throws Exception {
        loginAndEnterGame();
        Object[] screen = buyPaid(GEM);
        // With the network off, delivery only reaches 2:0 and one valid order stays stored.
        host.network(false);
        deliver(screen);
        assertEquals(Collections.singletonList("2:0"), host.results(PAY));
        assertEquals(1, OperateDatabase.getInstance().queryValidOrders().size());
        host.network(true);
        host.clear();
        // Entering the game again restarts billing, which repairs the stored order with 3:0 and
        // empties the table.
        bridge.enterGame(PLAYER);
        host.settle();
        assertEquals(Collections.singletonList("3:0"), host.results(PAY));
        assertTrue(OperateDatabase.getInstance().queryValidOrders().isEmpty());
    }

    @Test
    public void h_orderVerifiedBeforeIsDroppedSilently() throws Exception {
        loginAndEnterGame();
        Object[] screen = buyPaid(GEM);
        Intent data = ((Instrumentation.ActivityResult) screen[1]).getResultData();
        deliver(screen);
        // Stores an order for this already-finished purchase and marks it verified with
        // updateOrder. enterGame must then drop it without sending anything.
        Purchase purchase = new Purchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
        PZOrder order = new PZOrder();
        order.setOrderId(purchase.getDeveloperPayload());
        OperateDatabase.getInstance().insertOrder(order);
        OperateDatabase.getInstance().updateOrder(purchase);
        host.clear();
        bridge.enterGame(PLAYER);
        host.settle();
        assertTrue(host.sent(PAY).isEmpty());
        assertTrue(OperateDatabase.getInstance().queryValidOrders().isEmpty());
    }

    @Test
    public void i_everyOwnedPurchaseIsConsumed() throws Exception {
        BillingStandIn.get().addProduct("gem_500", 4990000, "USD", "500 Gems");
        loginAndEnterGame();
        for (String product : new String[]{GEM, "{\"productId\":\"gem_500\"}"}) {
            Object[] screen = buyPaid(product);
            host.deliver((Intent) screen[0], Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
            host.settle();
        }
        assertEquals(2, BillingStandIn.get().getPurchases(3, "com.dravorio.sdk", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").size());
        bridge.enterGame(PLAYER);
        // Play answers the first consume only after the SDK has asked for both, as a busy Play may.
        for (int i = 0; i < 100 && !ShadowLog.getLogsForTag("pz_google_iap").toString().contains("product size:2"); i++) {
            synchronized (BillingStandIn.get()) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(30);
        }
        host.settle();
        assertTrue(BillingStandIn.get().getPurchases(3, "com.dravorio.sdk", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
    }

    @Test
    public void j_failedPurchaseWithoutAListenerIsNotACrash() throws Exception {
        loginAndEnterGame();
        // Starting billing again with a null listener means the failed pay is only logged as
        // USER_CANCELED, with no message to Unity.
        PZGooglePlayIAP.getInstance().initGooglePlay(host.activity, false,
                PZChannelConfig.getInstance().getGooglePlayIAPBase64Key(), null);
        host.settle();
        bridge.pay(GEM);
        host.settle();
        assertTrue(ShadowLog.getLogsForTag("pz_google_iap").toString().contains("USER_CANCELED"));
        assertTrue(host.sent(PAY).isEmpty());
    }
}

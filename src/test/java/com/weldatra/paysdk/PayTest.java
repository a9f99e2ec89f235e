/*
 * Drives the SDK's Google Play purchase flow end to end against the platform server and reads what
 * the game was told from the Unity log lines whose JSON has type pay. Each test logs in, calls the
 * SDK's pay entry, waits for the purchase screen's intent, then starts that screen. It checks the
 * server's order for that intent's out_trade_no and the pay results. A test that calls
 * BillingClient.grantNextPurchase expects that purchase to end paid; without it the order stays
 * unpaid. Every case asserts exactly one pay result per purchase, including when the server check
 * fails or back is pressed during it.
 */
package com.weldatra.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsParams;
import com.weldatra.open.ApiCallback;
import com.weldatra.open.MCApiFactory;
import com.weldatra.open.OrderInfo;
import com.weldatra.paysdk.activity.MCGooglePayActivity;
import com.weldatra.paysdk.googlepay.GooglePayTimeUtils;
import com.weldatra.paysdk.http.process.GooglePayCallProcess;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import platformserver.PlatformServer;

public class PayTest extends SdkTestBase {

    @Before
    public void login() {
        loginWithFacebook("fb-1", "Alice");
    }

    /**
     * Every test order costs 600 on server s1 for role r9; the subscription flag is passed as the
     * string "0" or "1", and "1" makes the server record the order as a subscription.
     */
    private static OrderInfo order(String productId, String subscription) {
        OrderInfo order = new OrderInfo();
        order.setProductID(productId);
        order.setPriceFen(600);
        order.setServerId("s1");
        order.setRoleId("r9");
        order.setIsSubscription(subscription);
        return order;
    }

    /**
     * Keeps log order, so index 0 is the first pay result the test sees and later purchases append
     * after it.
     */
    private static List<String> payResults() {
        List<String> results = new ArrayList<String>();
        for (String message : unityMessages()) {
            if (message.contains("\"type\":\"pay\"")) {
                results.add(message);
            }
        }
        return results;
    }

    /** Pays as the game does and runs the purchase screen until the game hears the result. */
    private PlatformServer.Order pay(OrderInfo order) {
        // The count taken before paying lets the wait at 73 look for a new result, since a test
        // may pay more than once.
        int before = payResults().size();
        MCApiFactory.getInstance().pay(game, order);
        // The purchase screen is started only after the server has made the order, which is why
        // the order can be looked up by the intent's out_trade_no. Peeking leaves the intent
        // queued for next() to find.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).peekNextStartedActivity();
        PlatformServer.Order made = server.orders.get(intent.getStringExtra("out_trade_no"));
        // The key comes from the google_pay_key setting in gameSettings.
        assertEquals("key-1001", intent.getStringExtra("google_public_key"));
        next(game, MCGooglePayActivity.class);
        waitFor(() -> payResults().size() > before);
        // One more drain of the main looper, so a second report for the same purchase would
        // already be logged when 75 counts.
        waitFor(() -> true);
        assertEquals("reported once", before + 1, payResults().size());
        return made;
    }

    @Test
    public void purchaseEndsUnpaidByDefault() {
        // Nothing was granted, so the purchase ends with code -1, the server order stays unpaid
        // and the current order has no old purchase id.
        PlatformServer.Order order = pay(order("gem_100", "0"));
        assertEquals("gem_100", order.productId);
        assertFalse(order.paid);
        assertTrue(payResults().get(0), payResults().get(0).startsWith("{\"type\":\"pay\",\"code\":\"-1\""));
        assertEquals(null, ApiCallback.order().getOldPurchaseID());
    }

    @Test
    public void grantedPurchasesAreConsumedOrAcknowledgedAndVerifiedOnce() {
        BillingClient.grantNextPurchase();
        PlatformServer.Order inApp = pay(order("gem_100", "0"));
        assertTrue(inApp.paid);
        assertEquals("{\"type\":\"pay\",\"code\":\"0\",\"msg\":\"googlepay call success\"}", payResults().get(0));

        BillingClient.grantNextPurchase();
        PlatformServer.Order subscription = pay(order("vip_month", "1"));
        assertTrue(subscription.subscription);
        assertTrue(subscription.paid);
        assertTrue(payResults().get(1), payResults().get(1).contains("\"code\":\"0\""));

        // Verifies the already paid subscription a second time. The purchase data's
        // developerPayload is that order's id, so the server finds the same order and answers with
        // what 136 and its already-paid text.
        List<Message> answers = new ArrayList<Message>();
        GooglePayCallProcess again = new GooglePayCallProcess();
        again.setPurchaseData("{\"productId\":\"vip_month\",\"purchaseToken\":\"t\",\"developerPayload\":\""
                + subscription.id + "\"}");
        again.post(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The handler's Message is recycled once handleMessage returns, so a copy is kept.
                answers.add(Message.obtain(msg));
            }
        });
        waitFor(() -> !answers.isEmpty());
        assertEquals(136, answers.get(0).what);
        assertEquals("订单已支付", answers.get(0).obj);
    }

    @Test
    public void aFailedServerCheckEndsThePaidPurchaseWithoutAskingAgain() throws Exception {
        BillingClient.grantNextPurchase();
        MCApiFactory.getInstance().pay(game, order("gem_100", "0"));
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The billing side still grants the purchase. Only the verification afterwards fails, and
        // it must end with one -1 result and a finishing screen, not a retry.
        server.stop(); // the check after the paid purchase cannot reach the server
        MCGooglePayActivity activity = next(game, MCGooglePayActivity.class);
        waitFor(() -> !payResults().isEmpty());
        waitFor(() -> true);
        assertEquals(1, payResults().size());
        assertTrue(payResults().get(0), payResults().get(0).startsWith("{\"type\":\"pay\",\"code\":\"-1\""));
        assertTrue(activity.isFinishing());
        // Replaces the stopped server so the base class's @After has a running one to stop.
        server = new PlatformServer(0, gameSettings());
    }

    @Test
    public void backWhileTheServerChecksIsTheOrdersOnlyResult() throws Exception {
        BillingClient.grantNextPurchase();
        MCApiFactory.getInstance().pay(game, order("gem_100", "0"));
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        String orderNo = shadowOf(game).peekNextStartedActivity().getStringExtra("out_trade_no");
        // The log line under GooglePayCallRequest shows the check was sent before back is pressed.
        // Leaving the block lets the server answer.
        synchronized (server) { // the server answers the check only after the player pressed back
            MCGooglePayActivity activity = next(game, MCGooglePayActivity.class);
            waitFor(() -> !ShadowLog.getLogsForTag("GooglePayCallRequest").isEmpty());
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            waitFor(() -> true);
        }
        // Sleeps while the main looper is idle, for up to 5 seconds, until the server's answer is
        // posted there. The drain at 147 then runs it.
        for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10); // until the server's answer reaches the main looper
        }
        waitFor(() -> true);
        // The server marks the order paid, but the game keeps only the cancel it got from back.
        assertTrue(server.orders.get(orderNo).paid);
        assertEquals(1, payResults().size());
        assertEquals("{\"type\":\"pay\",\"code\":\"-1\",\"msg\":\"googlepay call cancel\"}", payResults().get(0));
    }

    @Test
    public void anOwnedUnfinishedPurchaseIsFinished() {
        // The order is set as ApiCallback's current order before paying, and pay is given that
        // same object.
        ApiCallback.setOrder(order("gem_100", "0"));
        MCApiFactory.getInstance().pay(game, ApiCallback.order());
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        String orderNo = shadowOf(game).peekNextStartedActivity().getStringExtra("out_trade_no");
        ownUnfinishedPurchase("gem_100", orderNo);

        // Constructing GooglePayTimeUtils with the key, order number and product starts the check
        // of the owned purchase. Its success text uses hyphens, unlike the purchase screen's.
        new GooglePayTimeUtils("key-1001", orderNo, "gem_100");
        waitFor(() -> !payResults().isEmpty());
        assertEquals("{\"type\":\"pay\",\"code\":\"0\",\"msg\":\"googlepay-call-success\"}", payResults().get(0));
        assertTrue(server.orders.get(orderNo).paid);
    }

    /** What a purchase left behind by an earlier run of the game looks like: paid, not consumed. */
    private void ownUnfinishedPurchase(String sku, String orderNo) {
        BillingClient client = BillingClient.newBuilder(game).setListener((result, purchases) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        List<String> skus = new ArrayList<String>();
        skus.add(sku);
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP)
                .setSkusList(skus).build(), (result, details) -> {
            BillingClient.grantNextPurchase();
            client.launchBillingFlow(game, BillingFlowParams.newBuilder().setSkuDetails(details.get(0))
                    .setObfuscatedAccountId(orderNo).build());
        });
        // Done once exactly one in-app purchase is owned.
        waitFor(() -> client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList().size() == 1);
    }

    @Test
    public void badOrdersAndArgumentsReportOnceAndStartNoBilling() {
        // An empty product id is refused before any purchase screen is started.
        MCApiFactory.getInstance().pay(game, order("", "0"));
        waitFor(() -> !payResults().isEmpty());
        assertEquals("{\"type\":\"pay\",\"code\":\"-1\",\"msg\":\"商品信息错误\"}", payResults().get(0));
        assertEquals(null, shadowOf(game).peekNextStartedActivity());

        ApiCallback.setOrder(order("", "0"));
        // The screen, built straight with an order whose product id is empty, finishes at once.
        MCGooglePayActivity activity = Robolectric.buildActivity(MCGooglePayActivity.class, new Intent()
                .putExtra("google_public_key", "key-1001").putExtra("out_trade_no", "GO1")).setup().get();
        assertTrue(activity.isFinishing());
        // This call and the screen above add one result each, asserted by index below, for three
        // in all.
        new GooglePayTimeUtils("", "", "gem_100");
        waitFor(() -> true);
        List<String> results = payResults();
        assertEquals(results.toString(), 3, results.size());
        assertTrue(results.get(1).contains("GooglePay purchaseId is null !"));
        assertTrue(results.get(2).contains("GooglePay base64Key is null !"));
    }
}

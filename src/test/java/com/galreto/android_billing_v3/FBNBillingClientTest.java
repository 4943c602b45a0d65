package com.galreto.android_billing_v3;

import static android.os.Looper.getMainLooper;
import static com.galreto.engine.ShadowFBNBillingClient.callbacks;
import static com.galreto.engine.ShadowFBNBillingClient.items;
import static com.galreto.engine.GameStart.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.galreto.LL1_f2p.MainActivity;
import com.galreto.engine.GameStart;
import com.galreto.engine.ShadowFBNBillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FBNBillingClientTest {
    private static final String[] PUBLISHED = {"gems_100", "gems_500"};

    private ActivityController<MainActivity> game;

    @Before
    public void launchWithTwoPublishedProducts() {
        BillingClient.publishProduct("gems_100", "100 Gems", "A pouch of gems", "$0.99");
        BillingClient.publishProduct("gems_500", "500 Gems", "A chest of gems", "$3.99");
        game = GameStart.launch();
    }

    @After
    public void closeGameAndStore() {
        game.destroy();
        BillingClient.clearStore();
    }

    /**
     * A flow opens only once details are loaded, so buy asks for them first; the purchase is then
     * the last item the engine got, after the two products.
     */
    private static Map<String, String> buy(String productId, int purchaseState) {
        FBNBillingClient.requestPurchasesInfo(PUBLISHED);
        BillingClient.setNextPurchaseState(purchaseState);
        FBNBillingClient.startPurchase(productId);
        return items.get(items.size() - 1);
    }

    @Test
    public void reconnectDelayDoublesUpToFifteenMinutesAndResetsOnOk() {
        FBNBillingClient client = FBNBillingClient.getInstance();
        BillingResult error = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE).setDebugMessage("down").build();
        long starts = logged("BillingClient", "startConnection");

        // One disconnect and eleven failed setups should schedule twelve reconnects: with the
        // delay starting at 1 s and doubling, they fall at 1, 2, 4, ..., 512 s, and the last two
        // at the 900 s (15 min) cap.
        client.onBillingServiceDisconnected();
        for (int i = 0; i < 11; i++) {
            client.onBillingSetupFinished(error);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(starts + 1, logged("BillingClient", "startConnection"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(starts + 2, logged("BillingClient", "startConnection"));
        // The clock then stands at 899.999 s, past the eight retries from 4 s to 512 s; one more
        // millisecond reaches 900 s, where both capped retries run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900_000 - 2_001));
        assertEquals(starts + 10, logged("BillingClient", "startConnection"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(starts + 12, logged("BillingClient", "startConnection"));

        // Each retry's startConnection answered OK at once, so the delay is back to 1 s.
        client.onBillingServiceDisconnected();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(starts + 13, logged("BillingClient", "startConnection"));
    }

    @Test
    public void productDetailsReachTheEngine() {
        FBNBillingClient.requestPurchasesInfo(PUBLISHED);

        assertEquals(List.of("cppRequestDetailsCallback"), callbacks);
        assertEquals(List.of(
                Map.of("sku", "gems_100", "title", "100 Gems", "description", "A pouch of gems", "price", "$0.99"),
                Map.of("sku", "gems_500", "title", "500 Gems", "description", "A chest of gems", "price", "$3.99")), items);
    }

    @Test
    public void fewerProductsFoundThanAskedIsLogged() {
        FBNBillingClient.requestPurchasesInfo(new String[]{"gems_100", "gems_500", "gems_unpublished"});

        assertEquals(1, logged("five-bn:Billing", "Expected 3, Found 2 Products"));
        assertEquals(2, items.size());
    }

    @Test
    public void paidPurchaseReachesTheEngine() {
        Map<String, String> item = buy("gems_100", Purchase.PurchaseState.PURCHASED);

        assertEquals("cppPurchaseCallback 0", callbacks.get(callbacks.size() - 1));
        assertEquals("gems_100", item.get("sku"));
        assertTrue(item.get("orderId").startsWith("GPA."));
        assertTrue(item.get("originalJson").contains("\"purchaseToken\":\"" + item.get("token") + "\""));
    }

    @Test
    public void purchaseLeftUnpaidReachesNoCallback() {
        FBNBillingClient.requestPurchasesInfo(PUBLISHED);
        FBNBillingClient.startPurchase("gems_100");

        assertEquals(List.of("cppRequestDetailsCallback"), callbacks);
        assertEquals(1, logged("five-bn:Billing", "User canceled"));
    }

    @Test
    public void purchaseOfAnOwnedProductQueriesPurchasesAgain() {
        String token = buy("gems_100", Purchase.PurchaseState.PURCHASED).get("token");
        ShadowFBNBillingClient.reset();

        FBNBillingClient.startPurchase("gems_100");

        assertEquals(List.of("cppPurchaseCallback 0"), callbacks);
        assertEquals(token, items.get(0).get("token"));
    }

    @Test
    public void purchaseBeforeDetailsQueriesThemAndAnIdWithoutDetailsIsAnError() {
        // With no details loaded, startPurchase is expected to query them and open no flow.
        FBNBillingClient.startPurchase("gems_100");
        assertEquals(List.of("cppRequestDetailsCallback"), callbacks);
        assertEquals(0, logged("BillingClient", "launchBillingFlow"));

        FBNBillingClient.requestPurchasesInfo(PUBLISHED);
        // An id missing from the details is logged as an error, again with no flow.
        FBNBillingClient.startPurchase("gems_unpublished");
        assertEquals(1, logged("five-bn:Billing", "productId gems_unpublished doesn't exist"));
        assertEquals(0, logged("BillingClient", "launchBillingFlow"));
    }

    @Test
    public void restoreHandsOwnedPurchasesButPendingOnes() {
        String token = buy("gems_100", Purchase.PurchaseState.PURCHASED).get("token");
        buy("gems_500", Purchase.PurchaseState.PENDING);
        ShadowFBNBillingClient.reset();

        FBNBillingClient.restoreRequest();

        assertEquals(List.of("cppPurchaseCallback 0"), callbacks);
        assertEquals(1, items.size());
        assertEquals(token, items.get(0).get("token"));
    }

    @Test
    public void consumeOneHandsTheItemAndItLeavesTheStore() {
        Map<String, String> bought = buy("gems_100", Purchase.PurchaseState.PURCHASED);
        ShadowFBNBillingClient.reset();

        // gems_500 was never bought, so nothing reaches the engine.
        FBNBillingClient.consumePurchase("gems_500");
        assertTrue(callbacks.isEmpty());
        FBNBillingClient.consumePurchase("gems_100");
        FBNBillingClient.restoreRequest();

        assertEquals(List.of("cppConsumeCallback 0", "cppPurchaseCallback 0"), callbacks);
        assertEquals(List.of(bought), items);
    }

    @Test
    public void consumeAllHandsEveryOwnedPurchase() {
        buy("gems_100", Purchase.PurchaseState.PURCHASED);
        buy("gems_500", Purchase.PurchaseState.PURCHASED);
        ShadowFBNBillingClient.reset();

        FBNBillingClient.consumeAll();

        assertEquals(List.of("cppConsumeCallback 0", "cppConsumeCallback 0"), callbacks);
        assertEquals(Arrays.asList("gems_100", "gems_500"), Arrays.asList(items.get(0).get("sku"), items.get(1).get("sku")));
    }

    @Test
    public void acknowledgeMarksThePurchaseInTheStore() {
        String token = buy("gems_100", Purchase.PurchaseState.PURCHASED).get("token");

        FBNBillingClient.Acknowledge(token);
        FBNBillingClient.restoreRequest();

        assertEquals(1, logged("five-bn:Billing", "acknowledged=1 unacknowledged=0"));
        assertFalse(items.get(items.size() - 1).get("originalJson").contains("\"acknowledged\":false"));
    }
}

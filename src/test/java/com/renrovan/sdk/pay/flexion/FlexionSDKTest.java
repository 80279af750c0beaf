package com.renrovan.sdk.pay.flexion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.flexionmobile.sdk.BillingStandIn;
import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.Purchase;
import com.renrovan.Callbacks;
import com.renrovan.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FlexionSDKTest {
    private final Callbacks callbacks = new Callbacks();
    private Activity activity;

    @Before
    public void initialize() {
        // The catalogue is a static map keyed by id, so adding gem before every test replaces the
        // entry rather than duplicating it.
        BillingStandIn.addItem(new Item("gem", "Gem", "A gem", "$0.99", 990000L, "USD"));
        activity = Host.activity();
        FlexionSDK.initialize(activity, callbacks);
        assertNotNull(callbacks.await("onInitCallBack(0, "));
        // "unknown" is not in the catalogue, so only gem can come back in the product list.
        FlexionSDK.getProductList(new ArrayList<>(List.of("gem", "unknown")));
    }

    /** Buys the gem with pay set, as only a test may. */
    private Purchase buyPaid() {
        BillingStandIn.setPaying(true);
        try {
            FlexionSDK.buyItem("gem", "payload-1");
            assertTrue(callbacks.await("onBuyItemCallBack(").startsWith("onBuyItemCallBack(0, Flexion buyItem success, order "));
            return callbacks.purchase;
        } finally {
            BillingStandIn.setPaying(false);
        }
    }

    @Test
    public void initializeStartsPollingForUnconsumedPurchases() {
        Purchase purchase = buyPaid();
        // A second initialize on an initialised SDK reports that it is already initialised and
        // then reports the unconsumed gem as a queryUnConsumeItem result.
        FlexionSDK.initialize(activity, callbacks);
        assertEquals("onInitCallBack(0, Native Already Initialized! Start QueryPurchase!, )", callbacks.await("onInitCallBack"));
        assertEquals("onBuyItemCallBack(0, Flexion queryUnConsumeItem success, order " + purchase.getOrderId() + " PURCHASED gem)",
                callbacks.await("onBuyItemCallBack"));
        FlexionSDK.consumePurchase(purchase.getToken());
    }

    @Test
    public void productListHoldsTheKnownItems() {
        assertEquals("onGetProductListCallBack(0, Get Product List Success, [gem Gem $0.99])",
                callbacks.await("onGetProductListCallBack").replaceAll("(, gem Gem \\$0\\.99)+]", "]"));
        FlexionSDK.getProductList(new ArrayList<>());
        // An empty id list reports -1 with an empty message and a null list, and take shows this
        // is recorded before getProductList returns.
        assertEquals("onGetProductListCallBack(-1, , null)", callbacks.take("onGetProductListCallBack"));
    }

    @Test
    public void unpaidPurchaseIsCancelledAndUnknownProductRefused() {
        FlexionSDK.buyItem("gem", "order-7");
        assertEquals("onBuyItemCallBack(2, Flexion launchPurchaseFlow cancel, order order-7 null null)", callbacks.await("onBuyItemCallBack"));
        FlexionSDK.buyItem("sword", "order-8");
        // sword was never added to the catalogue.
        assertEquals("onBuyItemCallBack(10, productId: sword not exist!, null)", callbacks.await("onBuyItemCallBack"));
    }

    @Test
    public void consumedPurchaseLeavesThePoll() {
        Purchase purchase = buyPaid();
        assertEquals("payload-1", purchase.getDeveloperPayload());
        FlexionSDK.queryPurchase();
        assertTrue(callbacks.take("onBuyItemCallBack").contains("queryUnConsumeItem success, order " + purchase.getOrderId()));
        FlexionSDK.consumePurchase(purchase.getToken());
        // Drops what the polling timer reported before the consume.
        Host.idleUntil(() -> callbacks.take("onBuyItemCallBack") == null);
        FlexionSDK.queryPurchase();
        assertNull(callbacks.take("onBuyItemCallBack"));
    }

    @Test
    public void paymentChannelComesFromTheAppMetaData() {
        // Null while the app's meta-data has no CHANNEL entry.
        assertNull(FlexionSDK.getPaymentChannel(activity));
        Host.putMetaData("CHANNEL", "flexion");
        assertEquals("flexion", FlexionSDK.getPaymentChannel(activity));
    }
}

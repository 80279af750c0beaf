/*
 * Stand-in for Flexion's billing service: an in-memory store, not a billing service. It supports
 * IN_APP items from a catalogue that its caller fills, as the store's listing. A purchase is
 * unpaid (onUserCanceled) unless a test's own call to setPaying(true) has set it to pay; a paid
 * purchase is listed by getPurchases until its token is consumed.
 */
package com.flexionmobile.sdk;

import android.app.Activity;

import com.flexionmobile.sdk.billing.BillingError;
import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;
import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.ItemType;
import com.flexionmobile.sdk.billing.OnConsumeFinishedCallback;
import com.flexionmobile.sdk.billing.OnPurchaseFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryBillingSupportedCallback;
import com.flexionmobile.sdk.billing.OnQueryGetPurchasesFinishedCallback;
import com.flexionmobile.sdk.billing.OnQueryItemDetailsFinishedCallback;
import com.flexionmobile.sdk.billing.Purchase;
import com.flexionmobile.sdk.billing.PurchaseState;

import org.json.JSONObject;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingStandIn implements FlexionBillingServiceAsync {
    private static final Map<String, Item> catalogue = new LinkedHashMap<>();
    private static final Map<String, Purchase> unconsumed = new LinkedHashMap<>();
    private static int orders;
    private static boolean paying;

    public static synchronized void addItem(Item item) {
        catalogue.put(item.getId(), item);
    }

    public static synchronized void setPaying(boolean pays) {
        paying = pays;
    }

    @Override
    public void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback) {
        callback.onSuccess(itemType);
    }

    @Override
    public void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback) {
        Map<String, Item> found = new LinkedHashMap<>();
        synchronized (BillingStandIn.class) {
            for (String id : itemIds) {
                if (catalogue.containsKey(id)) {
                    found.put(id, catalogue.get(id));
                }
            }
        }
        callback.onSuccess(itemType, found);
    }

    @Override
    public void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload,
                                   OnPurchaseFinishedCallback callback) {
        synchronized (BillingStandIn.class) {
            if (!catalogue.containsKey(itemId)) {
                callback.onError(new BillingError(BillingError.ResponseType.ITEM_UNAVAILABLE, "unknown item " + itemId));
            } else if (!paying) {
                callback.onUserCanceled();
            } else {
                Purchase purchase = new StoredPurchase("order-" + (++orders), UUID.randomUUID().toString(), itemId,
                        itemType, developerPayload);
                unconsumed.put(purchase.getToken(), purchase);
                callback.onSuccess(purchase);
            }
        }
    }

    @Override
    public void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback) {
        Map<String, Purchase> found = new LinkedHashMap<>();
        synchronized (BillingStandIn.class) {
            for (Purchase purchase : unconsumed.values()) {
                if (itemIds.isEmpty() || itemIds.contains(purchase.getItemId())) {
                    found.put(purchase.getToken(), purchase);
                }
            }
        }
        callback.onSuccess(itemType, found);
    }

    @Override
    public void consumePurchase(String token, OnConsumeFinishedCallback callback) {
        Purchase consumed;
        synchronized (BillingStandIn.class) {
            consumed = unconsumed.remove(token);
        }
        if (consumed != null) {
            callback.onSuccess();
        } else {
            callback.onError(new BillingError(BillingError.ResponseType.ITEM_NOT_OWNED, "unknown token " + token));
        }
    }

    private static class StoredPurchase implements Purchase {
        private final String orderId;
        private final String token;
        private final String itemId;
        private final ItemType itemType;
        private final String payload;
        private final Date time = new Date();

        StoredPurchase(String orderId, String token, String itemId, ItemType itemType, String payload) {
            this.orderId = orderId;
            this.token = token;
            this.itemId = itemId;
            this.itemType = itemType;
            this.payload = payload;
        }

        public String getOrderId() { return orderId; }
        public PurchaseState getState() { return PurchaseState.PURCHASED; }
        public String getToken() { return token; }
        public Date getPurchaseTime() { return time; }
        public String getItemId() { return itemId; }
        public ItemType getItemType() { return itemType; }
        public String getSignature() { return null; }
        public String getDeveloperPayload() { return payload; }

        public String toJson() {
            return new JSONObject(Map.of("orderId", orderId, "token", token, "itemId", itemId,
                    "developerPayload", String.valueOf(payload), "purchaseTime", time.getTime())).toString();
        }
    }
}

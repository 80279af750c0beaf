/* Stand-in for Flexion's billing service interface: the members FlexionSDK calls. */
package com.flexionmobile.sdk.billing;

import android.app.Activity;

import java.util.List;

public interface FlexionBillingServiceAsync {
    void isBillingSupported(ItemType itemType, OnQueryBillingSupportedCallback callback);

    void getItemDetails(ItemType itemType, List<String> itemIds, OnQueryItemDetailsFinishedCallback callback);

    void launchPurchaseFlow(Activity activity, String itemId, ItemType itemType, String developerPayload,
                            OnPurchaseFinishedCallback callback);

    void getPurchases(ItemType itemType, List<String> itemIds, OnQueryGetPurchasesFinishedCallback callback);

    void consumePurchase(String token, OnConsumeFinishedCallback callback);
}

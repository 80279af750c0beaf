/* Stand-in for Flexion's Purchase: the members FlexionSDK's EmptyPurchase implements. */
package com.flexionmobile.sdk.billing;

import java.util.Date;

public interface Purchase {
    String getOrderId();

    PurchaseState getState();

    String getToken();

    Date getPurchaseTime();

    String getItemId();

    ItemType getItemType();

    String getSignature();

    String getDeveloperPayload();

    String toJson();
}

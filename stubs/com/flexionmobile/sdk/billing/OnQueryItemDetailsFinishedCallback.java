/* Stand-in for Flexion's callback of the same name: the members FlexionSDK implements. */
package com.flexionmobile.sdk.billing;

import java.util.Map;

public interface OnQueryItemDetailsFinishedCallback {
    void onSuccess(ItemType itemType, Map<String, Item> items);

    void onError(BillingError billingError);
}

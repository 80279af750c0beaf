/* Stand-in for Flexion's callback of the same name: the members FlexionSDK implements. */
package com.flexionmobile.sdk.billing;

public interface OnQueryBillingSupportedCallback {
    void onSuccess(ItemType itemType);

    void onError(BillingError billingError);
}

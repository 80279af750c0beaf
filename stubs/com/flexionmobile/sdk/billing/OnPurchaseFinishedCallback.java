/* Stand-in for Flexion's callback of the same name: the members FlexionSDK implements. */
package com.flexionmobile.sdk.billing;

public interface OnPurchaseFinishedCallback {
    void onSuccess(Purchase purchase);

    void onPending(Purchase purchase);

    void onUserCanceled();

    void onError(BillingError billingError);
}

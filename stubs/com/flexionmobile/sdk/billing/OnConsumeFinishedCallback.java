/* Stand-in for Flexion's callback of the same name: the members FlexionSDK implements. */
package com.flexionmobile.sdk.billing;

public interface OnConsumeFinishedCallback {
    void onSuccess();

    void onError(BillingError billingError);
}

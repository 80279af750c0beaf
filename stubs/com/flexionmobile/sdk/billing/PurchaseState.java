/* Stand-in for Flexion's PurchaseState: the state FlexionSDK checks. */
package com.flexionmobile.sdk.billing;

public enum PurchaseState {
    PURCHASED
}

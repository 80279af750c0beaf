/*
 * Stand-in for the Flexion SDK's entry point, which no registry serves: hands out BillingStandIn.
 */
package com.flexionmobile.sdk;

import android.content.Context;

import com.flexionmobile.sdk.billing.FlexionBillingServiceAsync;

public final class Flexion {

    public static FlexionBillingServiceAsync createBillingService(Context context) {
        return new BillingStandIn();
    }
}

/*
 * Callbacks that the Flexion payment code reports through: initialisation, the product list as
 * Flexion Items, and a purchase.
 */
package com.renrovan.sdk.pay.flexion;

import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.Purchase;

import java.util.List;

public interface FlexionListener {
    void onInitCallBack(int code, String message, String data);

    void onGetProductListCallBack(int code, String message, List<Item> items);

    void onBuyItemCallBack(int code, String message, Purchase purchase);
}

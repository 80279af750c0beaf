/*
 * Wraps the Flexion billing service behind static methods that report every result to one
 * FlexionListener on the stored activity's UI thread. initialize creates the service once, checks
 * in-app billing support and, on success, starts a timer that polls for purchases every 30
 * seconds. getProductList fills a shared static item list, which buyItem searches before it
 * launches the purchase flow. Purchases found by polling and by buyItem both reach the listener
 * through buyItemCallback, so one purchase can be reported many times. All state is static, so
 * initialize must run first; before that, the other methods return quietly or report errors.
 */
package com.renrovan.sdk.pay.flexion;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flexionmobile.sdk.Flexion;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FlexionSDK {
    /**
     * Result codes handed to the listener callbacks; zero means success and -1 is used for every
     * failure without a more specific code.
     */
    public static final int IAS_ERROR_NO_ERROR = 0;
    public static final int IAS_ERROR_PAYMENT_IS_PAYING = 1;
    public static final int IAS_ERROR_PAYMENT_IS_CANCEL = 2;
    public static final int IAS_ERROR_UNKNOWN_ERROR = -1;
    public static final int IAS_ERROR_JSON_ERROR = 6;
    public static final int IAS_ERROR_CANCEL_ORDER_FAILURE = 7;
    public static final int IAS_ERROR_CREATE_ORDER_FAILURE = 8;
    public static final int PAY_CP_PRODUCT_NOT_EXIST = 10;
    public static final int PAY_CP_CHANNEL_NOT_EXIST = 11;
    private static final String TAG = "TGS.FlexionSDK";
    /**
     * Items from each successful getProductList call are appended and never cleared, so two calls
     * that both return item A leave the list as [A, A].
     */
    private static final List<Item> mSkuDetailsList = new ArrayList<>();
    /**
     * Used both to launch the purchase flow and to post callbacks to the UI thread; while it is
     * null, every listener result is logged and dropped.
     */
    private static Activity mActivity;
    private static FlexionBillingServiceAsync billingService;
    private static Timer queryPurchaseTimer;

    /**
     * 1000 * 30 = 30,000 ms, so the timer polls twice a minute.
     */
    private static final int PERIOD = 1000 * 30;
    private static FlexionListener flexionListener;
    /**
     * Set before the asynchronous support check finishes, so a later initialize call never
     * recreates the service, even if the first check failed.
     */
    private static boolean isInit;

    public static void initialize(final Activity activity, FlexionListener listener) {
        Log.d(TAG, "initialize");
        // Null arguments keep the previously stored listener or activity, so a later call can
        // replace one without clearing the other.
        if (listener != null) {
            flexionListener = listener;
        }

        if (activity != null) {
            mActivity = activity;
        }
        // On a repeat call the listener gets NO_ERROR at once, and polling restarts with a fresh
        // timer.
        if (isInit) {
            initCallback(IAS_ERROR_NO_ERROR, "Native Already Initialized! Start QueryPurchase!", "");
            startQueryPurchaseTimer();
            return;
        }

        isInit = true;

        billingService = Flexion.createBillingService(activity.getApplicationContext());
        // Polling starts only when the support check succeeds; any error maps to UNKNOWN_ERROR
        // with a message built from the response type.
        billingService.isBillingSupported(ItemType.IN_APP, new OnQueryBillingSupportedCallback() {
            @Override
            public void onSuccess(ItemType itemType) {
                initCallback(IAS_ERROR_NO_ERROR, "billing is supported", "");
                startQueryPurchaseTimer();
            }

            @Override
            public void onError(BillingError billingError) {
                BillingError.ResponseType responseType = billingError.getResponseType();
                if (responseType == BillingError.ResponseType.BILLING_UNAVAILABLE) {
                    initCallback(IAS_ERROR_UNKNOWN_ERROR, "purchasing is not supported", "");
                } else {
                    initCallback(IAS_ERROR_UNKNOWN_ERROR, "responseType: " + responseType + ",desc: " + billingError.getDescription(), "");
                }
            }
        });
    }

    public static void getProductList(ArrayList<String> productIds) {
        Log.d(TAG, "getProductList");
        // An empty ID list reports UNKNOWN_ERROR with a null list, but a missing billing service
        // returns with no callback at all.
        if (productIds == null || productIds.size() == 0) {
            getProductListCallback(IAS_ERROR_UNKNOWN_ERROR, "", null);
            return;
        }
        if (billingService == null) {
            return;
        }

        billingService.getItemDetails(ItemType.IN_APP, productIds, new OnQueryItemDetailsFinishedCallback() {
            @Override
            public void onSuccess(ItemType itemType, Map<String, Item> map) {
                Log.d(TAG, "getItemDetails map.size: " + map.size());
                Item item;
                // Entries whose value is null are skipped; the rest are appended to the shared
                // list, and their fields are read only for logging.
                for (String itemId : map.keySet()) {
                    Log.d(TAG, "itemId: " + itemId);
                    if ((item = map.get(itemId)) != null) {
                        Log.d(TAG, "item != null");
                        if (mSkuDetailsList != null) {
                            mSkuDetailsList.add(item);
                        }
                        String productName = item.getTitle();
                        String productDescription = item.getDescription();
                        String price = item.getPrice();
                        Long priceAmountMicros = item.getPriceAmountMicros();
                        String isoCurrency = item.getPriceCurrencyCode();
                        Log.d(TAG, productName + "," + productDescription + "," + price + "," + priceAmountMicros + "," + isoCurrency);
                    } else  Log.d(TAG, "item == null");
                }
                // The listener receives the shared list itself, so it also holds items from
                // earlier calls, not just this query's results.
                getProductListCallback(IAS_ERROR_NO_ERROR, "Get Product List Success", mSkuDetailsList);
            }

            @Override
            public void onError(BillingError billingError) {
                getProductListCallback(IAS_ERROR_UNKNOWN_ERROR, "responseType: " + billingError.getResponseType() + ",desc: " + billingError.getDescription(), null);
            }
        });
    }

    public static void buyItem(final String productId, final String orderId) {
        Log.d(TAG, "buyItem");
        // An empty list means no getProductList call has yet delivered items, so the purchase
        // cannot be checked against a known product.
        if (mSkuDetailsList == null || mSkuDetailsList.size() == 0) {
            buyItemCallback(PAY_CP_PRODUCT_NOT_EXIST, "mSkuDetailsList is empty!", null);
            return;
        }

        if (billingService == null) {
            return;
        }

        Item matchedItem = null;
        Log.d(TAG, "buyItem ProductId: " + productId);

        // The loop does not stop at the first match, so the last matching item wins; the match
        // only gates the purchase, since launchPurchaseFlow is given the productId string.
        for (Item item : mSkuDetailsList) {
            String currentProductId = item.getId();
            Log.d(TAG, "currentProductId: " + currentProductId);
            if (currentProductId.equals(productId)) {
                matchedItem = item;
            }
        }

        if (matchedItem == null) {
            buyItemCallback(PAY_CP_PRODUCT_NOT_EXIST, "productId: " + productId + " not exist!", null);
        } else {
            // orderId is passed into the flow and is also kept for the cancel and error paths,
            // where an EmptyPurchase carries it back to the listener.
            billingService.launchPurchaseFlow(mActivity, productId, ItemType.IN_APP, orderId, new OnPurchaseFinishedCallback() {
                @Override
                public void onSuccess(Purchase purchase) {
                    PurchaseState state = purchase.getState();
                    // Any state other than PURCHASED is reported as UNKNOWN_ERROR, still carrying
                    // the real purchase so the listener can inspect it.
                    if (state == PurchaseState.PURCHASED) {
                        buyItemCallback(IAS_ERROR_NO_ERROR, "Flexion buyItem success", purchase);
                    } else {
                        Log.d(TAG, "onUserCanceled: 支付回调, 支付失败");
                        buyItemCallback(IAS_ERROR_UNKNOWN_ERROR, "Flexion purchase's state is not purchased", purchase);
                    }
                }

                @Override
                public void onPending(Purchase purchase) {
                    Log.d(TAG, "onPending: 支付回调, 支付进行中...");
                    // Pending is reported as UNKNOWN_ERROR with a null purchase, unlike the cancel
                    // and error paths, which carry an EmptyPurchase.
                    buyItemCallback(IAS_ERROR_UNKNOWN_ERROR, "Flexion launchPurchaseFlow pending", null);
                }

                @Override
                public void onUserCanceled() {
                    Log.d(TAG, "onUserCanceled: 支付回调, 用户取消");
                    buyItemCallback(IAS_ERROR_PAYMENT_IS_CANCEL, "Flexion launchPurchaseFlow cancel", new EmptyPurchase(orderId));
                }

                @Override
                public void onError(BillingError billingError) {
                    Log.e(TAG,"onError: 支付回调, 支付失败: "+billingError.getDescription());
                    buyItemCallback(IAS_ERROR_UNKNOWN_ERROR, billingError.getDescription(), new EmptyPurchase(orderId));
                }
            });
        }
    }

    /**
     * The outcome is only logged; no listener callback tells the caller whether the token was
     * consumed.
     */
    public static void consumePurchase(String token) {
        Log.d(TAG, "consumePurchase");
        if (billingService == null) {
            return;
        }
        billingService.consumePurchase(token, new OnConsumeFinishedCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG,"consumePurchase onSuccess");
            }

            @Override
            public void onError(BillingError billingError) {
                Log.d(TAG, "consumePurchase onError, responseType: " + billingError.getResponseType() + ",desc: " + billingError.getDescription());
            }
        });
    }

    private static void startQueryPurchaseTimer() {
        try {
            Log.d(TAG, "startQueryPurchaseTimer");
            if (billingService == null) {
                return;
            }
            // 停止 query 计时器
            stopQueryPurchaseTimer();

            // 使用计时器, 每30秒查询一次未消耗的订单
            queryPurchaseTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Log.d(TAG, "queryPurchase in timer task.");
                    queryPurchase();
                }
            };
            // A delay of 0 runs the first poll immediately, then every PERIOD on the timer's own
            // background thread; results still reach the listener on the UI thread through
            // buyItemCallback.
            queryPurchaseTimer.schedule(task,0,PERIOD);
        } catch (Exception e) {
            Log.d(TAG, "startQueryPurchaseTimer...e: " + e.getMessage());
        }
    }

    /**
     * Returns false on both paths; any purchases found arrive later through buyItemCallback, not
     * through the return value.
     */
    public static boolean queryPurchase() {
        if (billingService == null) {
            Log.d(TAG, "Fail query flexion purchase while billing service null. ");
            return false;
        }

        billingService.getPurchases(ItemType.IN_APP, Collections.<String>emptyList(), new OnQueryGetPurchasesFinishedCallback() {

            @Override
            public void onSuccess(ItemType itemType, Map<String, Purchase> map) {
                Log.d(TAG, "OnQueryGetPurchasesFinishedCallback...onSuccess, map.size: " + map.size());
                for (Map.Entry<String, Purchase> entry : map.entrySet()) {
                    Purchase purchase = entry.getValue();
                    // Each PURCHASED entry is sent as its own NO_ERROR result, and it is sent
                    // again on every later poll for as long as the service keeps returning it.
                    if(purchase.getState() == PurchaseState.PURCHASED) {
                        buyItemCallback(IAS_ERROR_NO_ERROR, "Flexion queryUnConsumeItem success", purchase);
                    }
                }
            }

            @Override
            public void onError(BillingError billingError) {
                Log.e(TAG,"OnQueryGetPurchasesFinishedCallback...onError, code:" + billingError.getResponseType() + ",desc: " + billingError.getDescription());
            }
        });
        return false;
    }

    /**
     * The field is cleared after cancelling so that the next start does not cancel a timer that is
     * already dead.
     */
    private static void stopQueryPurchaseTimer() {
        Log.d(TAG, "stopQueryPurchaseTimer");
        if (queryPurchaseTimer != null) {
            queryPurchaseTimer.cancel();
            queryPurchaseTimer = null;
        }
    }

    /**
     * Init Callback
     */
    private static void initCallback(int code, String message, String data) {
        // A result is delivered only when both a listener and an activity are stored; otherwise it
        // is logged and lost, with no retry.
        Log.d(TAG, "code: " + code + ",message: " + message);
        if (flexionListener == null) {
            Log.e(TAG, "Null FlexionListener");
            return;
        }

        if (mActivity == null) {
            Log.e(TAG, "Null Activity");
            return;
        } else {
            // Posting through runOnUiThread lets the listener run on the main thread, whichever
            // thread the billing callback arrived on.
            mActivity.runOnUiThread(() -> flexionListener.onInitCallBack(code, message, data));
        }
    }

    /**
     * Get All Product List Callback
     */
    private static void getProductListCallback(int code, String message, List<Item> productList) {
        // Same delivery rules as initCallback; productList may be null on failure or the shared
        // item list on success.
        Log.d(TAG, "code: " + code + ",message: " + message);
        if (flexionListener == null) {
            Log.e(TAG, "Null FlexionListener");
            return;
        }

        if (mActivity == null) {
            Log.e(TAG, "Null Activity");
            return;
        } else {
            mActivity.runOnUiThread(() -> flexionListener.onGetProductListCallBack(code, message, productList));
        }
    }

    /**
     * Buy Item Callback
     */
    private static void buyItemCallback(int code, String message, Purchase purchase) {
        // Used by buyItem and by polling alike, so the listener cannot tell from the call alone
        // whether a purchase came from a new flow or a poll.
        Log.d(TAG, "code: " + code + ",message: " + message);
        if (flexionListener == null) {
            Log.e(TAG, "Null FlexionListener");
            return;
        }

        if (mActivity == null) {
            Log.e(TAG, "Null Activity");
            return;
        } else {
            mActivity.runOnUiThread(() -> flexionListener.onBuyItemCallBack(code, message, purchase));
        }
    }

    /**
     * Reads the CHANNEL string from the application's manifest metadata and returns null when the
     * activity is null or the lookup throws, for example when there is no metadata bundle.
     */
    public static String getPaymentChannel(Activity context) {
        try {
            if (context == null) {
                Log.d(TAG, "Fail get flexion pay payment channel while activity null.");
                return null;
            }
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData.getString("CHANNEL");
        } catch (Exception e) {
            Log.d(TAG, "Exception get flexion pay payment channel. e=" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Carries only the order ID back to the listener on cancel or error; every other getter
     * returns null, so listeners must null-check getState and getToken.
     */
    private static class EmptyPurchase implements Purchase {

        private final String mOrderId;

        public EmptyPurchase(String orderId) {
            this.mOrderId = orderId;
        }

        @Override
        public String getOrderId() {
            return this.mOrderId;
        }

        @Override
        public PurchaseState getState() {
            return null;
        }

        @Override
        public String getToken() {
            return null;
        }

        @Override
        public Date getPurchaseTime() {
            return null;
        }

        @Override
        public String getItemId() {
            return null;
        }

        @Override
        public ItemType getItemType() {
            return null;
        }

        @Override
        public String getSignature() {
            return null;
        }

        @Override
        public String getDeveloperPayload() {
            return null;
        }

        @Override
        public String toJson() {
            return null;
        }
    }
}

/*
 * Records each callback it receives as text such as initCallback(0, ok) and prints it. It hands
 * the records back to the test through take, which matches by prefix, or through await, which also
 * runs the main looper. Callbacks may arrive on other threads, so record and take share the heard
 * list under the object's lock. One object serves all four listener types at once.
 */
package com.renrovan;

import com.flexionmobile.sdk.billing.Item;
import com.flexionmobile.sdk.billing.Purchase;
import com.renrovan.sdk.auth.twitter.TGSTwitterLoginListener;
import com.renrovan.sdk.auth.vk.VKLoginInterface;
import com.renrovan.sdk.chat.IChatWebSocketListener;
import com.renrovan.sdk.pay.flexion.FlexionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's side of every listener: prints each callback as name(arguments) and keeps it until
 * await or take takes it.
 */
public class Callbacks implements VKLoginInterface, TGSTwitterLoginListener, IChatWebSocketListener, FlexionListener {
    /**
     * Records are kept in arrival order, so take returns the oldest match first.
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * The last Purchase delivered; it is set before the record is made, so whoever takes that
     * record sees it.
     */
    public Purchase purchase;

    /**
     * Arguments print through String.valueOf, so null shows as null and an empty string leaves
     * nothing, as in onInitResult(true, success, ).
     */
    private synchronized void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        heard.add(call.append(')').toString());
        System.out.println("callback: " + call);
    }

    /** Takes the first callback heard that starts with the prefix, or null. */
    public synchronized String take(String prefix) {
        for (String call : heard) {
            if (call.startsWith(prefix)) {
                // Returning straight after the removal keeps the for-each loop from going on over
                // a changed list.
                heard.remove(call);
                return call;
            }
        }
        return null;
    }

    /** Idles the main looper until such a callback arrives, for 10 s at most, and takes it. */
    public String await(String prefix) {
        // A one-element array, because the lambda can capture only effectively final locals. It
        // stays null when the 10 s run out, and await itself holds no lock, so other threads can
        // record while it waits.
        String[] found = new String[1];
        Host.idleUntil(() -> (found[0] = take(prefix)) != null);
        return found[0];
    }

    public void initCallback(int code, String message) { record("initCallback", code, message); }
    public void logoutCallback(int code, String message) { record("logoutCallback", code, message); }
    public void onInitResult(boolean result, String msg, String para3) { record("onInitResult", result, msg, para3); }
    public void onLoginResult(boolean result, String msg, String loginKey) { record("onLoginResult", result, msg, loginKey); }
    public void onLoginSuccess(boolean success, String message) { record("onLoginSuccess", success, message); }
    public void onMessage(String message) { record("onMessage", message); }
    public void onInitCallBack(int code, String message, String data) { record("onInitCallBack", code, message, data); }

    public void onGetProductListCallBack(int code, String message, List<Item> items) {
        // Items shrink to id, title and price text; a null list stays null rather than becoming
        // [].
        List<String> ids = new ArrayList<>();
        if (items != null) {
            items.forEach(item -> ids.add(item.getId() + " " + item.getTitle() + " " + item.getPrice()));
        }
        record("onGetProductListCallBack", code, message, items == null ? null : ids);
    }

    public void onBuyItemCallBack(int code, String message, Purchase purchase) {
        this.purchase = purchase;
        record("onBuyItemCallBack", code, message, purchase == null ? null
                : "order " + purchase.getOrderId() + " " + purchase.getState() + " " + purchase.getItemId());
    }
}

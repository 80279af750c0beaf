/*
 * Drives every SDK feature once, in order, against one Activity and one Callbacks object. It
 * covers HTTP against EchoServer, SelectOption parsing, VK, Twitter through AppAuth and
 * TwitterServer, chat through ChatServer and the bound service, and Flexion billing. Each step
 * that calls back waits for that callback with await before the next step starts, so callbacks
 * from one job are not mistaken for another's. Callbacks nobody awaits, such as Twitter's
 * onInitResult, stay in the list.
 */
package com.renrovan;

import android.app.Activity;

import com.flexionmobile.sdk.BillingStandIn;
import com.flexionmobile.sdk.billing.Item;
import com.renrovan.framework.channel.global.auth.SelectOption;
import com.renrovan.network.Result;
import com.renrovan.network.http.HttpManager;
import com.renrovan.network.http.HttpParam;
import com.renrovan.network.http.HttpResponse;
import com.renrovan.sdk.auth.twitter.TGSTwitterLoginManager;
import com.renrovan.sdk.auth.vk.TgsVKLoginActivity;
import com.renrovan.sdk.auth.vk.VKLogin;
import com.renrovan.sdk.chat.ChatManager;
import com.renrovan.sdk.pay.flexion.FlexionSDK;

import net.openid.appauth.AuthorizationManagementActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import server.ChatServer;
import server.EchoServer;
import server.TwitterServer;

/**
 * The SDK's example, run by the README's example command: it plays the game's activity under
 * Robolectric, starts the stand-ins from stubs/, calls each job and prints what comes back. It
 * asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    /**
     * Passed as the listener to every SDK, so all callbacks land in one list.
     */
    private final Callbacks callbacks = new Callbacks();

    @Test
    public void run() throws Exception {
        Activity activity = Host.activity();
        http();
        options();
        vk(activity);
        twitter(activity);
        chat(activity);
        flexion(activity);
    }

    private static void print(String line) {
        System.out.println(line);
    }

    private void http() throws Exception {
        EchoServer echo = new EchoServer();
        HttpParam params = new HttpParam().put("game", "demo").put("level", 3);
        // GET goes over plain http and POST over https with the same parameters, which go into the
        // query for GET and into the form body for POST.
        for (String[] call : new String[][] {{"GET", echo.httpUrl}, {"POST", echo.httpsUrl}}) {
            // request declares no checked exception. A failure comes back as isSucceed false with
            // a message, which is printed instead of a body.
            Result<HttpResponse> result = new HttpManager().request(call[1] + "/scores", call[0], null, params, null, null, null);
            print("HTTP " + call[0] + " " + call[1] + "/scores: " + (result.isSucceed()
                    ? result.getData().getCode() + "\n" + new String(result.getData().getBody()) : result.getMessage()));
        }
    }

    private void options() throws Exception {
        // org.json's parser accepts the unquoted keys and single-quoted strings used here.
        SelectOption option = new SelectOption(new JSONObject("{bind: true, switchAccount: false, close: false, language: 'en',"
                + " gameId: 'demo', bindPlatform: [{platform: 'google', email: 'player@example.com'}]}"));
        // hasClose prints true because the close key is present, even though close is false.
        print("options: bind=" + option.isBind() + " switchAccount=" + option.isSwitchAccount()
                + " close=" + option.isCloseEnable() + " hasClose=" + option.hasCloseEnable()
                + " language=" + option.getLanguage() + " gameId=" + option.getGameId()
                + " google bound=" + option.isPlatformBind("google") + " (" + option.getBindPlatformEmail("google") + ")");
        // The setters return the option, so they chain, and they write into its JSON.
        option.setLanguage("ru").setCloseEnable(true);
        print("options set: language=" + option.getLanguage() + " close=" + option.isCloseEnable());
    }

    private void vk(Activity activity) {
        VKLogin.initSDK(activity, callbacks);
        VKLogin.login();
        VKLogin.logout();
        // setup runs the login activity's create, start and resume; then the lines that VKLogin
        // and the activity logged, as captured by ShadowLog, are printed.
        Robolectric.buildActivity(TgsVKLoginActivity.class).setup();
        for (String tag : new String[] {"VKLogin", "TgsVKLoginActivity"}) {
            ShadowLog.getLogsForTag(tag).forEach(item -> print("log " + tag + ": " + item.msg));
        }
    }

    private void twitter(Activity activity) throws Exception {
        TwitterServer.start();
        // Registered before Login, so AppAuth has a browser to pick.
        Host.registerBrowser();
        TGSTwitterLoginManager.Initialize(activity, "demo-client", "tgs://", "demo-secret", callbacks);
        TGSTwitterLoginManager.Login();
        ActivityController<AuthorizationManagementActivity> authorization = Host.openAuthorization();
        // The browser intent that openAuthorization left behind; its data is the authorisation
        // URL.
        String page = Host.nextStarted().getDataString();
        print("Twitter authorisation page: " + page);
        // approve gives the redirect that the browser would go to, and returnFromBrowser hands it
        // back to the app.
        Host.returnFromBrowser(authorization, TwitterServer.approve(page));
        callbacks.await("onLoginResult");
    }

    private void chat(Activity activity) throws Exception {
        ChatServer server = ChatServer.open();
        // Registered before login, so ChatManager's bindService gets the service's binder.
        Host.registerChatService();
        ChatManager chat = ChatManager.getInstance();
        chat.setChatWebSocketListener(callbacks);
        // The server listens on localhost, at the port ChatServer.open chose.
        chat.login(activity, "demo-client", "user1@chat", "demo-token", "localhost", server.getPort(), 0);
        callbacks.await("onLoginSuccess");
        print("chat online: " + chat.isOnline());
        // Each message waits for its own onMessage, so one reply is taken per send.
        for (String message : new String[] {"hello", "bye"}) {
            chat.sendMessage(message);
            callbacks.await("onMessage");
        }
        chat.disconnect();
        // Runs the looper until isOnline turns false, for 10 s at most, before onDestroy.
        Host.idleUntil(() -> !chat.isOnline());
        chat.onDestroy(activity);
        print("chat online: " + chat.isOnline());
    }

    private void flexion(Activity activity) {
        // Both items are added before initialize, so the product list request below can find
        // gem_pack and gold_pack by id.
        BillingStandIn.addItem(new Item("gem_pack", "Gem pack", "100 gems", "$0.99", 990000L, "USD"));
        BillingStandIn.addItem(new Item("gold_pack", "Gold pack", "500 gold", "$1.99", 1990000L, "USD"));
        FlexionSDK.initialize(activity, callbacks);
        callbacks.await("onInitCallBack");
        // List.of is immutable; the ids are copied into a mutable ArrayList.
        FlexionSDK.getProductList(new ArrayList<>(List.of("gem_pack", "gold_pack")));
        callbacks.await("onGetProductListCallBack");
        FlexionSDK.buyItem("gem_pack", "order-1");
        callbacks.await("onBuyItemCallBack");
        // The CHANNEL entry is put just before getPaymentChannel is called, and it replaces any
        // meta-data set earlier.
        Host.putMetaData("CHANNEL", "flexion");
        print("payment channel: " + FlexionSDK.getPaymentChannel(activity));
    }
}

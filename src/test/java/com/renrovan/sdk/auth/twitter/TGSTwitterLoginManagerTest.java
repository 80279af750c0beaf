/*
 * Exercises the Twitter login against TwitterServer and a registered browser, from the
 * initialisation checks through the AppAuth browser round trip to the login result. Each test
 * starts with the manager initialised for client-1 and the success callback already taken, so only
 * the test's own callbacks remain.
 */
package com.renrovan.sdk.auth.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.renrovan.Callbacks;
import com.renrovan.Host;

import net.openid.appauth.AuthorizationManagementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TGSTwitterLoginManagerTest {
    /**
     * A new Callbacks per test, since JUnit makes a new instance for each test.
     */
    private final Callbacks callbacks = new Callbacks();

    @Before
    public void initialize() throws Exception {
        TwitterServer.start();
        Host.registerBrowser();
        TGSTwitterLoginManager.Initialize(Host.activity(), "client-1", "tgs://", "secret", callbacks);
        // The third argument is an empty string, which prints as nothing.
        assertEquals("onInitResult(true, success, )", callbacks.take("onInitResult"));
    }

    @Test
    public void initializeReportsTheFirstMissingArgument() {
        Activity activity = Host.activity();
        // Five bad calls give four callbacks. With no listener there is nothing to report to, so
        // the second call leaves no record.
        TGSTwitterLoginManager.Initialize(null, "id", "tgs://", "key", callbacks);
        TGSTwitterLoginManager.Initialize(activity, "id", "tgs://", "key", null);
        // When both AppId and AppKey are empty, only AppId is reported, so the checks stop at the
        // first failure. The next call likewise reports AppKey before the empty redirect.
        TGSTwitterLoginManager.Initialize(activity, "", "tgs://", "", callbacks);
        TGSTwitterLoginManager.Initialize(activity, "id", "", "", callbacks);
        TGSTwitterLoginManager.Initialize(activity, "id", "", "key", callbacks);
        String error = "onInitResult(false, twitter login Initialize error: ";
        assertEquals(error + "activity is null, )", callbacks.take("onInitResult"));
        assertEquals(error + "AppId (ClientId) is empty, )", callbacks.take("onInitResult"));
        assertEquals(error + "AppKey (clientSecret) is empty, )", callbacks.take("onInitResult"));
        assertEquals(error + "redirectUrl is empty, )", callbacks.take("onInitResult"));
        // Exactly four reports, in call order.
        assertEquals(null, callbacks.take("onInitResult"));
    }

    @Test
    public void loginOpensTheAuthorisationPage() {
        TGSTwitterLoginManager.Login();
        Host.openAuthorization();
        Uri page = Host.nextStarted().getData();
        // clearQuery leaves only the endpoint to compare; the query parameters are checked one by
        // one afterwards.
        assertEquals("https://twitter.com/i/oauth2/authorize", page.buildUpon().clearQuery().build().toString());
        assertEquals("client-1", page.getQueryParameter("client_id"));
        assertEquals("tgs://", page.getQueryParameter("redirect_uri"));
        assertEquals("tweet.read users.read", page.getQueryParameter("scope"));
    }

    @Test
    public void approvedRedirectEndsWithAToken() throws Exception {
        TGSTwitterLoginManager.Login();
        ActivityController<AuthorizationManagementActivity> authorization = Host.openAuthorization();
        Host.returnFromBrowser(authorization, TwitterServer.approve(Host.nextStarted().getDataString()));
        String result = callbacks.await("onLoginResult");
        // The login key is 36 characters of hex digits and dashes.
        assertTrue(result, result.matches("onLoginResult\\(true, Twitter Login Success\\., [-0-9a-f]{36}\\)"));
    }

    @Test
    public void cancelledOrRefusedAuthorisationFails() throws Exception {
        TGSTwitterLoginManager.Login();
        // A null redirect leaves the browser without one, which is reported as a cancelled flow.
        Host.returnFromBrowser(Host.openAuthorization(), null);
        assertEquals("onLoginResult(false, Twitter Login Failed.error is:User cancelled flow, )", callbacks.await("onLoginResult"));

        TGSTwitterLoginManager.Login();
        ActivityController<AuthorizationManagementActivity> authorization = Host.openAuthorization();
        String redirect = TwitterServer.approve(Host.nextStarted().getDataString());
        // The redirect keeps everything but its code, and the altered code is refused.
        Host.returnFromBrowser(authorization, redirect.replaceFirst("code=[^&]+", "code=forged"));
        assertEquals("onLoginResult(false, Twitter Login Failed.error is:code refused, )", callbacks.await("onLoginResult"));
    }
}

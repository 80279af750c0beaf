/*
 * Runs an OAuth 2.0 authorization-code login against Twitter through AppAuth and reports results
 * to one static listener. Initialize checks the activity, listener, client id, client secret and
 * redirect URL in that order and stores each one that passes; the first failed check reports and
 * stops, and later fields keep their old values. Login builds the request from those static
 * fields, creates an AuthorizationService on the stored activity and opens the browser flow. The
 * nested receiver activity reads the response or error from its intent, exchanges the code for a
 * token through the same static service and reports the outcome through onLoginResult. Initialize
 * must therefore succeed before Login, and Login must run before any redirect.
 */
package com.renrovan.sdk.auth.twitter;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.RedirectUriReceiverActivity;
import net.openid.appauth.TokenRequest;

public class TGSTwitterLoginManager {

    private static String TAG= "TGSTwitterLogin";
    private static int TwitterAuth = 10087;
    private static AuthorizationService authService;

    /**
     * Initialize replaces these once the matching check passes; Login reads them as they stand at
     * the time of the call.
     */
    private static String clientId = "YOUR_TWITTER_CLIENT_ID";
    private static String clientSecret = "YOUR_TWITTER_CLIENT_SECRET";
    private static String redirectUrl = "tgs://";

    /**
     * Initialize sets this before any check, so even a failed initialization reports through the
     * new listener.
     */
    private static TGSTwitterLoginListener mListener;

    /**
     * Used as the context for the AuthorizationService and both PendingIntents; Login does not
     * check it for null.
     */
    public static Activity mActivity;

    /**
     * 初始化sdk
     *
     * @param mAct         activity
     * @param AppId        appid
     * @param RedirectUrl  重定向URL
     * @param AppKey       app key
     * @param Listener     回调
     */
    public static void Initialize(Activity mAct, String AppId, String RedirectUrl,String AppKey, TGSTwitterLoginListener Listener) {
        Log.d(TAG, "Native Initialize");
        // Stored first so the failures below can be reported. If Listener is null,
        // ExecuteInitCallback drops every report and only the log shows the failure.
        mListener = Listener;
        if (mAct == null){
            Log.d(TAG, "Initialize: error activity is empty");
            ExecuteInitCallback(false,"twitter login Initialize error: activity is null","");
            return;
        }
        mActivity = mAct;

        if (mListener == null){
            Log.d(TAG, "Initialize: error listener is empty");
            ExecuteInitCallback(false,"twitter login Initialize error: listener is null","");
            return;
        }
        // Each check runs only after the previous one passed. For example, AppId "abc" with an
        // empty AppKey stores clientId "abc", reports failure and keeps the previous clientSecret
        // and redirectUrl.
        if (TextUtils.isEmpty(AppId)) {
            Log.d(TAG, "Initialize: error AppId (ClientId) is empty");
            ExecuteInitCallback(false,"twitter login Initialize error: AppId (ClientId) is empty","");
            return;
        }
        clientId = AppId;
        if (TextUtils.isEmpty(AppKey)) {
            Log.d(TAG, "Initialize: error AppKey (clientSecret) is empty");
            ExecuteInitCallback(false,"twitter login Initialize error: AppKey (clientSecret) is empty","");
            return;
        }
        clientSecret = AppKey;

        if (TextUtils.isEmpty(RedirectUrl)) {
            Log.d(TAG, "Initialize: error redirectUrl is empty");
            ExecuteInitCallback(false,"twitter login Initialize error: redirectUrl is empty","");
            return;
        }
        redirectUrl = RedirectUrl;

        // Success is reported only when all five inputs passed; the third argument is empty.
        ExecuteInitCallback(true,"success","");
    }
    /**
     * twitter 登陆
     */
    public static void Login() {
        Log.d(TAG,"Twitter Login Start.");
        // Native app client redirects users to the callback URL (response_type=code)
        // 配置 Twitter OAuth 2.0
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse("https://twitter.com/i/oauth2/authorize"), // 授权 URL
                Uri.parse("https://api.twitter.com/2/oauth2/token")  // 令牌 URL
        );

        // Response type "code" asks for an authorization code, which the receiver activity later
        // exchanges for a token. AppAuth's builder adds a random state and PKCE code verifier by
        // default.
        AuthorizationRequest.Builder authRequestBuilder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                clientId,
                "code",
                Uri.parse(redirectUrl)
        )
                .setScope("tweet.read users.read");  // 设置请求作用域

        AuthorizationRequest authRequest = authRequestBuilder.build();

        // Kept in a static field because the redirect activity reuses it for the token exchange.
        // Login must therefore run before a redirect arrives. A previous login's service is
        // disposed first, which releases its browser connection.
        if (authService != null) {
            authService.dispose();
        }
        authService = new AuthorizationService(mActivity);

        // From API 31 a PendingIntent must declare its mutability. FLAG_MUTABLE is used there,
        // because AppAuth fills the response into the intent when it sends it. Completion and
        // cancellation both go to the same receiver activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            authService.performAuthorizationRequest(
                    authRequest,
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_MUTABLE),
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_MUTABLE));
        }
        else
        {
            // Below API 31 FLAG_ONE_SHOT is used, so each intent can be sent at most once. Both
            // arguments use request code 0 and equal intents, so Android treats them as the same
            // PendingIntent.
            authService.performAuthorizationRequest(
                    authRequest,
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_ONE_SHOT),
                    PendingIntent.getActivity(mActivity, 0, new Intent(mActivity, TwitterRedirectUriReceiverActivity.class), PendingIntent.FLAG_ONE_SHOT));
        }

    }

    /**
     * twitter 授权重定向回调
     */
    public static class TwitterRedirectUriReceiverActivity extends RedirectUriReceiverActivity {
        /**
         * Runs when AppAuth sends the completion or cancellation intent. AppAuth puts either a
         * response or an exception into the intent extras.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(getIntent());
            AuthorizationException exception = AuthorizationException.fromIntent(getIntent());

            // When the intent carries neither a response nor an exception, nothing is reported.
            if (exception != null || authResponse != null) {
                if (authResponse != null) {
                    Log.d(TAG,"Twitter Redirect Success.");
                    // authorization completed
                    TokenRequest request = authResponse.createTokenExchangeRequest();
                    // Uses the static service created by the most recent Login. The callback
                    // receives either a token response or an exception, so exception1 is read only
                    // when response is null.
                    authService.performTokenRequest(request, (response, exception1) -> {
                        if (response != null) {
                            // exchange succeeded
                            Log.d(TAG,"Twitter Login Success.");
                            // Only the access token is passed on, as loginKey.
                            ExecuteLoginCallback(true,"Twitter Login Success.",response.accessToken);
                        } else {
                            // authorization failed, check ex for more details
                            Log.d(TAG,"Twitter Login Failed.error is:"+exception1.errorDescription);
                            ExecuteLoginCallback(false,"Twitter Login Failed.error is:"+exception1.errorDescription,"");
                        }
                    });
                } else {
                    // authorization failed, check ex for more details
                    Log.d(TAG,"Twitter Login Failed.error is:"+exception.errorDescription);
                    ExecuteLoginCallback(false,"Twitter Login Failed.error is:"+exception.errorDescription,"");
                }
            }
        }
    }

    /**
     * Drops the result when no listener is set. All shown calls pass an empty third argument.
     */
    public static void ExecuteInitCallback(boolean ret,String msg,String para3){
        if (mListener == null){
            return;
        }
        mListener.onInitResult(ret,msg,para3);
    }

    /**
     * loginKey holds the access token on success and is empty on failure.
     */
    public static void ExecuteLoginCallback(boolean result,String msg,String loginKey){
        if (mListener == null){
            return;
        }
        mListener.onLoginResult(result,msg,loginKey);
    }
}

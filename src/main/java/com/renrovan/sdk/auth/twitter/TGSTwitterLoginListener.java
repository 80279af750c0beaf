/*
 * Callbacks for the Twitter login's initialisation result and its login result.
 */
package com.renrovan.sdk.auth.twitter;

public interface TGSTwitterLoginListener {
    void onInitResult(boolean result, String msg, String para3);

    void onLoginResult(boolean result, String msg, String loginKey);
}

/*
 * Callbacks for the chat connection's login outcome and for each incoming message.
 */
package com.renrovan.sdk.chat;

public interface IChatWebSocketListener {
    void onLoginSuccess(boolean success, String message);

    void onMessage(String message);
}

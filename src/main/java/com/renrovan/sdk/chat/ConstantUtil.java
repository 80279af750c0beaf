/*
 * Process-wide mutable settings: ChatManager writes them in login, and ChatWebSocketService reads
 * them to build the connection.
 */
package com.renrovan.sdk.chat;

import android.app.Activity;

public class ConstantUtil {
    public static String sUserID = "";
    public static String sUserName = "";
    /**
     * Sent as the bearer token in the WebSocket handshake.
     */
    public static String sPassword = "";
    public static String sServerUrl = "";
    public static int sServerPort = 0;
    public static String sClientId = "";

    public static Activity sActivity = null;
}

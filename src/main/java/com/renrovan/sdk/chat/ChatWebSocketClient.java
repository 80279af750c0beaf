package com.renrovan.sdk.chat;

import android.os.Build;
import android.util.Log;

import java.net.URI;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ServerHandshake;

/**
 * Base client using the RFC 6455 draft, with callbacks that only log. The service overrides them.
 */
public class ChatWebSocketClient extends WebSocketClient {
    private static final String TAG = "chat.ChatWebSocket";

    public ChatWebSocketClient(URI serverUri) {
        super(serverUri, new Draft_6455());
    }

    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.d(TAG, "onOpen: " + handshakedata.getHttpStatusMessage());
    }

    @Override
    public void onMessage(String message) {
        Log.d(TAG, "onMessage: " + message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.d(TAG, "onClose: " + reason);
    }

    @Override
    public void onError(Exception ex) {
        Log.d(TAG, "onError: " + ex.getMessage());
    }

    /**
     * The library's default sets endpoint identification, which Android supports only from API 24
     * (N). Below that, the parameters are left unchanged and the host is checked against the
     * server's certificate here, before the handshake with its bearer token is sent.
     */
    @Override
    protected void onSetSSLParameters(SSLParameters sslParameters) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.onSetSSLParameters(sslParameters);
        } else if (!HttpsURLConnection.getDefaultHostnameVerifier()
                .verify(uri.getHost(), ((SSLSocket) getSocket()).getSession())) {
            throw new IllegalStateException("Hostname " + uri.getHost() + " not verified");
        }
    }
}

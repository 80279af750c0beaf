/*
 * Bound service that owns one WebSocket client and runs connect, reconnect checks and close on a
 * dedicated handler thread. login, reconnect and close only post OPT_ messages; the thread runs
 * doConnect, doReconnect and doClose one at a time, so the blocking connect calls stay off the
 * caller's thread. The URL, bearer token and user id come from ConstantUtil, which must be filled
 * before login. After each successful open, a check runs every 10 seconds and reopens a closed
 * client; close cancels the pending check. Incoming text goes to ChatManager's listener.
 */
package com.renrovan.sdk.chat;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.net.URLEncoder;

import org.java_websocket.handshake.ServerHandshake;

public class ChatWebSocketService extends Service {
    private static final String TAG = "sdktgs.WebSocketService";
    private final ChatSocketClientBinder mBinder = new ChatSocketClientBinder();
    private HandlerThread handlerThread;
    private Handler mHandler;
    /**
     * 10 * 1000 = 10000 ms between connection checks.
     */
    private final int HANDLER_TIME_INTERVAL = (10 * 1000);
    private final int OPT_CONNECT = 1;
    private final int OPT_RECONNECT_IF_NEED = 2;
    private final int OPT_CLOSE = 3;
    private ChatWebSocketClient mChatClient;
    /**
     * The user id the current client was built for; login compares it with ConstantUtil.sUserID to
     * decide whether to rebuild.
     */
    private String mLastLoginUserId;

    public ChatWebSocketClient getChatClient() {
        return mChatClient;
    }

    public ChatWebSocketService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "ChatWebSocketService onBind");
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handlerThread = new HandlerThread("TgsChatThread");
        handlerThread.start();
        // Every OPT_ message runs on this looper, so the client field changes there in order, not
        // in parallel.
        mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Log.d(TAG, "mHandler handleMessage: " + msg.what);
                switch (msg.what) {
                    case OPT_CONNECT:
                        doConnect();
                        break;
                    case OPT_RECONNECT_IF_NEED:
                        doReconnect();
                        break;
                    // Falls through into default, which only breaks, so the result is the same.
                    case OPT_CLOSE:
                        doClose();
                    default:
                        break;
                }
                // Returning false lets Handler.handleMessage run as well; the base Handler does
                // nothing with the message.
                return false;
            }
        });
    }

    void login() {
        // A fresh connect is needed when there is no client or the user changed. For example, last
        // user "a@x" and now "b@x" gives OPT_CONNECT, while the same user with a client gives a
        // reconnect check.
        if (mChatClient == null
                || mLastLoginUserId == null
                || !TextUtils.equals(ConstantUtil.sUserID, mLastLoginUserId)) {
            mHandler.sendEmptyMessage(OPT_CONNECT);
        } else {
            reconnect();
        }
    }

    void reconnect() {
        // Removing first drops any delayed check, so only this immediate one is pending.
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessage(OPT_RECONNECT_IF_NEED);
    }

    void close() {
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessage(OPT_CLOSE);
    }

    public class ChatSocketClientBinder extends Binder {
        public ChatWebSocketService getService() {
            return ChatWebSocketService.this;
        }
    }

    public void initWebsocketClient() {
        try {
            Log.d(TAG, "=>initWebsocketClient");
            if (ConstantUtil.sActivity == null) {
                return;
            }
            // Built from ConstantUtil. Only the jid value is URL-encoded, so "a@b" becomes
            // "a%40b". The server, port and client id are inserted as they are.
            String url = "wss://" + ConstantUtil.sServerUrl
                    + ":" + ConstantUtil.sServerPort
                    + "/tgs/cproxy/ws?bundle_id=" + ConstantUtil.sActivity.getPackageName()
                    + "&client_id=" + ConstantUtil.sClientId
                    + "&protocl=json&jid=" + URLEncoder.encode(ConstantUtil.sUserID, "UTF-8");
            // The previous user's client is closed before it is replaced, so its socket stops.
            closeConnect();
            // Subclasses the client to route its callbacks into this service and ChatManager.
            mChatClient = new ChatWebSocketClient(URI.create(url)) {
                @Override
                public void onMessage(String message) {
                    // Runs on the client's own thread; listener exceptions are caught so they do
                    // not reach the library.
                    try {
                        if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                            ChatManager.getInstance().getChatWebSocketListener().onMessage(message);
                        }
                    } catch (Exception e) {
                        ErrorUtils.printExceptionInfo(e);
                    }

                }

                @Override
                public void onOpen(ServerHandshake handshakeData) {
                    Log.i(TAG, "=>initSocketClient onOpen");
                    if (ConstantUtil.sActivity != null) {
                        if (ChatManager.getInstance().getChatWebSocketListener() != null) {
                            // The listener is read again on the UI thread, where onLoginSuccess is
                            // delivered.
                            ConstantUtil.sActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChatManager.getInstance().getChatWebSocketListener().onLoginSuccess(true, "success");
                                }
                            });
                        }
                    }
                    // Each successful open restarts the 10-second check cycle from now.
                    mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
                    mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    // Close and error are only logged; the periodic check notices a closed client
                    // and reconnects it.
                    Log.e(TAG, "=>initSocketClient onClose, code:" + code + ", reason: " + reason + ", remote: " + remote);
                }

                @Override
                public void onError(Exception ex) {
                    Log.e(TAG, "=>initSocketClient onError: " + ex.getMessage());
                }
            };
            // The stored password is sent as a bearer token in the opening handshake.
            mChatClient.addHeader("Authorization", "Bearer " + ConstantUtil.sPassword);
            // A timeout of 0 turns off the library's lost-connection detection, so liveness rests
            // on the 10-second isClosed check.
            mChatClient.setConnectionLostTimeout(0);
            // Recorded only after the client was built, so a failure above leaves the old id in
            // place.
            mLastLoginUserId = ConstantUtil.sUserID;
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    private void doConnect() {
        try {
            Log.d(TAG, "ChatWebSocketService doConnect");
            initWebsocketClient();
            // connectBlocking holds the handler thread until the handshake succeeds or fails;
            // messages posted meanwhile wait behind it.
            if (mChatClient != null) mChatClient.connectBlocking();
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }

    private void doReconnect() {
        // Only a closed client is reopened; one still connecting, open or closing is left alone.
        // Without a client, the check still reschedules itself.
        if (mChatClient != null && mChatClient.isClosed()) {
            Log.d(TAG, "ChatWebSocketClient isClosed, ready to reconnect");
            reconnectWebSocket();
        }
        Log.d(TAG, "check ChatWebSocketClient status " + (HANDLER_TIME_INTERVAL / 1000) + "s later");
        mHandler.removeMessages(OPT_RECONNECT_IF_NEED);
        mHandler.sendEmptyMessageDelayed(OPT_RECONNECT_IF_NEED, HANDLER_TIME_INTERVAL);
    }

    private void doClose() {
        closeConnect();
    }


    public void sendMsg(byte[] bytes) {
        // Read once, because closeConnect on the handler thread may clear the field meanwhile.
        ChatWebSocketClient client = mChatClient;
        if (client != null && client.isOpen()) {
            try {
                client.send(bytes);
            } catch (Exception e) {
                ErrorUtils.printExceptionInfo(e);
            }
        } else if (client == null) {
            // With no client, a login is started and this message is dropped, not queued.
            login();
        } else if (client.isClosed()) {
            // With a closed client, a reconnect is requested. In any other state the message is
            // dropped without notice.
            reconnect();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "ChatService onDestroy");
        // quitSafely still runs messages already due, including this OPT_CLOSE, but drops pending
        // delayed checks.
        mHandler.sendEmptyMessage(OPT_CLOSE);
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
        super.onDestroy();
    }

    public void closeConnect() {

        try {
            if (mChatClient != null) {
                mChatClient.close();
            }
        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        } finally {
            // Cleared even when close throws, so login will build a new client next time.
            mChatClient = null;
        }
    }

    private void reconnectWebSocket() {
        try {
            Log.d(TAG, "reconnectWebSocket");
            if (mChatClient != null) {
                // Reopens the same client, reusing its URI and Authorization header.
                mChatClient.reconnectBlocking();
            }

        } catch (Exception e) {
            ErrorUtils.printExceptionInfo(e);
        }
    }
}

/*
 * Process-wide singleton that stores the chat login settings in ConstantUtil and binds
 * ChatWebSocketService to run the connection. login copies the settings and then binds the
 * service. When onServiceConnected delivers the binder, the manager keeps the service and calls
 * its login, which chooses a fresh connect or a reconnect. A later login made while already
 * connected skips binding and calls the service directly. sendMessage, disconnect and isOnline all
 * go through the connected service and do nothing when it is absent. Incoming messages reach the
 * listener held here through the service's client.
 */
package com.renrovan.sdk.chat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

public class ChatManager {
    private static final String TAG = "sdktgs.ChatManager";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ChatManager instance = null;
    private Intent mBindIntent;
    /**
     * True from a successful bindService call, not only after connection, so a pending binding can
     * also be undone.
     */
    private boolean mIsBound;
    private IChatWebSocketListener mChatWebSocketListener = null;
    private ChatWebSocketService mChatWebSocketService = null;
    private ServiceConnection mChatServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            mIsBound = true;

            try {
                // The cast holds only for the service's own local binder. Any failure here is
                // logged, and the service stays unset.
                mChatWebSocketService = ((ChatWebSocketService.ChatSocketClientBinder) service).getService();

                if (mChatWebSocketService != null) {
                    // The first login after binding happens here, because the service becomes
                    // reachable only in this callback.
                    mChatWebSocketService.login();
                }
            } catch (Exception e) {
                Log.d(TAG, "=>onServiceConnected e:" + e.getMessage());
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
            // Clearing the service makes sendMessage, disconnect and isOnline no-ops until a new
            // connection arrives.
            mIsBound = false;
            mChatWebSocketService = null;
        }
    };


    private ChatManager() {
        mIsBound = false;
    }

    public static ChatManager getInstance() {
        if (instance == null) {
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ChatManager();
                }
            }
        }
        return instance;
    }

    public void setChatWebSocketListener(IChatWebSocketListener iChatWebSocketListener) {
        // A null listener is ignored, so a listener once set cannot be cleared through this
        // method.
        if (iChatWebSocketListener != null) {
            mChatWebSocketListener = iChatWebSocketListener;
        }
    }

    public IChatWebSocketListener getChatWebSocketListener() {
        return mChatWebSocketListener;
    }

    public void login(
            Activity activity,
            String clientId,
            String userId,
            String password,
            String serverUrl,
            int serverPort,
            int socketType) {
        Log.d(TAG, "Login");

        if (activity == null) {
            return;
        }

        // Written before binding, because the service reads these fields when it builds the
        // connection URL and header.
        ConstantUtil.sActivity = activity;
        ConstantUtil.sClientId = clientId;
        ConstantUtil.sUserID = userId;
        // userId must contain '@': "alice@host" gives "alice". Without '@', indexOf returns -1 and
        // substring throws; a null userId throws as well.
        ConstantUtil.sUserName = userId.substring(0, userId.indexOf("@"));
        ConstantUtil.sPassword = password;
        ConstantUtil.sServerUrl = serverUrl;
        ConstantUtil.sServerPort = serverPort;
        Log.d(TAG, "Login, username:" + ConstantUtil.sUserName);

        bingChatWebSocketService(activity);
    }

    public void bingChatWebSocketService(Activity activity) {
        try {
            Log.d(TAG, "bingChatWebSocketService");
            if (activity == null) {
                return;
            }

            // Already connected: log in again through the service. Bound but not yet connected:
            // unbind and bind anew. Not bound: bind below.
            if (mIsBound) {
                Log.d(TAG, "=>bingChatWebSocketService...unbindService");
                if (mChatWebSocketService != null) {
                    mChatWebSocketService.login();

                    return;
                } else {
                    activity.unbindService(mChatServiceConnection);
                    mIsBound = false;
                }
            }

            Log.d(TAG, "bingChatWebSocketService...start bindService");
            mBindIntent = new Intent(activity, ChatWebSocketService.class);
            // Bound from here on, so onDestroy or another login unbinds even before it connects.
            mIsBound = activity.bindService(mBindIntent, mChatServiceConnection, Context.BIND_AUTO_CREATE);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void disconnect() {
        Log.d(TAG, "=>disconnect");
        try {

            // close only posts a request to the service's handler thread, so the socket may still
            // be open when this returns.
            if (mChatWebSocketService != null) {
                mChatWebSocketService.close();
            } else {
                return;
            }
        } catch (Exception e) {
            Log.d(TAG, "=>disconnect e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
        Log.d(TAG, "<=disconnect");
    }

    public void onDestroy(Activity activity) {

        Log.d(TAG, "=>onDestroy");
        if (activity == null) {
            return;
        }

        // Unbinds only while bound. The service's own onDestroy closes the socket once no binding
        // is left.
        if (mIsBound) {
            Log.d(TAG, "=>onDestroy...unbindService");
            activity.unbindService(mChatServiceConnection);
            mIsBound = false;
        }

    }

    public boolean isOnline() {
        if (mChatWebSocketService == null || mChatWebSocketService.getChatClient() == null) {
            return false;
        }

        return mChatWebSocketService.getChatClient().isOpen();
    }

    public void sendMessage(String message) {
        // An empty message is skipped; a null message throws here, because it is outside the try.
        if (message.isEmpty()) {
            return;
        }

        try {
            if (mChatWebSocketService == null) {
                return;
            }

            // Sent as UTF-8 bytes. If the service has no open client, the message is dropped, and
            // sendMsg starts a login or reconnect.
            mChatWebSocketService.sendMsg(message.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.d(TAG, "=>sendMessage e:" + e.getMessage());
            ErrorUtils.printExceptionInfo(e);
        }
    }

}

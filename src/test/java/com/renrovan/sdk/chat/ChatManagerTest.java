/*
 * Runs ChatManager under Robolectric against a TLS ChatServer on this machine, with Callbacks
 * recording each listener call by name. Every test starts logged in as user1@chat over localhost
 * and ends by disconnecting, waiting until the manager is offline, then calling onDestroy. That
 * order means the socket is closed before the service is unbound. Tests that log in again or drop
 * the socket then wait on the server's connection count or the service's chat client, not on
 * timers.
 */
package com.renrovan.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;

import com.renrovan.Callbacks;
import com.renrovan.Host;

import org.java_websocket.WebSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import server.ChatServer;

@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {
    /**
     * Static, so the server opened by the first test is reused by every later test in the class
     * instead of binding a new port each time.
     */
    private static ChatServer server;
    private final Callbacks callbacks = new Callbacks();
    private final ChatManager chat = ChatManager.getInstance();
    private Activity activity;
    private ChatWebSocketService service;

    @Before
    public void logIn() throws Exception {
        if (server == null) {
            server = ChatServer.open();
        }
        // Kept so tests can look at the service's chat client and see whether its socket is
        // closed.
        service = Host.registerChatService();
        activity = Host.activity();
        chat.setChatWebSocketListener(callbacks);
        chat.login(activity, "client1", "user1@chat", "secret", "localhost", server.getPort(), 0);
        assertEquals("onLoginSuccess(true, success)", callbacks.await("onLoginSuccess"));
    }

    @After
    public void logOut() {
        chat.disconnect();
        // Waits for the socket to close before onDestroy, so unbinding never races a close still
        // in progress.
        Host.idleUntil(() -> !chat.isOnline());
        chat.onDestroy(activity);
    }

    @Test
    public void loginOpensTheSocket() {
        assertTrue(chat.isOnline());
    }

    @Test
    public void sentMessageComesBackAndEmptyOneIsNotSent() {
        // The empty message goes first, so if it had been sent, the server's relay of it would
        // come back ahead of hello's.
        chat.sendMessage("");
        chat.sendMessage("hello");
        assertEquals("onMessage(hello)", callbacks.await("onMessage"));
    }

    @Test
    public void loginAsAnotherUserClosesTheFirstSocket() {
        chat.login(activity, "client1", "user2@chat", "secret", "localhost", server.getPort(), 0);
        assertEquals("onLoginSuccess(true, success)", callbacks.await("onLoginSuccess"));
        // Two connections would mean the first user's socket was left open after logging in as
        // another user.
        assertTrue(Host.idleUntil(() -> server.getConnections().size() == 1));
    }

    @Test
    public void belowApi24AHostThatTheCertificateDoesNotNameIsRefused() {
        // Forces the pre-24 code path. The finally block puts the field back so later tests in the
        // same run do not inherit API 23.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            chat.login(activity, "client1", "user2@chat", "secret", "localhost", server.getPort(), 0);
            assertEquals("onLoginSuccess(true, success)", callbacks.await("onLoginSuccess"));
            // unlisted.example.org is not a name in the certificate, so success here is the user
            // id switching to user3 while the client's socket ends up closed.
            chat.login(activity, "client1", "user3@chat", "secret", "unlisted.example.org", server.getPort(), 0);
            assertTrue(Host.idleUntil(() -> "user3@chat".equals(ConstantUtil.sUserID) && service.getChatClient() != null
                    && service.getChatClient().isClosed()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void disconnectClosesAndOnDestroyUnbinds() {
        chat.disconnect();
        assertTrue(Host.idleUntil(() -> !chat.isOnline()));
        chat.onDestroy(activity);
        // Exactly one unbound connection shows onDestroy unbound the service once.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void droppedSocketIsOpenedAgainByTheCheck() {
        // The server closes every connection from its side, as a dropped network would.
        server.getConnections().forEach(WebSocket::close);
        assertTrue(Host.idleUntil(() -> service.getChatClient().isClosed()));
        // Advances the paused main looper ten seconds so the delayed reconnect check runs and logs
        // in again, which produces a fresh onLoginSuccess.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("onLoginSuccess(true, success)", callbacks.await("onLoginSuccess"));
        assertTrue(chat.isOnline());
    }

    @Test
    public void nullActivityDoesNothing() {
        // A null activity makes login and onDestroy do nothing, so the user id and the open socket
        // from logIn are unchanged.
        chat.login(null, "client2", "user2@chat", "secret", "localhost", server.getPort(), 0);
        chat.onDestroy(null);
        assertEquals("user1@chat", ConstantUtil.sUserID);
        assertTrue(chat.isOnline());
    }
}

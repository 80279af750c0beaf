/*
 * Stand-in for the chat server, which can't be had here: a WebSocket server over TLS on this
 * machine, serving /tgs/cproxy/ws. It refuses a handshake without "Authorization: Bearer <token>",
 * and relays each message that it receives, text or binary, as UTF-8 text to every client.
 */
package server;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ChatServer extends WebSocketServer {
    private final CountDownLatch started = new CountDownLatch(1);

    private ChatServer() throws Exception {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(Tls.context()));
    }

    /** Starts a server and waits until it listens; getPort() tells where. */
    public static ChatServer open() throws Exception {
        ChatServer server = new ChatServer();
        server.start();
        server.started.await();
        return server;
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft,
            ClientHandshake request) throws InvalidDataException {
        if (!request.getResourceDescriptor().startsWith("/tgs/cproxy/ws")) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "unknown path");
        }
        if (!request.getFieldValue("Authorization").matches("Bearer \\S+")) {
            throw new InvalidDataException(CloseFrame.POLICY_VALIDATION, "no bearer token");
        }
        return super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        broadcast(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        broadcast(UTF_8.decode(message).toString());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}

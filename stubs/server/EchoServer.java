/*
 * Stand-in for the web servers that HttpManager talks to: an echo server on this machine, over
 * http and https. It answers with the method, the path with its query, the request's Content-Type
 * and the body. A path /status/NNN answers with status NNN, and a request that accepts gzip gets
 * its answer gzipped.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class EchoServer {
    public final String httpUrl;
    public final String httpsUrl;

    public EchoServer() throws Exception {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        HttpServer http = HttpServer.create(address, 0);
        HttpsServer https = HttpsServer.create(address, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", EchoServer::echo);
            server.start();
        }
        httpUrl = "http://localhost:" + http.getAddress().getPort();
        httpsUrl = "https://localhost:" + https.getAddress().getPort();
    }

    private static void echo(HttpExchange exchange) throws IOException {
        String text = exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + "\nContent-Type: " + exchange.getRequestHeaders().getFirst("Content-Type")
                + "\n\n" + new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        byte[] body = text.getBytes(UTF_8);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        String path = exchange.getRequestURI().getPath();
        int status = path.startsWith("/status/") ? Integer.parseInt(path.substring(8)) : 200;
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}

/*
 * Stand-in for Twitter's OAuth 2.0 sign-in server, which can't be had here. approve() plays the
 * authorisation page on which the user approves: it takes the authorisation URL and answers with
 * the redirect that carries a new code and the request's state. The token endpoint,
 * https://api.twitter.com/2/oauth2/token, is an HTTPS server on this machine's port 443 (stubs/hosts
 * points the name here). It checks grant_type=authorization_code, the code, redirect_uri,
 * client_id and the PKCE code_verifier, and issues an access token; each code serves once.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public class TwitterServer {
    private static final Map<String, Map<String, String>> codes = new ConcurrentHashMap<>();
    private static HttpsServer server;

    public static synchronized void start() throws Exception {
        if (server == null) {
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(Tls.context()));
            server.createContext("/2/oauth2/token", TwitterServer::token);
            server.start();
        }
    }

    /** The redirect to which the browser goes once the user approves the authorisation request. */
    public static String approve(String authorizationUrl) {
        Map<String, String> request = form(URI.create(authorizationUrl).getRawQuery());
        String code = UUID.randomUUID().toString();
        codes.put(code, request);
        return request.get("redirect_uri") + "?code=" + code + "&state=" + URLEncoder.encode(request.get("state"), UTF_8);
    }

    private static void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
        Map<String, String> request = codes.remove(String.valueOf(form.get("code")));
        String answer;
        int status = 400;
        // Only the authorization_code grant is accepted here; Twitter's endpoint also takes
        // grant_type=refresh_token, which this stub answers with unsupported_grant_type.
        if (!"authorization_code".equals(form.get("grant_type"))) {
            answer = "{\"error\":\"unsupported_grant_type\",\"error_description\":\"grant_type must be authorization_code\"}";
        } else if (request == null
                || !request.get("redirect_uri").equals(form.get("redirect_uri"))
                || !request.get("client_id").equals(form.get("client_id"))
                || !challenge(String.valueOf(form.get("code_verifier"))).equals(request.get("code_challenge"))) {
            answer = "{\"error\":\"invalid_grant\",\"error_description\":\"code refused\"}";
        } else {
            status = 200;
            // No refresh_token is ever issued, unlike Twitter, which adds one when the
            // offline.access scope was granted.
            answer = "{\"token_type\":\"bearer\",\"expires_in\":7200,\"access_token\":\"" + UUID.randomUUID()
                    + "\",\"scope\":\"" + request.get("scope") + "\"}";
        }
        byte[] body = answer.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** PKCE S256: base64url, unpadded, of the verifier's SHA-256. */
    private static String challenge(String verifier) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String query) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return fields;
    }
}

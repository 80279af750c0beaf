/*
 * Runs HttpManager.request against EchoServer, whose body echoes the method, the path with its
 * query, the Content-Type and the request body. It checks how parameters, headers, error statuses,
 * gzip and other schemes are handled.
 */
package com.renrovan.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrovan.network.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.EchoServer;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    /**
     * Static and created only while null, so one server serves all tests, even though JUnit makes
     * a new instance per test.
     */
    private static EchoServer echo;

    @Before
    public void startEcho() throws Exception {
        if (echo == null) {
            echo = new EchoServer();
        }
    }

    private static String body(Result<HttpResponse> result) {
        // Fails with the request's own message when the request did not succeed.
        assertTrue(result.getMessage(), result.isSucceed());
        return new String(result.getData().getBody());
    }

    private static HttpParam form() {
        // The space shows encoding as %20; the number shows non-string values going through
        // String.valueOf.
        return new HttpParam().put("name", "a b").put("n", 1);
    }

    @Test
    public void getPutsParametersInTheQueryAndPostSendsAForm() {
        Result<HttpResponse> get = new HttpManager().request(echo.httpUrl + "/echo", "GET", null, form(), null, null, null);
        assertEquals(200, get.getData().getCode());
        // With GET the parameters go into the query, no Content-Type is sent and the body is
        // empty.
        assertEquals("GET /echo?name=a%20b&n=1\nContent-Type: null\n\n", body(get));

        Result<HttpResponse> post = new HttpManager().request(echo.httpUrl + "/echo", "POST", null, form(), null, null, null);
        // With POST the same parameters form the body, sent as application/x-www-form-urlencoded.
        assertEquals("POST /echo\nContent-Type: application/x-www-form-urlencoded\n\nname=a%20b&n=1", body(post));
    }

    @Test
    public void httpsPostKeepsAGivenContentType() {
        HttpHeaders.Builder headers = new HttpHeaders.Builder().header(Map.of("Content-Type", List.of("text/plain")));
        // Lower-case post is sent as POST, and the given Content-Type replaces the form type.
        Result<HttpResponse> post = new HttpManager().request(echo.httpsUrl + "/s", "post", headers, form(), null, null, null);
        assertEquals("POST /s\nContent-Type: text/plain\n\nname=a%20b&n=1", body(post));
    }

    @Test
    public void errorStatusBodyComesFromTheErrorStream() {
        // A null method is sent as GET, and a 404 still counts as success, with its code and body
        // returned.
        Result<HttpResponse> result = new HttpManager().request(echo.httpUrl + "/status/404", null, null, null, null, null, null);
        assertEquals(404, result.getData().getCode());
        assertEquals("GET /status/404\nContent-Type: null\n\n", body(result));
    }

    @Test
    public void gzipBodyIsUnwrapped() {
        HttpHeaders.Builder headers = new HttpHeaders.Builder().header(Map.of("Accept-Encoding", List.of("gzip")));
        Result<HttpResponse> result = new HttpManager().request(echo.httpUrl + "/z?x=1", "GET", headers, form(), null, null, null);
        // The lookup name must match the case of the stored key, since HttpHeaders matches names
        // as stored.
        assertEquals("gzip", result.getData().getHeaders().getHeaderValue("Content-encoding"));
        // The parameters are appended to the existing query ?x=1 with &, and the gzip body arrives
        // already unwrapped.
        assertEquals("GET /z?x=1&name=a%20b&n=1\nContent-Type: null\n\n", body(result));
    }

    @Test
    public void otherSchemeFailsWithItsMessage() {
        // Only http and https are accepted: the ftp URL fails before any connection is made, and
        // the message ends with the URL.
        Result<HttpResponse> result = new HttpManager().request("ftp://localhost/file", "GET", null, null, null, null, null);
        assertFalse(result.isSucceed());
        assertEquals("url不合法:ftp://localhost/file", result.getMessage());
    }
}

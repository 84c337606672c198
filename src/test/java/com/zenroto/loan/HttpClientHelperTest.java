/*
 * Checks how HttpClientHelper.sendRequest turns HTTPS responses into ApiResult values, and that
 * TlsSocketFactory checks the host name on a socket that is already open. A local HttpsServer
 * sends every request to answer. answer reads the status and body from the request path and
 * records the request's token, body and method in received. The anonymous RequestParams built by
 * call sends a fixed token and body, so the test can compare what arrived with what was sent.
 */
package com.zenroto.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.apache.http.NameValuePair;
import org.junit.Test;

import cn.a.a.a.net.ApiResult;
import cn.a.a.a.net.ApiResult.ErrorCode;
import cn.a.a.a.net.HttpClientHelper;
import cn.a.a.a.net.HttpClientHelper.HttpMethod;
import cn.a.a.a.net.TlsSocketFactory;
import cn.a.a.a.net.RequestParams;
import stubserver.LoanStubServer;

/** HttpClientHelper against an HTTPS server that answers with the status the path names. */
public class HttpClientHelperTest extends AppTestBase {
    /**
     * Response bodies, keyed by the second segment of the request path: a success JSON, a business
     * message in "show", an empty "show", and a non-JSON HTML page.
     */
    private static final Map<String, String> BODIES = Map.of("ok", "{\"error_code\":\"0000\"}",
            "show", "{\"show\":\"今日申请次数已满\"}", "blank", "{\"show\":\"\"}", "page", "<html>not found</html>");
    /**
     * Index 0 holds the Authorization header, 1 the request body and 2 the method. Each request
     * overwrites all three, so an assertion only sees the most recent request.
     */
    private final String[] received = new String[3];

    @Test
    public void statusesBecomeResults() throws Exception {
        // Port 0 lets the system pick a free port; 10 is the backlog of pending connections.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 10);
        https.setHttpsConfigurator(new HttpsConfigurator(LoanStubServer.tlsContext()));
        https.createContext("/", this::answer);
        https.start();
        try {
            // A full URL is this base plus "<status>/<body name>", which answer takes apart again.
            String base = "https://loans.example:" + https.getAddress().getPort() + "/";
            ApiResult ok = HttpClientHelper.sendRequest(call(base + "200/ok", HttpMethod.POST));
            assertEquals(ErrorCode.OK, ok.getErrorCode());
            assertEquals("{\"error_code\":\"0000\"}", ok.getContent());
            // These checks must come right after the first call, before the next request
            // overwrites received.
            assertEquals("Bearer abc", received[0]);
            assertEquals("{\"mobile\":\"13800138000\"}", received[1]);
            // 401 maps to NotLogin and 500 to ConnectError, each with the code's own label as the
            // message.
            result(base + "401/ok", ErrorCode.NotLogin, ErrorCode.NotLogin.getLabel());
            result(base + "500/ok", ErrorCode.ConnectError, ErrorCode.ConnectError.getLabel());
            // On 403 the "show" text becomes the message. When "show" is empty, the message falls
            // back to the Unknown label while the code stays BusinessError.
            result(base + "403/show", ErrorCode.BusinessError, "今日申请次数已满");
            result(base + "403/blank", ErrorCode.BusinessError, ErrorCode.Unknown.getLabel());
            // A 404 with an HTML body gives ConnectException rather than a business error.
            result(base + "404/page", ErrorCode.ConnectException, ErrorCode.ConnectException.getLabel());
            // A blank URL gives URLInvalid and a fixed message instead of the code's label.
            result(" ", ErrorCode.URLInvalid, "未知错误");
            assertEquals(ErrorCode.OK, HttpClientHelper.sendRequest(call(base + "200/ok", HttpMethod.DELETE)).getErrorCode());
            // received[2] now holds DELETE, showing that the method chosen in RequestParams
            // reaches the server.
            assertEquals("DELETE", received[2]);
        } finally {
            https.stop(0);
        }
    }

    /** TLS over a socket already open, as through a proxy tunnel: the certificate must name the host. */
    @Test
    public void layeredSocketsCheckTheHostName() throws Exception {
        // load(null, null) initializes the keystore with no entries, which getInstance alone does
        // not do.
        KeyStore empty = KeyStore.getInstance(KeyStore.getDefaultType());
        empty.load(null, null);
        TlsSocketFactory factory = new TlsSocketFactory(empty);
        try (Socket tunnel = new Socket("loans.example", 443)) {
            // The requested host matches the certificate, so the handshake completes, and the TLS
            // socket is closed at once.
            factory.createSocket(tunnel, "loans.example", 443, false).close();
        }
        try (Socket tunnel = new Socket("loans.example", 443)) {
            // Asking for a name the certificate does not carry must throw before fail is reached.
            factory.createSocket(tunnel, "other.example", 443, false);
            fail("a certificate for another host was taken");
        } catch (SSLException e) {
            // The exception message is passed as the assertion message, so a failure shows the
            // text that did not name the host.
            assertTrue(e.getMessage(), e.getMessage().contains("other.example"));
        }
    }

    private static void result(String url, ErrorCode code, String message) {
        ApiResult result = HttpClientHelper.sendRequest(call(url, HttpMethod.POST));
        // The URL serves as the assertion message, so a failing case shows which path it was.
        assertEquals(url, code, result.getErrorCode());
        assertEquals(url, message, result.getErrorMessage());
    }

    /** Path "/<status>/<body name>": answers with that status and body, and keeps the token and body it got. */
    private void answer(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        received[0] = exchange.getRequestHeaders().getFirst("Authorization");
        received[2] = exchange.getRequestMethod();
        received[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // For "/403/show", substring(5) gives "show" and substring(1, 4) gives "403". Every path
        // therefore needs a three-digit status, a slash, and a key of BODIES.
        byte[] body = BODIES.get(path.substring(5)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(Integer.parseInt(path.substring(1, 4)), body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * getParams returns null, so only the JSON body carries data; the token and body match what
     * statusesBecomeResults expects in received.
     */
    private static RequestParams call(String url, HttpMethod method) {
        return new RequestParams() {
            public String getUrl() {
                return url;
            }

            public List<NameValuePair> getParams() {
                return null;
            }

            public String getPrompt() {
                return "API_ID_TEST";
            }

            public String getBody() {
                return "{\"mobile\":\"13800138000\"}";
            }

            public boolean isSilent() {
                return false;
            }

            public HttpClientHelper.HttpMethod getMethod() {
                return method;
            }

            public String getToken() {
                return "Bearer abc";
            }
        };
    }
}

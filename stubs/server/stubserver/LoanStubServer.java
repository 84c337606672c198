// Stands in for the loan backend server (loans.example, app.lender.example,
// app.lending-service.example, app.loanservice.example), which cannot be had.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * HTTPS on 127.0.0.1:443 for all four host names (routed by path, which do not clash). State lives
 * in memory, seeded from the JSON file named by the system property stub.seed.
 */
public class LoanStubServer {
    private static LoanStubServer instance;

    JSONObject state;                                   // the seed, then changed by the requests
    final Map<String, String> captchas = new HashMap<>();  // captcha id -> code
    final Map<String, String> smsCodes = new HashMap<>();  // purpose:mobile -> code
    final Map<String, String> outbox = new HashMap<>();    // mobile -> newest code sent
    final List<String> requests = new ArrayList<>();       // paths asked for, in order
    final Random random = new Random();
    int seq;
    private HttpsServer server;

    /** Starts the server once; later calls return the running one. */
    public static synchronized LoanStubServer start() {
        if (instance == null) {
            LoanStubServer s = new LoanStubServer();
            s.reset();
            try {
                s.listen();
            } catch (Exception e) {
                throw new IllegalStateException("stub server cannot start", e);
            }
            instance = s;
        }
        return instance;
    }

    /** The server side of TLS, with the key pair the build made for the four host names. */
    public static SSLContext tlsContext() throws Exception {
        char[] pass = System.getProperty("stub.keystore.password", "").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private void listen() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "loan-stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    // ---- accessors for tests and runs ----

    /** Reloads the seed and forgets every token, captcha, SMS code and order. */
    public synchronized void reset() {
        try {
            String file = System.getProperty("stub.seed", "stubs/server/seed.json");
            state = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("seed cannot be read", e);
        }
        captchas.clear();
        smsCodes.clear();
        outbox.clear();
        requests.clear();
        seq = 1000;
        for (JSONObject a : list(state, "accounts")) {
            JSONObject loan = a.getJSONObject("loan");
            if (loan != null) {
                for (String k : new String[]{"contract_day", "next_repayment_day", "last_repayment_day"}) {
                    loan.put(k, day(loan.getIntValue(k)));
                }
            }
            for (JSONObject app : list(a, "applications")) {
                app.put("apply_time", day(app.getIntValue("apply_time")) + " 09:30:00");
                app.put("apply_no", "ZL" + app.getString("apply_time").substring(0, 10).replace("-", "") + app.getString("id"));
                app.put("ver", "1");
                seq = Math.max(seq, app.getIntValue("id"));
            }
            for (JSONObject m : list(a, "messages")) {
                m.put("time", day(m.getIntValue("time")) + " 10:00");
                seq = Math.max(seq, m.getIntValue("id"));
            }
            a.put("orders", new JSONArray());
            a.put("token", "");
        }
    }

    /** The newest SMS code sent to this mobile, as its phone would show it; null if none. */
    public synchronized String lastSms(String mobile) {
        return outbox.get(mobile);
    }

    /** The text drawn in the captcha picture of this id, as a person would read it. */
    public synchronized String captchaText(String captchaId) {
        return captchas.get(captchaId);
    }

    /** The paths asked for since the last reset, in order. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The live settings (rates, term range, sms_interval, ...), for a test to set up. */
    public synchronized JSONObject config() {
        return state.getJSONObject("config");
    }

    /** The live account (loan, applications, messages, orders, token); null if unknown. */
    public synchronized JSONObject account(String mobile) {
        for (JSONObject a : list(state, "accounts")) {
            if (a.getString("mobile").equals(mobile)) return a;
        }
        return null;
    }

    // ---- HTTP ----

    static class Reply {
        final int status;
        final String type;
        final byte[] data;

        Reply(int status, String type, byte[] data) {
            this.status = status;
            this.type = type;
            this.data = data;
        }

        static Reply html(int status, String title, String body) {
            String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
            return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A business error: the reply carries this code and message. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                requests.add(path);
                r = route(path, body, tokenAccount(auth));
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = Reply.html(500, "Server error", String.valueOf(e));
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.data.length);
            out.write(r.data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private Reply route(String path, String body, JSONObject acct) {
        if (path.startsWith("/api/contractDownload/") || path.startsWith("/api/repaymentPlanDownload/")
                || path.startsWith("/api/contractSpecificationDownload/")) {
            return Pages.download(this, path, acct);
        } else if (path.startsWith("/api/repaymentOrderPay/") || path.startsWith("/api/todayInterestOrderPay/")) {
            return Pages.pay(this, path, acct);
        } else if (path.startsWith("/logo/")) {
            return Pages.logo(this, path);
        } else if (path.startsWith("/rule/")) {
            return Pages.rule(this, path);
        }
        JSONObject req = body.trim().isEmpty() ? new JSONObject() : JSON.parseObject(body);
        JSONObject out;
        try {
            out = Api.call(this, path, req, acct);
            if (out == null) return Reply.html(404, "Not found", path);
        } catch (Fail f) {
            out = reply(f.code, f.getMessage(), "");
        }
        return new Reply(200, "application/json; charset=utf-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The account whose token the Authorization header carries (raw or "Bearer "-prefixed). */
    JSONObject tokenAccount(String auth) {
        if (auth == null) return null;
        String token = auth.startsWith("Bearer ") ? auth.substring(7).trim() : auth.trim();
        if (token.isEmpty()) return null;
        for (JSONObject a : list(state, "accounts")) {
            if (token.equals(a.getString("token"))) return a;
        }
        return null;
    }

    JSONObject reply(String code, String error, String token) {
        JSONObject c = config();
        JSONObject header = new JSONObject();
        header.put("token", token);
        header.put("link_android", c.getString("link_android"));
        header.put("force_update_android", c.getString("force_update_android"));
        JSONObject o = new JSONObject();
        o.put("error_code", code);
        o.put("error_message", error);
        o.put("success_message", "");
        o.put("common_header", header);
        return o;
    }

    // ---- small helpers ----

    /** The objects of the array under key (created empty when absent), live, in order. */
    static List<JSONObject> list(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            o.put(key, a);
        }
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    static String str(JSONObject o, String key) {
        String s = o == null ? null : o.getString(key);
        return s == null ? "" : s;
    }

    static String day(int offset) {
        return LocalDate.now().plusDays(offset).toString();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static BigDecimal num(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    BigDecimal config(String key) {
        return new BigDecimal(config().getString(key));
    }

    /** Equal payment per period for a principal over n months at the seed's monthly rate. */
    BigDecimal annuity(BigDecimal principal, int n) {
        BigDecimal r = config("monthly_rate");
        if (r.signum() == 0) return principal.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP);
        BigDecimal f = r.add(BigDecimal.ONE).pow(n);
        return principal.multiply(r).multiply(f).divide(f.subtract(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
    }

    String code(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }
}

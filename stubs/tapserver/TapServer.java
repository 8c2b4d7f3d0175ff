// Stand-in for the TapTap servers on loopback (127.0.0.1, a free port): an HTTP server that the SDK
// reaches through the system property tapsdk.server. This file is the core and the login part: it
// exchanges a login code for a PrivateTapSdkAccount (ids derived from the code, fresh MAC tokens each
// time) and refreshes a token it issued (request signed with that token's MAC key), refusing any other
// with invalid_grant. Answers use the envelope of the SDK's BaseResponse / ErrResponse.
// CompliancePart registers the anti-addiction part.
package tapserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Any non-empty login code is accepted and always maps to the same account, because the ids come
 * from the SHA-256 of the code, unlike TapTap's server, which accepts only codes it issued. Issued
 * tokens live only in this instance's memory, so a token from one started server is refused by the
 * next. The server binds a free loopback port and points the SDK at it through the tapsdk.server
 * property until stop clears it.
 */
public final class TapServer {
    private static final Pattern MAC_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
    private static final SecureRandom RANDOM = new SecureRandom();

    private final HttpServer http;
    /** kid of every token issued -> {mac key, account JSON without tokens}. */
    private final Map<String, Object[]> tokens = new ConcurrentHashMap<>();

    private TapServer(HttpServer http) {
        this.http = http;
    }

    public static TapServer start() {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            TapServer server = new TapServer(http);
            http.createContext("/login/v1/code", guarded(server::loginWithCode));
            http.createContext("/login/v1/token", guarded(server::loginByToken));
            CompliancePart.register(server);
            http.start();
            System.setProperty("tapsdk.server", "http://127.0.0.1:" + http.getAddress().getPort() + "/");
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public HttpServer http() {
        return http;
    }

    public void stop() {
        System.clearProperty("tapsdk.server");
        http.stop(0);
    }

    /** Open id of the account a token (its kid) was issued to, or null. */
    public String openIdForToken(String accessToken) {
        Object[] entry = accessToken == null ? null : tokens.get(accessToken);
        return entry == null ? null : ((JSONObject) entry[1]).optString("openid");
    }

    private void loginWithCode(HttpExchange ex) throws Exception {
        String code = new JSONObject(readBody(ex)).optString("code");
        if (code.isEmpty()) {
            error(ex, "invalid_request", "code is empty");
            return;
        }
        String hash = sha256Hex(code);
        JSONObject account = new JSONObject()
                .put("openid", "openid-" + hash.substring(0, 16))
                .put("unionid", "unionid-" + hash.substring(16, 32))
                .put("name", "Player " + hash.substring(0, 4))
                .put("avatar", "")
                .put("email", "");
        issue(ex, account);
    }

    private void loginByToken(HttpExchange ex) throws Exception {
        Map<String, String> mac = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("MAC ")) {
            Matcher m = MAC_PARAM.matcher(header);
            while (m.find()) mac.put(m.group(1), m.group(2));
        }
        Object[] entry = mac.get("id") == null ? null : tokens.get(mac.get("id"));
        if (entry == null || !mac.getOrDefault("mac", "").equals(expectedMac(ex, mac, (String) entry[0]))) {
            error(ex, "invalid_grant", "token not issued here or signature wrong");
            return;
        }
        issue(ex, new JSONObject(entry[1].toString()));
    }

    /** HMAC-SHA1 of "ts\nnonce\nMETHOD\npath?query\nhost\nport\n\n", as the client signs it. */
    private static String expectedMac(HttpExchange ex, Map<String, String> mac, String key) {
        String host = ex.getRequestHeaders().getFirst("Host");
        int colon = host.lastIndexOf(':');
        String port = colon < 0 ? "80" : host.substring(colon + 1);
        String uri = ex.getRequestURI().getRawPath()
                + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery());
        String text = mac.get("ts") + "\n" + mac.get("nonce") + "\n" + ex.getRequestMethod() + "\n" + uri
                + "\n" + (colon < 0 ? host : host.substring(0, colon)) + "\n" + port + "\n\n";
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(hmac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Answers the account with a fresh access token and SDK token. */
    private void issue(HttpExchange ex, JSONObject account) throws Exception {
        JSONObject data = new JSONObject(account.toString())
                .put("access_token", newToken(account))
                .put("sdk_token", newToken(account));
        send(ex, 200, new JSONObject().put("success", true).put("now", now()).put("data", data).toString());
    }

    private JSONObject newToken(JSONObject account) throws Exception {
        String kid = randomHex(16);
        String macKey = randomHex(20);
        tokens.put(kid, new Object[]{macKey, account});
        return new JSONObject().put("kid", kid).put("mac_key", macKey);
    }

    private static void error(HttpExchange ex, String error, String description) throws Exception {
        JSONObject data = new JSONObject().put("code", 400).put("msg", description)
                .put("error", error).put("error_description", description);
        send(ex, 400, new JSONObject().put("success", false).put("now", now()).put("data", data).toString());
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    interface Handler {
        void handle(HttpExchange ex) throws Exception;
    }

    static HttpHandler guarded(Handler handler) {
        return ex -> {
            try {
                handler.handle(ex);
            } catch (Exception e) {
                send(ex, 500, JSONObject.quote(String.valueOf(e)));
            }
        };
    }

    public static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public static Map<String, String> query(HttpExchange ex) {
        Map<String, String> result = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return result;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            result.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return result;
    }

    public static void send(HttpExchange ex, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String sha256Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}

// Stand-in for the game's server: a local HTTPS server that checks signs and answers the SDK's requests.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listens on 127.0.0.1:443 with the build's keystore (system property server.keystore, PKCS12,
 * password "changeit"). Every request is logged; a queued answer for its path wins, otherwise the
 * request is checked and answered the way the SDK's parsers read it.
 */
public final class StandInServer {

    /** The key the code signs with. */
    public static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** Paths whose form body carries gameId, time and sign. */
    static final List<String> SIGNED = Arrays.asList("game/init/loginSwitch", "game/init", "user/grant");

    /** One request as it arrived. Header names are matched without regard to case. */
    public static final class Received {
        public final String method;
        public final String host;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> headers;

        Received(String method, String host, String path, String query, String body, Map<String, String> headers) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }

        @Override
        public String toString() {
            return method + " https://" + host + "/" + path + (query == null ? "" : "?" + query)
                    + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static final class Answer {
        final int status;
        final String body;

        Answer(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static HttpsServer server;
    private static StandInServer instance;
    private static final List<Received> log = new ArrayList<Received>();
    private static final Map<String, ArrayDeque<Answer>> queued = new HashMap<String, ArrayDeque<Answer>>();

    private StandInServer() {
    }

    /** Starts the server once; later calls return the running one. */
    public static synchronized StandInServer start() {
        if (instance != null) {
            return instance;
        }
        String keystore = System.getProperty("server.keystore");
        if (keystore == null) {
            throw new IllegalStateException("system property server.keystore is not set");
        }
        try {
            char[] password = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            FileInputStream in = new FileInputStream(keystore);
            try {
                ks.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", StandInServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in-server");
                t.setDaemon(true);
                return t;
            }));
            // Started from a daemon thread, so the server's own thread is a daemon too and never
            // keeps the JVM alive.
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server could not start: " + e, e);
        }
        instance = new StandInServer();
        return instance;
    }

    /** A copy of the requests received since the last reset, oldest first. */
    public static synchronized List<Received> requests() {
        return new ArrayList<Received>(log);
    }

    /** The next request to path (e.g. "game/init") gets this answer instead of the default one. */
    public static synchronized void answerNext(String path, int status, String body) {
        ArrayDeque<Answer> answers = queued.get(path);
        if (answers == null) {
            answers = new ArrayDeque<Answer>();
            queued.put(path, answers);
        }
        answers.add(new Answer(status, body));
    }

    /** Forgets queued answers and the request log. */
    public static synchronized void reset() {
        log.clear();
        queued.clear();
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
            }
            String host = headers.containsKey("Host") ? headers.get("Host").replaceFirst(":\\d+$", "") : "";
            String path = exchange.getRequestURI().getPath().replaceFirst("^/", "");
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            Received received = new Received(exchange.getRequestMethod(), host, path,
                    exchange.getRequestURI().getRawQuery(), body, Collections.unmodifiableMap(headers));
            synchronized (StandInServer.class) {
                log.add(received);
                ArrayDeque<Answer> answers = queued.get(path);
                answer = answers == null ? null : answers.poll();
            }
            if (answer == null) {
                answer = answer(received);
            }
        } catch (Exception e) {
            answer = new Answer(500, "{\"code\":500,\"msg\":\"" + e.getClass().getSimpleName() + "\"}");
        }
        byte[] bytes = answer.body == null ? new byte[0] : answer.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer.status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The default answer: the sign is checked first, then each path answers in its parser's shape. */
    static Answer answer(Received r) throws Exception {
        Map<String, String> form = SIGNED.contains(r.path) ? parseForm(r.body) : parseForm(r.query);
        if (SIGNED.contains(r.path) && !signOk(r, form)) {
            return ok(new JSONObject().put("code", 1001).put("msg", "sign error"));
        }
        if (r.path.equals("game/init/loginSwitch")) {
            // validity: days a cached login stays usable; contentNet: the login policy text.
            return ok(new JSONObject().put("code", 1000).put("msg", "success").put("data", new JSONObject()
                    .put("status", 1)
                    .put("content", "")
                    .put("validity", 7)
                    .put("contentNet", "欢迎来到游戏！请阅读并同意《用户协议》和《隐私政策》后登录。")));
        }
        if (r.path.equals("game/init")) {
            // ejection 1 turns on the periodic alive check.
            return ok(new JSONObject().put("code", 1000).put("msg", "success").put("data", new JSONObject()
                    .put("gameName", "Game " + form.get("gameId"))
                    .put("gameIcon", "")
                    .put("validity", 7)
                    .put("ejection", 1)));
        }
        if (r.path.equals("user/grant")) {
            // fcm 1: the anti-addiction check is on for this user.
            return ok(new JSONObject().put("code", 1000).put("msg", "success").put("data", new JSONObject()
                    .put("fcm", 1)));
        }
        if (r.path.endsWith("devsdk.php")) {
            JSONObject request = new JSONObject(r.body);
            String action = request.optString("a");
            if (action.equals("getAccessToken")) {
                return ok(new JSONObject().put("code", 100).put("msg", "success").put("result", new JSONObject()
                        .put("access_token", UUID.randomUUID().toString().replace("-", ""))));
            }
            if (action.equals("checkAlive")) {
                return ok(new JSONObject().put("code", 100).put("msg", "success").put("result", new JSONObject()
                        .put("alive", true)));
            }
            return ok(new JSONObject().put("code", 2002).put("msg", "unknown action " + action));
        }
        if (r.path.equals("hykb/heartbeat")) {
            // Code 200: play goes on; the anti token is kept, or given on the first check.
            String token = form.get("token");
            if (token == null || token.isEmpty() || token.equals("null")) {
                token = UUID.randomUUID().toString().replace("-", "");
            }
            return ok(new JSONObject().put("code", 200).put("message", "success").put("result", new JSONObject()
                    .put("idcard_status", 1)
                    .put("interval", 60)
                    .put("playtime", form.containsKey("duration") ? Long.parseLong(form.get("duration")) : 0L)
                    .put("time_remaining", 7200)
                    .put("token", token)
                    .put("pop_config", new JSONArray())
                    .put("countdown", new JSONArray())));
        }
        if (r.path.equals("sdkLog/")) {
            return ok(new JSONObject().put("code", 1000).put("msg", "success"));
        }
        return new Answer(404, new JSONObject().put("code", 404).put("msg", "not found: " + r.path).toString());
    }

    /**
     * The sign is md5(gameId!userId!path!time@key), hex characters 2 to 26. The user is the first
     * "|" part of the base64 KBU header; requests without one sign for user "0".
     */
    static boolean signOk(Received r, Map<String, String> form) throws Exception {
        String userId = "0";
        String kbu = r.headers.get("KBU");
        if (kbu != null && !kbu.isEmpty()) {
            try {
                userId = new String(Base64.getMimeDecoder().decode(kbu), StandardCharsets.UTF_8).split("\\|")[0];
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        String sign = form.get("sign");
        String text = form.get("gameId") + "!" + userId + "!" + r.path + "!" + form.get("time") + "@" + SIGN_KEY;
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return sign != null && sign.equals(hex.substring(2, 26));
    }

    static Map<String, String> parseForm(String text) throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    static Answer ok(JSONObject json) {
        return new Answer(200, json.toString());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}

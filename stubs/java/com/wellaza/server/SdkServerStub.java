// Stand-in for the channel SDK's server (the DD login, pay, push, BI and RUM endpoints, not served):
// a small HTTP server on 127.0.0.1 (a free port). start() sets the dd.server.url setting, which
// RemoteManager.resolveUrl uses to point every SDK request here. It records every request (method,
// path, query, body, parameters) and answers each one computed from that request: time
// calibration, login_with_channel, behaviorData, pay order, pay test, consume, push register and
// the BI / RUM uploads; the game server's requests are answered by GameServerRoutes. Like the
// other billing stand-ins it never reports an order as paid.
package com.wellaza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * handle parses the query first and, unless tag, timestamp and signature all appear there (a BI or
 * RUM upload, which keeps only its query parameters and is checked by counting body lines), adds
 * the form or JSON body fields. GameServerRoutes is asked before the ROUTE_* dispatch, and any
 * RuntimeException becomes a 500 answer. Each answer is recorded under the mRequests lock with
 * notifyAll before it is written, so a thread waiting on that list is woken before the client
 * reads its reply. Logins, heartbeat sessions and orders live only in this instance's maps, which
 * all handler threads share. The SDK reaches this server only after start has set dd.server.url,
 * and stop clears that setting only while it still points here.
 */
public class SdkServerStub {

    /** The setting RemoteManager.resolveUrl reads. */
    public static final String SERVER_URL_PROPERTY = "dd.server.url";

    public static final String ROUTE_TIME = "time";
    public static final String ROUTE_LOGIN = "login_with_channel";
    public static final String ROUTE_BEHAVIOR = "behaviorData";
    public static final String ROUTE_PAY_ORDER = "pay_order";
    public static final String ROUTE_PAY_TEST = "pay_test";
    public static final String ROUTE_CONSUME = "consume";
    public static final String ROUTE_PUSH_REGISTER = "push_register";
    /** BI uploads (BiTraceManager, e.g. /bi/log) and RUM uploads (RumQueue, e.g. /rum/log). */
    public static final String ROUTE_BI = "bi";
    public static final String ROUTE_RUM = "rum";
    /** The game's own server (the direct 360 login's token and user-info requests), see GameServerRoutes. */
    public static final String ROUTE_GAME_SERVER = "game_server";
    public static final String ROUTE_UNKNOWN = "unknown";

    private static final long SESSION_EXPIRE_IN = 7 * 24 * 3600; // seconds
    private static final String PUSH_SIGN_SALT = "PUSH_SIGN_SALT";

    /** One request as it reached the server, with the answer it got. */
    public static final class RecordedRequest {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Map<String, String> headers;
        /** Query parameters, then form or JSON body fields (collector uploads: query only). */
        public final Map<String, String> params;
        public final String route;
        public final int status;
        public final String response;

        RecordedRequest(String method, String path, String query, String body, Map<String, String> headers,
                        Map<String, String> params, String route, int status, String response) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = Collections.unmodifiableMap(headers);
            this.params = Collections.unmodifiableMap(params);
            this.route = route;
            this.status = status;
            this.response = response;
        }

        public String param(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " [" + route + " " + status + "]";
        }
    }

    private static final class Order {
        final String orderId;
        final String amount;
        final String productId;

        Order(String orderId, String amount, String productId) {
            this.orderId = orderId;
            this.amount = amount;
            this.productId = productId;
        }
    }

    private final List<RecordedRequest> mRequests = new ArrayList<RecordedRequest>();
    private final Map<String, Long> mFpidCreatedTs = new ConcurrentHashMap<String, Long>();
    private final Set<String> mMonitorSessions = ConcurrentHashMap.newKeySet();
    private final Map<String, Order> mOrders = new ConcurrentHashMap<String, Order>();
    private final AtomicInteger mOrderSeq = new AtomicInteger();

    private HttpServer mServer;
    private ExecutorService mExecutor;
    private String mBaseUrl;

    /** Starts on 127.0.0.1 at a free port, sets dd.server.url and returns the base URL. */
    public synchronized String start() throws IOException {
        if (mServer != null) {
            return mBaseUrl;
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                SdkServerStub.this.handle(exchange);
            }
        });
        mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "sdk-server-stub-" + mCount.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        mServer.setExecutor(mExecutor);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        System.setProperty(SERVER_URL_PROPERTY, mBaseUrl);
        System.out.println("[SdkServer] listening on " + mBaseUrl);
        return mBaseUrl;
    }

    /** Stops the server and clears dd.server.url if it still points here. */
    public synchronized void stop() {
        if (mServer == null) {
            return;
        }
        mServer.stop(0);
        mExecutor.shutdownNow();
        if (mBaseUrl.equals(System.getProperty(SERVER_URL_PROPERTY))) {
            System.clearProperty(SERVER_URL_PROPERTY);
        }
        System.out.println("[SdkServer] stopped " + mBaseUrl);
        mServer = null;
        mExecutor = null;
    }

    /** A copy of every request recorded so far, oldest first. */
    public List<RecordedRequest> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<RecordedRequest>(mRequests);
        }
    }

    /** The recorded requests of one route (ROUTE_*), oldest first. */
    public List<RecordedRequest> getRequests(String route) {
        List<RecordedRequest> result = new ArrayList<RecordedRequest>();
        for (RecordedRequest request : getRequests()) {
            if (request.route.equals(route)) {
                result.add(request);
            }
        }
        return result;
    }

    public void clearRequests() {
        synchronized (mRequests) {
            mRequests.clear();
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = readAll(exchange.getRequestBody());
        Map<String, String> headers = new LinkedHashMap<String, String>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            if (!header.getValue().isEmpty()) {
                headers.put(header.getKey(), header.getValue().get(0));
            }
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        parseForm(query, params);
        boolean collect = params.containsKey("tag") && params.containsKey("timestamp") && params.containsKey("signature");
        if (!collect) {
            parseBody(body, exchange.getRequestHeaders().getFirst("Content-Type"), params);
        }
        String route = collect ? (path.startsWith("/rum") || path.contains("/rum/") ? ROUTE_RUM : ROUTE_BI)
                : route(method, path, params);

        int status = 200;
        String contentType = "application/json; charset=utf-8";
        String answer;
        try {
            String gameServerAnswer = collect ? null : GameServerRoutes.answer(path, params);
            if (gameServerAnswer != null) {
                route = ROUTE_GAME_SERVER;
                answer = gameServerAnswer;
            } else if (collect) {
                contentType = "text/plain; charset=utf-8";
                answer = collect(params, body);
                status = "OK".equals(answer) ? 200 : 400;
            } else if (ROUTE_TIME.equals(route)) {
                answer = time();
            } else if (ROUTE_LOGIN.equals(route)) {
                answer = login(params);
            } else if (ROUTE_BEHAVIOR.equals(route)) {
                answer = behaviorData(params);
            } else if (ROUTE_PAY_ORDER.equals(route)) {
                answer = payOrder(params, headers.get("Host"));
            } else if (ROUTE_PAY_TEST.equals(route)) {
                answer = payTest(params);
            } else if (ROUTE_CONSUME.equals(route)) {
                answer = consume(params);
            } else if (ROUTE_PUSH_REGISTER.equals(route)) {
                answer = pushRegister(params);
            } else {
                status = 404;
                answer = status(0, "unknown request " + method + " " + path).toString();
            }
        } catch (RuntimeException e) {
            status = 500;
            answer = status(0, "server error: " + e).toString();
        }

        System.out.println("[SdkServer] " + method + " " + path + (query == null ? "" : "?" + query)
                + " -> " + route + " " + status + (body.isEmpty() ? "" : " body=" + abbreviate(body)));
        RecordedRequest recorded = new RecordedRequest(method, path, query, body, headers, params, route, status, answer);
        synchronized (mRequests) {
            mRequests.add(recorded);
            mRequests.notifyAll();
        }

        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /** By the "method" parameter or a field each caller sends; the time request, a bare GET, by its path. */
    private static String route(String method, String path, Map<String, String> params) {
        String apiMethod = params.get("method");
        if ("login_with_channel".equals(apiMethod)) {
            return ROUTE_LOGIN;
        }
        if ("behaviorData".equals(apiMethod)) {
            return ROUTE_BEHAVIOR;
        }
        if ("GET".equals(method) && path.endsWith("/ts")) {
            return ROUTE_TIME;
        }
        if (params.containsKey("push_token")) {
            return ROUTE_PUSH_REGISTER;
        }
        if (params.containsKey("exorderno")) {
            return ROUTE_PAY_TEST;
        }
        if (params.containsKey("pay_token")) {
            return ROUTE_CONSUME;
        }
        if (params.containsKey("product_id")) {
            return ROUTE_PAY_ORDER;
        }
        return ROUTE_UNKNOWN;
    }

    /** The server clock in ms, which DDSdk.handleCalibrate reads as "ts". */
    private static String time() {
        JsonObject answer = status(1, "ok");
        answer.addProperty("ts", System.currentTimeMillis());
        return answer.toString();
    }

    /**
     * The fpid follows from the channel id and the channel user (platUid, or platToken when the
     * channel gives no uid); the first login of an fpid is the new user. data is JSON text.
     */
    private String login(Map<String, String> params) {
        String gameId = params.get("game_id");
        String channelId = params.get("channelId");
        String platUid = params.get("platUid");
        String platToken = params.get("platToken");
        if (isEmpty(gameId) || isEmpty(channelId)) {
            return status(0, "game_id and channelId are required").toString();
        }
        if (isEmpty(platUid) && isEmpty(platToken)) {
            return status(0, "platUid or platToken is required").toString();
        }
        String channelUser = isEmpty(platUid) ? platToken : platUid;
        String fpid = String.valueOf(Long.parseLong(md5(gameId + "/" + channelId + "/" + channelUser).substring(0, 13), 16));
        long now = System.currentTimeMillis() / 1000;
        Long previous = mFpidCreatedTs.putIfAbsent(fpid, now);
        boolean isNew = previous == null;
        long createdTs = isNew ? now : previous;

        JsonObject extra = new JsonObject();
        extra.addProperty("id", isEmpty(platUid) ? fpid : platUid);
        extra.addProperty("name", "player_" + fpid.substring(Math.max(0, fpid.length() - 6)));

        JsonObject data = new JsonObject();
        data.addProperty("fpid", fpid);
        data.addProperty("session_key", UUID.randomUUID().toString().replace("-", ""));
        data.addProperty("session_expire_in", SESSION_EXPIRE_IN);
        data.addProperty("created_ts", createdTs);
        data.addProperty("is_new", isNew ? 1 : 0);
        data.addProperty("extra_data", extra.toString());

        JsonObject answer = status(1, "ok");
        answer.addProperty("data", data.toString());
        return answer.toString();
    }

    /** The online heartbeat: a known session_id is kept, otherwise a new one is given. */
    private String behaviorData(Map<String, String> params) {
        if (isEmpty(params.get("game_id"))) {
            return status(0, "game_id is required").toString();
        }
        String sessionId = params.get("session_id");
        if (isEmpty(sessionId) || !mMonitorSessions.contains(sessionId)) {
            sessionId = "ms-" + UUID.randomUUID().toString().replace("-", "");
            mMonitorSessions.add(sessionId);
        }

        JsonObject data = new JsonObject();
        data.addProperty("session_id", sessionId);
        JsonObject answer = status(1, "ok");
        answer.add("data", data);
        return answer.toString();
    }

    /** A new order id per request; extra_data (JSON text) carries what DDProxy.ddPay needs. */
    private String payOrder(Map<String, String> params, String host) {
        String uid = params.get("uid");
        String amount = params.get("amount");
        String productId = params.get("product_id");
        if (isEmpty(uid) || isEmpty(productId)) {
            return status(0, "uid and product_id are required").toString();
        }
        try {
            if (amount == null || new BigDecimal(amount).signum() <= 0) {
                return status(0, "amount must be positive").toString();
            }
        } catch (NumberFormatException e) {
            return status(0, "amount is not a number: " + amount).toString();
        }
        String orderId = "DD" + System.currentTimeMillis() + String.format("%04d", mOrderSeq.incrementAndGet() % 10000);
        mOrders.put(orderId, new Order(orderId, amount, productId));

        String tokenId = UUID.randomUUID().toString().replace("-", "");
        JsonObject extra = new JsonObject();
        extra.addProperty("token_id", tokenId);
        extra.addProperty("order_token", md5(orderId + "/" + tokenId + "/" + uid));
        extra.addProperty("notify_url", "http://" + (isEmpty(host) ? "127.0.0.1" : host) + "/api/pay_notify/"
                + params.get("channel_id") + "/" + orderId);
        extra.addProperty("amount", amount);
        extra.addProperty("product_id", productId);

        JsonObject answer = status(1, "ok");
        answer.addProperty("order_id", orderId);
        answer.addProperty("extra_data", extra.toString());
        return answer.toString();
    }

    /** The simulated payment never pays: a known order answers unpaid (0), an unknown one -1. */
    private String payTest(Map<String, String> params) {
        String orderId = params.get("exorderno");
        Order order = orderId == null ? null : mOrders.get(orderId);
        JsonObject answer;
        if (order == null) {
            answer = status(-1, "unknown order");
            answer.addProperty("reason", "no order " + orderId);
        } else {
            answer = status(0, "unpaid");
            answer.addProperty("reason", "order " + order.orderId + " (" + order.productId + ", amount "
                    + order.amount + ") is not paid");
        }
        answer.addProperty("transid", params.get("transid"));
        return answer.toString();
    }

    /** Consume needs order_id, openid and pay_token; the balance is always 0, so nothing is consumed. */
    private String consume(Map<String, String> params) {
        String[] required = {"order_id", "openid", "pay_token"};
        for (String key : required) {
            if (isEmpty(params.get(key))) {
                return status(1001, "missing " + key).toString();
            }
        }
        return status(1004, "balance 0: order " + params.get("order_id") + " (zone " + params.get("zoneid")
                + ") not consumed").toString();
    }

    /** Checks "s": md5 of the other values sorted by key, joined with "#", plus "#PUSH_SIGN_SALT". */
    private String pushRegister(Map<String, String> params) {
        if (isEmpty(params.get("push_token")) || isEmpty(params.get("obterex_id"))) {
            return status(0, "push_token and obterex_id are required").toString();
        }
        List<String> keys = new ArrayList<String>(params.keySet());
        keys.remove("s");
        Collections.sort(keys);
        StringBuilder signed = new StringBuilder();
        for (String key : keys) {
            signed.append(params.get(key)).append('#');
        }
        signed.append(PUSH_SIGN_SALT);
        if (!md5(signed.toString()).equalsIgnoreCase(params.get("s"))) {
            return status(0, "bad signature").toString();
        }
        JsonObject data = new JsonObject();
        data.addProperty("obterex_id", params.get("obterex_id"));
        data.addProperty("push_token", params.get("push_token"));
        JsonObject answer = status(1, "ok");
        answer.add("data", data);
        return answer.toString();
    }

    /** BI and RUM uploads: "OK" when num matches the events (non-empty lines) in the body. */
    private static String collect(Map<String, String> params, String body) {
        int events = 0;
        for (String line : body.split("\n")) {
            if (!line.trim().isEmpty()) {
                events++;
            }
        }
        int num;
        try {
            num = Integer.parseInt(params.get("num"));
        } catch (NumberFormatException e) {
            return "ERROR: num is not a number";
        }
        if (isEmpty(params.get("tag")) || events == 0) {
            return "ERROR: tag and events are required";
        }
        if (num != events) {
            return "ERROR: num " + num + " but " + events + " events";
        }
        return "OK";
    }

    private static JsonObject status(int status, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("msg", msg);
        return answer;
    }

    private static void parseBody(String body, String contentType, Map<String, String> params) {
        String trimmed = body.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        if ((contentType != null && contentType.contains("json")) || trimmed.startsWith("{")) {
            try {
                JsonElement element = JsonParser.parseString(trimmed);
                if (element.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                        JsonElement value = entry.getValue();
                        params.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString()
                                : value.isJsonNull() ? null : value.toString());
                    }
                }
            } catch (RuntimeException e) {
                // not JSON: the body stays recorded as text
            }
        } else if (trimmed.contains("=")) {
            parseForm(trimmed, params);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                params.put(key, value);
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    private static String abbreviate(String text) {
        String oneLine = text.replace('\n', ' ');
        return oneLine.length() <= 300 ? oneLine : oneLine.substring(0, 300) + "...";
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String md5(String text) {
        return GameServerRoutes.digestHex("MD5", text);
    }
}

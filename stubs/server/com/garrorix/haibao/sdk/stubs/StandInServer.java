// Stand-in for the servers the channel talks to, which can't be had here: the SDK server (login check,
// orders, pay confirm) and the Youai account server on http://127.0.0.1:18931, and the YSDK balance query
// on https://ysdk.qq.com (127.0.0.1:443 through stubs/hosts, certificate in stubs/ysdk.p12).
// It works each answer out from the request; the README lists the fields and answers.
package com.garrorix.haibao.sdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    /** Orders by queryId: the fields they were created with, and "paid" once confirmed. */
    public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    /** The openids of missed-order requests (queryId "0"). */
    public final List<String> missedOrders = new CopyOnWriteArrayList<>();
    /** Balances by openid for the balance query; 0 where none is set. */
    public final Map<String, Integer> balances = new ConcurrentHashMap<>();
    public final AtomicInteger balanceQueries = new AtomicInteger();
    public volatile int offMsdkPay = 0;
    private final String appKey;
    private final String payAppKey;
    private final HttpServer http;
    private final HttpsServer https;

    public StandInServer(String appKey, String payAppKey) throws Exception {
        this.appKey = appKey;
        this.payAppKey = payAppKey;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18931), 0);
        http.createContext("/sdk/login/check", form(this::loginCheck));
        http.createContext("/sdk/pay/order", form(this::createOrder));
        http.createContext("/sdk/pay/confirm", form(this::payConfirm));
        http.createContext("/youai/service/user/login", form(this::youaiLogin));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("stubs/ysdk.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/mpay/get_balance_m", this::balance);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    private String loginCheck(Map<String, String> f) {
        if (f.getOrDefault("openid", "").isEmpty() || f.getOrDefault("token", "").isEmpty()) {
            return "{\"code\":1,\"msg\":\"openid and token are required\"}";
        }
        return "{\"code\":0,\"msg\":\"ok\"}";
    }

    private String createOrder(Map<String, String> f) {
        try {
            if (Integer.parseInt(f.get("amount")) <= 0) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            return "{\"code\":1,\"msg\":\"invalid amount: " + f.get("amount") + "\"}";
        }
        String queryId = UUID.randomUUID().toString();
        orders.put(queryId, new ConcurrentHashMap<>(f));
        return "{\"code\":0,\"queryId\":\"" + queryId + "\"}";
    }

    private String payConfirm(Map<String, String> f) {
        String queryId = f.get("queryId");
        if ("0".equals(queryId)) {
            missedOrders.add(f.get("openid"));
            return "RECEIVED";
        }
        Map<String, String> order = queryId == null ? null : orders.get(queryId);
        if (order == null) {
            return "FAIL";
        }
        order.put("paid", f.get("gen_balance"));
        return "SUCCESS";
    }

    private String youaiLogin(Map<String, String> f) throws Exception {
        String sign = md5("app_id=" + f.get("app_id") + "&password=" + f.get("password") + "&qq_openid="
                + f.get("qq_openid") + "&username=" + f.get("username") + "&" + appKey);
        if (!sign.equals(f.get("sign"))) {
            return "{\"code\":0,\"msg\":\"sign error\"}";
        }
        return "{\"code\":1,\"off_msdk_pay\":" + offMsdkPay + ",\"openid\":\"youai_" + md5(f.get("username")).substring(0, 16)
                + "\",\"login_key\":\"" + UUID.randomUUID() + "\"}";
    }

    private void balance(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int sigAt = query == null ? -1 : query.lastIndexOf("&sig=");
        String cookie = exchange.getRequestHeaders().getFirst("cookie");
        String answer = "{\"ret\":1001,\"msg\":\"bad sig or session\"}";
        try {
            if (sigAt > 0 && cookie != null && cookie.contains("session_id=")) {
                String params = query.substring(0, sigAt);
                String base = "GET&" + URLEncoder.encode("/v3/r/mpay/get_balance_m", "UTF-8") + "&" + URLEncoder.encode(params, "UTF-8");
                Mac mac = Mac.getInstance("HmacSHA1");
                mac.init(new SecretKeySpec((payAppKey + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
                String sig = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
                if (sig.equals(URLDecoder.decode(query.substring(sigAt + 5), "UTF-8"))) {
                    answer = "{\"ret\":0,\"balance\":" + balances.getOrDefault(parse(params).get("openid"), 0) + "}";
                }
            }
        } catch (Exception e) {
            answer = "{\"ret\":1002,\"msg\":\"" + e + "\"}";
        }
        send(exchange, answer);
        balanceQueries.incrementAndGet();
    }

    interface FormAnswer {
        String answer(Map<String, String> fields) throws Exception;
    }

    private static HttpHandler form(FormAnswer handler) {
        return exchange -> {
            try {
                send(exchange, handler.answer(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))));
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            }
        };
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String value) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}

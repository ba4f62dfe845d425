package com.ml.backend;

import com.ml.utils.ApiUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stands in for the SDK's account/ad/withdrawal backend, the server that Constant.BASE_SERVER_URL
 * names. A JDK HttpServer on 127.0.0.1 (a free port) keeps everything in memory and reads its
 * switches from backend.properties beside this file.
 *
 * Protocol: POST enc=...&sign=...; enc decrypts (ApiUtils.decryptContent) to {service, headers,
 * data} and sign must be ApiUtils.signContent(enc, AppKey of x-app-appid). The reply is
 * {enc, sign}: enc = ApiUtils.encryptContent({result, msg, requestId, time, data}), sign = Base64
 * SHA256withRSA of enc with the key pair made at start (app/init hands out the public key).
 *
 * Test API: start(), url(), stop(), set(key, value), failNext(service), services(), adLogs(),
 * feedbacks(), verifyCode(phone), withdrawals(), users(), addUser().
 */
public class Backend {

    final Properties settings = new Properties();
    final KeyPair keyPair;
    private final BackendServices services;
    private final Set<String> failing = new HashSet<>();
    private final List<String> seen = new ArrayList<>();
    private HttpServer server;

    private Backend() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
        InputStream in = Backend.class.getResourceAsStream("backend.properties");
        if (in == null) {
            in = new FileInputStream(new File("stubs/backend/com/ml/backend/backend.properties"));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        services = new BackendServices(this);
    }

    /** Starts a new backend on 127.0.0.1 and a free port. */
    public static Backend start() throws Exception {
        Backend backend = new Backend();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        backend.server.createContext("/g1", backend::handle);
        backend.server.start();
        System.out.println("[backend] listening at " + backend.url());
        return backend;
    }

    public void stop() {
        server.stop(0);
    }

    /** The value for Constant.BASE_SERVER_URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/g1";
    }

    /** Overrides a setting of backend.properties, e.g. set("requireRealname", "true"). */
    public synchronized void set(String key, String value) {
        settings.setProperty(key, value);
    }

    /** The next request of this service is answered with result 5000. */
    public synchronized void failNext(String service) {
        failing.add(service);
    }

    /** Services asked so far, in order. */
    public synchronized List<String> services() {
        return new ArrayList<>(seen);
    }

    public synchronized List<Map<String, String>> adLogs() {
        return new ArrayList<>(services.adLogs);
    }

    public synchronized List<Map<String, String>> feedbacks() {
        return new ArrayList<>(services.feedbacks);
    }

    public synchronized List<Map<String, String>> withdrawals() {
        return new ArrayList<>(services.withdrawals);
    }

    /** The last code sent to this phone number ("+86-" prefixes dropped), null when none. */
    public synchronized String verifyCode(String phoneNumber) {
        return services.verifyCodes.get(BackendServices.phoneKey(phoneNumber));
    }

    public synchronized List<BackendServices.User> users() {
        return new ArrayList<>(services.users);
    }

    /** Adds a guest user of another device, e.g. to have an invitation code to bind. */
    public synchronized BackendServices.User addUser() {
        return services.guest("other-" + UUID.randomUUID());
    }

    String setting(String key) {
        return settings.getProperty(key, "");
    }

    boolean on(String key) {
        return Boolean.parseBoolean(setting(key));
    }

    static JSONObject reply(int result, String msg, JSONObject data) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("result", result);
        reply.put("msg", msg);
        reply.put("requestId", UUID.randomUUID().toString());
        reply.put("time", System.currentTimeMillis());
        reply.put("data", data == null ? new JSONObject() : data);
        return reply;
    }

    String sign(String content) throws Exception {
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(keyPair.getPrivate());
        signature.update(content.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        String type = "application/json; charset=utf-8";
        try {
            synchronized (this) {
                if (path.equals("/g1/notify")) {
                    // The 3001 round trip: a plain JSON answer that the client merges with
                    // extData and sends on to g1/callback.
                    answer = services.notifyOrder(form(body)).toString();
                } else if (path.equals("/g1/notice")) {
                    type = "text/html; charset=utf-8";
                    answer = "<html><head><title>公告</title></head><body><p>欢迎进入游戏</p>"
                            + "<button onclick='prompt(JSON.stringify({method:\"Close\"}))'>我知道了</button>"
                            + "</body></html>";
                } else if (path.equals("/g1")) {
                    answer = answer(form(body));
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private String answer(Map<String, String> form) throws Exception {
        String enc = form.get("enc");
        String service = "";
        JSONObject reply;
        JSONObject request = null;
        try {
            request = new JSONObject(ApiUtils.decryptContent(enc));
        } catch (Exception e) {
            // missing enc, or not made with the protocol's key
        }
        if (request == null) {
            reply = reply(4000, "请求无法解析", null);
        } else {
            service = request.optString("service");
            JSONObject headers = request.optJSONObject("headers");
            JSONObject data = request.optJSONObject("data");
            if (headers == null) headers = new JSONObject();
            if (data == null) data = new JSONObject();
            seen.add(service);
            if (!headers.optString("x-app-appid").equals(setting("AppId"))
                    || !ApiUtils.signContent(enc, setting("AppKey")).equals(form.get("sign"))) {
                reply = reply(4001, "签名错误", null);
            } else if (failing.remove(service)) {
                reply = reply(5000, "服务器繁忙,请稍后再试", null);
            } else {
                reply = services.call(service, headers, data);
            }
        }
        System.out.println("[backend] " + service + " -> " + reply.getInt("result") + " " + reply.getString("msg"));
        String replyEnc = ApiUtils.encryptContent(reply.toString());
        JSONObject out = new JSONObject();
        out.put("enc", replyEnc);
        out.put("sign", sign(replyEnc));
        return out.toString();
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}

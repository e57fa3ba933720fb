/*
 * STAND-IN for every server the app talks to, none of which can be had here: the app's API
 * (tv-api.example:8018/tv/), the order API (ord-api), the box's local service (box.example), the
 * licence server and the upgrade server. One local HTTP server on 127.0.0.1 answers them all; start()
 * points the JVM's HTTP proxy settings at it, so the app's fixed addresses reach it without any code
 * change. It answers from the request where the answer depends on it, from its settings otherwise,
 * and keeps every request it received. The licence server always refuses.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {

    /** One request as received: its method, host, path and its query and form parameters. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
        }

        /** The API action ("a" parameter) or else the path. */
        public String name() {
            return params.containsKey("a") ? params.get("a") : path;
        }

        @Override
        public String toString() {
            return method + " " + host + path + " " + params;
        }
    }

    private static StandInServer shared;

    /**
     * Settings: equip_message, power_one (act_config flags), product_code, box.deviceId, box.token,
     * box.phone (the box's values), upgrade.versionId and upgrade.md5 (override the upgrade reply), upgrade.chunked (the package
     * is sent without a Content-Length).
     */
    public final Map<String, String> settings = new ConcurrentHashMap<String, String>();
    public final List<Request> received = new CopyOnWriteArrayList<Request>();
    private final AtomicInteger sequence = new AtomicInteger();
    private final HttpServer server;

    private StandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stand-in-server");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        resetSettings();
    }

    /** Starts the server once for this JVM (class loader) and points the HTTP proxy at it. */
    public static synchronized StandInServer start() throws IOException {
        if (shared == null) {
            shared = new StandInServer();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(shared.port()));
        return shared;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Back to the default settings, and forgets what it received. */
    public void resetSettings() {
        settings.clear();
        settings.put("equip_message", "0");
        settings.put("power_one", "0");
        settings.put("product_code", "djbl_month_15");
        settings.put("box.deviceId", "box-0001");
        settings.put("box.token", "token-0001");
        settings.put("box.phone", "13800000000");
        received.clear();
    }

    /** The requests received for one API action or path. */
    public List<Request> received(String name) {
        List<Request> found = new ArrayList<Request>();
        for (Request request : received) {
            if (request.name().equals(name)) found.add(request);
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost() != null
                ? exchange.getRequestURI().getAuthority() : exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getRawPath();
        Map<String, String> params = new LinkedHashMap<String, String>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
        Request request = new Request(exchange.getRequestMethod(), host, path, params);
        received.add(request);
        try {
            answer(exchange, request);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private void answer(HttpExchange exchange, Request request) throws Exception {
        String path = request.path;
        Map<String, String> p = request.params;
        String self = "http://" + request.host;
        if (path.endsWith("/index.php")) {
            String action = request.name();
            if (action.equals("AndroidImage")) {
                json(exchange, "{\"code\":0,\"msg\":\"\",\"data\":{\"ImgUrl\":\"" + self + "/tv/splash/"
                        + p.get("key") + ".png\"}}");
            } else if (action.equals("act_config")) {
                json(exchange, "{\"code\":0,\"msg\":\"\",\"data\":{\"equip_message\":" + settings.get("equip_message")
                        + ",\"power_one\":" + settings.get("power_one") + "}}");
            } else if (action.equals("CreatOrder")) {
                if (empty(p.get("uid")) || empty(p.get("paySn"))) {
                    json(exchange, "{\"code\":1,\"msg\":\"uid或paySn为空\"}");
                } else {
                    json(exchange, "{\"code\":0,\"msg\":\"\",\"data\":\"" + settings.get("product_code") + "\"}");
                }
            } else if (action.equals("joinActivity")) {
                int status = empty(p.get("phone")) || "null".equals(p.get("phone")) ? 20 : 10;
                json(exchange, "{\"code\":0,\"msg\":\"\",\"data\":{\"status\":" + status + "}}");
            } else if (action.equals("activityNum") || action.equals("AndroidSequenceId")
                    || action.equals("putDevicePhone") || action.equals("addError")) {
                json(exchange, "{\"code\":0,\"msg\":\"ok\"}");
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else if (path.endsWith("/order/checkPwdExisted") || path.endsWith("/order/create")) {
            if (empty(p.get("deviceId"))) {
                send(exchange, 400, "text/plain", "deviceId为空".getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/order/create")) {
                json(exchange, "{\"sequenceId\":\"" + sequence.incrementAndGet() + "\",\"message\":\"ok\","
                        + "\"data\":[{\"payTypeCode\":\"1\",\"payType\":\"话费支付\"}]}");
            } else {
                json(exchange, "{\"sequenceId\":\"" + sequence.incrementAndGet() + "\",\"reserve\":\"\","
                        + "\"result\":\"0\",\"message\":\"ok\",\"detailMessage\":\"\",\"data\":\"false\"}");
            }
        } else if (path.startsWith("/tv/splash/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/server/splash.png")));
        } else if (path.equals("/box/urls")) {
            json(exchange, "{\"query\":\"" + self + "/box/value/deviceId\",\"check\":\"" + self
                    + "/box/value/token\",\"status\":\"" + self + "/box/value/phone\"}");
        } else if (path.startsWith("/box/value/")) {
            String value = settings.get("box." + path.substring("/box/value/".length()));
            if (empty(value)) {
                send(exchange, 404, "text/plain", new byte[0]);
            } else {
                send(exchange, 200, "text/plain", value.getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/license")) {
            json(exchange, "{\"result\":\"1\",\"message\":\"授权失败：应用未获授权\"}");
        } else if (path.contains("/stb/getUpgradeInfor/")) {
            String[] parts = path.split("/");
            int current = Integer.parseInt(parts[parts.length - 1]);
            String versionId = settings.containsKey("upgrade.versionId")
                    ? settings.get("upgrade.versionId") : String.valueOf(current + 1);
            String md5 = settings.containsKey("upgrade.md5") ? settings.get("upgrade.md5") : md5(upgradePackage());
            String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<upgrade platformId=\"" + parts[parts.length - 3]
                    + "\" versionId=\"" + versionId + "\" versionName=\"" + versionId + ".0\" packageType=\"apk\""
                    + " packageLocation=\"" + self + "/pkg/app.apk\" packageStatus=\"1\" upgradeState=\"1\""
                    + " isForce=\"0\" md5=\"" + md5 + "\"/>";
            send(exchange, 200, "text/xml", xml.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/pkg/app.apk") && settings.containsKey("upgrade.chunked")) {
            exchange.sendResponseHeaders(200, 0); // chunked, without a Content-Length
            exchange.getResponseBody().write(upgradePackage());
            exchange.getResponseBody().close();
        } else if (path.equals("/pkg/app.apk")) {
            send(exchange, 200, "application/vnd.android.package-archive", upgradePackage());
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** The package the upgrade server offers: bytes, not an installable build. */
    public static byte[] upgradePackage() {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 200; i++) text.append("stand-in upgrade package ").append(i).append('\n');
        return text.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static void parse(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int split = pair.indexOf('=');
            if (split < 0) continue;
            params.put(URLDecoder.decode(pair.substring(0, split), "UTF-8"),
                    URLDecoder.decode(pair.substring(split + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int length;
        while ((length = in.read(buffer)) != -1) out.write(buffer, 0, length);
        return out.toByteArray();
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

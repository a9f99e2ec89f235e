/*
 * Stand-in for the game platform's server (it cannot be had here): a small working replacement,
 * JDK only, that keeps everything in memory and answers the SDK's requests as
 * {"error_no":0,"message":"","result":...} or with an error number of MCErrorCodeUtils' table.
 * It makes and finds users by (type, union_id) on a third-party login, keeps their bindings,
 * nicknames and roles, tells the game's enabled platforms, LINE channel id and version, makes
 * Google orders and checks them when the purchase is reported.
 *
 * Start: java platformserver.PlatformServer [port] [settings file]  (port 0 picks a free one)
 * The settings file (game.properties beside this file) names app_id, google_pay_key,
 * game_version, platforms (facebook,twitter,line,google) and line_channel_id.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class PlatformServer {

    /** The server's type codes of the platforms. */
    private static final Map<String, String> TYPES = new LinkedHashMap<String, String>();
    /** The bind list's key of each type. */
    private static final Map<String, String> BIND_KEYS = new HashMap<String, String>();

    static {
        TYPES.put("facebook", "1");
        TYPES.put("twitter", "2");
        TYPES.put("line", "3");
        TYPES.put("google", "6");
        BIND_KEYS.put("1", "is_fb_bind");
        BIND_KEYS.put("2", "is_tw_bind");
        BIND_KEYS.put("3", "is_line_bind");
        BIND_KEYS.put("6", "is_gi_bind");
    }

    public static class User {
        public final String id;
        public final String account;
        public final String token = UUID.randomUUID().toString();
        public String nickname = "";
        /** union_id by type */
        public final Map<String, String> bindings = new LinkedHashMap<String, String>();
        /** role by server id + role id */
        public final Map<String, Map<String, Object>> roles = new LinkedHashMap<String, Map<String, Object>>();

        User(String id, String account) {
            this.id = id;
            this.account = account;
        }
    }

    public static class Order {
        public final String id;
        public final String userId;
        public final String productId;
        public final boolean subscription;
        public boolean paid;

        Order(String id, String userId, String productId, boolean subscription) {
            this.id = id;
            this.userId = userId;
            this.productId = productId;
            this.subscription = subscription;
        }
    }

    /** A refused request: an error number of MCErrorCodeUtils' table, and a text or none. */
    static class Refused extends Exception {
        final int errorNo;

        Refused(int errorNo, String message) {
            super(message);
            this.errorNo = errorNo;
        }
    }

    private final Properties settings;
    private final HttpServer server;
    public final Map<String, User> users = new LinkedHashMap<String, User>();
    public final Map<String, Order> orders = new LinkedHashMap<String, Order>();

    public PlatformServer(int port, Properties settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sdk/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Properties settings = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(args.length > 1 ? args[1]
                : "stubs/server/platformserver/game.properties"), StandardCharsets.UTF_8)) {
            settings.load(in);
        }
        PlatformServer platform = new PlatformServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, settings);
        System.out.println("platform server for game " + settings.getProperty("app_id") + " at " + platform.url());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        try (InputStream in = exchange.getRequestBody()) {
            Map<String, Object> request;
            try {
                // The SDK's StringEntity bodies are UTF-8.
                request = Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                throw new Refused(1001, "请求不是 JSON");
            }
            Object result;
            synchronized (this) {
                result = route(exchange.getRequestURI().getPath(), request);
            }
            answer.put("error_no", 0);
            answer.put("message", "");
            answer.put("result", result);
        } catch (Refused refused) {
            answer.put("error_no", refused.errorNo);
            answer.put("message", refused.getMessage() == null ? "" : refused.getMessage());
        }
        byte[] body = Json.write(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(String path, Map<String, Object> request) throws Refused {
        if (!settings.getProperty("app_id", "").equals(text(request, "appid"))) {
            throw new Refused(1034, null);
        }
        switch (path) {
            case "/sdk/game/login_type":
                return loginType();
            case "/sdk/game/info":
                return gameInfo();
            case "/sdk/user/third_login":
                return thirdLogin(request);
            case "/sdk/user/update_info":
                return updateInfo(request);
            case "/sdk/user/bind_list":
                return bindList(request);
            case "/sdk/user/bind":
                return bind(request);
            case "/sdk/user/unbind":
                return unbind(request);
            case "/sdk/user/role":
                return role(request);
            case "/sdk/pay/google_order":
                return googleOrder(request, false);
            case "/sdk/pay/google_subs_order":
                return googleOrder(request, true);
            case "/sdk/pay/google_notify":
            case "/sdk/pay/google_subs_notify":
                return googleNotify(request);
            default:
                throw new Refused(1049, null);
        }
    }

    private Object loginType() {
        List<String> types = new ArrayList<String>();
        for (String platform : settings.getProperty("platforms", "").split(",")) {
            if (TYPES.containsKey(platform.trim())) {
                types.add(TYPES.get(platform.trim()));
            }
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("type", String.join(",", types));
        if (types.contains("3")) {
            result.put("line_appid", settings.getProperty("line_channel_id", ""));
        }
        return result;
    }

    private Object gameInfo() {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("game_version", Integer.parseInt(settings.getProperty("game_version", "0")));
        result.put("down_url", settings.getProperty("down_url", ""));
        return result;
    }

    /** The user who owns this (type, union_id), or null. */
    private User owner(String type, String unionId) {
        for (User user : users.values()) {
            if (unionId.equals(user.bindings.get(type))) {
                return user;
            }
        }
        return null;
    }

    private String platformType(Map<String, Object> request) throws Refused {
        String type = text(request, "type");
        if (!BIND_KEYS.containsKey(type) || text(request, "union_id").isEmpty()) {
            throw new Refused(1001, null);
        }
        return type;
    }

    private Object thirdLogin(Map<String, Object> request) throws Refused {
        String type = platformType(request);
        String unionId = text(request, "union_id");
        User user = owner(type, unionId);
        if (user == null) {
            String id = String.valueOf(users.size() + 1001);
            user = new User(id, "u" + id);
            user.bindings.put(type, unionId);
            users.put(id, user);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("user_id", user.id);
        result.put("account", user.account);
        result.put("token", user.token);
        result.put("nickname", user.nickname);
        return result;
    }

    private User user(Map<String, Object> request) throws Refused {
        User user = users.get(text(request, "user_id"));
        if (user == null) {
            throw new Refused(1004, null);
        }
        return user;
    }

    private Object updateInfo(Map<String, Object> request) throws Refused {
        User user = user(request);
        if (!"nickname".equals(text(request, "code"))) {
            throw new Refused(1074, null);
        }
        user.nickname = text(request, "value");
        return new LinkedHashMap<String, Object>();
    }

    private Object bindList(Map<String, Object> request) throws Refused {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        for (String type : user(request).bindings.keySet()) {
            result.put(BIND_KEYS.get(type), 1);
        }
        return result;
    }

    private Object bind(Map<String, Object> request) throws Refused {
        User user = user(request);
        String type = platformType(request);
        User owner = owner(type, text(request, "union_id"));
        if (owner != null && owner != user) {
            throw new Refused(1043, "该第三方账号已绑定其他用户");
        }
        if (user.bindings.containsKey(type) && owner == null) {
            throw new Refused(1043, "当前用户已绑定该平台的其他账号");
        }
        user.bindings.put(type, text(request, "union_id"));
        return new LinkedHashMap<String, Object>();
    }

    private Object unbind(Map<String, Object> request) throws Refused {
        User user = user(request);
        String type = platformType(request);
        if (!user.bindings.containsKey(type)) {
            throw new Refused(1013, null);
        }
        if (!text(request, "union_id").equals(user.bindings.get(type))) {
            throw new Refused(1069, null);
        }
        user.bindings.remove(type);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("type", type);
        return result;
    }

    private Object role(Map<String, Object> request) throws Refused {
        User user = user(request);
        if (text(request, "server_id").isEmpty() || text(request, "role_id").isEmpty()) {
            throw new Refused(1001, null);
        }
        Map<String, Object> role = new LinkedHashMap<String, Object>();
        for (String key : new String[]{"server_id", "server_name", "role_id", "role_name", "vip", "level"}) {
            role.put(key, text(request, key));
        }
        user.roles.put(text(request, "server_id") + "/" + text(request, "role_id"), role);
        return role;
    }

    private Object googleOrder(Map<String, Object> request, boolean subscription) throws Refused {
        User user = user(request);
        if (text(request, "product_id").isEmpty()) {
            throw new Refused(1055, null);
        }
        String key = settings.getProperty("google_pay_key", "");
        if (key.isEmpty()) {
            throw new Refused(1079, null);
        }
        Order order = new Order("GO" + (orders.size() + 10001), user.id, text(request, "product_id"), subscription);
        orders.put(order.id, order);
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("google_pay_key", key);
        result.put("order_id", order.id);
        return result;
    }

    private Object googleNotify(Map<String, Object> request) throws Refused {
        Order order = orders.get(text(request, "developerPayload"));
        if (order == null) {
            throw new Refused(1062, null);
        }
        if (order.paid) {
            throw new Refused(1077, "订单已支付");
        }
        if (!order.productId.equals(text(request, "productId")) || text(request, "purchaseToken").isEmpty()) {
            throw new Refused(1055, null);
        }
        order.paid = true;
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("order_id", order.id);
        return result;
    }

    private static String text(Map<String, Object> request, String key) {
        Object value = request.get(key);
        return value == null ? "" : String.valueOf(value);
    }
}

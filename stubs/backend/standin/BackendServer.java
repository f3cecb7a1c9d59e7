package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's servers, which can't be had here: the server-address file, the API
 * server (form POST, XML reply under HXTX, check code CheckCode), the officer API (form POST, JSON
 * reply, check code JYM) and the installer download. It listens on loopback and computes every
 * answer from backend-data.json and the request; password changes and unbindings last for the
 * run. Paths match case-insensitively.
 * Tests start it in their own JVM; README gives the command that starts it alone.
 */
public class BackendServer {
    public static final int PORT = 18080;
    private static final String DATA_FILE = "stubs/backend/backend-data.json";
    private static final String CHECK_KEY = "HXTX_JXGA";
    private static HttpServer server;
    private static JSONObject data;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("backend stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Starts the server once per JVM; later calls only reload the data file. */
    public static synchronized JSONObject start(int port) throws IOException {
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", BackendServer::handle);
            server.start();
        }
        return data;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject reply;
        switch (path) {
            case "/roadfile.json":
                reply = new JSONObject(data.getJSONObject("road"));
                reply.put("api", host + "api/");
                reply.put("app", host + "app/");
                send(exchange, 200, reply.toJSONString().getBytes(StandardCharsets.UTF_8));
                return;
            case "/download/jxga.apk":
                send(exchange, 200, data.getJSONObject("app").getString("APK").getBytes(StandardCharsets.UTF_8));
                return;
            case "/api/system_login":
                reply = checked(form, "CheckCode", "LoginName", "LoginPass", "apptype", "systemtype") ? login(form, host) : refused();
                break;
            case "/api/system_unband":
                reply = checked(form, "CheckCode", "Memnum", "SystemType", "ZDLX", "OtherNum", "OtherPass", "OtherName",
                        "XZQH", "BandType1", "Openid") ? unband(form) : refused();
                break;
            case "/api/system_modpass":
                reply = checked(form, "CheckCode", "MemNum", "IsPhoneLogin", "OldPass", "LoginPass") ? modpass(form) : refused();
                break;
            case "/other/other_login":
                reply = checked(form, "JYM", "SJLY", "MJJH", "MJMM") ? otherLogin(form) : refused();
                break;
            case "/other/other_getareainfo":
                reply = checked(form, "JYM", "SJLY", "DWBM") ? areaInfo(form.get("DWBM")) : refused();
                break;
            case "/other/other_customerservice":
                reply = checked(form, "JYM", "SJLY") ? customerService() : refused();
                break;
            default:
                send(exchange, 404, new byte[0]);
                return;
        }
        send(exchange, 200, (path.startsWith("/api/") ? toXml(reply) : reply.toJSONString()).getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject login(Map<String, String> form, String host) {
        JSONObject user = find("users", "LoginName", form.get("LoginName"));
        if (user == null || !user.getString("Pass").equals(form.get("LoginPass"))) {
            return result(0, "用户名或密码错误");
        }
        JSONObject officer = find("officers", "MJJH", user.getString("OtherNum"));
        JSONObject reply = result(officer == null ? 1 : 2, "登录成功");
        reply.putAll(data.getJSONObject("app"));
        reply.remove("APK");
        reply.put("MEMNUM", user.getString("MemNum"));
        reply.put("OTHERNUM", user.getString("OtherNum"));
        reply.put("SYSTEMXZQH", user.getString("SystemXZQH"));
        reply.put("SYSTEMXZQHMS", user.getString("SYSTEMXZQHMS"));
        reply.put("OTHERPASS", officer == null ? "" : officer.getString("MJMM"));
        reply.put("DOWNURL", host + "download/jxga.apk");
        reply.put("OPENURL", host + "web/");
        reply.put("OPENURLAPI", host + "other/");
        return reply;
    }

    private static JSONObject unband(Map<String, String> form) {
        JSONObject user = find("users", "MemNum", form.get("Memnum"));
        if (user == null || user.getString("OtherNum").isEmpty()) {
            return result(0, "未绑定民警");
        }
        user.put("OtherNum", "");
        return result(1, "解除绑定成功");
    }

    private static JSONObject modpass(Map<String, String> form) {
        JSONObject user = find("users", "MemNum", form.get("MemNum"));
        if (user == null) {
            return result(0, "用户不存在");
        }
        if (!user.getString("Pass").equals(form.get("OldPass"))) {
            return result(2, "旧密码错误");
        }
        user.put("Pass", form.get("LoginPass"));
        return result(1, "修改密码成功");
    }

    private static JSONObject otherLogin(Map<String, String> form) {
        JSONObject officer = find("officers", "MJJH", form.get("MJJH"));
        if (officer == null || !officer.getString("MJMM").equals(form.get("MJMM"))) {
            return result(0, "民警账号或密码错误");
        }
        if (officer.getBooleanValue("Disabled")) {
            return result(2, "民警账号已停用");
        }
        JSONObject reply = result(1, "");
        reply.put("MJMC", officer.getString("MJMC"));
        reply.put("DWBM", officer.getString("DWBM"));
        reply.put("DWMC", find("units", "DWBM", officer.getString("DWBM")).getString("DWMC"));
        reply.put("BBH", officer.getString("BBH"));
        return reply;
    }

    /** Counts the enterprises of the unit and of the units under it (codes sharing its prefix). */
    private static JSONObject areaInfo(String unitCode) {
        if (find("units", "DWBM", unitCode) == null) {
            return result(0, "单位不存在");
        }
        String prefix = unitCode.replaceAll("(00)+$", "");
        int total = 0, waiting = 0, uploaded = 0, checked = 0;
        for (Object item : data.getJSONArray("enterprises")) {
            JSONObject enterprise = (JSONObject) item;
            if (enterprise.getString("DWBM").startsWith(prefix)) {
                total++;
                waiting += enterprise.getBooleanValue("DSH") ? 1 : 0;
                uploaded += enterprise.getBooleanValue("SC") ? 1 : 0;
                checked += enterprise.getBooleanValue("JC") ? 1 : 0;
            }
        }
        JSONObject reply = result(1, "");
        reply.put("QYZS", String.valueOf(total));
        reply.put("DSHZS", String.valueOf(waiting));
        reply.put("WSCZS", String.valueOf(total - uploaded));
        reply.put("SCL", percent(uploaded, total));
        reply.put("WJCZS", String.valueOf(total - checked));
        reply.put("JCZS", String.valueOf(checked));
        reply.put("JCL", percent(checked, total));
        return reply;
    }

    private static JSONObject customerService() {
        JSONObject reply = result(1, "");
        reply.putAll(data.getJSONObject("service"));
        reply.put("ZXZS", String.valueOf(data.getJSONObject("service").size()));
        return reply;
    }

    private static String percent(int part, int total) {
        return (total == 0 ? 0 : part * 100 / total) + "%";
    }

    private static JSONObject find(String table, String key, String value) {
        for (Object item : data.getJSONArray(table)) {
            if (((JSONObject) item).getString(key).equals(value)) {
                return (JSONObject) item;
            }
        }
        return null;
    }

    private static JSONObject result(int errNum, String errDesc) {
        JSONObject reply = new JSONObject(true);
        reply.put("ERRNUM", String.valueOf(errNum));
        reply.put("ERRDESC", errDesc);
        return reply;
    }

    private static JSONObject refused() {
        return result(0, "校验码错误");
    }

    /** The check code the app sends: MD5 of the listed values joined, with the shared key. */
    private static boolean checked(Map<String, String> form, String codeKey, String... keys) {
        StringBuilder text = new StringBuilder();
        for (String key : keys) {
            text.append(form.get(key));
        }
        return md5(text + CHECK_KEY).equals(form.get(codeKey));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toXml(JSONObject reply) {
        StringBuilder xml = new StringBuilder("<HXTX>");
        for (Map.Entry<String, Object> entry : reply.entrySet()) {
            String text = String.valueOf(entry.getValue()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(entry.getKey()).append('>').append(text).append("</").append(entry.getKey()).append('>');
        }
        return xml.append("</HXTX>").toString();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

/*
 * Stand-in for the hospital's servers, which can't be had here: the access server's RPC service
 * (configuration 21004, hospital list 21003; body and answer framed as a 4-byte little-endian
 * length and JSON, function code in the query, as the app's StringRequest sends them) and the
 * Web API the app's managers call. Plain JDK HTTP server on 127.0.0.1 with a free port, started
 * in-process by the start and the tests.
 */
package com.calvidor.zzq.zygdoctor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class HospitalServer {
    /** one request as the server received it */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final byte[] body;

        Request(String method, String path, Map<String, String> params, byte[] body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }
    }

    /** answers one route: the reply's content type and body */
    public interface Route {
        Object answer(Request request) throws Exception;
    }

    private final HttpServer server;
    private final Map<String, Route> routes = new HashMap<String, Route>();
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    public final List<JSONObject> hospitals = new ArrayList<JSONObject>();
    /** the upgrade servers handed out as the upgrade configuration ("host:port"), none when null */
    public String updateUrl;
    public String downloadUrl;

    public HospitalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        hospitals.add(hospital(20, "中医问诊天下医院"));
        hospitals.add(hospital(51, "中医问诊验证医院"));
        route("/services/rpcservice.ashx", this::rpc);
        route("/", this::rpc);
    }

    public HospitalServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** the access server's address, as AccessServerConfig keeps it */
    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void route(String path, Route route) {
        routes.put(path.toLowerCase(), route);
    }

    private static JSONObject hospital(int id, String name) {
        JSONObject h = new JSONObject(new LinkedHashMap<String, Object>());
        h.put("HospitalId", id);
        h.put("HospitalName", name);
        h.put("EnglishHospitalName", "Hospital " + id);
        h.put("ShowOrder", id);
        h.put("OrgId", 1000 + id);
        return h;
    }

    /** the configuration's keys and values for a hospital */
    public Map<String, String> config(int hospitalId) {
        Map<String, String> config = new LinkedHashMap<String, String>();
        String base = address();
        config.put("TCMWebAPI", base);
        config.put("TCMOAuthAPI", base + "/oauth");
        config.put("TCMIMAPI", base);
        config.put("TCMMemberUrl", base + "/member");
        config.put("TCMDoctorUrl", base + "/doctor");
        config.put("TCMPharmacyUrl", base + "/pharmacy");
        config.put("TCMMessageWebAPI", base + "/messaging");
        for (JSONObject h : hospitals) {
            if (h.getIntValue("HospitalId") == hospitalId) {
                for (Map.Entry<String, Object> e : h.entrySet()) {
                    config.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
        }
        if (updateUrl != null) {
            config.put("UpdateUrl", updateUrl);
            config.put("DownloadUrl", downloadUrl);
        }
        return config;
    }

    private Object rpc(Request request) {
        String funCode = request.params.get("FunCode");
        JSONObject reply = new JSONObject(new LinkedHashMap<String, Object>());
        if ("21004".equals(funCode)) {
            JSONObject body = JSONObject.parseObject(new String(unframe(request.body), StandardCharsets.UTF_8));
            JSONArray pairs = new JSONArray();
            for (Map.Entry<String, String> e : config(body.getIntValue("HospitalId")).entrySet()) {
                JSONObject pair = new JSONObject(new LinkedHashMap<String, Object>());
                pair.put("Key", e.getKey());
                pair.put("Value", e.getValue());
                pairs.add(pair);
            }
            reply.put("ReturnMsg", envelope(0, ""));
            reply.put("ReturnData", pairs);
        } else if ("21003".equals(funCode)) {
            reply.put("ReturnMsg", envelope(0, ""));
            reply.put("ReturnData", new JSONArray(new ArrayList<Object>(hospitals)));
        } else {
            reply.put("ReturnMsg", envelope(-1, "unknown function " + funCode));
        }
        return frame(reply.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    public static JSONObject envelope(int errorCode, String errorMsg) {
        JSONObject msg = new JSONObject(new LinkedHashMap<String, Object>());
        msg.put("ErrorCode", errorCode);
        msg.put("ErrorMsg", errorMsg);
        return msg;
    }

    static byte[] frame(byte[] data) {
        return ByteBuffer.allocate(4 + data.length).order(ByteOrder.LITTLE_ENDIAN).putInt(data.length).put(data).array();
    }

    static byte[] unframe(byte[] data) {
        int length = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt();
        byte[] json = new byte[length];
        System.arraycopy(data, 4, json, 0, length);
        return json;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<String, String>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path, params, body);
            requests.add(request);
            Route route = routes.get(path.toLowerCase());
            if (route == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer = route.answer(request);
            if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else if (answer instanceof String && ((String) answer).startsWith("<")) {
                send(exchange, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", String.valueOf(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

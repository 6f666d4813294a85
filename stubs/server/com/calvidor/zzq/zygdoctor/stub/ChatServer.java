/*
 * Stand-in for the chat service the app's chat SDK talks to, which can't be had here: accounts,
 * log-in tokens, nicknames, messages to a user or a group with their attributes, read acks, and
 * each user's messages fetched by sequence number. JSON over HTTP on 127.0.0.1 with a free port.
 * The patient's side sends through the same service (send, sendToGroup).
 */
package com.calvidor.zzq.zygdoctor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChatServer extends LocalHttpServer<ChatServer> {
    public final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    public final Map<String, String> nicknames = new ConcurrentHashMap<String, String>();
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    public final Map<String, Set<String>> groups = new ConcurrentHashMap<String, Set<String>>();
    /** every message, in order; each has seq, from, to, chatType, type, text or action, attributes, time, readBy */
    public final List<JSONObject> messages = new ArrayList<JSONObject>();

    public ChatServer() throws IOException {
    }




    /** makes an account; false when the name is taken */
    public boolean register(String username, String password) {
        return passwords.putIfAbsent(username, password) == null;
    }

    public void createGroup(String groupId, String... members) {
        groups.put(groupId, new HashSet<String>(Arrays.asList(members)));
    }

    /** a text message from one user to another, as the patient's app sends it */
    public JSONObject send(String from, String to, String text, Map<String, Object> attributes) {
        return store(from, message(to, "Chat", text, attributes));
    }

    public JSONObject sendToGroup(String from, String groupId, String text, Map<String, Object> attributes) {
        return store(from, message(groupId, "GroupChat", text, attributes));
    }

    private static JSONObject message(String to, String chatType, String text, Map<String, Object> attributes) {
        JSONObject message = new JSONObject();
        message.put("msgId", UUID.randomUUID().toString());
        message.put("to", to);
        message.put("chatType", chatType);
        message.put("type", "TXT");
        message.put("text", text);
        message.put("attributes", attributes == null ? new JSONObject() : new JSONObject(attributes));
        return message;
    }

    /** the messages one user was sent, in order */
    public synchronized List<JSONObject> messagesTo(String user) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject message : messages) {
            if (!message.getString("from").equals(user) && involves(message, user)) {
                list.add(message);
            }
        }
        return list;
    }

    private synchronized JSONObject store(String from, JSONObject message) {
        message.put("seq", messages.size() + 1);
        message.put("from", from);
        message.put("time", System.currentTimeMillis());
        message.put("readBy", new JSONArray());
        messages.add(message);
        return message;
    }

    private boolean involves(JSONObject message, String user) {
        String to = message.getString("to");
        if ("GroupChat".equals(message.getString("chatType"))) {
            Set<String> members = groups.get(to);
            return members != null && members.contains(user) || message.getString("from").equals(user);
        }
        return to.equals(user) || message.getString("from").equals(user);
    }

    private synchronized JSONObject since(String user, long since) {
        JSONArray list = new JSONArray();
        for (JSONObject message : messages) {
            if (message.getLongValue("seq") > since && involves(message, user)) {
                JSONObject copy = new JSONObject(new java.util.LinkedHashMap<String, Object>(message));
                copy.remove("readBy");
                copy.put("read", message.getJSONArray("readBy").contains(user));
                list.add(copy);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("messages", list);
        return answer;
    }

    private synchronized boolean ack(String user, String msgId) {
        for (JSONObject message : messages) {
            if (message.getString("msgId").equals(msgId)) {
                if (!message.getJSONArray("readBy").contains(user)) {
                    message.getJSONArray("readBy").add(user);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(HospitalServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        JSONObject request = body.isEmpty() ? new JSONObject() : JSONObject.parseObject(body);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        String user = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
        int status = 200;
        Object answer = new JSONObject();
        // The users and token paths are served without the org and app name segments that the
        // Hyphenate REST API puts before them.
        if (path.equals("/users")) {
            if (!register(request.getString("username"), request.getString("password"))) {
                status = 400;
                answer = "user exists";
            }
        } else if (path.equals("/token")) {
            String password = passwords.get(request.getString("username"));
            if (password == null || !password.equals(request.getString("password"))) {
                status = 401;
                answer = "wrong user name or password";
            } else {
                // Tokens never expire, the body's grant_type is not read, and the answer holds
                // only access_token, whereas the Hyphenate REST token call takes grant_type and
                // also answers with expires_in.
                String token = UUID.randomUUID().toString();
                tokens.put(token, request.getString("username"));
                ((JSONObject) answer).put("access_token", token);
            }
        } else if (user == null) {
            status = 401;
            answer = "not logged in";
        } else if (path.equals("/nick")) {
            nicknames.put(user, request.getString("nickname"));
        } else if (path.equals("/messages") && exchange.getRequestMethod().equals("POST")) {
            answer = store(user, request);
        } else if (path.equals("/messages")) {
            String query = exchange.getRequestURI().getQuery();
            answer = since(user, Long.parseLong(query == null ? "0" : query.replace("since=", "")));
        } else if (path.equals("/acks")) {
            if (!ack(user, request.getString("msgId"))) {
                status = 404;
                answer = "no such message";
            }
        } else {
            status = 404;
            answer = "not found";
        }
        byte[] bytes = (answer instanceof JSONObject ? ((JSONObject) answer).toJSONString() : String.valueOf(answer))
                .getBytes(StandardCharsets.UTF_8);
        send(exchange, status, null, bytes);
    }
}

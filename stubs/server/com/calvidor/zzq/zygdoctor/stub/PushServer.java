/*
 * Stand-in for the Baidu push service, which can't be had here: binds an app (a new channel id
 * per bind), keeps the messages posted to each channel, and hands them out by sequence number.
 * The hospital's side posts with push(channelId, message) or POST /push. JSON over HTTP on
 * 127.0.0.1 with a free port.
 */
package com.calvidor.zzq.zygdoctor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushServer extends LocalHttpServer<PushServer> {
    /** the channel ids bound so far, in order */
    public final List<String> channels = new ArrayList<String>();
    private final List<JSONObject> messages = new ArrayList<JSONObject>();

    public PushServer() throws IOException {
    }




    /** posts a message (the whole push text, with its custom_content) to a channel */
    public synchronized void push(String channelId, String message) {
        JSONObject json = JSONObject.parseObject(message);
        JSONObject entry = new JSONObject();
        entry.put("seq", messages.size() + 1);
        entry.put("channelId", channelId);
        entry.put("message", message);
        entry.put("customContent", json.containsKey("custom_content") ? json.getJSONObject("custom_content").toJSONString() : "");
        messages.add(entry);
    }

    private synchronized String bind() {
        String channelId = String.valueOf(3600000000000000000L + channels.size() + 1);
        channels.add(channelId);
        JSONObject answer = new JSONObject();
        answer.put("channelId", channelId);
        answer.put("userId", "u" + channels.size());
        answer.put("appId", "local");
        return answer.toJSONString();
    }

    private synchronized String since(String channelId, long since) {
        JSONArray list = new JSONArray();
        for (JSONObject message : messages) {
            if (message.getString("channelId").equals(channelId) && message.getLongValue("seq") > since) {
                list.add(message);
            }
        }
        JSONObject answer = new JSONObject();
        answer.put("messages", list);
        return answer.toJSONString();
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        HospitalServer.parse(exchange.getRequestURI().getRawQuery(), params);
        String path = exchange.getRequestURI().getPath();
        String answer;
        int status = 200;
        if (path.equals("/bind")) {
            answer = bind();
        } else if (path.equals("/messages")) {
            answer = since(params.get("channelId"), Long.parseLong(params.getOrDefault("since", "0")));
        } else if (path.equals("/push")) {
            push(params.get("channelId"), new String(HospitalServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            answer = "{}";
        } else {
            status = 404;
            answer = "not found";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        send(exchange, status, null, bytes);
    }
}

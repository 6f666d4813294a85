/*
 * Stand-in for Baidu push's PushManager (served by no registry): startWork binds the app with the
 * push service whose address is the setting "push_server" in the preferences file "baidu_push",
 * hands the channel id to the app's PushMessageReceiver (onBind), then fetches the messages
 * posted to that channel every half second and hands each to the receiver (onMessage).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class PushManager {
    public static final String PREFERENCES = "baidu_push";
    public static final String KEY_SERVER = "push_server";
    private static Thread worker;

    /**
     * Unlike Baidu's PushManager, which binds through Baidu's own push service, this stub ignores
     * loginType and reads the server address from the "baidu_push" preferences. It then polls that
     * server over HTTP every half second. A second call interrupts the running worker and binds
     * again.
     */
    public static synchronized void startWork(Context context, int loginType, final String apiKey) {
        final Context app = context.getApplicationContext();
        final String server = app.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_SERVER, null);
        if (worker != null) {
            worker.interrupt();
        }
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (server == null) {
                        throw new IOException("no push service configured");
                    }
                    JSONObject bind = JSONObject.parseObject(call(server + "/bind?apiKey=" + URLEncoder.encode(String.valueOf(apiKey), "UTF-8")
                            + "&package=" + app.getPackageName(), "POST"));
                    String channelId = bind.getString("channelId");
                    app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                            .putExtra("error_msg", 0).putExtra("appid", bind.getString("appId"))
                            .putExtra("user_id", bind.getString("userId")).putExtra("channel_id", channelId));
                    long since = 0;
                    while (worker == Thread.currentThread()) {
                        JSONArray messages = JSONObject.parseObject(call(server + "/messages?channelId=" + channelId + "&since=" + since, "GET"))
                                .getJSONArray("messages");
                        for (int i = 0; i < messages.size(); i++) {
                            JSONObject message = messages.getJSONObject(i);
                            since = Math.max(since, message.getLongValue("seq"));
                            app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                                    .putExtra("message_string", message.getString("message"))
                                    .putExtra("extra_extra_custom_content", message.getString("customContent")));
                        }
                        Thread.sleep(500);
                    }
                } catch (IOException e) {
                    app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                            .putExtra("error_msg", 10001));
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        }, "push-worker");
        worker.setDaemon(true);
        worker.start();
    }

    private static String call(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (connection.getResponseCode() != 200) {
            throw new IOException("push service answered " + connection.getResponseCode());
        }
        InputStream in = connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}

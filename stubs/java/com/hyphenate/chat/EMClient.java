/*
 * Stand-in for the Hyphenate chat SDK's EMClient (served by no registry). It talks JSON over HTTP
 * to the chat service whose address is the setting "rest_server" in the preferences file
 * "hyphenate_sdk": log in and out with user and password, nickname, and the chat manager's
 * messages, which it fetches every half second while logged in.
 */
package com.hyphenate.chat;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.hyphenate.EMCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class EMClient {
    public static final String PREFERENCES = "hyphenate_sdk";
    public static final String KEY_SERVER = "rest_server";
    private static final EMClient INSTANCE = new EMClient();
    private Context context;
    private volatile String token;
    private volatile String currentUser;
    private final EMChatManager chatManager = new EMChatManager(this);
    private final EMGroupManager groupManager = new EMGroupManager();
    private Thread poller;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        // The token is held only in memory here, so this is false again after the process
        // restarts, unlike the SDK, which remembers an earlier login.
        return token != null;
    }

    public void login(final String username, final String password, final EMCallBack callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("username", username);
                    body.put("password", password);
                    JSONObject answer = call("POST", "/token", body);
                    token = answer.getString("access_token");
                    currentUser = username;
                    chatManager.sync(false);
                    startPolling();
                    callBack.onSuccess();
                } catch (IOException e) {
                    // Every failure, network errors included, is reported as code 202 in this
                    // stub, whereas the SDK gives network errors their own codes.
                    callBack.onError(202, e.getMessage());
                }
            }
        }).start();
    }

    /**
     * The unbindToken flag is ignored and 0 is always returned in this stub, whereas the SDK's
     * logout can return an error code.
     */
    public int logout(boolean unbindToken) {
        Thread running = poller;
        poller = null;
        if (running != null) {
            running.interrupt();
        }
        token = null;
        currentUser = null;
        chatManager.clear();
        return 0;
    }

    public boolean updateCurrentUserNick(String nickname) {
        try {
            JSONObject body = new JSONObject();
            body.put("nickname", nickname);
            call("POST", "/nick", body);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private synchronized void startPolling() {
        poller = new Thread(new Runnable() {
            @Override
            public void run() {
                while (poller == Thread.currentThread() && token != null) {
                    try {
                        chatManager.sync(true);
                        Thread.sleep(500);
                    } catch (IOException e) {
                        // the service is away for now: try again
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "chat-poller");
        poller.setDaemon(true);
        poller.start();
    }

    /** one call to the chat service; a status other than 200 is an IOException with its text */
    JSONObject call(String method, String path, JSONObject body) throws IOException {
        String server = context == null ? null
                : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_SERVER, null);
        if (server == null) {
            throw new IOException("no chat service configured");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod(method);
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toJSONString().getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        int status = connection.getResponseCode();
        InputStream in = status == 200 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; in != null && (n = in.read(buffer)) != -1; ) {
            answer.write(buffer, 0, n);
        }
        String text = answer.toString("UTF-8");
        if (status != 200) {
            throw new IOException(text.isEmpty() ? "HTTP " + status : text);
        }
        return text.isEmpty() ? new JSONObject() : JSONObject.parseObject(text);
    }
}

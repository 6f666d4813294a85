/*
 * Stand-in for the upgrade servers, which can't be had here: the check server (which version is
 * newest) and the download server (RC4 handshake, task list, and the file in 306,000-byte chunks
 * behind 22-byte headers), speaking the app's TCP protocol: frames of type, version, a 4-byte
 * little-endian data length, two zero bytes and the data. Both listen on 127.0.0.1 with free
 * ports; they serve the versions a run adds.
 */
package com.calvidor.zzq.zygdoctor.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UpgradeServer {
    public static final String REQUEST_KEY = "RC4_REQUEST_KEY_PLACEHOLDER";
    public static final String RESPONSE_KEY = "RC4_RESPONSE_KEY_PLACEHOLDER";
    private static final int PACKET = 306000;

    /** one version the servers offer */
    public static class Version {
        public final String guid;
        public final String number;
        public final boolean forced;
        public final String description;
        public final byte[] apk;
        /** the MD5 the task list gives; the file's own unless a run changes it */
        public String md5;

        public Version(String number, boolean forced, String description, byte[] apk) {
            this.guid = "guid-" + number;
            this.number = number;
            this.forced = forced;
            this.description = description;
            this.apk = apk;
            this.md5 = md5(apk);
        }
    }

    public final List<Version> versions = new CopyOnWriteArrayList<Version>();
    /** the key the download server answers the handshake with; another key makes the app refuse it */
    public volatile String responseKey = RESPONSE_KEY;
    /** when set, the first 4 bytes of each reply come alone, as TCP may deliver them */
    public volatile boolean headerInPieces;
    private final ServerSocket checkSocket;
    private final ServerSocket downloadSocket;

    public UpgradeServer() throws IOException {
        checkSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        downloadSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    public UpgradeServer start() {
        accept(checkSocket);
        accept(downloadSocket);
        return this;
    }

    public void stop() throws IOException {
        checkSocket.close();
        downloadSocket.close();
    }

    public String checkAddress() {
        return "http://127.0.0.1:" + checkSocket.getLocalPort();
    }

    public String downloadAddress() {
        return "http://127.0.0.1:" + downloadSocket.getLocalPort();
    }

    private void accept(final ServerSocket server) {
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    final Socket socket = server.accept();
                    Thread connection = new Thread(() -> serve(socket));
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] header = new byte[8];
                in.readFully(header);
                int type = header[0];
                byte[] data = new byte[ByteBuffer.wrap(header, 2, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
                in.readFully(data);
                if (type == 1) {
                    boolean ok = "SXYS.SRV".equals(new String(rc4(data, REQUEST_KEY), StandardCharsets.UTF_8));
                    reply(out, frame(2, rc4((ok ? "SXYS.WRU" : "SXYS.ERR").getBytes(StandardCharsets.UTF_8), responseKey)));
                } else if (type == 19) {
                    reply(out, frame(20, answer(JSONObject.parseObject(new String(data, StandardCharsets.UTF_8))).getBytes(StandardCharsets.UTF_8)));
                } else if (type == 21) {
                    JSONObject request = JSONObject.parseObject(new String(data, StandardCharsets.UTF_8));
                    Version version = byGuid(request.getString("TaskId"));
                    sendFile(out, version == null ? new byte[0] : version.apk, Integer.parseInt(request.getString("BeginPos")));
                    return;
                }
                out.flush();
            }
        } catch (Exception e) {
            // the app closed the connection
        }
    }

    private void reply(OutputStream out, byte[] frame) throws Exception {
        if (headerInPieces) {
            out.write(frame, 0, 4);
            out.flush();
            Thread.sleep(200);
            out.write(frame, 4, frame.length - 4);
        } else {
            out.write(frame);
        }
    }

    /** a check (the newer versions than the app's) or a task list (the file of each version asked for) */
    private String answer(JSONObject request) {
        if (request.containsKey("Check")) {
            JSONObject asked = request.getJSONArray("Data").getJSONObject(0);
            JSONArray list = new JSONArray();
            Version newest = null;
            for (Version version : versions) {
                if (compare(version.number, asked.getString("CurrentVersion")) > 0 && (newest == null || compare(version.number, newest.number) > 0)) {
                    newest = version;
                }
            }
            if (newest != null) {
                JSONObject item = new JSONObject();
                item.put("Upgradesign", "1");
                item.put("Guid", newest.guid);
                item.put("BusinessCode", asked.getString("BusinessCode"));
                item.put("BusinessType", asked.getString("BusinessType"));
                item.put("BusinessName", asked.getString("BusinessName"));
                item.put("NewVersion", newest.number);
                item.put("Describe", newest.description);
                item.put("EnforceupGrade", newest.forced ? "1" : "0");
                list.add(item);
            }
            return list.toJSONString();
        }
        JSONArray tasks = new JSONArray();
        for (Object t : request.getJSONArray("Task")) {
            Version version = byGuid(((JSONObject) t).getString("Id"));
            if (version == null) {
                continue;
            }
            JSONObject file = new JSONObject();
            file.put("Id", "file-" + version.number);
            file.put("Name", "zygdoctor-" + version.number + ".apk");
            file.put("Path", "");
            file.put("Size", version.apk.length);
            file.put("MD5", version.md5);
            file.put("Version", version.number);
            JSONObject task = new JSONObject();
            task.put("Id", version.guid);
            task.put("ErrDesc", "");
            task.put("BusinessType", ((JSONObject) t).getString("BusinessType"));
            task.put("File", new JSONArray(java.util.Collections.singletonList(file)));
            tasks.add(task);
        }
        JSONObject answer = new JSONObject();
        answer.put("Task", tasks);
        return answer.toJSONString();
    }

    private Version byGuid(String guid) {
        for (Version version : versions) {
            if (version.guid.equalsIgnoreCase(guid)) {
                return version;
            }
        }
        return null;
    }

    /** the file from a byte offset, in packets behind 22-byte headers: length at 16, error code at 20, end flag at 21 */
    private static void sendFile(OutputStream out, byte[] file, int begin) throws IOException {
        for (int pos = begin; pos < file.length; pos += PACKET) {
            int length = Math.min(PACKET, file.length - pos);
            byte[] header = new byte[22];
            ByteBuffer.wrap(header, 16, 4).order(ByteOrder.LITTLE_ENDIAN).putInt(length);
            header[21] = (byte) (pos + length >= file.length ? 1 : 0);
            out.write(header);
            out.write(file, pos, length);
        }
        out.flush();
    }

    private static byte[] frame(int type, byte[] data) {
        return ByteBuffer.allocate(8 + data.length).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) type).put((byte) 0x10).putInt(data.length).put((byte) 0).put((byte) 0).put(data).array();
    }

    private static byte[] rc4(byte[] data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("ARCFOUR");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
        return cipher.doFinal(data);
    }

    static int compare(String a, String b) {
        String[] x = a.replace("v", "").split("\\.");
        String[] y = b.replace("v", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

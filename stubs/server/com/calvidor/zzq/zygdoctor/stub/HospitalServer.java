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

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HospitalServer extends LocalHttpServer<HospitalServer> {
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

    private final Map<String, Route> routes = new HashMap<String, Route>();
    public final List<Request> requests = new CopyOnWriteArrayList<Request>();
    public final List<JSONObject> hospitals = new ArrayList<JSONObject>();
    /** the upgrade servers handed out as the upgrade configuration ("host:port"), none when null */
    public String updateUrl;
    public String downloadUrl;
    /** the chat service where the IM registration makes the doctor's chat account */
    public ChatServer chat;
    /** the push service the hospital sends its messages through */
    public PushServer push;
    /** the messages sent to doctors, each with the doctor's UserId under "DoctorId" */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<JSONObject>();
    /** doctors by account: their UserInfo as the login and account info give it */
    public final Map<String, JSONObject> doctors = new ConcurrentHashMap<String, JSONObject>();
    public final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
    public final List<JSONObject> consults = new ArrayList<JSONObject>();
    public final List<JSONObject> groups = new ArrayList<JSONObject>();
    /** the pictures uploaded (multipart requests with imgType, data and the File), each served at the address its answer gives */
    public final List<Request> uploads = new CopyOnWriteArrayList<Request>();
    /** the feedback doctors sent, each as its form parameters */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
    /** the chat messages the app saved, each as its form parameters */
    public final List<Map<String, String>> chatRecords = new CopyOnWriteArrayList<Map<String, String>>();
    /** "doctorHxName/patientHxName" of each blacklisted patient */
    public final java.util.Set<String> blackList = ConcurrentHashMap.newKeySet();
    /** the H5 pages served, in order */
    public final List<String> pages = new CopyOnWriteArrayList<String>();
    /** the last SMS code sent to each phone number, as the phone would receive it */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<String, String>();
    private final java.util.Random random = new java.util.Random();
    /** the private half of the key the app's SSOLoginWithRSA encrypts the credentials with */
    private static final String PRIVATE_KEY = "MIICdQIBADANBgkqhkiG9w0BAQEFAASCAl8wggJbAgEAAoGBAJV/XLTYOcOT3ewtZB1mxJL9oIOU4jWC4M6e6KvC9xLzWOOX8C8H5OWxTbSVUF88X8NmvEAYcuRUdCvozGso7RXRk4v2zVpnJbfc9Mx8jV1BcxVh7PJdFNd+4rooOk2d2NFxdSKsFCinFn3WDdQ8CIs1yKiBZm7/kOBWUH0+HSnfAgMBAAECgYA77MeefiX5baZBa5h76JvXR+81j1J1nLa8XBpr70TWxdDVuiu+zm1EXSQGxOtooWzJiL7g+mvjdq7yguid89PElFZ/zVJupjsNFYJGBHyMiEh/QBWpJRlikTPdCtwfA1MaxtC3K0a7ZtAIR9Mqsp7ctXgsQSF2Xkb1AeMXaTYLMQJBAMdLxzNq6kpud72AKfC5ypdtv8sGoPlqM1AgY9h9IvzrHKijlewj9PwJ809vucauu41B5VT7LFUpwI7nADgocoMCQQDACGLUAdOkBIjfje/94Ds+aDEURPfsWBrU3hGkN2OVY615/J9m1NTVrc86q7jB7lSxdrSVFSOt4OxvLiX/c5x1AkBvB2GH3LWAGADvetpiuS8Lo+Ho2t2NdkP2DMVzU2vNmbJSpSgd8X5Hd8esZqMJ9Eiajq6T5IazP1p+gmUV5Dq/AkAb0Nsn5H/YkUOWRkQOHS3Xs1XwnrDezkBMt0IM7G0DVaXqNpqMVaXiscODtx4TEUe5UP2FXsOFS0BUNnYQk5mFAkBsPqT97/Fk+bPJLCb2EX3x3qXccdqbS1N2GAZgz+TQCKJK9anf9ocB8CsKP/AWMVHuZyW7F0v8w15wVlRnruuV";

    public HospitalServer() throws IOException {
        hospitals.add(hospital(20, "中医问诊天下医院"));
        hospitals.add(hospital(51, "中医问诊验证医院"));
        route("/services/rpcservice.ashx", this::rpc);
        route("/", this::rpc);
        route("/doctor/Home/Login", this::loginPage);
        route("/im/TcmUser/Register", this::registerIm);
        route("/user/Doctor/GetAccountInfo", r -> returnMsgEnvelope(doctorById(r.params.get("id"))));
        route("/inquiry/DoctorConsult/GetList", this::consultList);
        route("/inquiry/DoctorConsult/GetRecallList", this::groupList);
        route("/user/Patient/GetAccountInfo", this::patientInfo);
        route("/user/Doctor/GetDoctorFeeInfo", r -> errorCodeEnvelope(0, "", fees(doctorById(r.params.get("doctorId")))));
        route("/inquiry/Consult/GetConsultPayState", r -> errorCodeEnvelope(0, "", payState(consult("ConsultId", r.params.get("consultID")))));
        route("/inquiry/Consult/AddChatReocrd", r -> chatRecord(r));
        route("/inquiry/Consult/AddChatGroupReocrd", r -> chatRecord(r));
        route("/inquiry/Consult/EndConsult", this::endConsult);
        route("/inquiry/Consult/SetConsultPrescriptionFee", r -> {
            consult("ConsultId", r.params.get("ConsultID")).put("NeedPayPrescription", 1);
            return errorCodeEnvelope(0, "", null);
        });
        route("/User/Hx/IsBlackRelation", r -> errorCodeEnvelope(0, "", blackList.contains(r.params.get("DoctorHxName") + "/" + r.params.get("PatientHxName"))));
        route("/User/Hx/AddBlackRelation", r -> blackRelation(r, true));
        route("/user/img/upload", r -> {
            uploads.add(r);
            String path = "/img/upload" + uploads.size() + ".jpg";
            byte[] picture = part(r.body, "File");
            route(path, served -> picture);
            return errorCodeEnvelope(0, "", address() + path);
        });
        route("/user/Doctor/Feedback", r -> {
            feedback.add(new LinkedHashMap<String, String>(r.params));
            return result(null);
        });
        route("/User/Doctor/UpdateRingState", r -> {
            doctorById(r.params.get("DoctorID")).put("IsRingOn", Integer.parseInt(r.params.get("IsOn")));
            return errorCodeEnvelope(0, "", null);
        });
        route("/User/Hx/RemoveBlackRelation", r -> blackRelation(r, false));
        route("/user/Sms/Send", this::sendSmsCode);
        route("/messaging/Controllers/AppMessage/SelectMessage", this::messageList);
        route("/user/Doctor/Register", this::register);
        route("/user/Doctor/ForGetPwd", this::forgetPassword);
        route("/user/Doctor/ModfiyPwd", this::changePassword);
    }




    /** answers a path with the route, and returns the route it answered with before */
    public Route route(String path, Route route) {
        return routes.put(path.toLowerCase(), route);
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

    /** adds a doctor who can log in; approved ("通过认证") and without a chat account */
    public synchronized JSONObject addDoctor(String account, String password, String name) {
        JSONObject doctor = new JSONObject(new LinkedHashMap<String, Object>());
        int id = 1000 + doctors.size() + 1;
        doctor.put("UserId", id);
        doctor.put("MemberAccount", account);
        doctor.put("MemberName", name);
        doctor.put("NickName", name);
        doctor.put("Sex", 1);
        doctor.put("Title", "主任医师");
        doctor.put("StatusMsg", "通过认证");
        doctor.put("Hospital", hospitals.get(0).getString("HospitalName"));
        doctor.put("Depart", "内科");
        doctor.put("PicturePath", address() + "/img/head.png");
        doctor.put("ImId", "");
        doctor.put("ImName", "doc_" + id);
        doctors.put(account, doctor);
        passwords.put(account, password);
        return doctor;
    }

    private Object sendSmsCode(Request request) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(request.params.get("Mobile"), code);
        JSONObject data = new JSONObject();
        data.put("Verification", code);
        return returnMsgEnvelope(data);
    }

    /** null when the code is the one last sent to the number, else the message */
    private String checkCode(String mobile, String code) {
        return code != null && code.equals(smsCodes.get(mobile)) ? null : "验证码错误";
    }

    private static String result(String errorMsg) {
        JSONObject reply = new JSONObject(new LinkedHashMap<String, Object>());
        reply.put("ReturnMsg", errorMsg == null ? envelope(0, "") : envelope(1, errorMsg));
        return reply.toJSONString();
    }

    /** a new doctor, not yet approved, with the chat account the login will use */
    private synchronized Object register(Request request) throws Exception {
        String account = request.params.get("Account");
        String error = checkCode(account, request.params.get("Verification"));
        if (error == null && doctors.containsKey(account)) {
            error = "该手机号已注册";
        }
        if (error == null) {
            JSONObject doctor = addDoctor(account, request.params.get("Password"), "");
            doctor.put("StatusMsg", "未认证");
            doctor.put("Title", "");
            String id = doctor.getString("UserId");
            if (chat != null) {
                chat.register("doc_" + id, md5(id));
                doctor.put("ImId", "doc_" + id);
            }
            smsCodes.remove(account);
        }
        return result(error);
    }

    private Object forgetPassword(Request request) {
        String mobile = request.params.get("Mobile");
        String error = checkCode(mobile, request.params.get("Verification"));
        if (error == null && !doctors.containsKey(mobile)) {
            error = "该手机号未注册";
        }
        if (error == null) {
            passwords.put(mobile, request.params.get("Password"));
            smsCodes.remove(mobile);
        }
        return result(error);
    }

    private Object changePassword(Request request) {
        String account = request.params.get("Acount");
        String error = request.params.get("OldPassword") != null && request.params.get("OldPassword").equals(passwords.get(account))
                ? null : "原密码错误";
        if (error == null) {
            passwords.put(account, request.params.get("NewPassword"));
        }
        return result(error);
    }

    /**
     * a message to a doctor (TypeId 1 order, 2 message, 3 evaluation, 1000 account stopped), pushed
     * to the channel the doctor's app gave at its last login, and kept for the message list
     */
    public JSONObject sendPush(JSONObject doctor, int typeId, String description, String wsurl, long time) {
        JSONObject message = new JSONObject(new LinkedHashMap<String, Object>());
        message.put("Id", 7000 + messages.size() + 1);
        message.put("TypeId", typeId);
        message.put("Description", description);
        message.put("DataCreateTime", time);
        message.put("Wsurl", wsurl);
        JSONObject stored = new JSONObject(new LinkedHashMap<String, Object>(message));
        stored.put("DoctorId", doctor.getIntValue("UserId"));
        messages.add(stored);
        String channelId = doctor.getString("ChannelId");
        if (push != null && channelId != null) {
            JSONObject body = new JSONObject(new LinkedHashMap<String, Object>());
            body.put("title", "中医问诊");
            body.put("description", description);
            body.put("custom_content", message);
            push.push(channelId, body.toJSONString());
        }
        return message;
    }

    private Object messageList(Request request) throws Exception {
        String start = request.params.get("StartTime");
        long since = start == null ? 0 : new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(start).getTime();
        JSONArray list = new JSONArray();
        for (JSONObject message : messages) {
            if (message.getString("DoctorId").equals(request.params.get("UserId")) && message.getLongValue("DataCreateTime") >= since) {
                list.add(message);
            }
        }
        JSONObject data = new JSONObject();
        data.put("PageOfResults", list);
        return errorCodeEnvelope(0, "", data);
    }

    /** a patient's consultation with a doctor (consultType 1 free, 2 paid), as the lists get it; sex 1 male, 2 female */
    public synchronized JSONObject addConsult(JSONObject doctor, int consultType, String patientHxName, String patientName,
                                              int patientSex, int patientAge, String title) {
        JSONObject consult = new JSONObject(new LinkedHashMap<String, Object>());
        consult.put("DoctorId", doctor.getIntValue("UserId"));
        consult.put("ConsultId", 5000 + consults.size() + 1);
        consult.put("ConsultType", consultType);
        consult.put("ConsultState", 1);
        consult.put("UserId", 8000 + consults.size() + 1);
        consult.put("HX_UserName", patientHxName);
        consult.put("UserName", patientName);
        consult.put("UserSex", patientSex);
        consult.put("UserAge", patientAge);
        consult.put("Title", title);
        consult.put("Disease", title);
        consult.put("Times", 3);
        consult.put("RemainTimes", 2);
        consults.add(consult);
        return consult;
    }

    /** a group chat of a pharmacy, a patient and the doctor about a prescription, made on the chat service too */
    public synchronized JSONObject addGroupConsult(JSONObject doctor, String groupId, String patientHxName, String patientName,
                                                   String pharmacyHxName, String pharmacyName) {
        JSONObject group = new JSONObject(new LinkedHashMap<String, Object>());
        group.put("DoctorId", doctor.getIntValue("UserId"));
        group.put("HxGroupId", groupId);
        group.put("UserHxName", patientHxName);
        group.put("UserName", patientName);
        group.put("PharmacyHxName", pharmacyHxName);
        group.put("PharmacyName", pharmacyName);
        group.put("Status", 1);
        groups.add(group);
        if (chat != null) {
            chat.createGroup(groupId, "doc_" + doctor.getString("UserId"), patientHxName, pharmacyHxName);
        }
        return group;
    }

    private synchronized Object groupList(Request request) {
        JSONArray list = new JSONArray();
        for (JSONObject group : groups) {
            if (group.getString("DoctorId").equals(request.params.get("id"))) {
                list.add(group);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("RecordList", list);
        return reply.toJSONString();
    }

    public synchronized JSONObject consult(String key, String value) {
        for (JSONObject consult : consults) {
            if (consult.getString(key).equals(value)) {
                return consult;
            }
        }
        return null;
    }

    private Object patientInfo(Request request) {
        JSONObject consult = consult("UserId", request.params.get("id"));
        if (consult == null) {
            return returnMsgEnvelope(null);
        }
        JSONObject patient = new JSONObject(new LinkedHashMap<String, Object>());
        patient.put("MemberName", consult.getString("UserName"));
        patient.put("PicturePath", address() + "/img/" + consult.getString("UserId") + ".png");
        patient.put("Sex", consult.getIntValue("UserSex"));
        patient.put("Age", consult.getIntValue("UserAge"));
        patient.put("MemberAccount", "188" + consult.getString("UserId"));
        return returnMsgEnvelope(patient);
    }

    /** a doctor's fees: "FirstFee", "FurtherFee" and "PrescriptionFee" of the doctor's record, 0 when not set */
    private static JSONObject fees(JSONObject doctor) {
        JSONObject fees = new JSONObject(new LinkedHashMap<String, Object>());
        for (String key : new String[]{"FirstFee", "FurtherFee", "PrescriptionFee"}) {
            fees.put(key, doctor.getDoubleValue(key));
        }
        fees.put("DoctorId", doctor.getIntValue("UserId"));
        return fees;
    }

    /** a consultation's prescription payment: its "IsPay" and "HasPrescription", 0 when not set */
    private static JSONObject payState(JSONObject consult) {
        JSONObject state = new JSONObject(new LinkedHashMap<String, Object>());
        state.put("PayMoney", consult.getDoubleValue("PrescriptionFee"));
        state.put("IsPay", consult.getIntValue("IsPay"));
        state.put("HasPrescription", consult.getIntValue("HasPrescription"));
        return state;
    }

    private Object chatRecord(Request request) {
        chatRecords.add(new LinkedHashMap<String, String>(request.params));
        return errorCodeEnvelope(0, "", null);
    }

    private Object endConsult(Request request) {
        JSONObject consult = consult("ConsultId", request.params.get("ConsultID"));
        JSONObject data = new JSONObject();
        data.put("Code", consult == null ? 0 : 1);
        if (consult != null) {
            consult.put("ConsultState", 0);
        }
        return errorCodeEnvelope(0, "", data);
    }

    private Object blackRelation(Request request, boolean add) {
        String relation = request.params.get("DoctorHxName") + "/" + request.params.get("PatientHxName");
        if (add) blackList.add(relation);
        else blackList.remove(relation);
        return errorCodeEnvelope(0, "", null);
    }

    private synchronized Object consultList(Request request) {
        JSONArray list = new JSONArray();
        for (JSONObject consult : consults) {
            if (consult.getString("DoctorId").equals(request.params.get("id"))
                    && consult.getString("ConsultType").equals(request.params.get("consultType"))) {
                list.add(consult);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("RecordList", list);
        return reply.toJSONString();
    }

    public JSONObject doctorById(String id) {
        for (JSONObject doctor : doctors.values()) {
            if (doctor.getString("UserId").equals(id)) {
                return doctor;
            }
        }
        return null;
    }

    /** A reply with the error code in ReturnMsg and the data under "ReturaData" */
    static String returnMsgEnvelope(JSONObject data) {
        JSONObject reply = new JSONObject(new LinkedHashMap<String, Object>());
        reply.put("ReturnMsg", data == null ? envelope(1, "用户不存在") : envelope(0, ""));
        reply.put("ReturaData", data);
        return reply.toJSONString();
    }

    /** A reply with top-level ErrorCode and ErrorMsg, and the data under "ReturnData" */
    static String errorCodeEnvelope(int errorCode, String errorMsg, Object data) {
        JSONObject reply = envelope(errorCode, errorMsg);
        reply.put("ReturnData", data);
        return reply.toJSONString();
    }

    /** upper-case hex MD5, the chat password of a doctor */
    static String md5(String text) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            md5.append(String.format("%02X", b & 0xff));
        }
        return md5.toString();
    }

    static String decrypt(String base64) throws Exception {
        java.security.PrivateKey key = java.security.KeyFactory.getInstance("RSA").generatePrivate(
                new java.security.spec.PKCS8EncodedKeySpec(java.util.Base64.getDecoder().decode(PRIVATE_KEY)));
        javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    /** one of the doctors' or patients' H5 pages: it names itself to the app through android.PageCall */
    private Object page(Request request) {
        String name = request.path.substring(request.path.lastIndexOf('/') + 1);
        String url = address() + request.path;
        pages.add(request.path);
        return "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1>"
                + "<script>android.PageCall('" + name + "','" + url + "','');</script></body></html>";
    }

    /** the H5 login page: checks the encrypted credentials and tells the app through android.LoginJsNotify */
    private Object loginPage(Request request) throws Exception {
        String account = decrypt(request.params.get("account"));
        String password = decrypt(request.params.get("password"));
        JSONObject result;
        if (password.equals(passwords.get(account))) {
            Map<String, String> clientInfo = new LinkedHashMap<String, String>();
            for (String pair : String.valueOf(request.params.get("clientinfo")).split(";")) {
                clientInfo.put(pair.substring(0, Math.max(pair.indexOf('='), 0)), pair.substring(pair.indexOf('=') + 1));
            }
            doctors.get(account).put("ChannelId", clientInfo.get("BaiduChannelId"));
            result = JSONObject.parseObject(returnMsgEnvelope(doctors.get(account)));
        } else {
            result = new JSONObject(new LinkedHashMap<String, Object>());
            result.put("ReturnMsg", envelope(1, "账号或密码错误"));
        }
        return "<html><head><title>登录</title></head><body><script>android.LoginJsNotify('"
                + result.toJSONString() + "');</script></body></html>";
    }

    /** the chat account of a doctor: user doc_<UserId>, password the upper-case MD5 of the UserId */
    private Object registerIm(Request request) throws Exception {
        JSONObject doctor = doctorById(request.params.get("UserId"));
        if (doctor == null || chat == null) {
            return errorCodeEnvelope(1, "用户不存在", null);
        }
        String id = doctor.getString("UserId");
        chat.register("doc_" + id, md5(id));
        doctor.put("ImId", "doc_" + id);
        JSONObject data = new JSONObject();
        data.put("HxUserName", "doc_" + id);
        return errorCodeEnvelope(0, "", data);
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

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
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
            if (route == null && (path.startsWith("/doctor/") || path.startsWith("/member/"))) {
                route = this::page;
            }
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

    /** the bytes of a multipart body's part with the given name */
    static byte[] part(byte[] body, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"" + name + "\"")) + 4;
        return java.util.Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start));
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

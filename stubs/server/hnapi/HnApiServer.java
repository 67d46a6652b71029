/*
 * Stand-in for the hn-english-api server (the real one cannot be had here): a small working HTTP
 * server on this machine, with its data in stubs/server/hn-api-data.json. Replies have the shape
 * the app reads: {"code":0,"msg":..,"data":..,"count":..}; code 401 for a missing or wrong token.
 * Records the app posts change what later calls answer. Not part of the app's classes.
 *
 * Run: java hnapi.HnApiServer [port] [data file]   (see README)
 */
package hnapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class HnApiServer {
    public static final String API = "/hn-english-api/api/";
    public final JsonObject data;
    public final HttpServer server;
    /** token -> phone */
    public final Map<String, String> tokens = new HashMap<>();
    /** phone -> verification code, operation code -> phone */
    public final Map<String, String> verCodes = new HashMap<>();
    public final Map<String, String> operationCodes = new HashMap<>();
    /** every request the app made, for tests */
    public final List<Req> requests = new ArrayList<>();
    public final List<JsonObject> studyRecords = new ArrayList<>();
    public final List<JsonObject> resultRecords = new ArrayList<>();
    public final List<JsonObject> feedback = new ArrayList<>();
    /** paperId -> scored test result */
    public final Map<String, JsonObject> testResults = new HashMap<>();
    /** uploaded objects (OSS PUT): key -> bytes */
    public final Map<String, byte[]> objects = new HashMap<>();
    public final Random random = new Random();
    /** the OSS stand-in: https://localhost:port/<object key>, null when not started */
    public HttpsServer oss;
    public int ossRejected;

    public HnApiServer(int port, String dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newFixedThreadPool(4));
    }

    /**
     * Starts a server on the port (0: a free one) with the data file at the default place, and
     * the OSS stand-in when the system property oss.keystore names a PKCS12 key store.
     */
    public static HnApiServer start(int port) throws Exception {
        HnApiServer s = new HnApiServer(port, "stubs/server/hn-api-data.json");
        s.server.start();
        if (System.getProperty("oss.keystore") != null) {
            s.startOss(System.getProperty("oss.keystore"), "changeit");
        }
        return s;
    }

    /** Accepts signed PUTs of recordings, as the OSS SDK sends them to a custom endpoint. */
    public void startOss(String keystore, String password) throws Exception {
        java.security.KeyStore ks = java.security.KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(keystore))) {
            ks.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        oss = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        oss.setHttpsConfigurator(new HttpsConfigurator(ssl));
        oss.createContext("/", this::handleOss);
        oss.setExecutor(Executors.newFixedThreadPool(2));
        oss.start();
    }

    private void handleOss(HttpExchange ex) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        JsonObject info = data.getAsJsonObject("ossInfo");
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Only the key id at the start of the Authorization header and the security token are
        // compared; the signature after the colon is not checked, unlike OSS, which recomputes it
        // from the request and the secret and refuses a mismatch.
        boolean signed = auth != null && auth.startsWith("OSS " + info.get("accessKeyId").getAsString() + ":")
                && info.get("securityToken").getAsString().equals(ex.getRequestHeaders().getFirst("x-oss-security-token"));
        if (!ex.getRequestMethod().equals("PUT") || !signed) {
            synchronized (this) {
                ossRejected++;
            }
            send(ex, 403, "<Error><Code>AccessDenied</Code><Message>bad signature</Message></Error>".getBytes(StandardCharsets.UTF_8), "application/xml");
            return;
        }
        synchronized (this) {
            objects.put(ex.getRequestURI().getPath().substring(1), raw);
        }
        // The ETag is the hex of Arrays.hashCode over the body, not the MD5 of the content that
        // OSS returns for a simple upload.
        ex.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(raw)) + "\"");
        send(ex, 200, new byte[0], "application/xml");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://localhost:" + port();
    }

    public void stop() {
        server.stop(0);
        if (oss != null) {
            oss.stop(0);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HnApiServer s = new HnApiServer(port, args.length > 1 ? args[1] : "stubs/server/hn-api-data.json");
        s.server.start();
        if (System.getProperty("oss.keystore") != null) {
            s.startOss(System.getProperty("oss.keystore"), "changeit");
        }
        System.out.println("hn-english-api stand-in on " + s.baseUrl());
    }

    /** The app's payload encoding: printable ASCII rotated by 47, its own inverse. */
    public static String encode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c >= '!' && c <= '~') {
                chars[i] = (char) ('!' + (c - '!' + 47) % 94);
            }
        }
        return new String(chars);
    }

    // ---------------------------------------------------------------- HTTP

    public static class Req {
        public String method;
        public String path;
        public String authorization;
        public String contentType;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> form = new HashMap<>();
        public String body = "";
        public String phone;

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            parseForm(ex.getRequestURI().getRawQuery(), r.query);
            byte[] raw = readAll(ex.getRequestBody());
            r.body = new String(raw, StandardCharsets.UTF_8);
            r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            r.authorization = ex.getRequestHeaders().getFirst("Authorization");
            if (r.contentType != null && r.contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(r.body, r.form);
            }
            synchronized (this) {
                requests.add(r);
            }
            if (r.path.startsWith("/files/")) {
                send(ex, 200, fileBytes(r.path.substring(7)), "application/octet-stream");
                return;
            }
            if (!r.path.startsWith(API)) {
                send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            String p = r.path.substring(API.length());
            JsonObject reply;
            synchronized (this) {
                if (!p.startsWith("public/")) {
                    r.phone = tokens.get(token(r.authorization));
                    if (r.phone == null) {
                        reply = reply(401, "登录已失效，请重新登录", null, -1);
                        send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
                        return;
                    }
                }
                reply = route(p, r);
            }
            send(ex, 200, reply.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static String token(String authorization) {
        if (authorization == null) {
            return null;
        }
        int space = authorization.indexOf(' ');
        return space < 0 ? null : authorization.substring(space + 1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
        ex.close();
    }

    /** Served files are made from their name: the APK is a zip-like blob, media a short payload. */
    byte[] fileBytes(String name) {
        int size = name.endsWith(".apk") ? 256 * 1024 : 4096;
        byte[] b = new byte[size];
        byte[] seed = name.getBytes(StandardCharsets.UTF_8);
        b[0] = 'P';
        b[1] = 'K';
        for (int i = 2; i < size; i++) {
            b[i] = (byte) (seed[i % seed.length] + i);
        }
        return b;
    }

    static JsonObject reply(int code, String msg, JsonElement data, int count) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        if (count >= 0) {
            o.addProperty("count", count);
        }
        return o;
    }

    static JsonObject ok(JsonElement data) {
        return reply(0, "成功", data, -1);
    }

    static JsonObject fail(String msg) {
        return reply(1, msg, null, -1);
    }

    /** One page of a list, by page (from 1) and limit. */
    static JsonObject page(JsonArray all, Req r) {
        int limit = Integer.parseInt(r.query.getOrDefault("limit", "10"));
        int page = Integer.parseInt(r.query.getOrDefault("page", "1"));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * limit; i < Math.min(all.size(), page * limit); i++) {
            if (i >= 0) {
                out.add(all.get(i));
            }
        }
        return reply(0, "成功", out, all.size());
    }

    // ---------------------------------------------------------------- routes

    private JsonObject route(String p, Req r) {
        Matcher m;
        if (p.equals("public/app-version/android")) {
            JsonObject v = data.getAsJsonObject("appVersion").deepCopy();
            v.addProperty("downloadUrl", "http://localhost:" + port() + "/files/" + v.get("apkFile").getAsString());
            return ok(v);
        }
        if ((m = match("public/login/phone/(\\d+)", p)) != null) {
            return login(Integer.parseInt(m.group(1)), r.form);
        }
        if ((m = match("public/ver-code/([^/]+)", p)) != null) {
            if (user(m.group(1)) == null) {
                return fail("手机号未注册");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            verCodes.put(m.group(1), code);
            return ok(null);
        }
        if ((m = match("public/check-ver-code/([^/]+)/([^/]+)", p)) != null) {
            if (!m.group(2).equals(verCodes.get(m.group(1)))) {
                return fail("验证码错误");
            }
            String op = UUID.randomUUID().toString().replace("-", "");
            operationCodes.put(op, m.group(1));
            return ok(new com.google.gson.JsonPrimitive(op));
        }
        if (p.equals("public/reset-password/")) {
            String phone = operationCodes.remove(String.valueOf(r.form.get("operationCode")));
            if (phone == null || r.form.get("newPassword") == null) {
                return fail("操作码无效");
            }
            user(phone).addProperty("password", r.form.get("newPassword"));
            return ok(null);
        }
        if (p.equals("users/self")) {
            JsonObject info = user(r.phone).getAsJsonObject("userInfo");
            if (r.method.equals("POST")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(r.body).getAsJsonObject().entrySet()) {
                    info.add(e.getKey(), e.getValue());
                }
            }
            return ok(info);
        }
        if (p.equals("users/self/modify-password")) {
            JsonObject u = user(r.phone);
            if (!u.get("password").getAsString().equals(r.form.get("oldPassword")) || r.form.get("newPassword") == null) {
                return fail("原密码错误");
            }
            u.addProperty("password", r.form.get("newPassword"));
            return ok(null);
        }
        if (p.equals("users/remove-account")) {
            if (!r.phone.equals(operationCodes.remove(String.valueOf(r.form.get("operationCode"))))) {
                return fail("操作码无效");
            }
            JsonArray users = data.getAsJsonArray("users");
            users.remove(user(r.phone));
            tokens.values().removeIf(r.phone::equals);
            return ok(null);
        }
        if ((m = match("users/my-study-calendar/(\\d+)/(\\d+)", p)) != null) {
            String month = String.format("%s-%02d", m.group(1), Integer.parseInt(m.group(2)));
            JsonArray days = new JsonArray();
            for (JsonObject rec : studyRecords) {
                String day = rec.get("day").getAsString();
                if (day.startsWith(month) && !days.contains(new com.google.gson.JsonPrimitive(day))) {
                    days.add(day);
                }
            }
            return ok(days);
        }
        if (p.equals("users/my-study-count")) {
            long duration = 0;
            for (JsonObject rec : studyRecords) {
                duration += rec.get("duration").getAsLong();
            }
            JsonObject o = new JsonObject();
            o.addProperty("studyCount", studyRecords.size());
            o.addProperty("studyDuration", duration);
            o.addProperty("resultCount", resultRecords.size());
            return ok(o);
        }
        if (p.equals("users/my-certificate")) {
            JsonObject cert = lessonOfType(2);
            return ok(cert.get("status").getAsInt() == 4 ? new JsonArray() : certificates(cert));
        }
        if (p.equals("users/my-recently-study")) {
            JsonArray out = new JsonArray();
            for (int i = studyRecords.size() - 1; i >= 0 && out.size() < 10; i--) {
                JsonObject lesson = lesson(studyRecords.get(i).get("lessonId").getAsInt());
                if (lesson != null && !out.contains(lesson)) {
                    out.add(lesson);
                }
            }
            return ok(out);
        }
        if (p.equals("base-data/oss-upload-info")) {
            JsonObject info = data.getAsJsonObject("ossInfo").deepCopy();
            if (oss != null) {
                info.addProperty("endpoint", "localhost:" + oss.getAddress().getPort());
            }
            return ok(new com.google.gson.JsonPrimitive(encode(info.toString())));
        }
        if (p.equals("base-data/trade-types")) {
            return ok(data.get("tradeTypes"));
        }
        if (p.equals("base-data/industries")) {
            return ok(data.get("industries"));
        }
        if (p.equals("base-data/home-module")) {
            return ok(data.get("homeModules"));
        }
        if (p.equals("base-data/feedback")) {
            if (r.form.get("content") == null || r.form.get("content").isEmpty()) {
                return fail("请填写反馈内容");
            }
            feedback.add(new Gson().toJsonTree(r.form).getAsJsonObject());
            return ok(null);
        }
        if (p.equals("exercise/cultures")) {
            return page(data.getAsJsonArray("exerciseCultures"), r);
        }
        if (p.equals("exercise/dialogs")) {
            return page(data.getAsJsonArray("exerciseDialogs"), r);
        }
        if ((m = match("exercise/dialogs/(\\d+)", p)) != null) {
            JsonArray all = data.getAsJsonArray("exerciseDialogs");
            int i = Integer.parseInt(m.group(1)) - 1;
            return i >= 0 && i < all.size() ? ok(all.get(i)) : fail("对话不存在");
        }
        if ((m = match("exercise/texts/(\\d+)/(\\d+)", p)) != null) {
            JsonObject level = lessonText(m.group(2), m.group(1));
            return level == null ? fail("课文不存在") : page(level.getAsJsonArray("textList"), r);
        }
        if (p.equals("exercise/evalRichText")) {
            return ok(new com.google.gson.JsonPrimitive(richText(r.form.get("evalContent"), r.form.get("wordScoreDetail"))));
        }
        if (p.equals("exercise/evaluationDebugData")) {
            return r.form.get("recordId") == null ? fail("缺少 recordId") : ok(null);
        }
        if ((m = match("exercise/([^/]+)", p)) != null) {
            JsonArray all = data.getAsJsonArray("exerciseDialogs");
            for (JsonElement e : all) {
                if (e.getAsJsonObject().get("dialogTitle").getAsString().equals(m.group(1))) {
                    return ok(e);
                }
            }
            return fail("练习不存在");
        }
        if (p.equals("courses/popular/lessons")) {
            return ok(data.getAsJsonObject("course"));
        }
        if ((m = match("courses/lessons-(\\d+)", p)) != null) {
            JsonObject l = lesson(Integer.parseInt(m.group(1)));
            return l == null ? fail("课程不存在") : ok(l);
        }
        if ((m = match("courses/lessons-(\\d+)/next-lesson", p)) != null) {
            JsonArray lessons = lessons();
            for (int i = 0; i + 1 < lessons.size(); i++) {
                if (lessons.get(i).getAsJsonObject().get("lessonId").getAsInt() == Integer.parseInt(m.group(1))) {
                    return ok(lessons.get(i + 1));
                }
            }
            return fail("没有下一课");
        }
        if ((m = match("courses/lessons-(\\d+)/(dialogs|homework|self-evaluation)", p)) != null) {
            String key = m.group(2).equals("dialogs") ? "lessonDialogs" : m.group(2).equals("homework") ? "homework" : "selfEvaluation";
            JsonElement e = data.getAsJsonObject(key).get(m.group(1));
            return e == null ? fail("没有内容") : ok(e);
        }
        if ((m = match("courses/lessons-(\\d+)/texts/(\\d+)", p)) != null) {
            JsonObject level = lessonText(m.group(1), m.group(2));
            if (level == null) {
                return fail("课文不存在");
            }
            JsonObject out = level.deepCopy();
            if (out.get("videoUrl").getAsString().startsWith("/")) {
                out.addProperty("videoUrl", "http://localhost:" + port() + out.get("videoUrl").getAsString());
            }
            for (JsonElement t : out.getAsJsonArray("textList")) {
                JsonObject o = t.getAsJsonObject();
                o.addProperty("audioUrl", "http://localhost:" + port() + o.get("audioUrl").getAsString());
            }
            return ok(out);
        }
        if (p.equals("courses/lessons/study-record")) {
            return studyRecord(r);
        }
        if (p.equals("courses/lessons/result-record")) {
            return resultRecord(r);
        }
        if ((m = match("courses/(\\d+)/test", p)) != null) {
            JsonObject test = data.getAsJsonObject("courseTest").deepCopy();
            for (JsonElement part : test.getAsJsonArray("parts")) {
                for (JsonElement q : part.getAsJsonObject().getAsJsonArray("questions")) {
                    q.getAsJsonObject().remove("answer");
                }
            }
            return ok(test);
        }
        if ((m = match("courses/(\\d+)/test-result", p)) != null) {
            return testResult(Integer.parseInt(m.group(1)), r);
        }
        if ((m = match("courses/test-result/(\\d+)/", p)) != null) {
            JsonObject res = testResults.get(m.group(1));
            return res == null ? fail("还没有考试成绩") : ok(res);
        }
        if ((m = match("courses/(\\d+)/certificate-result", p)) != null) {
            JsonObject cert = lessonOfType(2);
            if (cert.get("status").getAsInt() == 4) {
                return fail("完课测评还未完成");
            }
            return ok(certificates(cert));
        }
        return reply(404, "接口不存在: " + p, null, -1);
    }

    private static Matcher match(String regex, String p) {
        Matcher m = Pattern.compile(regex).matcher(p);
        return m.matches() ? m : null;
    }

    // ---------------------------------------------------------------- data

    JsonObject user(String phone) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray lessons() {
        return data.getAsJsonObject("course").getAsJsonArray("lessons");
    }

    JsonObject lesson(int lessonId) {
        for (JsonElement e : lessons()) {
            if (e.getAsJsonObject().get("lessonId").getAsInt() == lessonId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject lessonOfType(int type) {
        for (JsonElement e : lessons()) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject lessonText(String lessonId, String level) {
        JsonObject byLesson = data.getAsJsonObject("lessonTexts").getAsJsonObject(lessonId);
        return byLesson == null ? null : byLesson.getAsJsonObject(level);
    }

    JsonObject login(int type, Map<String, String> form) {
        JsonObject u = user(form.get("phone"));
        if (u == null) {
            return fail("手机号未注册");
        }
        boolean good = type == 1
                ? u.get("password").getAsString().equals(form.get("password"))
                : form.get("verCode") != null && form.get("verCode").equals(verCodes.remove(form.get("phone")));
        if (!good) {
            return fail(type == 1 ? "手机号或密码错误" : "验证码错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, form.get("phone"));
        JsonObject o = new JsonObject();
        o.addProperty("tokenType", "Bearer");
        o.addProperty("accessToken", token);
        o.add("userInfo", u.getAsJsonObject("userInfo"));
        return ok(o);
    }

    /** recordData is encoded JSON; a watched level is done and the next level opens. */
    JsonObject studyRecord(Req r) {
        JsonObject rec = decodeRecord(r.form.get("recordData"));
        if (rec == null || !rec.has("lessonId") || !rec.has("level")) {
            return fail("记录数据无效");
        }
        rec.addProperty("day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        studyRecords.add(rec);
        JsonObject lesson = lesson(rec.get("lessonId").getAsInt());
        if (lesson == null) {
            return fail("课程不存在");
        }
        finishLevel(lesson, rec.get("level").getAsInt(), null);
        return ok(null);
    }

    /** A scored level keeps its score; the lesson is scored once its self evaluation is. */
    JsonObject resultRecord(Req r) {
        JsonObject rec = decodeRecord(r.form.get("recordData"));
        if (rec == null || !rec.has("lessonId") || !rec.has("score")) {
            return fail("记录数据无效");
        }
        rec.addProperty("scoreDetail", r.form.get("scoreDetail"));
        resultRecords.add(rec);
        JsonObject lesson = lesson(rec.get("lessonId").getAsInt());
        if (lesson == null) {
            return fail("课程不存在");
        }
        double score = rec.get("score").getAsDouble();
        int level = rec.get("level").getAsInt();
        finishLevel(lesson, level, score);
        if (level == 7) {
            lesson.addProperty("status", 2);
            lesson.addProperty("statusName", "已完成");
            lesson.addProperty("score", score);
        } else if (lesson.get("status").getAsInt() == 0) {
            lesson.addProperty("status", 1);
            lesson.addProperty("statusName", "学习中");
        }
        return ok(null);
    }

    static JsonObject decodeRecord(String recordData) {
        if (recordData == null) {
            return null;
        }
        try {
            return JsonParser.parseString(encode(recordData)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }

    static void finishLevel(JsonObject lesson, int level, Double score) {
        JsonArray levels = lesson.getAsJsonArray("contentList");
        for (int i = 0; i < levels.size(); i++) {
            JsonObject lv = levels.get(i).getAsJsonObject();
            if (lv.get("level").getAsInt() == level) {
                lv.addProperty("status", 1);
                if (score != null) {
                    lv.addProperty("score", formatScore(score));
                }
                if (i + 1 < levels.size() && levels.get(i + 1).getAsJsonObject().get("status").getAsInt() == 2) {
                    levels.get(i + 1).getAsJsonObject().addProperty("status", 0);
                }
            }
        }
    }

    static String formatScore(double score) {
        return score == Math.floor(score) ? String.valueOf((long) score) : String.valueOf(Math.round(score * 10) / 10.0);
    }

    /** Each word coloured by its score: green from 80, orange from 60, red below. */
    static String richText(String content, String wordScoreDetail) {
        if (content == null) {
            return "";
        }
        Map<String, Integer> scores = new HashMap<>();
        if (wordScoreDetail != null && !wordScoreDetail.isEmpty()) {
            for (JsonElement e : JsonParser.parseString(wordScoreDetail).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                scores.put(o.get("word").getAsString().toLowerCase(), o.get("score").getAsInt());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String word : content.trim().split("\\s+")) {
            Integer s = scores.get(word.toLowerCase());
            String color = s == null || s < 60 ? "#E53935" : s < 80 ? "#FB8C00" : "#43A047";
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append("<font color='").append(color).append("'>").append(word).append("</font>");
        }
        return sb.toString();
    }

    /** Scores the answers (questionContent: encoded JSON [{questionId, userAnswer}]) against the key. */
    JsonObject testResult(int lessonId, Req r) {
        String paperId = r.form.get("paperId");
        JsonObject test = data.getAsJsonObject("courseTest");
        if (paperId == null || !paperId.equals(test.get("paperId").getAsString())) {
            return fail("试卷不存在");
        }
        Map<Long, String> answers = new HashMap<>();
        try {
            for (JsonElement e : JsonParser.parseString(encode(r.form.get("questionContent"))).getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                answers.put(o.get("questionId").getAsLong(), o.get("userAnswer").getAsString());
            }
        } catch (RuntimeException e) {
            return fail("答案数据无效");
        }
        double total = 0;
        double all = 0;
        JsonArray detailList = new JsonArray();
        for (JsonElement pe : test.getAsJsonArray("parts")) {
            JsonObject part = pe.getAsJsonObject();
            double partScore = 0;
            double partAll = 0;
            JsonArray labels = new JsonArray();
            JsonArray questions = new JsonArray();
            for (JsonElement qe : part.getAsJsonArray("questions")) {
                JsonObject q = qe.getAsJsonObject();
                long id = q.get("questionId").getAsLong();
                String answer = answers.getOrDefault(id, "");
                double s = answer.trim().equalsIgnoreCase(q.get("answer").getAsString()) ? q.get("score").getAsDouble() : 0;
                partScore += s;
                partAll += q.get("score").getAsDouble();
                JsonObject label = new JsonObject();
                label.addProperty("labelName", q.get("labelName").getAsString());
                label.addProperty("score", s);
                label.addProperty("allScore", q.get("score").getAsDouble());
                label.addProperty("questionId", id);
                labels.add(label);
                JsonObject given = new JsonObject();
                given.addProperty("questionId", id);
                given.addProperty("userAnswer", answer);
                given.addProperty("webRecordAudio", "");
                questions.add(given);
            }
            JsonObject content = new JsonObject();
            content.addProperty("partName", part.get("partName").getAsString());
            content.addProperty("score", partScore);
            content.addProperty("allScore", partAll);
            content.add("labelList", labels);
            content.add("questionList", questions);
            JsonObject detail = new JsonObject();
            detail.addProperty("htmlContent", "");
            detail.addProperty("previewResultUrl", "");
            detail.addProperty("questionContent", content.toString());
            detailList.add(detail);
            total += partScore;
            all += partAll;
        }
        JsonObject result = new JsonObject();
        result.addProperty("score", total);
        result.addProperty("allScore", all);
        result.add("detailList", detailList);
        testResults.put(paperId, result);
        JsonObject exam = lesson(lessonId);
        if (exam != null) {
            boolean pass = total >= test.get("passScore").getAsDouble();
            exam.addProperty("status", pass ? 2 : 5);
            exam.addProperty("statusName", pass ? "已通过" : "未通过");
            exam.addProperty("score", total);
            exam.addProperty("allScore", all);
            if (pass) {
                JsonObject cert = lessonOfType(2);
                cert.addProperty("status", 0);
                cert.addProperty("statusName", "可领取");
            }
        }
        return ok(result);
    }

    /** One certificate row a finished lesson, with its score. */
    JsonArray certificates(JsonObject cert) {
        JsonArray out = new JsonArray();
        for (JsonElement e : lessons()) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("status").getAsInt() == 2) {
                JsonObject row = new JsonObject();
                row.addProperty("lessonName", l.get("lessonName").getAsString());
                row.addProperty("englishTitle", l.get("englishTitle").getAsString());
                row.addProperty("score", l.get("score").getAsDouble());
                row.addProperty("totalScore", l.get("allScore").getAsDouble());
                out.add(row);
            }
        }
        return out;
    }
}

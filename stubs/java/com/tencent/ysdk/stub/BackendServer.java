package com.tencent.ysdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the SDK's backend server (the game's YSDK server), used by the tests and the
 * example. The SDK reaches it through YSDK_URL in assets/ysdkconf.ini: every BaseRequest sends
 * YSDK_URL + path + query. This is a plain loopback server on the JDK's com.sun.net.httpserver,
 * not a rebuilt backend: each answer is computed from the request and a little in-memory state
 * (known users, real-name records, play time, uploaded images). It accepts GET and POST (query,
 * form and JSON bodies), keeps every request for tests to read back, and can make the next answer
 * on a path an HTTP error or an empty body.
 *
 * Every JSON answer carries "ret" (0 = ok) and "msg". API paths check the common query params
 * timestamp, appid, openid, version and sig, where sig = lowercase hex MD5 (UTF-8) of
 * appid + "&" + timestamp + "&" + openid + "&" + version (openid may be empty). A bad sig answers
 * ret=-1 (a plain choice; the code does not say what the server does).
 */
public class BackendServer {

    /** One request as received: path, decoded query params, body fields (form or JSON), raw body. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> fields;
        public final String body;
        final byte[] bytes;
        final String contentType;

        Request(String method, String path, Map<String, String> query, byte[] bytes, String contentType) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.bytes = bytes;
            this.contentType = contentType == null ? "" : contentType;
            this.body = new String(bytes, StandardCharsets.UTF_8);
            this.fields = bodyFields(this.contentType, body);
        }

        /** A query param, else a body field, else "". */
        public String param(String name) {
            String v = query.containsKey(name) ? query.get(name) : fields.get(name);
            return v == null ? "" : v;
        }
    }

    private interface Handler {
        /** Returns a JSONObject (sent as JSON), a byte[] (a PNG) or a String (an HTML page). */
        Object answer(Request r) throws Exception;
    }

    private static class Route {
        final boolean signed;
        final Handler handler;

        Route(boolean signed, Handler handler) {
            this.signed = signed;
            this.handler = handler;
        }
    }

    /** Rule name and family sent when a user's play time reaches playLimitSeconds. */
    private static final String PLAY_LIMIT_RULE = "play_time_limit";
    private static final String PLAY_LIMIT_FAMILY = "xg_work_tip";
    /** Rule name and family sent, with realNameInstruction, to a user with no real-name record. */
    private static final String REAL_NAME_RULE = "need_real_name";
    private static final String REAL_NAME_FAMILY = "xg_smrz";

    /** Server-side settings tests may change: real-name rule for QQ/WX logins, real-name
     *  instruction in the judge replies, play-time limit (seconds, 0 = none) of /hope/judgeTiming,
     *  pay switch in /msg/msg_push's pay_data. */
    public volatile boolean realNameRequired = false;
    public volatile boolean realNameInstruction = false;
    public volatile int playLimitSeconds = 0;
    public volatile boolean payEnabled = true;
    /** The patch list (JSON array text) that /cloud/settings answers; "[]" means no patches. */
    public volatile String patchList = "[]";

    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
    private final List<Request> requests = new CopyOnWriteArrayList<Request>();
    /** path -> HTTP status of the next answer there; 200 means an empty body. */
    private final Map<String, Integer> faults = new ConcurrentHashMap<String, Integer>();

    private final Set<String> users = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> realNamed = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Integer> playSeconds = new ConcurrentHashMap<String, Integer>();
    private final Map<String, byte[]> sharedImages = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger counter = new AtomicInteger();

    private BackendServer(String ysdkUrl) throws IOException {
        URI uri = URI.create(ysdkUrl);
        baseUrl = ysdkUrl.endsWith("/") ? ysdkUrl.substring(0, ysdkUrl.length() - 1) : ysdkUrl;
        // Binds the host and port that YSDK_URL names (a loopback address in the tests' config).
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);

        // The dispatch table. Paths ending in "/" match as prefixes.
        api("/auth/qq_verify_login", this::qqVerifyLogin);
        api("/auth/wx_verify_login", this::wxVerifyLogin);
        api("/auth/wx_verify_code", this::wxVerifyCode);
        api("/auth/guest_verify_login", this::guestVerifyLogin);
        api("/relation/qq_userinfo", this::qqUserInfo);
        // Not in the code (FreeLoginRequest is missing): the cmd path of UrlBuilder, reached when
        // YSDK_FREE_LOGIN_URL names this server; sub path and key names chosen here.
        plain("/cmd/free_login", this::freeLogin);
        // Not in the code (WXUserInfoRequest is missing): chosen like the QQ sibling, token in "openkey".
        api("/relation/wx_userinfo", this::wxUserInfo);
        // Not in the code (WxScanLoginRequest is missing): path and param names chosen here.
        api("/auth/wx_scan_login", this::wxScanLogin);
        api("/ad/getadinfo", this::adInfo);
        api("/icon/myapp_game_assist_menu", this::menu);
        api("/msg/msg_push", this::msgPush);
        api("/hope/judgeTiming", this::judgeTiming);
        api("/hope/reportExecute", this::reportExecute);
        api("/auth/ysdk_set_realname", this::setRealName);
        // Not in the code (ShareRequest is missing): chosen from the share module's name.
        api("/share/upload", this::shareUpload);
        // Not in the code (SettingsRequestTask is missing): chosen from its caller,
        // CloudSettings.pullSettings. Answers a config JSON string and the patch list patchList.
        api("/cloud/settings", this::cloudSettings);
        // The HTTP quality report (HaboReportModule's CGI path); the client only checks status 200.
        plain("/w.cgi", r -> ok());
        plain("/share/img/", r -> sharedImages.get(r.path.substring("/share/img/".length())));
        plain("/img/", r -> png(r.path));
        plain("/page/", r -> "<html><body><h1>" + r.path + "</h1></body></html>");

        server.createContext("/", this::handle);
    }

    /** Starts the server at the host and port of ysdkUrl (e.g. "http://127.0.0.1:18771"). */
    public static BackendServer start(String ysdkUrl) {
        try {
            BackendServer s = new BackendServer(ysdkUrl);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start backend at " + ysdkUrl, e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Requests received so far, oldest first. */
    public List<Request> requests() {
        return new ArrayList<Request>(requests);
    }

    /** The next answer on path is this HTTP status with no JSON. */
    public void failNext(String path, int httpStatus) {
        faults.put(path, httpStatus);
    }

    /** The next answer on path is HTTP 200 with an empty body. */
    public void emptyNext(String path) {
        faults.put(path, 200);
    }

    private void api(String path, Handler h) {
        routes.put(path, new Route(true, h));
    }

    private void plain(String path, Handler h) {
        routes.put(path, new Route(false, h));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            Request r = new Request(ex.getRequestMethod(), uri.getPath(), parseForm(uri.getRawQuery()),
                    readAll(ex.getRequestBody()), ex.getRequestHeaders().getFirst("Content-Type"));
            requests.add(r);
            Integer fault = faults.remove(r.path);
            if (fault != null) {
                send(ex, fault, "text/plain", fault == 200 ? new byte[0] : ("error " + fault).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Route route = route(r.path);
            Object answer = route == null ? null
                    : route.signed && !sigOk(r) ? fail(-1, "bad sig") : route.handler.answer(r);
            if (answer instanceof JSONObject) {
                send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else if (answer instanceof String) {
                send(ex, 200, "text/html; charset=utf-8", ((String) answer).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", ("no such path " + r.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Route route(String path) {
        if (routes.containsKey(path)) {
            return routes.get(path);
        }
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (e.getKey().endsWith("/") && path.startsWith(e.getKey())) {
                return e.getValue();
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** The common params come in the query (a body field is taken if the query lacks one). */
    private static boolean sigOk(Request r) {
        String expected = md5(r.param("appid") + "&" + r.param("timestamp") + "&" + r.param("openid") + "&" + r.param("version"));
        return !r.param("appid").isEmpty() && expected.equals(r.param("sig"));
    }

    // ---- user ----

    private Object qqVerifyLogin(Request r) throws Exception {
        if (r.param("atk").isEmpty()) {
            return fail(1, "empty access token");
        }
        return realNameRule(login(r, r.param("openid")));
    }

    /** isCheckATK=1 verifies the given atk; otherwise the rtk refreshes it into a new atk. */
    private Object wxVerifyLogin(Request r) throws Exception {
        boolean check = "1".equals(r.param("isCheckATK"));
        String token = check ? r.param("atk") : r.param("rtk");
        if (token.isEmpty() || r.param("openid").isEmpty()) {
            return fail(1, check ? "empty access token" : "empty refresh token");
        }
        String openid = r.param("openid");
        String atk = check ? token : token("atk", openid);
        return realNameRule(wxTokens(login(r, openid), atk, r.param("rtk")));
    }

    /** The WeChat code is traded for an openid derived from it (the same code gives the same user). */
    private Object wxVerifyCode(Request r) throws Exception {
        if (r.param("code").isEmpty()) {
            return fail(1, "empty code");
        }
        String openid = "wx" + md5(r.param("appid") + "&" + r.param("code")).substring(0, 26);
        return realNameRule(wxTokens(login(r, openid), token("atk", openid), token("rtk", openid)));
    }

    private Object guestVerifyLogin(Request r) throws Exception {
        String openid = r.param("openid");
        if (openid.isEmpty()) {
            openid = "guest" + UUID.randomUUID().toString().replace("-", "");
        }
        return login(r, openid).put("openkey", token("guest", openid));
    }

    /**
     * The body is the launcher's loginInfo JSON (cloudUserID, cloudToken, offerid); g_token must be
     * UrlBuilder's hash of timestamp. Answers {ret, code, errmsg, data{ret, errmsg, user fields}};
     * the cloud user gets an openid derived from it (the same user gives the same openid).
     */
    private Object freeLogin(Request r) throws Exception {
        String timestamp = r.param("timestamp");
        if (!timestamp.matches("\\d+") || !String.valueOf(gToken(timestamp)).equals(r.param("g_token"))) {
            return fail(-1, "bad g_token").put("code", -1).put("errmsg", "bad g_token");
        }
        String user = r.param("cloudUserID");
        JSONObject data;
        if (user.isEmpty() || r.param("cloudToken").isEmpty()) {
            data = new JSONObject().put("ret", 1).put("errmsg", "empty cloud user or token");
        } else {
            String openid = "cloud" + md5(r.param("offerid") + "&" + user).substring(0, 26);
            data = login(r, openid).put("openkey", token("cloud", openid)).put("errmsg", "ok");
        }
        return ok().put("code", 0).put("errmsg", "ok").put("data", data);
    }

    /** UrlBuilder.genGToken's formula: hash += (hash << 5) + (digit - 48) over the decimal digits. */
    private static int gToken(String timestamp) {
        int hash = 5381;
        for (char c : timestamp.toCharArray()) {
            hash += (hash << 5) + ((c - '0') - 48);
        }
        return hash & 0x7fffffff;
    }

    private Object qqUserInfo(Request r) throws Exception {
        if (r.param("openkey").isEmpty()) {
            return fail(1, "empty access token");
        }
        String openid = r.param("openid");
        return ok().put("nickname", nickname(openid)).put("gender", "男")
                .put("qq_face_url", baseUrl + "/img/face_" + openid + ".png")
                .put("country", "China").put("province", "Guangdong").put("city", "Shenzhen");
    }

    private Object wxUserInfo(Request r) throws Exception {
        if (r.param("openkey").isEmpty()) {
            return fail(1, "empty access token");
        }
        String openid = r.param("openid");
        return ok().put("nickname", nickname(openid)).put("openid", openid).put("sex", "1")
                .put("picture", baseUrl + "/img/face_" + openid + ".png")
                .put("country", "China").put("province", "Guangdong").put("city", "Shenzhen");
    }

    /**
     * Answers the fields of a WeChat QR login: app ids from the common params, scope and noncestr
     * echoed, the server's time in seconds, and a signature over them (md5 of the joined values;
     * the WeChat stand-in does not check it).
     */
    private Object wxScanLogin(Request r) throws Exception {
        String appid = r.param("wx_appid");
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String signature = md5(appid + "&" + r.param("noncestr") + "&" + timestamp + "&" + r.param("scope"));
        return ok().put("appid", appid).put("openappid", r.param("qq_appid")).put("scope", r.param("scope"))
                .put("noncestr", r.param("noncestr")).put("timestamp", timestamp).put("signature", signature);
    }

    /** Fields common to the QQ, WX and guest login answers; "first" is 1 for a user not seen before. */
    private JSONObject login(Request r, String openid) throws Exception {
        String channel = r.param("channel").isEmpty() ? "00000000" : r.param("channel");
        String regChannel = r.param("regChannel").isEmpty() ? channel : r.param("regChannel");
        String pf = r.param("platform") + "-" + channel;
        return ok().put("first", users.add(openid) ? 1 : 0).put("openid", openid).put("regChannel", regChannel)
                .put("pf", pf).put("pfKey", md5("pfkey&" + openid + "&" + pf)).put("nick_name", nickname(openid))
                .put("judgeLoginData", judge(openid).toString());
    }

    private static JSONObject wxTokens(JSONObject login, String atk, String rtk) throws Exception {
        return login.put("atk", atk).put("atk_expire", 7200).put("rtk", rtk);
    }

    /** With realNameRequired, a QQ/WX user without a real-name record gets errcode 1200 (the login fields stay). */
    private JSONObject realNameRule(JSONObject login) throws Exception {
        if (realNameRequired && !realNamed.contains(login.getString("openid"))) {
            login.put("ret", 1).put("errcode", 1200).put("msg", "real name required");
        }
        return login;
    }

    // ---- real name ----

    /**
     * Flags (as RealNameResponse maps them): 100 bad params, 101 bad id number, 102 bad birth
     * date, 103 bad name, 5 already registered. cert_type "0" (first picker entry) is taken to
     * be the 18-character identity card; other types need 6-20 letters or digits.
     */
    private Object setRealName(Request r) throws Exception {
        String openid = r.param("openid");
        String name = r.param("real_name").trim();
        String id = r.param("cert_id").trim();
        String type = r.param("cert_type");
        if (r.param("atk").isEmpty() || name.isEmpty() || id.isEmpty()) {
            return realNameFail(100, "missing params");
        }
        if (name.length() < 2 || name.length() > 30 || !name.matches("[\\p{L}· ]+")) {
            return realNameFail(103, "bad name");
        }
        if (type.isEmpty() || "0".equals(type)) {
            if (!id.matches("\\d{17}[\\dXx]")) {
                return realNameFail(101, "bad id number");
            }
            if (!birthOk(id.substring(6, 14))) {
                return realNameFail(102, "bad birth date");
            }
        } else if (!id.matches("[A-Za-z0-9]{6,20}")) {
            return realNameFail(101, "bad id number");
        }
        if (!realNamed.add(openid)) {
            return realNameFail(5, "already registered");
        }
        return ok().put("flag", 0);
    }

    private static JSONObject realNameFail(int flag, String msg) throws Exception {
        return fail(1, msg).put("flag", flag);
    }

    private static boolean birthOk(String yyyymmdd) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        f.setLenient(false);
        try {
            Date d = f.parse(yyyymmdd);
            return d.before(new Date()) && d.after(f.parse("19000101"));
        } catch (ParseException e) {
            return false;
        }
    }

    // ---- anti-addiction ----

    /** Adds the reported seconds to the user's play time (factType 11 start, 12 periodic, 13 end). */
    private Object judgeTiming(Request r) throws Exception {
        String openid = r.param("openid");
        int seconds = r.param("duration").matches("\\d+") ? Integer.parseInt(r.param("duration")) : 0;
        Integer before = playSeconds.get(openid);
        playSeconds.put(openid, (before == null ? 0 : before) + seconds);
        return judge(openid).put("context", r.param("context"));
    }

    /**
     * A JudgeModel: with realNameInstruction, an instruction to open the real-name page for a user
     * who has not registered yet; a logout instruction once the user's play time reaches
     * playLimitSeconds.
     */
    private JSONObject judge(String openid) throws Exception {
        JSONArray instructions = new JSONArray();
        if (realNameInstruction && !realNamed.contains(openid)) {
            instructions.put(new JSONObject().put("type", 3).put("title", "Real name")
                    .put("msg", "Register your real name to go on playing.").put("url", baseUrl + "/page/realname.html")
                    .put("modal", 1).put("ruleName", REAL_NAME_RULE).put("ruleFamily", REAL_NAME_FAMILY));
        }
        Integer played = playSeconds.get(openid);
        if (playLimitSeconds > 0 && played != null && played >= playLimitSeconds) {
            instructions.put(new JSONObject().put("type", 2).put("title", "Play time")
                    .put("msg", "You have played " + played + " seconds, the limit is " + playLimitSeconds + ".")
                    .put("url", "").put("modal", 1).put("ruleName", PLAY_LIMIT_RULE).put("ruleFamily", PLAY_LIMIT_FAMILY));
        }
        return ok().put("traceId", "trace" + counter.incrementAndGet()).put("context", "").put("instructions", instructions);
    }

    private Object reportExecute(Request r) throws Exception {
        return r.param("ruleName").isEmpty() ? fail(1, "empty ruleName") : ok();
    }

    // ---- ad, icon menus, messages ----

    /** Key names are not in the code (AdInfoResponse is missing): chosen as the fields' names. Times in ms. */
    private Object adInfo(Request r) throws Exception {
        if (r.param("openappid").isEmpty()) {
            return fail(1, "empty openappid");
        }
        long now = System.currentTimeMillis();
        return ok().put("imageUrl", baseUrl + "/img/ad_" + r.param("openappid") + ".png")
                .put("actionUrl", baseUrl + "/page/ad.html").put("startTime", now - 3600000L).put("endTime", now + 86400000L);
    }

    private static final List<String> MENU = Arrays.asList("gift", "forum", "service");

    /** cmd=get_menu (floating icon menu) or cmd=get_game_menu (immersive icon list). */
    private Object menu(Request r) throws Exception {
        if (r.param("access_token").isEmpty()) {
            return fail(1, "empty access token");
        }
        JSONArray list = new JSONArray();
        for (String tag : MENU) {
            JSONObject redPoint = new JSONObject().put("show_me", 1).put("has_red", "gift".equals(tag) ? 1 : 0)
                    .put("id", "red_" + tag).put("last_ts", String.valueOf(System.currentTimeMillis() / 1000));
            JSONObject item = new JSONObject().put("jmp_url", baseUrl + "/page/" + tag + ".html").put("red_point", redPoint);
            if ("get_game_menu".equals(r.param("cmd"))) {
                list.put(item.put("desc", tag));
            } else {
                list.put(item.put("uniq_id", tag).put("title", tag).put("pic_url", baseUrl + "/img/" + tag + ".png"));
            }
        }
        if ("get_game_menu".equals(r.param("cmd"))) {
            // the launch gift page, which LaunchGiftModule opens by the tag "launchGift"
            list.put(new JSONObject().put("desc", "launchGift").put("jmp_url", baseUrl + "/page/launchGift.html"));
            return ok().put("data", new JSONObject().put("menu_list", list));
        }
        JSONObject statics = new JSONObject().put("icon_can_be_showed", 1).put("menu_tag", "menu_" + r.param("icon_version"))
                .put("menu_msg_url", baseUrl + "/page/menu_msg.html").put("yyb_pic_url", baseUrl + "/img/yyb.png")
                .put("menu_list", list.toString());
        return ok().put("data", new JSONObject().put("static", statics.toString()).put("dynamic", "{}"));
    }

    /**
     * One message per scene ("login" or "afterpay"), left out when its id is in msg_list (ids the
     * client has shown enough, joined by "_", so ids here have no "_"). message_type and
     * show_type 1 are plain choices.
     */
    private Object msgPush(Request r) throws Exception {
        if (r.param("access_token").isEmpty()) {
            return fail(1, "empty access token");
        }
        String scene = r.param("scene").isEmpty() ? "login" : r.param("scene");
        String id = scene + "msg";
        JSONArray data = new JSONArray();
        if (!Arrays.asList(r.param("msg_list").split("_")).contains(id)) {
            data.put(message(id, "Message: " + scene));
        }
        JSONObject payData = message("paymsg", payEnabled ? "Pay is open" : "Pay is closed for maintenance")
                .put("pay_enable", payEnabled ? "1" : "0");
        return ok().put("data", data).put("pay_data", payData);
    }

    private JSONObject message(String id, String text) throws Exception {
        return new JSONObject().put("message_id", id).put("bussiness_id", id).put("message_type", 1).put("show_type", 1)
                .put("title", text).put("text", text).put("bg_pic_url", baseUrl + "/img/" + id + ".png")
                .put("h5_url", baseUrl + "/page/" + id + ".html").put("push_button_text", "OK")
                .put("push_button_url", baseUrl + "/page/" + id + ".html").put("show_delay_sec", 5)
                .put("show_after_sec", 0L).put("show_frequency", 1).put("end_time", System.currentTimeMillis() / 1000 + 86400);
    }

    // ---- share, cloud settings ----

    /**
     * Stores the uploaded image (raw body, or the first part of a multipart body) and answers the
     * url it is served at. Key names are not in the code (ShareIconResult's parser is missing):
     * chosen as "imgUrl".
     */
    private Object shareUpload(Request r) throws Exception {
        byte[] image = r.contentType.startsWith("multipart/") ? firstPart(r) : r.bytes;
        if (image.length == 0) {
            return fail(1, "empty image");
        }
        String name = counter.incrementAndGet() + ".png";
        sharedImages.put(name, image);
        return ok().put("imgUrl", baseUrl + "/share/img/" + name);
    }

    /** scene 0 (start) and 1 (after login) get the same config: the switches ConfigManager knows; the patch list is patchList. */
    private Object cloudSettings(Request r) throws Exception {
        JSONObject config = new JSONObject().put("WGLoginQQ", 1).put("WGLoginWX", 1).put("WGSendToQQ", 1)
                .put("WGSendToWeixin", 1).put("WGSendToWeixinWithPhoto", 1).put("WGRefreshWXToken", 1);
        return ok().put("flag", 0).put("config", config.toString()).put("patch", patchList);
    }

    // ---- helpers ----

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("ret", 0).put("msg", "ok");
    }

    private static JSONObject fail(int ret, String msg) throws Exception {
        return new JSONObject().put("ret", ret).put("msg", msg);
    }

    private static String nickname(String openid) {
        return "user_" + (openid.length() > 6 ? openid.substring(0, 6) : openid);
    }

    private String token(String kind, String openid) {
        return md5(kind + "&" + openid + "&" + System.nanoTime() + "&" + counter.incrementAndGet());
    }

    /** A 32x32 PNG in a colour taken from the path, so each url gets its own picture. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        int rgb = path.hashCode() & 0xffffff;
        for (int y = 0; y < 32; y++) {
            for (int x = 0; x < 32; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Decodes "a=1&b=2" (UTF-8); a repeated key keeps its last value (the signed common one). */
    private static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (Exception e) {
                map.put(key, value);
            }
        }
        return map;
    }

    /** Fields of a form body or of a JSON object body (values as strings); empty otherwise. */
    private static Map<String, String> bodyFields(String contentType, String body) {
        String trimmed = body.trim();
        if (trimmed.startsWith("{")) {
            Map<String, String> map = new HashMap<String, String>();
            try {
                JSONObject json = new JSONObject(trimmed);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, String.valueOf(json.get(key)));
                }
            } catch (Exception e) {
                // not JSON after all: no fields
            }
            return map;
        }
        if (contentType.startsWith("application/x-www-form-urlencoded") || contentType.isEmpty()) {
            return parseForm(trimmed);
        }
        return new HashMap<String, String>();
    }

    /** The content of the first part of a multipart body. */
    private static byte[] firstPart(Request r) {
        int b = r.contentType.indexOf("boundary=");
        if (b < 0) {
            return new byte[0];
        }
        String boundary = "--" + r.contentType.substring(b + 9).replace("\"", "");
        String latin = new String(r.bytes, StandardCharsets.ISO_8859_1);
        int start = latin.indexOf("\r\n\r\n", latin.indexOf(boundary));
        int end = latin.indexOf("\r\n" + boundary, start);
        if (start < 0 || end < 0) {
            return new byte[0];
        }
        return Arrays.copyOfRange(r.bytes, start + 4, end);
    }
}

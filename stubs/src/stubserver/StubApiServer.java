package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * STAND-IN: a small working replacement of the app's API server (the real one can't be had here).
 * Plain JDK com.sun.net.httpserver on the loopback port the URL strings in res/values name.
 * It serves only what the request classes send: POST /api with a form "method"
 * (app/api/request/*), /app_version.json, GET /api/banner, and /qcm/api/login and /qcm/api/logout.
 * Every reply is computed from the request and from what earlier requests (or a test) stored.
 */
public final class StubApiServer {

    /** The port of every URL string in res/values/strings.xml. */
    public static final int PORT = 18765;

    /** Stamps that make one stamp coupon. */
    static final int STAMPS_PER_COUPON = 5;

    /** A customer, created by regUserMgrId. */
    public static final class User {
        public final String userMgrId;
        public final String uuid;
        public String appliVer, osVer, pushNotiDevId, token, loginDate, logoutDate;
        public String userAreaSid, sex, birth;
        public String accessToken, expirationDate, encryptKey, initialVector;
        public String lastStampDate, stampCpnPeriod;
        public int stampCnt, stampCpnCnt, sanpouBadge;

        User(String userMgrId, String uuid) {
            this.userMgrId = userMgrId;
            this.uuid = uuid;
        }
    }

    private final HttpServer server;
    private final Map<String, User> users = new LinkedHashMap<>();
    /** messages and coupons: {messSid, staTs, endTs, "ec" or ""} */
    private final List<String[]> messages = new ArrayList<>();
    /** sanpou invitations: {APPID, staffId, staffName, state} */
    private final List<String[]> invites = new ArrayList<>();
    /** products by barcode: {productId, nenkiFlg, outletFlg, excludeFlg} */
    private final Map<String, String[]> products = new HashMap<>();
    /** banners: {name, image_url, target_url} */
    private final List<String[]> banners = new ArrayList<>();
    private final Map<String, String> qcmSessions = new HashMap<>();
    private String versionName = "1.0.0";
    private int versionCode = 1;
    private int minSdkVersion = 21;

    private StubApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/api", this::handle);
        server.createContext("/app_version.json", this::handle);
        server.createContext("/qcm/api/", this::handle);
    }

    public static StubApiServer start() throws IOException {
        StubApiServer s = new StubApiServer();
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User user(String userMgrId) {
        return users.get(userMgrId);
    }

    public synchronized void addMessage(String messSid, String staTs, String endTs, boolean ec) {
        messages.add(new String[] {messSid, staTs, endTs, ec ? "ec" : ""});
    }

    public synchronized void addInvite(String appId, String staffId, String staffName) {
        invites.add(new String[] {appId, staffId, staffName, "pending"});
    }

    public synchronized void addProduct(String barcode, String productId, String nenkiFlg, String outletFlg, String excludeFlg) {
        products.put(barcode, new String[] {productId, nenkiFlg, outletFlg, excludeFlg});
    }

    public synchronized void addBanner(String name, String imageUrl, String targetUrl) {
        banners.add(new String[] {name, imageUrl, targetUrl});
    }

    public synchronized void setLatestVersion(String name, int code, int minSdk) {
        versionName = name;
        versionCode = code;
        minSdkVersion = minSdk;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            Map<String, String> p = readForm(ex);
            String path = ex.getRequestURI().getPath();
            if (path.equals("/app_version.json")) {
                body = json("android", map("versionName", versionName, "versionCode", versionCode,
                        "minSdkVersion", minSdkVersion));
            } else if (path.equals("/api/banner")) {
                List<Object> side = new ArrayList<>();
                List<Object> bottom = new ArrayList<>();
                for (String[] b : banners) {
                    side.add(map("name", b[0], "image_url", b[1], "target_url", b[2]));
                    bottom.add(map("image_url", b[1], "target_url", b[2], "order", bottom.size() + 1));
                }
                body = json("sidemenu_banners", side, "bottom_banners", bottom);
            } else if (path.startsWith("/qcm/api/")) {
                if (!("Basic " + Base64.getEncoder().encodeToString("scout:scout".getBytes()))
                        .equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    status = 401;
                    body = json("isSuccess", false, "message", "basic auth");
                } else {
                    body = qcm(path, p, ex.getRequestHeaders().getFirst("authorization-jwt"));
                }
            } else if (path.equals("/api") && p.containsKey("method")) {
                String bearer = ex.getRequestHeaders().getFirst("Authorization");
                body = api(p.get("method"), p, bearer);
                if (body == null) {
                    status = 401;
                    body = json("error", 401);
                }
            } else {
                status = 404;
                body = json("error", 404);
            }
        } catch (RuntimeException e) {
            status = 400;
            body = json("error", 400, "message", String.valueOf(e.getMessage()));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String qcm(String path, Map<String, String> p, String jwt) {
        if (path.equals("/qcm/api/login")) {
            if (isEmpty(p.get("number")) || isEmpty(p.get("birth"))) {
                return json("isSuccess", false, "message", "number and birth are required");
            }
            String token = UUID.randomUUID().toString();
            qcmSessions.put(token, p.get("number"));
            return json("isSuccess", true, "token", token);
        }
        String token = jwt != null && jwt.startsWith("Bearer ") ? jwt.substring(7) : null;
        if (token != null && qcmSessions.remove(token) != null) {
            return json("isSuccess", true);
        }
        return json("isSuccess", false, "message", "not logged in");
    }

    /** One reply per "method"; null means the Bearer token was missing or wrong. */
    private String api(String method, Map<String, String> p, String bearer) {
        if (method.equals("regUserMgrId")) {
            User u = new User(String.format("%010d", users.size() + 1), p.get("uuid"));
            users.put(u.userMgrId, u);
            return json("error", 0, "result", u.userMgrId);
        }
        if (method.equals("getSanpouInviteList") || method.equals("getSanpouInviteStaff")) {
            User auth = bearerUser(bearer);
            if (auth == null) {
                return null;
            }
            String[] found = null; // the oldest pending invitation
            for (String[] inv : invites) {
                if (inv[0].equals(p.get("APPID")) && inv[3].equals("pending")
                        && (p.get("staffId") == null || inv[1].equals(p.get("staffId")))) {
                    found = inv;
                    break;
                }
            }
            if (method.equals("getSanpouInviteList")) {
                return json("error", 0, "returnCode", "OK", "staffId", found == null ? null : found[1],
                        "staffName", found == null ? null : found[2],
                        "accessToken", auth.accessToken, "expirationDate", auth.expirationDate);
            }
            if (found != null) {
                found[3] = p.get("type");
            }
            return json("error", 0, "inviteResult", found != null ? "0" : "1",
                    "accessToken", auth.accessToken, "expirationDate", auth.expirationDate);
        }
        User u = users.get(p.get("userMgrId"));
        if (u == null || !u.uuid.equals(p.get("uuid"))) {
            return json("error", 1, "message", "unknown user");
        }
        switch (method) {
            case "getAuthInfo":
                u.accessToken = UUID.randomUUID().toString();
                u.expirationDate = date("yyyyMMddHHmmss", Calendar.DATE, 1);
                return json("error", 0, "accessToken", u.accessToken, "expirationDate", u.expirationDate);
            case "getEcEncryptKey":
                if (u.encryptKey == null) {
                    u.encryptKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    u.initialVector = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                }
                // both travel encrypted under the app's own key and vector (res/values app_encrypt_key, app_init_vector)
                return json("error", 0, "encryptKey", appEncrypt(u.encryptKey), "initialVector", appEncrypt(u.initialVector));
            case "isActi":
                u.appliVer = p.get("appliVer");
                u.osVer = p.get("osVer");
                u.pushNotiDevId = p.get("pushNotiDevId");
                return json("error", 0, "result", "0");
            case "regUserInfo":
                u.userAreaSid = p.get("userAreaSid");
                u.sex = p.get("sex");
                u.birth = p.get("birth");
                u.pushNotiDevId = p.get("pushNotiDevId");
                return json("error", 0, "result", "0");
            case "regTokenId":
                u.token = p.get("token");
                return json("error", 0, "result", "0");
            case "regLoginDate":
                u.loginDate = p.get("loginDate");
                u.token = p.get("token");
                return json("error", 0, "result", "0");
            case "regLogoutDate":
                u.logoutDate = p.get("logoutDate");
                return json("error", 0, "result", "0");
            case "getStampStatus":
                return json("error", 0, "result", u.stampCpnCnt > 0 ? "1" : "0");
            case "regUserStampAndBonus3": {
                String today = date("yyyyMMdd", Calendar.DATE, 0);
                boolean added = !today.equals(u.lastStampDate);
                if (added) {
                    u.lastStampDate = today;
                    if (++u.stampCnt >= STAMPS_PER_COUPON) {
                        u.stampCnt = 0;
                        u.stampCpnCnt++;
                        u.stampCpnPeriod = date("yyyyMMdd", Calendar.DATE, 30);
                    }
                }
                return json("error", 0, "stampStatus", added ? "1" : "0", "stampCnt", u.stampCnt,
                        "stampCpnCnt", u.stampCpnCnt, "stampCpnPeriod", u.stampCpnPeriod);
            }
            case "getUserStampCpnCntAndPeriod":
                return json("error", 0, "userStampCpnCnt", u.stampCpnCnt, "period", u.stampCpnPeriod);
            case "execStampTrans2": {
                User old = users.get(p.get("oldAppId"));
                if (old == null || old == u) {
                    return json("error", 0, "result", "1");
                }
                u.stampCnt += old.stampCnt;
                u.stampCpnCnt += old.stampCpnCnt;
                old.stampCnt = 0;
                old.stampCpnCnt = 0;
                return json("error", 0, "result", "0");
            }
            case "resetSanpouBadge":
                u.sanpouBadge = 0;
                return json("error", 0, "result", "0");
            case "getMTNewCnt":
            case "getMTNewCntEc": {
                int count = newMessages(p.get("lastTime"), method.endsWith("Ec") ? "ec" : "").size();
                return json("error", 0, "statusCode", "00", "couponCount", String.valueOf(count));
            }
            case "regUserMessCpnRela3": {
                List<Object> list = new ArrayList<>();
                for (String[] m : newMessages(p.get("lastTime"), null)) {
                    list.add(map("messSid", m[0], "staTs", m[1], "endTs", m[2]));
                }
                return "[" + json("newMessList", list, "sanpouBadge", String.valueOf(u.sanpouBadge)) + "]";
            }
            case "getBarcodeUrl": {
                String[] product = products.getOrDefault(p.get("barcode"), new String[4]);
                return json("error", 0, "productId", product[0],
                        "url", product[0] == null ? "" : "?page=item&id=" + product[0],
                        "messageCode", product[0] == null ? "2000" : "1000",
                        "nenkiFlg", product[1], "outletFlg", product[2], "excludeFlg", product[3]);
            }
            case "getUserAttribute": {
                if (bearerUser(bearer) != u) {
                    return null;
                }
                int year = u.birth != null && u.birth.length() >= 4 ? Integer.parseInt(u.birth.substring(0, 4)) : -1;
                int age = year < 0 ? -1 : Calendar.getInstance().get(Calendar.YEAR) - year;
                return json("error", 0, "age5", age < 0 ? -1 : age / 5 * 5, "sei", u.sex, "kenjnm", u.userAreaSid,
                        "brtMmm", u.birth != null && u.birth.length() >= 6 ? u.birth.substring(4, 6) : null,
                        "authResult", "OK", "accessToken", u.accessToken, "expirationDate", u.expirationDate);
            }
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
    }

    /** Rows whose start time is after lastTime (yyyyMMddHHmmss; empty means all), of one kind or all. */
    private List<String[]> newMessages(String lastTime, String kind) {
        List<String[]> out = new ArrayList<>();
        for (String[] m : messages) {
            if ((kind == null || kind.equals(m[3])) && (isEmpty(lastTime) || m[1].compareTo(lastTime) > 0)) {
                out.add(m);
            }
        }
        return out;
    }

    private User bearerUser(String header) {
        if (header == null || !header.startsWith("Bearer ")) {
            return null;
        }
        String token;
        try {
            token = new String(Base64.getDecoder().decode(header.substring(7)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        for (User u : users.values()) {
            if (token.equals(u.accessToken)) {
                return u;
            }
        }
        return null;
    }

    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) {
                buf.write(b, 0, n);
            }
        }
        String form = buf.toString("UTF-8");
        if (ex.getRequestURI().getRawQuery() != null) {
            form = ex.getRequestURI().getRawQuery() + "&" + form;
        }
        Map<String, String> p = new HashMap<>();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return p;
    }

    private static String date(String pattern, int field, int add) {
        Calendar c = Calendar.getInstance();
        c.add(field, add);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    private static String appEncrypt(String value) {
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec("scoutappencrkey1".getBytes(), "AES"),
                    new javax.crypto.spec.IvParameterSpec("scoutappinitvec1".getBytes()));
            return Base64.getEncoder().encodeToString(c.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put((String) kv[i], kv[i + 1]);
            }
        }
        return m;
    }

    private static String json(Object... kv) {
        return write(map(kv));
    }

    private static String write(Object v) {
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(write(o));
            }
            return sb.append(']').toString();
        }
        if (v instanceof String) {
            return "\"" + ((String) v).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
        }
        return String.valueOf(v);
    }
}

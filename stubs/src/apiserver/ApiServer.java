/*
 * Stands in for the app's backend, which cannot be had here: a small HTTPS server on 127.0.0.1 that answers every
 * /v1/... request the app sends, at the same paths and methods, with the JSON the app reads ({"status": 10000 on
 * success, "desc", "data"}). It also takes the Qiniu client's form upload (POST / with token, key and file) and serves
 * the stored files at "/" + key.
 *
 * State lives in memory and starts from stubs/seed.json (relative to the working directory) or from the file named by
 * the system property apiserver.seed. In the seed, a non-zero number under a key ending in "_time" whose size is below
 * 1e11 is an offset in ms from the server's start (-3600000 = an hour before start), so the seed data stays recent.
 * Codes that would go out by SMS or mail are printed to stdout instead, and so is the feedback users send.
 *
 * Lists come 10 to a page: the caller sends page (1-based) and, from page 2 on, the header intern_list_ts holding the
 * timestamp that page 1 answered; the list is taken as it stood at that time (rows newer than it are left out).
 *
 * TLS uses the self-signed certificate for 127.0.0.1 in stubs/apiserver.p12 (password apiserver); a client trusts it
 * by taking that file as its trust store, as the tests do.
 *
 * Start: java -cp <classes>:fastjson-1.2.83.jar apiserver.ApiServer [port]   (port 8765 by default)
 */
package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {

    private static final int OK = 10000;
    private static final int FAIL = 10001;
    private static final int NOT_LOGIN = 10002;
    private static final int PAGE_SIZE = 10;
    // Pay bands by the index the filters send (0 = 不限): daily pay for internships, yearly pay for campus jobs.
    private static final int[][] DAY_PAY = {{0, 0}, {0, 50}, {50, 100}, {100, 200}, {200, 500}, {500, Integer.MAX_VALUE}};
    private static final int[][] YEAR_PAY = {{0, 0}, {0, 30000}, {30000, 60000}, {60000, 100000}, {100000, 200000},
            {200000, Integer.MAX_VALUE}};
    private static final String[] RESUME_STR = {"avatar", "name", "address", "phone", "email", "self_desc",
            "intern_expect_city", "intern_expect_position", "intern_expect_position_type"};
    private static final String[] RESUME_INT = {"male", "intern_expect_cid", "intern_expect_dur_type",
            "intern_expect_days_type", "intern_expect_min_payment", "work_state", "is_public"};
    private static final String[] RESUME_LIST = {"education_detail", "skill", "project_exp", "school_exp", "inter_exp"};
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final int port;
    private HttpsServer server;
    private final Map<String, Api> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private JSONArray provinces, cities, jobTypes, hotWords, ads;
    private List<JSONObject> companies, jobs, dets, users, resumes, favorites, deliveries, detDeliveries,
            subscriptions, invites, notifications, visits, reports, feedback;
    private final Map<String, Long> tokens = new HashMap<>();      // auth_token -> uid
    private final Map<String, String> codes = new HashMap<>();     // "phone:<phone>" or "pwd:<account>" -> code
    private final Map<String, Long> upTokens = new HashMap<>();    // upload token -> deadline (ms)
    private final Map<String, byte[]> files = new HashMap<>();     // key -> uploaded bytes

    interface Api {
        Object call(Req r) throws ApiException;
    }

    static class ApiException extends Exception {
        final int status;

        ApiException(int status, String desc) {
            super(desc);
            this.status = status;
        }
    }

    /** One API request: its id path segment, query and form parameters, and the parsed "option" JSON. */
    class Req {
        final HttpExchange ex;
        final String arg;
        final Map<String, String> params;
        final JSONObject option;

        Req(HttpExchange ex, String arg, Map<String, String> params, JSONObject option) {
            this.ex = ex;
            this.arg = arg;
            this.params = params;
            this.option = option;
        }

        String param(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int intParam(String key) {
            return param(key).isEmpty() ? 0 : Integer.parseInt(param(key));
        }

        String header(String key) {
            String v = ex.getRequestHeaders().getFirst(key);
            return v == null ? "" : v.trim();
        }

        String opt(String key) {
            String v = option.getString(key);
            return v == null ? "" : v;
        }

        JSONObject optUser() {
            Long uid = tokens.get(header("auth_token"));
            return uid != null && header("uid").equals(uid + "") ? find(users, "uid", uid) : null;
        }

        JSONObject user() throws ApiException {
            JSONObject u = optUser();
            if (u == null) {
                throw new ApiException(NOT_LOGIN, "请先登录");
            }
            return u;
        }
    }

    public ApiServer(int port) {
        this.port = port;
        load();
        get("/v1/getCity", this::getCity);
        get("/v1/getCharCity", this::getCharCity);
        get("/v1/getJobType", r -> obj("job_type", jobTypes));
        get("/v1/getHotWords", r -> obj("hotWords", hotWords));
        get("/v1/ad/list", this::adList);
        post("/v1/login", this::login);
        post("/v1/register", this::register);
        post("/v1/sendCode", this::sendCode);
        post("/v1/sendEmail", this::sendEmail);
        post("/v1/sendFindPwdCode", this::sendFindPwdCode);
        post("/v1/validateFindPwdCode", this::validateFindPwdCode);
        post("/v1/resetPwd", this::resetPwd);
        post("/v1/quitLogin", this::quitLogin);
        post("/v1/account/updatePass", this::updatePass);
        post("/v1/oauth/*/bind", this::oauthBind);
        post("/v1/feedback", this::feedback);
        get("/v1/user/getInfo", r -> obj("user", userView(r.user())));
        post("/v1/user/updateBase", this::updateBase);
        post("/v1/user/updatePhone", this::updatePhone);
        get("/v1/j/list", this::jList);
        get("/v1/j/search", this::jSearch);
        get("/v1/j/search/suggest", this::suggest);
        get("/v1/b2/j/search", this::b2Search);
        get("/v1/c/search", this::cSearch);
        get("/v1/job/status/*", this::jobStatus);
        get("/v1/det/status/*", this::detStatus);
        get("/v1/company/status/*", this::companyStatus);
        post("/v1/det/report/*", this::report);
        post("/v1/favorite/add", this::favoriteAdd);
        post("/v1/favorite/cancel", this::favoriteCancel);
        get("/v1/favorite/list", this::favoriteList);
        get("/v1/sub/getInfo", this::subGetInfo);
        post("/v1/sub/setting", this::subSetting);
        get("/v1/private/resume", this::resume);
        post("/v1/private/resume/add", this::resumeAdd);
        post("/v1/private/resume/update/*", this::resumeUpdate);
        post("/v1/private/resume/delivery", this::delivery);
        post("/v1/private/resume/detDelivery", this::detDelivery);
        get("/v1/private/getConditionList", this::conditionList);
        get("/v1/private/getDeliveryDetail", this::deliveryDetail);
        get("/v1/private/getDetConditionList", this::detConditionList);
        get("/v1/quickRecruitInvite/getListByUser", this::inviteList);
        post("/v1/quickRecruit/response", this::inviteResponse);
        get("/v1/quickRecruit/getStatsInfo", this::statsInfo);
        get("/v1/notification/list", this::notificationList);
        get("/v1/upload/upToken", this::upToken);
    }

    public void start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        try (InputStream in = new FileInputStream("stubs/apiserver.p12")) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "apiserver".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "apiserver".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot load stubs/apiserver.p12", e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        new ApiServer(port).start();
        System.out.println("api server listening on https://127.0.0.1:" + port);
    }

    private void get(String path, Api api) {
        routes.put("GET " + path, api);
    }

    private void post(String path, Api api) {
        routes.put("POST " + path, api);
    }

    // ---------------------------------------------------------------- seed

    private void load() {
        String path = System.getProperty("apiserver.seed", "stubs/seed.json");
        JSONObject seed;
        try {
            seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + path, e);
        }
        relativeTimes(seed, System.currentTimeMillis());
        provinces = seed.getJSONArray("provinces");
        cities = seed.getJSONArray("cities");
        jobTypes = seed.getJSONArray("job_types");
        hotWords = seed.getJSONArray("hot_words");
        ads = seed.getJSONArray("ads");
        companies = list(seed, "companies");
        jobs = list(seed, "jobs");
        dets = list(seed, "dets");
        users = list(seed, "users");
        resumes = list(seed, "resumes");
        favorites = list(seed, "favorites");
        deliveries = list(seed, "deliveries");
        detDeliveries = list(seed, "det_deliveries");
        subscriptions = list(seed, "subscriptions");
        invites = list(seed, "invites");
        notifications = list(seed, "notifications");
        visits = list(seed, "visits");
        reports = list(seed, "reports");
        feedback = list(seed, "feedback");
        for (JSONObject u : users) {
            u.put("pwd", hash(String.valueOf(u.remove("password"))));
        }
    }

    private static void relativeTimes(Object o, long start) {
        if (o instanceof JSONArray) {
            for (Object e : (JSONArray) o) {
                relativeTimes(e, start);
            }
        } else if (o instanceof JSONObject) {
            for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
                long v = e.getValue() instanceof Number ? ((Number) e.getValue()).longValue() : 0;
                if (e.getKey().endsWith("_time") && v != 0 && Math.abs(v) < 100000000000L) {
                    e.setValue(start + v);
                } else {
                    relativeTimes(e.getValue(), start);
                }
            }
        }
    }

    private static List<JSONObject> list(JSONObject seed, String key) {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = seed.getJSONArray(key);
        for (int i = 0; a != null && i < a.size(); i++) {
            l.add(a.getJSONObject(i));
        }
        return l;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/v1/")) {
                if ("POST".equals(method)) {
                    upload(ex);
                } else {
                    serveFile(ex, path);
                }
                return;
            }
            String arg = null;
            Api api = routes.get(method + " " + path);
            if (api == null) {
                int i = path.lastIndexOf('/');
                arg = path.substring(i + 1);
                api = routes.get(method + " " + path.substring(0, i + 1) + "*");
            }
            if (api == null && path.startsWith("/v1/oauth/") && path.endsWith("/bind")) {
                arg = path.substring("/v1/oauth/".length(), path.length() - "/bind".length());
                api = routes.get(method + " /v1/oauth/*/bind");
            }
            if (api == null) {
                sendJson(ex, 404, obj("status", 10004, "desc", "接口不存在", "data", new JSONObject()));
                return;
            }
            Map<String, String> params = new HashMap<>();
            readParams(ex, params, new HashMap<>());
            int status = OK;
            String desc = "成功";
            Object data;
            try {
                JSONObject option = params.containsKey("option") ? JSON.parseObject(params.get("option")) : null;
                data = api.call(new Req(ex, arg, params, option == null ? new JSONObject() : option));
            } catch (ApiException e) {
                status = e.status;
                desc = e.getMessage();
                data = null;
            } catch (RuntimeException e) {
                System.err.println(method + " " + path + ": " + e);
                status = FAIL;
                desc = "参数错误";
                data = null;
            }
            sendJson(ex, 200, obj("status", status, "desc", desc, "data", data == null ? new JSONObject() : data));
        } finally {
            ex.close();
        }
    }

    /** Fills params from the query string and from a urlencoded or multipart body; file parts go to files. */
    private static void readParams(HttpExchange ex, Map<String, String> params, Map<String, byte[]> fileParts)
            throws IOException {
        parseForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
            multipart(body, boundary, params, fileParts);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            params.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> params,
            Map<String, byte[]> fileParts) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd + 4);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher m = PART_NAME.matcher(head);
            if (m.find()) {
                if (head.contains("filename=")) {
                    fileParts.put(m.group(1), value);
                } else {
                    params.put(m.group(1), new String(value, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    private static void sendJson(HttpExchange ex, int code, JSONObject body) throws IOException {
        ex.getResponseHeaders().set("X-Reqid", Long.toHexString(System.nanoTime()));
        send(ex, code, "application/json; charset=utf-8",
                JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The Qiniu form upload: multipart fields token, key, file (and crc32 or x: vars, not needed here). */
    private void upload(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> fileParts = new HashMap<>();
        readParams(ex, params, fileParts);
        Long deadline = upTokens.get(params.get("token"));
        byte[] file = fileParts.get("file");
        if (deadline == null || deadline < System.currentTimeMillis()) {
            sendJson(ex, 401, obj("error", "bad token"));
        } else if (file == null) {
            sendJson(ex, 400, obj("error", "file is empty"));
        } else {
            String hash = Base64.getUrlEncoder().withoutPadding().encodeToString(digest("SHA-1", file));
            String key = params.containsKey("key") ? params.get("key") : hash;
            files.put(key, file);
            sendJson(ex, 200, obj("hash", hash, "key", key));
        }
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        String key = path.substring(1);
        byte[] file = files.get(key);
        if (file == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = key.toLowerCase();
        String type = lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        send(ex, 200, type, file);
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject find(List<JSONObject> rows, String key, Object value) {
        for (JSONObject row : rows) {
            if (Objects.equals(String.valueOf(row.get(key)), String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    private static long nextId(List<JSONObject> rows, String key) {
        long max = 0;
        for (JSONObject row : rows) {
            max = Math.max(max, row.getLongValue(key));
        }
        return max + 1;
    }

    private static void require(boolean ok, String desc) throws ApiException {
        if (!ok) {
            throw new ApiException(FAIL, desc);
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static String hash(String password) {
        return hex(digest("SHA-256", password.getBytes(StandardCharsets.UTF_8)));
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    /**
     * One page of rows, newest first by the given time, taken as the list stood at the paging timestamp: page 1 uses
     * now, later pages the header intern_list_ts. Answers {key: [...], timestamp, pages}.
     */
    private static JSONObject paged(Req r, List<JSONObject> rows, Function<JSONObject, Long> time,
            Function<JSONObject, JSONObject> view, String key) {
        int page = Math.max(1, r.intParam("page"));
        long ts = page > 1 && !r.header("intern_list_ts").isEmpty() ? Long.parseLong(r.header("intern_list_ts")) : 0;
        if (ts <= 0) {
            ts = System.currentTimeMillis();
        }
        List<JSONObject> snapshot = new ArrayList<>();
        for (JSONObject row : rows) {
            if (time.apply(row) <= ts) {
                snapshot.add(row);
            }
        }
        snapshot.sort((a, b) -> Long.compare(time.apply(b), time.apply(a)));
        JSONArray out = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(snapshot.size(), page * PAGE_SIZE); i++) {
            out.add(view.apply(snapshot.get(i)));
        }
        return obj(key, out, "timestamp", ts, "pages", (snapshot.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private List<JSONObject> ofUser(List<JSONObject> rows, JSONObject u) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject row : rows) {
            if (Objects.equals(row.getLong("uid"), u.getLong("uid"))) {
                out.add(row);
            }
        }
        return out;
    }

    private String cityName(int cityId) {
        for (int i = 0; i < cities.size(); i++) {
            if (cities.getJSONObject(i).getIntValue("city_id") == cityId) {
                return cities.getJSONObject(i).getString("city_name");
            }
        }
        return "";
    }

    private JSONObject job(int jid) {
        return find(jobs, "jid", jid);
    }

    private JSONObject det(int jid) {
        return find(dets, "jid", jid);
    }

    private JSONObject company(int cid) {
        return find(companies, "cid", cid);
    }

    private static boolean online(JSONObject job) {
        return job.getIntValue("state") == 1;
    }

    /** A job or det as the list callers read it (fastjson Job property names). */
    private JSONObject jobView(JSONObject job) {
        JSONObject v = job.clone();
        v.remove("remarks");
        if (job.containsKey("company_id")) {
            JSONObject c = company(job.getIntValue("company_id"));
            v.put("company_name", c.getString("name"));
            v.put("company_avatar", c.getString("avatar"));
            v.put("redirect_uri", "");
        }
        v.put("city", cityName(job.getIntValue("city_id")));
        return v;
    }

    private JSONObject companyView(JSONObject company) {
        JSONObject v = company.clone();
        v.remove("hr_name");
        v.remove("hr_phone");
        v.remove("hr_email");
        int online = 0;
        for (JSONObject j : jobs) {
            if (online(j) && j.getIntValue("company_id") == company.getIntValue("cid")) {
                online++;
            }
        }
        v.put("job_online_num", online);
        v.put("city", cityName(company.getIntValue("city_id")));
        return v;
    }

    /** Keyword (name, company, job type) and filter match for the job searches. */
    private boolean matches(JSONObject job, Req r, boolean yearPay) {
        String k = r.param("k");
        if (!k.isEmpty()) {
            JSONObject v = jobView(job);
            if (!v.getString("name").contains(k) && !v.getString("company_name").contains(k)
                    && !typeNames(job).contains(k)) {
                return false;
            }
        }
        int cid = r.intParam("cid"), jt = r.intParam("jt"), wk = r.intParam("wk"), et = r.intParam("et");
        return (cid <= 0 || job.getIntValue("city_id") == cid) && (jt <= 0 || job.getIntValue("group_id") == jt)
                && (wk <= 0 || job.getIntValue("workdays") == wk) && (et <= 0 || job.getIntValue("education") == et)
                && payIn(job, r.intParam("pt"), yearPay);
    }

    private static boolean payIn(JSONObject job, int pt, boolean yearPay) {
        int min = job.getIntValue("min_payment"), max = job.getIntValue("max_payment");
        if (yearPay && pt == 6) {
            return max == 0;
        }
        int[][] bands = yearPay ? YEAR_PAY : DAY_PAY;
        if (pt <= 0 || pt >= bands.length) {
            return true;
        }
        return !(yearPay && max == 0) && min >= bands[pt][0] && min < bands[pt][1];
    }

    private String typeNames(JSONObject job) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < jobTypes.size(); i++) {
            JSONArray groups = jobTypes.getJSONObject(i).getJSONArray("sub_types");
            for (int g = 0; g < groups.size(); g++) {
                JSONObject group = groups.getJSONObject(g);
                if (group.getIntValue("group_id") == job.getIntValue("group_id")) {
                    sb.append(group.getString("group_name")).append(' ');
                }
                JSONArray values = group.getJSONArray("group_values");
                for (int s = 0; s < values.size(); s++) {
                    if (values.getJSONObject(s).getIntValue("sub_type_id") == job.getIntValue("sub_type_id")) {
                        sb.append(values.getJSONObject(s).getString("sub_type_name")).append(' ');
                    }
                }
            }
        }
        return sb.toString();
    }

    private JSONObject resumeOf(JSONObject u) {
        return find(resumes, "user_id", u.get("uid"));
    }

    private JSONObject favorite(JSONObject u, String type, int id) {
        for (JSONObject f : u == null ? new ArrayList<JSONObject>() : ofUser(favorites, u)) {
            if (type.equals(f.getString("type")) && f.getIntValue("id") == id) {
                return f;
            }
        }
        return null;
    }

    private JSONObject deliveryOf(JSONObject u, List<JSONObject> rows, String key, int id) {
        for (JSONObject d : u == null ? new ArrayList<JSONObject>() : ofUser(rows, u)) {
            if (d.getIntValue(key) == id) {
                return d;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- account

    private JSONObject account(String name) {
        if (name.isEmpty()) {
            return null;
        }
        for (JSONObject u : users) {
            if (name.equals(u.getString("phone")) || name.equals(u.getString("email"))) {
                return u;
            }
        }
        return null;
    }

    private JSONObject session(JSONObject u) {
        String token = randomHex(16);
        tokens.put(token, u.getLong("uid"));
        return obj("uid", u.getLong("uid"), "auth_token", token);
    }

    private void logoutAll(JSONObject u) {
        tokens.values().removeIf(uid -> uid.equals(u.getLong("uid")));
    }

    private void sendCodeTo(String key, String account) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(key, code);
        System.out.println("code for " + account + ": " + code);
    }

    private void checkCode(String key, String code) throws ApiException {
        require(!code.isEmpty() && code.equals(codes.get(key)), "验证码错误");
    }

    private static void checkPassword(String password) throws ApiException {
        require(password.length() >= 6 && password.length() <= 22, "请输入6-22位密码");
    }

    private JSONObject newUser(String phone) {
        long uid = nextId(users, "uid");
        String tail = phone.isEmpty() ? uid + "" : phone.substring(Math.max(0, phone.length() - 4));
        JSONObject u = obj("uid", uid, "phone", phone, "email", "", "pwd", "", "nick_name", "用户" + tail,
                "avatar", "", "phone_validated", !phone.isEmpty(), "email_validated", false, "oauth", new JSONObject());
        users.add(u);
        return u;
    }

    private Object login(Req r) throws ApiException {
        JSONObject u = account(r.opt("user").trim());
        require(u != null && u.getString("pwd").equals(hash(r.opt("password"))), "用户名或密码错误");
        return session(u);
    }

    private Object register(Req r) throws ApiException {
        String phone = r.opt("phone").trim();
        checkCode("phone:" + phone, r.opt("code").trim());
        require(account(phone) == null, "该手机号已注册");
        checkPassword(r.opt("password"));
        JSONObject u = newUser(phone);
        u.put("pwd", hash(r.opt("password")));
        codes.remove("phone:" + phone);
        return obj("uid", u.getLong("uid"));
    }

    private Object sendCode(Req r) throws ApiException {
        String phone = r.opt("phone").trim();
        require(!phone.isEmpty(), "请输入手机号");
        sendCodeTo("phone:" + phone, phone);
        return null;
    }

    private Object sendEmail(Req r) throws ApiException {
        JSONObject u = r.user();
        String address = r.opt("address").trim();
        require(!address.isEmpty(), "请输入邮箱");
        JSONObject other = account(address);
        require(other == null || other == u, "该邮箱已被绑定");
        u.put("email", address);
        u.put("email_validated", true);
        System.out.println("mail to " + address + ": this address is now bound to account " + u.get("uid"));
        return null;
    }

    private Object sendFindPwdCode(Req r) throws ApiException {
        String name = r.opt("account_name").trim();
        require(account(name) != null, "账号不存在");
        sendCodeTo("pwd:" + name, name);
        return null;
    }

    private Object validateFindPwdCode(Req r) throws ApiException {
        checkCode("pwd:" + r.opt("account_name").trim(), r.opt("code").trim());
        return null;
    }

    private Object resetPwd(Req r) throws ApiException {
        String name = r.opt("account_name").trim();
        checkCode("pwd:" + name, r.opt("code").trim());
        JSONObject u = account(name);
        require(u != null, "账号不存在");
        checkPassword(r.opt("password"));
        u.put("pwd", hash(r.opt("password")));
        codes.remove("pwd:" + name);
        logoutAll(u);
        return null;
    }

    /** Ends the session; a session the server no longer knows counts as ended too. */
    private Object quitLogin(Req r) {
        tokens.remove(r.header("auth_token"));
        return null;
    }

    private Object updatePass(Req r) throws ApiException {
        JSONObject u = r.user();
        require(u.getString("pwd").equals(hash(r.opt("old_pass"))), "原密码错误");
        checkPassword(r.opt("new_pass"));
        u.put("pwd", hash(r.opt("new_pass")));
        logoutAll(u);
        return null;
    }

    private Object oauthBind(Req r) throws ApiException {
        String type = r.arg, token = r.opt("token");
        require(!token.isEmpty(), "授权信息无效");
        JSONObject bound = null;
        for (JSONObject u : users) {
            if (token.equals(u.getJSONObject("oauth").getString(type))) {
                bound = u;
            }
        }
        if (r.option.getIntValue("bind") == 1) {
            if (bound != null) {
                throw new ApiException(10008, "已经绑定，请勿重复绑定");
            }
            JSONObject u = account(r.opt("account_name").trim());
            require(u != null && u.getString("pwd").equals(hash(r.opt("password"))), "用户名或密码错误");
            if (u.getJSONObject("oauth").containsKey(type)) {
                throw new ApiException(10009, "此账号已经绑定其他第三方账户");
            }
            bound = u;
        } else if (bound == null) {
            bound = newUser("");
        }
        bound.getJSONObject("oauth").put(type, token);
        return session(bound);
    }

    private Object feedback(Req r) throws ApiException {
        require(!r.opt("content").trim().isEmpty(), "请输入反馈内容");
        JSONObject u = r.optUser();
        feedback.add(obj("uid", u == null ? 0 : u.getLong("uid"), "content", r.opt("content"), "email",
                r.opt("email"), "create_time", System.currentTimeMillis()));
        System.out.println("feedback: " + r.opt("content")
                + (r.opt("email").isEmpty() ? "" : " (reply to " + r.opt("email") + ")"));
        return null;
    }

    private JSONObject userView(JSONObject u) {
        JSONObject resume = resumeOf(u);
        return obj("uid", u.getLong("uid"), "nick_name", u.getString("nick_name"), "avatar", u.getString("avatar"),
                "phone", u.getString("phone"), "email", u.getString("email"),
                "phone_validated", u.getBooleanValue("phone_validated"),
                "email_validated", u.getBooleanValue("email_validated"), "hasResume", resume == null ? 0 : 1,
                "resume_id", resume == null ? 0 : resume.getLongValue("rid"),
                "is_public", resume == null ? 0 : resume.getIntValue("is_public"));
    }

    private Object updateBase(Req r) throws ApiException {
        JSONObject u = r.user();
        for (String key : new String[] {"nick_name", "avatar"}) {
            if (r.option.containsKey(key)) {
                u.put(key, r.opt(key));
            }
        }
        return obj("user", userView(u));
    }

    private Object updatePhone(Req r) throws ApiException {
        JSONObject u = r.user();
        String phone = r.opt("phone").trim();
        checkCode("phone:" + phone, r.opt("code").trim());
        JSONObject other = account(phone);
        require(other == null || other == u, "该手机号已被绑定");
        u.put("phone", phone);
        u.put("phone_validated", true);
        codes.remove("phone:" + phone);
        return null;
    }

    // ---------------------------------------------------------------- dictionaries

    private Object getCity(Req r) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < provinces.size(); i++) {
            JSONObject p = provinces.getJSONObject(i);
            JSONArray list = new JSONArray();
            for (int c = 0; c < cities.size(); c++) {
                JSONObject city = cities.getJSONObject(c);
                if (city.getIntValue("province_id") == p.getIntValue("province_id")) {
                    list.add(obj("city_id", city.getIntValue("city_id"), "city_name", city.getString("city_name")));
                }
            }
            out.add(obj("province_id", p.getIntValue("province_id"), "province_name", p.getString("province_name"),
                    "city", list));
        }
        return obj("city", out);
    }

    private Object getCharCity(Req r) {
        JSONArray hot = new JSONArray();
        Map<String, JSONArray> byChar = new TreeMap<>();
        for (int c = 0; c < cities.size(); c++) {
            JSONObject city = cities.getJSONObject(c);
            JSONObject item = obj("city_id", city.getIntValue("city_id"), "city_name", city.getString("city_name"));
            if (city.getBooleanValue("hot")) {
                hot.add(item);
            }
            byChar.computeIfAbsent(city.getString("initial"), k -> new JSONArray()).add(item.clone());
        }
        return obj("city", obj("hot", hot, "char", new JSONObject(new LinkedHashMap<String, Object>(byChar))));
    }

    private Object adList(Req r) {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ads.size(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (r.param("category_id").isEmpty() || ad.getIntValue("category_id") == r.intParam("category_id")) {
                out.add(ad);
            }
        }
        return obj("ads", out);
    }

    // ---------------------------------------------------------------- jobs and companies

    /** The home list: online internships (channel_type 1), by city if cid > 0. */
    private Object jList(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        int cid = r.intParam("cid");
        for (JSONObject j : jobs) {
            if (online(j) && j.getIntValue("channel_type") == 1 && (cid <= 0 || j.getIntValue("city_id") == cid)) {
                rows.add(j);
            }
        }
        JSONObject data = paged(r, rows, j -> j.getLongValue("refresh_time"), this::jobView, "jobs");
        data.put("option", obj("timestamp", data.get("timestamp")));
        return data;
    }

    /** The old search and the subscription list: online internships by k, cid, jt (group id), pt, wk, et. */
    private Object jSearch(Req r) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject j : jobs) {
            if (online(j) && j.getIntValue("channel_type") == 1 && matches(j, r, false)) {
                rows.add(j);
            }
        }
        return paged(r, rows, j -> j.getLongValue("refresh_time"), this::jobView, "jobs");
    }

    /** The new search: jobs and dets whose channel_type is in ct ("1,2" internships, "3,4" campus). */
    private Object b2Search(Req r) {
        Set<Integer> channels = new HashSet<>();
        for (String c : r.param("ct").split(",")) {
            if (!c.trim().isEmpty()) {
                channels.add(Integer.parseInt(c.trim()));
            }
        }
        boolean yearPay = channels.contains(3) || channels.contains(4);
        List<JSONObject> rows = new ArrayList<>();
        for (List<JSONObject> source : List.of(jobs, dets)) {
            for (JSONObject j : source) {
                if (online(j) && (channels.isEmpty() || channels.contains(j.getIntValue("channel_type")))
                        && matches(j, r, yearPay)) {
                    rows.add(j);
                }
            }
        }
        return paged(r, rows, j -> j.getLongValue("refresh_time"), this::jobView, "jobs");
    }

    private Object cSearch(Req r) {
        String k = r.param("k");
        int cid = r.intParam("cid");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : companies) {
            if ((cid <= 0 || c.getIntValue("city_id") == cid) && (k.isEmpty() || c.getString("name").contains(k)
                    || c.getString("title").contains(k) || c.getString("type").contains(k))) {
                rows.add(c);
            }
        }
        return paged(r, rows, c -> c.getLongValue("create_time"), this::companyView, "companies");
    }

    private Object suggest(Req r) {
        String key = r.param("key");
        Set<String> names = new LinkedHashSet<>();
        for (List<JSONObject> source : List.of(jobs, dets)) {
            for (JSONObject j : source) {
                if (!key.isEmpty() && online(j) && j.getString("name").contains(key)) {
                    names.add(j.getString("name"));
                }
            }
        }
        for (JSONObject c : companies) {
            if (!key.isEmpty() && c.getString("name").contains(key)) {
                names.add(c.getString("name"));
            }
        }
        return obj("suggestion", new JSONArray(new ArrayList<Object>(names).subList(0, Math.min(10, names.size()))));
    }

    private Object jobStatus(Req r) throws ApiException {
        JSONObject j = job(Integer.parseInt(r.arg));
        require(j != null, "职位不存在");
        JSONObject u = r.optUser(), v = jobView(j);
        v.put("remarks", j.getJSONObject("remarks"));
        return obj("isDelivered", deliveryOf(u, deliveries, "job_id", j.getIntValue("jid")) != null ? 1 : 0,
                "isFavorite", favorite(u, "job", j.getIntValue("jid")) != null ? 1 : 0, "job", v);
    }

    private Object detStatus(Req r) throws ApiException {
        JSONObject d = det(Integer.parseInt(r.arg));
        require(d != null, "职位不存在");
        JSONObject u = r.optUser();
        return obj("isDelivered", deliveryOf(u, detDeliveries, "det_id", d.getIntValue("jid")) != null ? 1 : 0,
                "isFavorite", favorite(u, "det", d.getIntValue("jid")) != null ? 1 : 0, "det", jobView(d));
    }

    private Object companyStatus(Req r) throws ApiException {
        JSONObject c = company(Integer.parseInt(r.arg));
        require(c != null, "公司不存在");
        return obj("isFavorite", favorite(r.optUser(), "company", c.getIntValue("cid")) != null ? 1 : 0,
                "company", companyView(c));
    }

    /** A report on a job page (DetailWebActivity sends job and det ids alike); guests may report. */
    private Object report(Req r) {
        JSONObject u = r.optUser();
        reports.add(obj("uid", u == null ? 0 : u.getLong("uid"), "jid", Integer.parseInt(r.arg), "title",
                r.opt("title"), "desc", r.opt("desc"), "create_time", System.currentTimeMillis()));
        return null;
    }

    // ---------------------------------------------------------------- favourites and subscription

    private JSONObject target(String type, int id) {
        return "job".equals(type) ? job(id) : "det".equals(type) ? det(id) : "company".equals(type) ? company(id) : null;
    }

    private Object favoriteAdd(Req r) throws ApiException {
        JSONObject u = r.user();
        String type = r.opt("type");
        int id = r.option.getIntValue("id");
        require(target(type, id) != null, "收藏的内容不存在");
        require(favorite(u, type, id) == null, "已经收藏过了");
        favorites.add(obj("uid", u.getLong("uid"), "type", type, "id", id, "create_time", System.currentTimeMillis()));
        return null;
    }

    private Object favoriteCancel(Req r) throws ApiException {
        JSONObject f = favorite(r.user(), r.opt("type"), r.option.getIntValue("id"));
        require(f != null, "尚未收藏");
        favorites.remove(f);
        return null;
    }

    private Object favoriteList(Req r) throws ApiException {
        String type = r.param("type");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject f : ofUser(favorites, r.user())) {
            if (type.equals(f.getString("type"))) {
                rows.add(f);
            }
        }
        return paged(r, rows, f -> f.getLongValue("create_time"), f -> {
            JSONObject t = target(type, f.getIntValue("id"));
            return "company".equals(type) ? companyView(t) : jobView(t);
        }, "favorites");
    }

    private Object subGetInfo(Req r) throws ApiException {
        JSONObject s = find(subscriptions, "uid", r.user().getLong("uid"));
        JSONObject sub = s == null ? obj("key", "", "city", "", "city_id", 0, "education", 0, "workdays", 0,
                "min_payment", 0) : s.clone();
        sub.remove("uid");
        return obj("isSub", s != null, "sub", sub);
    }

    private Object subSetting(Req r) throws ApiException {
        JSONObject u = r.user(), s = find(subscriptions, "uid", u.getLong("uid"));
        if (s == null) {
            s = obj("uid", u.getLong("uid"));
            subscriptions.add(s);
        }
        s.put("key", r.opt("key"));
        s.put("city", r.opt("city"));
        for (String key : new String[] {"city_id", "education", "workdays", "min_payment"}) {
            s.put(key, r.option.getIntValue(key));
        }
        return null;
    }

    // ---------------------------------------------------------------- resume and deliveries

    private Object resume(Req r) throws ApiException {
        JSONObject res = resumeOf(r.user());
        JSONArray list = new JSONArray();
        if (res != null) {
            list.add(res);
        }
        return obj("resumes", list);
    }

    /** Copies the resume fields of option (all of them when creating); nested lists arrive as JSON text. */
    private static void applyResume(JSONObject res, JSONObject o, boolean all) {
        for (String key : RESUME_STR) {
            if (all || o.containsKey(key)) {
                res.put(key, o.getString(key) == null ? "" : o.getString(key));
            }
        }
        for (String key : RESUME_INT) {
            if (all || o.containsKey(key)) {
                res.put(key, o.getIntValue(key));
            }
        }
        if (all || o.containsKey("birthday")) {
            res.put("birthday", o.getLongValue("birthday"));
        }
        for (String key : RESUME_LIST) {
            if (all || o.containsKey(key)) {
                Object v = o.get(key);
                JSONArray list = v instanceof JSONArray ? (JSONArray) v : null;
                if (list == null && v != null && String.valueOf(v).trim().startsWith("[")) {
                    list = JSON.parseArray(String.valueOf(v));
                }
                res.put(key, list == null ? new JSONArray() : list);
            }
        }
    }

    private Object resumeAdd(Req r) throws ApiException {
        JSONObject u = r.user();
        require(resumeOf(u) == null, "简历已存在");
        long now = System.currentTimeMillis();
        JSONObject res = obj("rid", nextId(resumes, "rid"), "user_id", u.getLong("uid"), "create_time", now,
                "update_time", now);
        applyResume(res, r.option, true);
        resumes.add(res);
        return obj("rid", res.getLongValue("rid"));
    }

    private Object resumeUpdate(Req r) throws ApiException {
        JSONObject u = r.user(), res = find(resumes, "rid", Long.parseLong(r.arg));
        require(res != null && res.getLongValue("user_id") == u.getLongValue("uid"), "简历不存在");
        applyResume(res, r.option, false);
        res.put("update_time", System.currentTimeMillis());
        return null;
    }

    private Object delivery(Req r) throws ApiException {
        JSONObject u = r.user(), j = job(r.option.getIntValue("job_id"));
        require(j != null, "职位不存在");
        require(online(j), "职位已下线");
        require(resumeOf(u) != null, "请先创建简历");
        require(deliveryOf(u, deliveries, "job_id", j.getIntValue("jid")) == null, "已经投递过该职位");
        addDelivery(u, j.getIntValue("jid"), 1);
        return null;
    }

    private void addDelivery(JSONObject u, int jid, int recruitType) {
        long now = System.currentTimeMillis();
        deliveries.add(obj("uid", u.getLong("uid"), "job_id", jid, "status", 1, "recruit_type", recruitType,
                "create_time", now, "delivery_time", now, "improper_info", "", "interview_info", "",
                "contact_info", ""));
    }

    private Object detDelivery(Req r) throws ApiException {
        JSONObject u = r.user(), d = det(r.option.getIntValue("det_id"));
        require(d != null, "职位不存在");
        require(online(d), "职位已下线");
        require(d.getString("redirect_uri").isEmpty(), "该职位请到原网站投递");
        require(resumeOf(u) != null, "请先创建简历");
        require(deliveryOf(u, detDeliveries, "det_id", d.getIntValue("jid")) == null, "已经投递过该职位");
        detDeliveries.add(obj("uid", u.getLong("uid"), "det_id", d.getIntValue("jid"), "delivery_time",
                System.currentTimeMillis()));
        return null;
    }

    /** status 1 = all deliveries, 2 待沟通, 3 通知面试, 4 不合适 (a delivery's own status is 1..4). */
    private Object conditionList(Req r) throws ApiException {
        int status = r.intParam("status");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : ofUser(deliveries, r.user())) {
            if (status <= 1 || d.getIntValue("status") == status) {
                rows.add(d);
            }
        }
        return paged(r, rows, d -> d.getLongValue("delivery_time"), d -> {
            JSONObject v = jobView(job(d.getIntValue("job_id")));
            Object interview = d.get("interview_info");
            v.put("job_id", d.getIntValue("job_id"));
            v.put("create_time", d.getLongValue("create_time"));
            v.put("delivery_time", d.getLongValue("delivery_time"));
            v.put("status", d.getIntValue("status"));
            v.put("interview_time",
                    interview instanceof JSONObject ? ((JSONObject) interview).getLongValue("interview_time") : 0);
            return v;
        }, "jobs");
    }

    private Object deliveryDetail(Req r) throws ApiException {
        JSONObject d = deliveryOf(r.user(), deliveries, "job_id", r.intParam("jid"));
        require(d != null, "投递记录不存在");
        return obj("recruit_type", d.getIntValue("recruit_type"), "create_time", d.getLongValue("create_time"),
                "status", d.getIntValue("status"), "improper_info", d.get("improper_info"),
                "interview_info", d.get("interview_info"), "contact_info", d.get("contact_info"));
    }

    private Object detConditionList(Req r) throws ApiException {
        return paged(r, ofUser(detDeliveries, r.user()), d -> d.getLongValue("delivery_time"), d -> {
            JSONObject v = jobView(det(d.getIntValue("det_id")));
            v.put("delivery_time", d.getLongValue("delivery_time"));
            return v;
        }, "jobs");
    }

    // ---------------------------------------------------------------- invites, visits, notifications, upload

    /** 1 waiting, 2 accepted, 3 refused, 4 expired (a waiting invite past its expire_time). */
    private static int inviteState(JSONObject invite) {
        int state = invite.getIntValue("state");
        return state == 1 && invite.getLongValue("expire_time") < System.currentTimeMillis() ? 4 : state;
    }

    private Object inviteList(Req r) throws ApiException {
        int status = r.intParam("status");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject invite : ofUser(invites, r.user())) {
            if (inviteState(invite) == status) {
                rows.add(invite);
            }
        }
        return paged(r, rows, i -> i.getLongValue("create_time"), i -> {
            JSONObject j = job(i.getIntValue("job_id")), v = jobView(j);
            return obj("id", i.getIntValue("id"), "job_id", j.getIntValue("jid"), "term_id", i.getIntValue("term_id"),
                    "job_name", j.getString("name"), "company_name", v.getString("company_name"),
                    "city", v.getString("city"), "workdays", j.getIntValue("workdays"),
                    "min_payment", j.getIntValue("min_payment"), "max_payment", j.getIntValue("max_payment"),
                    "channel_type", j.getIntValue("channel_type"), "create_time", i.getLongValue("create_time"),
                    "hr_email", company(j.getIntValue("company_id")).getString("hr_email"),
                    "status", inviteState(i));
        }, "invites");
    }

    /** response 2 accepts (the job then shows among the deliveries as received by invitation), 3 refuses. */
    private Object inviteResponse(Req r) throws ApiException {
        JSONObject u = r.user(), invite = null;
        for (JSONObject i : ofUser(invites, u)) {
            if (i.getIntValue("id") == r.option.getIntValue("id")) {
                invite = i;
            }
        }
        int response = r.option.getIntValue("response");
        require(invite != null, "邀约不存在");
        require(inviteState(invite) == 1, "邀约已处理或已过期");
        require(response == 2 || response == 3, "参数错误");
        invite.put("state", response);
        invite.put("response_time", System.currentTimeMillis());
        if (response == 2 && deliveryOf(u, deliveries, "job_id", invite.getIntValue("job_id")) == null) {
            addDelivery(u, invite.getIntValue("job_id"), 2);
        }
        return null;
    }

    private Object statsInfo(Req r) throws ApiException {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        List<JSONObject> rows = ofUser(visits, r.user());
        rows.sort((a, b) -> Long.compare(b.getLongValue("visit_time"), a.getLongValue("visit_time")));
        Set<Integer> todayVisitors = new HashSet<>();
        Map<Integer, JSONObject> recent = new LinkedHashMap<>();
        for (JSONObject visit : rows) {
            int cid = visit.getIntValue("cid");
            if (visit.getLongValue("visit_time") >= today) {
                todayVisitors.add(cid);
            }
            JSONObject item = recent.computeIfAbsent(cid, k -> obj("cid", cid, "name", company(cid).getString("name"),
                    "count", 0, "visit_time", visit.getLongValue("visit_time")));
            item.put("count", item.getIntValue("count") + 1);
        }
        return obj("stats_info", obj("today_visitor_num", todayVisitors.size(), "views", rows.size(),
                "recent_visitor", new JSONArray(new ArrayList<Object>(recent.values()))));
    }

    /** The user's notifications plus those for everyone (uid 0). */
    private Object notificationList(Req r) throws ApiException {
        JSONObject u = r.user();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject n : notifications) {
            if (n.getLongValue("uid") == 0 || n.getLongValue("uid") == u.getLongValue("uid")) {
                rows.add(n);
            }
        }
        return paged(r, rows, n -> n.getLongValue("create_time"), n -> {
            JSONObject v = n.clone();
            v.remove("uid");
            return v;
        }, "notifications");
    }

    /** A token in the shape the Qiniu client parses (access key, sign, url-safe base64 of the put policy). */
    private Object upToken(Req r) throws ApiException {
        r.user();
        long deadline = System.currentTimeMillis() / 1000 + 3600;
        String policy = obj("scope", "images", "deadline", deadline).toJSONString();
        // The middle part is random hex here, not the HMAC-SHA1 of the encoded policy under a
        // secret key that Qiniu uses as the sign. upload accepts the token only because it is kept
        // in upTokens.
        String token = "apiserver:" + randomHex(10) + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        upTokens.put(token, deadline * 1000);
        return obj("uptoken", token);
    }
}

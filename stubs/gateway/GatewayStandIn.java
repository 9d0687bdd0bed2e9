/*
 * Stand-in for the SMS gateway (APIClient.BASE_URL) and the public-IP service (BASE_URL_JSONIP)
 * that the Alertbox app talks to. Neither can be reached here: the real gateway hands SMS and
 * voice calls to carriers. This stand-in sends nothing anywhere. It binds 127.0.0.1, answers every
 * path of ApiInterface in the formats the app parses (shared/GUIDE.md, "Reply formats"), and keeps
 * accounts (seeded from /gateway/seed.txt on the classpath) and all traffic in memory. What it
 * "sends" is printed to the console and readable through outbox() and tracks().
 *
 * Run: java gateway.GatewayStandIn [port]     (default 8089; 0 picks any free port)
 */
package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GatewayStandIn {

    /** One SMS the stand-in "sent" (one per recipient number). */
    public static final class Sms {
        public final String account, sender, number, text;
        public final int trackId;

        Sms(String account, String sender, String number, String text, int trackId) {
            this.account = account;
            this.sender = sender;
            this.number = number;
            this.text = text;
            this.trackId = trackId;
        }

        @Override
        public String toString() {
            return "[gateway] SMS track " + trackId + " from " + account + "/" + sender + " to " + number + ": " + text;
        }
    }

    /** One recipient of a track: message id, number and delivery status. */
    public static final class Row {
        public final String msgId, number, status;

        Row(String msgId, String number, String status) {
            this.msgId = msgId;
            this.number = number;
            this.status = status;
        }
    }

    /** One send request (text or voice) as the gateway recorded it. */
    public static final class Track {
        public int trackId;
        public String username;
        /** The text sent, or the voice id for a voice track. */
        public String message;
        public String sender;        // null for voice
        public String route;         // OTP, Promo, Enterprise, Scrub, Intl; "Voice" for voice
        public int priority;         // 0 for voice
        public List<String> numbers = new ArrayList<>();
        public String group;         // null when sent to numbers
        public boolean scheduled;
        public String shtime;        // "d-M-yyyy-H-m" as sent, null when not scheduled
        public boolean voice;
        public String voiceId;       // null for text
        public String voiceName;     // the voice template's name, null for text
        public long time;            // epoch seconds when the request arrived
        public int partsPerMessage;  // ceil(length / 160) for text, 1 for voice
        public String ip;            // the caller's address
        public List<Row> rows = new ArrayList<>();

        int sentCount() {
            int n = 0;
            for (Row row : rows) {
                if (row.status.equals("Delivered") || row.status.equals("Answered")) {
                    n++;
                }
            }
            return n;
        }
    }

    private static final class Account {
        String username, password, apiPassword, first, last, email, phone, city, country;
        boolean active;
        final List<String[]> balances = new ArrayList<>();                    // route, amount, validity
        final Map<String, Boolean> senderIds = new LinkedHashMap<>();         // name -> approved
        final Map<String, List<String>> groups = new LinkedHashMap<>();       // name -> numbers
        final Map<String, String> voiceTemplates = new LinkedHashMap<>();     // id -> name
        final Map<String, String> templates = new LinkedHashMap<>();          // name -> message
        final List<Track> tracks = new ArrayList<>();
    }

    private static final class Req {
        final Map<String, String> params;
        final String ip;

        Req(Map<String, String> params, String ip) {
            this.params = params;
            this.ip = ip;
        }

        /** The parameter's value, or "" when absent. */
        String get(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }
    }

    private static final class Reply {
        final int code;
        final String type, body;

        Reply(int code, String type, String body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private interface Handler {
        Reply handle(Req r);
    }

    private interface AccountHandler {
        Reply handle(Account a, Req r);
    }

    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String JSON = "application/json; charset=utf-8";
    private static final String WRONG = "wrong username or password.";
    private static final String INACTIVE = "sorry, your account is not active";
    private static final String OTP_ACCOUNT = "alertboxotp";
    private static final TimeZone ZONE = TimeZone.getTimeZone("Asia/Kolkata");
    private static final Map<Integer, String> ROUTES = new HashMap<>();

    static {
        ROUTES.put(4, "OTP");
        ROUTES.put(8, "Promo");
        ROUTES.put(11, "Enterprise");
        ROUTES.put(12, "Scrub");
        ROUTES.put(18, "Intl");
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Sms> outbox = new ArrayList<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final List<String> failing = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int nextTrackId = 1;
    private int nextMsgId = 1001;
    private int nextVoiceId = 101;
    private HttpServer server;
    private ExecutorService pool;

    private GatewayStandIn() {
        routes.put("aios/loginapi.php", this::login);
        routes.put("aios/check_username.php", this::checkUsername);
        routes.put("aios/register_aios.php", this::register);
        routes.put("aios/forgot_pwd.php", this::forgotPassword);
        routes.put("aios/fetch_template.php", this::fetchTemplates);
        routes.put("aios/create_template.php", this::createTemplate);
        routes.put("jsonip", this::publicIp);
        routes.put("jsonip/", this::publicIp);
        account("aios/fetchbalanceapi.php", this::balance);
        account("getsenderids.php", this::senderIds);
        account("aios/fetchgroup.php", this::groups);
        account("pushsms.php", this::pushSms);
        account("aios/groupsmsapi.php", this::groupSms);
        account("aios/fetchtrack.php", this::fetchTrack);
        account("aios/fetchmsgid.php", this::fetchMsgId);
        account("aios/fetchtrackvoice.php", this::fetchTrackVoice);
        account("aios/fetchdlrvoice.php", this::fetchDlrVoice);
        account("aios/fetchvoicetemp.php", this::voiceTemplates);
        account("voice/voice_id_generate.php", this::voiceIdGenerate);
        account("voice/voice_upload.php", this::voiceUpload);
        account("aios/groupvoiceapi.php", this::groupVoice);
        account("aios/text_voice.php", this::textToVoice);
        account("aios/profile_l.php", this::profile);
        account("aios/profile_up_date.php", this::updateProfile);
        account("aios/change_pass_wd.php", this::changePassword);
        account("aios/change_usernam_e.php", this::changeUsername);
        account("aios/show_sid.php", this::showSenderIds);
        account("aios/create_sid.php", this::createSenderId);
    }

    // ---------------------------------------------------------------- public API

    /** Loads the seed and serves on 127.0.0.1:port (0 = any free port), on daemon threads. */
    public static GatewayStandIn start(int port) throws IOException {
        final GatewayStandIn g = new GatewayStandIn();
        g.loadSeed();
        g.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        g.server.createContext("/", g::serve);
        g.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "gateway-stand-in");
            t.setDaemon(true);
            return t;
        });
        g.server.setExecutor(g.pool);
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        Thread starter = new Thread(g.server::start, "gateway-stand-in-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted while starting", e);
        }
        return g;
    }

    /** The gateway's base URL, e.g. "http://127.0.0.1:8089/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The public-IP service's base URL; a GET of it answers {"ip": caller's address}. */
    public String ipServiceUrl() {
        return baseUrl() + "jsonip/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** For a test: the next request to this path (e.g. "aios/fetchtrack.php") answers HTTP 500. */
    public synchronized void failNext(String path) {
        failing.add(path);
    }

    /** Every SMS sent so far, oldest first. */
    public synchronized List<Sms> outbox() {
        return new ArrayList<>(outbox);
    }

    /** The account's tracks (text and voice), oldest first; empty for an unknown account. */
    public synchronized List<Track> tracks(String username) {
        Account a = accounts.get(username);
        return a == null ? new ArrayList<Track>() : new ArrayList<>(a.tracks);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        GatewayStandIn g = start(port);
        System.out.println("Gateway stand-in (SMS gateway):   " + g.baseUrl());
        System.out.println("Gateway stand-in (public-IP service): " + g.ipServiceUrl());
        System.out.println("Seeded accounts: " + g.accounts.keySet() + ". Ctrl-C stops it.");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            path = path.startsWith("/") ? path.substring(1) : path;
            Handler h = routes.get(path);
            Reply reply;
            if (h == null) {
                reply = new Reply(404, TEXT, "not found: /" + path);
            } else {
                Req req = readRequest(ex);
                try {
                    synchronized (this) {
                        reply = failing.remove(path) ? new Reply(500, TEXT, "") : h.handle(req);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = new Reply(500, TEXT, "server error: " + e);
                }
            }
            byte[] body = reply.body.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                OutputStream out = ex.getResponseBody();
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    /** Query parameters, overridden by form fields of the body. */
    private static Req readRequest(HttpExchange ex) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        parseForm(new String(buf.toByteArray(), StandardCharsets.UTF_8), params);
        return new Req(params, ex.getRemoteAddress().getAddress().getHostAddress());
    }

    private static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private void account(String path, AccountHandler h) {
        routes.put(path, r -> {
            Account a = accounts.get(r.get("username"));
            if (a == null || !a.apiPassword.equals(r.get("api_password"))) {
                return text(WRONG);
            }
            return a.active ? h.handle(a, r) : text(INACTIVE);
        });
    }

    private static Reply text(String body) {
        return new Reply(200, TEXT, body);
    }

    private Reply json(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return new Reply(200, JSON, gson.toJson(m));
    }

    // ---------------------------------------------------------------- login, registration, IP

    private Reply login(Req r) {
        Account a = accounts.get(r.get("username"));
        if (a == null || !a.password.equals(r.get("password"))) {
            return text(WRONG);
        }
        if (!a.active) {
            return text(INACTIVE);
        }
        return text("1".equals(r.get("is_api")) ? "success:" + a.apiPassword : "success");
    }

    private Reply checkUsername(Req r) {
        String name = r.get("username").trim();
        if (name.isEmpty()) {
            return text("invalid username");
        }
        return text(accounts.containsKey(name) ? "username already exists" : "username available");
    }

    private Reply register(Req r) {
        String name = r.get("username").trim();
        if (!validName(name)) {
            return text("invalid username");
        }
        if (accounts.containsKey(name)) {
            return text("username already exists");
        }
        Account a = new Account();
        a.username = name;
        a.password = newPassword();
        a.apiPassword = newApiPassword();
        a.active = true;
        a.first = "New";
        a.last = "User";
        a.email = "NA";
        a.phone = name;
        a.city = "NA";
        a.country = "India";
        Calendar validity = Calendar.getInstance(ZONE);
        validity.add(Calendar.YEAR, 1);
        a.balances.add(new String[]{"OTP", "0", format("dd/MM/yyyy", validity.getTime())});
        accounts.put(name, a);
        systemSms(name, "Welcome to Alertbox. Username: " + name + " Password: " + a.password, r.ip);
        return text("success: account created, password sent by SMS");
    }

    private Reply forgotPassword(Req r) {
        Account a = accounts.get(r.get("username"));
        if (a == null) {
            return json("status", "failed", "description", "username not found");
        }
        systemSms(a.phone.isEmpty() ? a.username : a.phone, "Your Alertbox password is " + a.password, r.ip);
        return json("status", "success", "description", "Your password has been sent to your registered mobile number");
    }

    private Reply publicIp(Req r) {
        return json("ip", r.ip);
    }

    // ---------------------------------------------------------------- account data

    private Reply balance(Account a, Req r) {
        List<String> out = new ArrayList<>();
        for (String[] b : a.balances) {
            out.add(b[0] + "-" + b[1] + "-" + b[2]);
        }
        return text(String.join(",", out));
    }

    /** The account's approved sender IDs (those it can send with). */
    private Reply senderIds(Account a, Req r) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : a.senderIds.entrySet()) {
            if (e.getValue()) {
                out.add(e.getKey());
            }
        }
        return text(String.join(",", out));
    }

    private Reply groups(Account a, Req r) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : a.groups.entrySet()) {
            out.add(e.getKey() + "-" + e.getValue().size());
        }
        return text(String.join(",", out));
    }

    private Reply profile(Account a, Req r) {
        return text(a.first + "-" + a.last + "-" + a.email + "-" + a.phone + "-" + a.city + "-" + a.country);
    }

    private Reply updateProfile(Account a, Req r) {
        String[] f = {r.get("fname"), r.get("lname"), r.get("email"), r.get("mobile"), r.get("city"), r.get("country")};
        for (int i = 0; i < f.length; i++) {
            // The app takes what lies between the last name and the phone as the email, so only it may hold "-".
            if (i != 2 && f[i].contains("-")) {
                return text("profile fields cannot contain '-'");
            }
        }
        a.first = f[0];
        a.last = f[1];
        a.email = f[2];
        a.phone = f[3];
        a.city = f[4];
        a.country = f[5];
        return text("success: profile updated");
    }

    private Reply changePassword(Account a, Req r) {
        if (!a.password.equals(r.get("old_password"))) {
            return text("old password is incorrect");
        }
        if (r.get("new_password").isEmpty()) {
            return text("new password cannot be empty");
        }
        a.password = r.get("new_password");
        return text("success: password changed");
    }

    private Reply changeUsername(Account a, Req r) {
        String name = r.get("new_username").trim();
        if (!validName(name)) {
            return text("invalid username");
        }
        if (accounts.containsKey(name)) {
            return text("username already exists");
        }
        accounts.remove(a.username);
        a.username = name;
        accounts.put(name, a);
        for (Track t : a.tracks) {
            t.username = name;
        }
        return text("success: username changed");
    }

    private Reply showSenderIds(Account a, Req r) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, Boolean> e : a.senderIds.entrySet()) {
            out.add(e.getKey() + "-" + (e.getValue() ? "Yes" : "No"));
        }
        return text(out.isEmpty() ? "No data found" : String.join("|", out));
    }

    /** Refusals must not hold "sender": the app takes any reply holding it as success. */
    private Reply createSenderId(Account a, Req r) {
        String sid = r.get("sendid").trim();
        if (!sid.matches("[A-Za-z0-9]{1,11}")) {
            return text("invalid id: use 1 to 11 letters or digits");
        }
        for (String existing : a.senderIds.keySet()) {
            if (existing.equalsIgnoreCase(sid)) {
                return text(existing + " already exists");
            }
        }
        a.senderIds.put(sid, false);
        return text("sender id " + sid + " created, awaiting approval");
    }

    // ---------------------------------------------------------------- text SMS

    private Reply pushSms(Account a, Req r) {
        return sendText(a, r, numbers(r.get("to")), null);
    }

    private Reply groupSms(Account a, Req r) {
        List<String> members = a.groups.get(r.get("gr_name"));
        if (members == null) {
            return text("group not found: " + r.get("gr_name"));
        }
        return sendText(a, r, members, r.get("gr_name"));
    }

    private Reply sendText(Account a, Req r, List<String> to, String group) {
        String route = null;
        int priority = 0;
        try {
            priority = Integer.parseInt(r.get("priority").trim());
            route = ROUTES.get(priority);
        } catch (NumberFormatException ignored) {
            // refused below
        }
        if (route == null) {
            return text("invalid priority " + r.get("priority")
                    + ": use 4 (OTP), 8 (Promo), 11 (Enterprise), 12 (Scrub) or 18 (Intl)");
        }
        String message = r.get("message");
        if (message.trim().isEmpty()) {
            return text("message is empty");
        }
        if (to.isEmpty()) {
            return text("no number given");
        }
        String shtime = r.get("shtime").trim();
        if (!shtime.isEmpty() && !validShtime(shtime)) {
            return text("invalid schedule time " + shtime + ", expected d-M-yyyy-H-m");
        }
        Track t = textTrack(a, r.ip, r.get("sender"), message, priority, to, group, shtime);
        return text(t.scheduled
                ? "alert: message scheduled for " + shtime + ", track id " + t.trackId
                : "alert: message accepted, track id " + t.trackId);
    }

    private Track textTrack(Account a, String ip, String sender, String message, int priority,
                            List<String> to, String group, String shtime) {
        Track t = newTrack(a, ip, to, group, shtime);
        t.message = message;
        t.sender = sender;
        t.priority = priority;
        t.route = ROUTES.get(priority);
        t.partsPerMessage = (message.length() + 159) / 160;
        for (String number : to) {
            // Each row's delivery status is settled when the request arrives, from the number's
            // shape alone: a number of exactly ten digits gets "Delivered" and any other gets
            // "Failed". Nothing is handed to a carrier, so no later delivery report ever changes a
            // status.
            t.rows.add(new Row(String.valueOf(nextMsgId++), number, tenDigits(number) ? "Delivered" : "Failed"));
            Sms sms = new Sms(a.username, sender, number, message, t.trackId);
            // A scheduled message is added to the outbox and printed at once, like an unscheduled
            // one. Its shtime is only stored on the track and echoed in replies and reports;
            // nothing waits for that time.
            outbox.add(sms);
            System.out.println(sms);
        }
        return t;
    }

    /** An SMS the gateway sends itself (a password), from the OTP account as an OTP-route track. */
    private void systemSms(String number, String text, String ip) {
        Account otp = accounts.get(OTP_ACCOUNT);
        String sender = "ALRTBX";
        if (otp != null) {
            for (Map.Entry<String, Boolean> e : otp.senderIds.entrySet()) {
                if (e.getValue()) {
                    sender = e.getKey();
                    break;
                }
            }
            textTrack(otp, ip, sender, text, 4, Collections.singletonList(number), null, "");
        } else {
            Sms sms = new Sms(OTP_ACCOUNT, sender, number, text, 0);
            outbox.add(sms);
            System.out.println(sms);
        }
    }

    private Track newTrack(Account a, String ip, List<String> to, String group, String shtime) {
        Track t = new Track();
        t.trackId = nextTrackId++;
        t.username = a.username;
        t.numbers = new ArrayList<>(to);
        t.group = group;
        t.scheduled = !shtime.isEmpty();
        t.shtime = t.scheduled ? shtime : null;
        t.time = System.currentTimeMillis() / 1000;
        t.ip = ip;
        a.tracks.add(t);
        return t;
    }

    // ---------------------------------------------------------------- delivery reports

    private Reply fetchTrack(Account a, Req r) {
        List<String> out = new ArrayList<>();
        for (Track t : inRange(a, r, false)) {
            out.add(String.join("-----", String.valueOf(t.trackId), t.message, String.valueOf(t.time),
                    t.sender, t.route, String.valueOf(t.rows.size()), "0", String.valueOf(t.sentCount()),
                    t.scheduled ? "1" : "0", t.ip, "text", dateText(t.time), String.valueOf(t.partsPerMessage)));
        }
        return text(out.isEmpty() ? "No data found" : String.join("/////", out));
    }

    private Reply fetchTrackVoice(Account a, Req r) {
        List<String> out = new ArrayList<>();
        for (Track t : inRange(a, r, true)) {
            out.add(String.join("-----", String.valueOf(t.trackId), t.voiceName, String.valueOf(t.time),
                    String.valueOf(t.rows.size()), "0", String.valueOf(t.sentCount()), t.scheduled ? "1" : "0",
                    t.ip, dateText(t.time), "1", t.voiceName));
        }
        return text(out.isEmpty() ? "No data found" : String.join("/////", out));
    }

    private Reply fetchMsgId(Account a, Req r) {
        Track t = findTrack(a, r.get("trackid"), false);
        if (t == null || t.rows.isEmpty()) {
            return text("No data found");
        }
        List<String> out = new ArrayList<>();
        for (Row row : t.rows) {
            out.add(row.msgId + "-" + row.number + "-" + row.status);
        }
        return text(String.join(",", out));
    }

    private Reply fetchDlrVoice(Account a, Req r) {
        Track t = findTrack(a, r.get("trackid"), true);
        if (t == null || t.rows.isEmpty()) {
            return text("No data found");
        }
        List<String> out = new ArrayList<>();
        for (Row row : t.rows) {
            out.add(row.msgId + "-----" + row.number + "-----" + row.status);
        }
        return text(String.join("|", out));
    }

    private static List<Track> inRange(Account a, Req r, boolean voice) {
        List<Track> out = new ArrayList<>();
        long from, to;
        try {
            from = Long.parseLong(r.get("from_date").trim());
            to = Long.parseLong(r.get("to_date").trim());
        } catch (NumberFormatException e) {
            return out;
        }
        for (Track t : a.tracks) {
            if (t.voice == voice && t.time >= from && t.time <= to) {
                out.add(t);
            }
        }
        return out;
    }

    private static Track findTrack(Account a, String trackId, boolean voice) {
        for (Track t : a.tracks) {
            if (t.voice == voice && String.valueOf(t.trackId).equals(trackId.trim())) {
                return t;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- voice

    private Reply voiceTemplates(Account a, Req r) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : a.voiceTemplates.entrySet()) {
            out.add(e.getValue() + "-" + e.getKey());
        }
        return text(out.isEmpty() ? "no voice file found" : String.join(",", out));
    }

    /** Refusals must not hold "voice": the app takes any reply holding it as saved. */
    private Reply voiceIdGenerate(Account a, Req r) {
        String path;
        try {
            path = new URI(r.get("voice_url").trim()).getPath();
        } catch (URISyntaxException e) {
            path = null;
        }
        if (path == null || !path.toLowerCase().endsWith(".mp3")) {
            return text("invalid file url: only .mp3 files are accepted");
        }
        String name = r.get("voice_filename").trim();
        if (!validName(name)) {
            return text("file name is required (no '-', ',' or '|')");
        }
        return text("voice template saved with id " + addVoiceTemplate(a, name));
    }

    private Reply textToVoice(Account a, Req r) {
        String msgtype = r.get("msgtype").trim();
        String content = msgtype.equals("1") ? r.get("english") : msgtype.equals("2") ? r.get("hindi") : null;
        if (content == null) {
            return text("invalid msgtype: use 1 (english) or 2 (hindi)");
        }
        if (content.trim().isEmpty()) {
            return text("text is empty");
        }
        String name = r.get("user_file").trim();
        if (!validName(name)) {
            return text("file name is required (no '-', ',' or '|')");
        }
        return text("success: voice file " + name + " created with id " + addVoiceTemplate(a, name));
    }

    private String addVoiceTemplate(Account a, String name) {
        String id = String.valueOf(nextVoiceId++);
        a.voiceTemplates.put(id, name);
        return id;
    }

    private Reply voiceUpload(Account a, Req r) {
        String voiceId = r.get("voice_id").trim();
        if (!a.voiceTemplates.containsKey(voiceId)) {
            return text("invalid voice id " + voiceId);
        }
        List<String> to = numbers(r.get("to"));
        if (to.isEmpty()) {
            return text("no number given");
        }
        String shtime = r.get("shtime").trim();
        if (!shtime.isEmpty() && !validShtime(shtime)) {
            return text("invalid schedule time " + shtime + ", expected d-M-yyyy-H-m");
        }
        Track t = voiceTrack(a, r.ip, voiceId, to, null, shtime);
        return text("success_voice_" + t.trackId);
    }

    private Reply groupVoice(Account a, Req r) {
        List<String> members = a.groups.get(r.get("gr_name"));
        if (members == null || members.isEmpty()) {
            return text("invalid group name " + r.get("gr_name"));
        }
        String voiceId = r.get("voice_id").trim();
        if (!a.voiceTemplates.containsKey(voiceId)) {
            return text("invalid voice id " + voiceId);
        }
        String shtime = r.get("shtime").trim();
        if (!shtime.isEmpty() && !validShtime(shtime)) {
            return text("invalid schedule time " + shtime + ", expected d-M-yyyy-H-m");
        }
        Track t = voiceTrack(a, r.ip, voiceId, members, r.get("gr_name"), shtime);
        return text(t.scheduled ? "Voice Call Scheduled successfully" : "Voice Call Processed Successfully");
    }

    private Track voiceTrack(Account a, String ip, String voiceId, List<String> to, String group, String shtime) {
        Track t = newTrack(a, ip, to, group, shtime);
        t.voice = true;
        t.voiceId = voiceId;
        t.voiceName = a.voiceTemplates.get(voiceId);
        t.message = voiceId;
        t.route = "Voice";
        t.partsPerMessage = 1;
        for (String number : to) {
            // Voice rows work the same way as text rows: a ten-digit number is marked "Answered"
            // at once and any other number "Failed". No call is placed, and the voice track is
            // only printed to the console. It never enters the outbox.
            t.rows.add(new Row(String.valueOf(nextMsgId++), number, tenDigits(number) ? "Answered" : "Failed"));
        }
        System.out.println("[gateway] voice track " + t.trackId + " from " + a.username + ": " + t.voiceName
                + " (id " + voiceId + ") to " + t.numbers + (t.scheduled ? " at " + shtime : ""));
        return t;
    }

    // ---------------------------------------------------------------- text templates (JSON)

    private Reply fetchTemplates(Req r) {
        Account a = jsonAuth(r);
        if (a == null) {
            return json("status", "failed", "description", WRONG);
        }
        if (a.templates.isEmpty()) {
            return json("status", "failed", "description", "No templates found");
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (Map.Entry<String, String> e : a.templates.entrySet()) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("templateName", e.getKey());
            m.put("message", e.getValue());
            list.add(m);
        }
        return json("status", "success", "description", list.size() + " templates found", "templateList", list);
    }

    private Reply createTemplate(Req r) {
        Account a = jsonAuth(r);
        if (a == null) {
            return json("status", "failure", "description", WRONG);
        }
        String name = r.get("template_name").trim();
        if (name.isEmpty()) {
            return json("status", "failure", "description", "Template name cannot be empty");
        }
        if (r.get("content").trim().isEmpty()) {
            return json("status", "failure", "description", "Template content cannot be empty");
        }
        if (a.templates.containsKey(name)) {
            return json("status", "failure", "description", "Template name already exists");
        }
        a.templates.put(name, r.get("content"));
        return json("status", "success", "description", "Template added");
    }

    private Account jsonAuth(Req r) {
        Account a = accounts.get(r.get("username"));
        return a != null && a.active && a.apiPassword.equals(r.get("api_password")) ? a : null;
    }

    // ---------------------------------------------------------------- helpers

    private static List<String> numbers(String to) {
        List<String> out = new ArrayList<>();
        for (String n : to.split(",")) {
            n = n.replaceAll("\\s+", "");
            if (!n.isEmpty()) {
                out.add(n);
            }
        }
        return out;
    }

    private static boolean tenDigits(String number) {
        return number.matches("\\d{10}");
    }

    /** Names that fit the plain-text reply formats. */
    private static boolean validName(String name) {
        return !name.isEmpty() && !name.contains("-") && !name.contains(",") && !name.contains("|");
    }

    private static boolean validShtime(String shtime) {
        SimpleDateFormat f = new SimpleDateFormat("d-M-yyyy-H-m");
        f.setTimeZone(ZONE);
        f.setLenient(false);
        try {
            f.parse(shtime);
            return shtime.matches("\\d{1,2}-\\d{1,2}-\\d{4}-\\d{1,2}-\\d{1,2}");
        } catch (ParseException e) {
            return false;
        }
    }

    private static String dateText(long seconds) {
        return format("dd/MM/yyyy HH:mm", new Date(seconds * 1000L));
    }

    private static String format(String pattern, Date date) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(ZONE);
        return f.format(date);
    }

    private String newPassword() {
        return pick("ABCDEFGHJKLMNPQRSTUVWXYZ", 1) + pick("abcdefghijkmnpqrstuvwxyz", 5) + "@" + pick("23456789", 3);
    }

    private String newApiPassword() {
        return pick("abcdefghijkmnpqrstuvwxyz23456789", 8);
    }

    private String pick(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed() throws IOException {
        InputStream in = GatewayStandIn.class.getResourceAsStream("/gateway/seed.txt");
        if (in == null) {
            throw new IOException("seed data /gateway/seed.txt is not on the classpath");
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            for (int no = 1; (line = reader.readLine()) != null; no++) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                try {
                    seedLine(line);
                } catch (RuntimeException e) {
                    throw new IOException("seed.txt line " + no + ": " + e.getMessage(), e);
                }
            }
        }
    }

    private void seedLine(String line) {
        String kind = line.substring(0, line.indexOf('|') < 0 ? line.length() : line.indexOf('|'));
        String[] f = line.split("\\|", kind.equals("template") ? 4 : -1);
        int[] sizes = {11, 5, 4, 4, 4, 4};
        String[] kinds = {"account", "balance", "senderid", "group", "voicetemplate", "template"};
        int k = Arrays.asList(kinds).indexOf(kind);
        if (k < 0 || f.length != sizes[k]) {
            throw new IllegalArgumentException("unknown record or wrong field count: " + line);
        }
        if (kind.equals("account")) {
            Account a = new Account();
            a.username = f[1];
            a.password = f[2];
            a.active = f[3].equalsIgnoreCase("yes");
            a.apiPassword = f[4];
            a.first = f[5];
            a.last = f[6];
            a.email = f[7];
            a.phone = f[8];
            a.city = f[9];
            a.country = f[10];
            accounts.put(a.username, a);
            return;
        }
        Account a = accounts.get(f[1]);
        if (a == null) {
            throw new IllegalArgumentException("no account " + f[1] + " above this line");
        }
        switch (kind) {
            case "balance":
                Double.parseDouble(f[3]);
                a.balances.add(new String[]{f[2], f[3], f[4]});
                break;
            case "senderid":
                a.senderIds.put(f[2], f[3].equalsIgnoreCase("yes"));
                break;
            case "group":
                a.groups.put(f[2], numbers(f[3]));
                break;
            case "voicetemplate":
                a.voiceTemplates.put(f[3], f[2]);
                nextVoiceId = Math.max(nextVoiceId, Integer.parseInt(f[3]) + 1);
                break;
            default:
                a.templates.put(f[2], f[3]);
        }
    }
}

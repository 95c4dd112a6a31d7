/*
 * Stand-in for the SDK's server: a small HTTP server on this machine, listening on
 * localhost:18080 (the config asset's serverUrl). It answers every command from its own
 * in-memory accounts, codes and orders, takes reports and Sensors Analytics' events, and serves
 * the pay and agreement pages.
 * Tests drive and read it through the static members below.
 */
package com.q1.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

/**
 * Accounts, sessions, codes and orders sit in static maps that reset() clears but stop() does not,
 * so they last across a restart within one process and are lost when it ends; nothing is written
 * to storage.
 */
public final class StubServer {

    private static final int PORT = 18080;
    private static final String CONFIG = "src/main/assets/q1_sdk_config.json";

    private static final class Account {
        String userid, name, password, openinfo = "", phone = "", email = "";
        boolean visitor, idcard;
    }

    private static final class Order {
        String orderno, authcode;
        boolean paid;
    }

    /** Command path -> the fields it must carry beside appid, pid, uuid, time and sign. */
    private static final Map<String, String[]> FIELDS = new HashMap<>();

    static {
        FIELDS.put("login", new String[] {"account", "password"});
        FIELDS.put("quickRegister", new String[] {"account", "password"});
        FIELDS.put("socialLogin", new String[] {"token", "type", "openid"});
        FIELDS.put("sendSmsCode", new String[] {"phone"});
        FIELDS.put("verifySmsCode", new String[] {"phone", "code", "bind"});
        FIELDS.put("resetPassword", new String[] {"account", "token", "password", "type"});
        FIELDS.put("setPassword", new String[] {"account", "password", "type", "session"});
        FIELDS.put("changePassword", new String[] {"account", "oldPassword", "password"});
        FIELDS.put("checkAccount", new String[] {"account"});
        FIELDS.put("bindSwitch", new String[] {});
        FIELDS.put("bindState", new String[] {"session"});
        FIELDS.put("bindAccount", new String[] {"isnew", "verified", "bindpid", "token", "type", "openid", "session"});
        FIELDS.put("sendVerifyCode", new String[] {"phone"});
        FIELDS.put("bindPhone", new String[] {"phone", "code", "idnumber", "session"});
        FIELDS.put("sendEmailCode", new String[] {"email"});
        FIELDS.put("bindEmail", new String[] {"email", "code", "idnumber", "session"});
        FIELDS.put("idAuth", new String[] {"name", "idnumber", "query", "session"});
        FIELDS.put("addOrder", new String[] {"type", "userid", "channelrole", "role", "orderno", "amount", "description", "devstr"});
        FIELDS.put("notifyPayResult", new String[] {"payresult"});
        FIELDS.put("googlePay", new String[] {"orderid", "productid", "price", "purchasedata", "signature", "datasign", "securesign"});
    }

    private static final Random random = new Random();
    private static HttpServer server;
    private static String appKey;
    private static int nextUserid = 1001;
    private static final Map<String, Account> accounts = new HashMap<>(); // regular accounts by name
    private static final Map<String, Account> users = new HashMap<>(); // every account by userid
    private static final Map<String, Account> guests = new HashMap<>(); // by uuid
    private static final Map<String, Account> sessions = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>(); // phone or email -> last code
    private static final List<Order> orders = new ArrayList<>();
    private static final Map<Integer, List<Map<String, String>>> reports = new HashMap<>();
    private static final Map<String, List<Map<String, String>>> requests = new HashMap<>();
    private static final List<JSONObject> events = new ArrayList<>(); // Sensors Analytics' events

    private StubServer() {
    }

    /** Listens on localhost:18080; does nothing while already running. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            appKey = new JSONObject(new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8)).getString("appKey");
            server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", StubServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Forgets accounts, codes, orders, reports and requests. */
    public static synchronized void reset() {
        nextUserid = 1001;
        accounts.clear();
        users.clear();
        guests.clear();
        sessions.clear();
        codes.clear();
        orders.clear();
        reports.clear();
        requests.clear();
        events.clear();
    }

    public static synchronized String lastCode(String phoneOrEmail) {
        return codes.get(phoneOrEmail);
    }

    public static synchronized List<Map<String, String>> reports(int tag) {
        return new ArrayList<>(reports.getOrDefault(tag, new ArrayList<>()));
    }

    public static synchronized List<Map<String, String>> requests(String path) {
        return new ArrayList<>(requests.getOrDefault(path, new ArrayList<>()));
    }

    /** The events that Sensors Analytics has posted, in the order they arrived. */
    public static synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /** Makes a regular account and returns its userid. */
    public static synchronized String addAccount(String account, String password) {
        return regular(account, password).userid;
    }

    public static synchronized boolean isPaid(String orderIdOrAuthcode) {
        for (Order o : orders) {
            if (o.paid && (orderIdOrAuthcode.equals(o.orderno) || orderIdOrAuthcode.equals(o.authcode))) {
                return true;
            }
        }
        return false;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // Any GET other than the two pages, and any POST to an unknown command path, gets a 404
        // with an empty body.
        String path = exchange.getRequestURI().getPath().substring(1);
        String type = "application/json; charset=utf-8";
        String body;
        if ("GET".equals(exchange.getRequestMethod())) {
            type = "text/html; charset=utf-8";
            body = page(path);
        } else {
            Map<String, String> fields = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            body = path.isEmpty() ? track(fields) : path.startsWith("report/") ? report(path.substring(7), fields) : command(path, fields);
        }
        byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String page(String path) {
        if (path.equals("pay")) {
            // Both pages are fixed placeholders: nothing can be paid from the pay page, and the
            // query string is ignored because only the path is read.
            return "<html><body><h3>Payment</h3><p>Web payment (local stand-in).</p></body></html>";
        }
        if (path.equals("agreement")) {
            return "<html><body><h3>User agreement</h3><p>Terms of use (local stand-in).</p></body></html>";
        }
        return null;
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static synchronized String report(String tag, Map<String, String> fields) {
        try {
            reports.computeIfAbsent(Integer.parseInt(tag), k -> new ArrayList<>()).add(fields);
        } catch (NumberFormatException e) {
            return null;
        }
        // Any integer tag is accepted, and the fields are stored as sent without any check.
        return code(1).toString();
    }

    /** Sensors Analytics posts data_list: a JSON array of events, gzipped and in base64 when gzip is 1. */
    private static synchronized String track(Map<String, String> fields) throws IOException {
        byte[] data = fields.getOrDefault("data_list", "").getBytes(StandardCharsets.UTF_8);
        if ("1".equals(fields.get("gzip"))) {
            data = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(data))).readAllBytes();
        }
        try {
            JSONArray list = new JSONArray(new String(data, StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                events.add(list.getJSONObject(i));
            }
        } catch (JSONException e) {
            return null;
        }
        return code(1).toString();
    }

    private static synchronized String command(String path, Map<String, String> fields) {
        String[] need = FIELDS.get(path);
        if (need == null) {
            return null;
        }
        // Every request to a known command is recorded for requests() before its sign is checked,
        // so tests also see requests that were rejected.
        requests.computeIfAbsent(path, k -> new ArrayList<>()).add(fields);
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign")) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        // Of the common fields only sign is checked: appid, pid and time are never compared with
        // an expected value here.
        if (!md5(text + "key=" + appKey).equals(fields.get("sign"))) {
            return code(2).toString();
        }
        for (String name : need) {
            if (!fields.containsKey(name)) {
                return code(3).toString();
            }
        }
        try {
            return answer(path, fields).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject answer(String path, Map<String, String> f) throws JSONException {
        String uuid = f.getOrDefault("uuid", "");
        Account session = sessions.get(f.get("session"));
        // The visitor a bind turns into an account: the session's guest, else this device's guest.
        Account visitor = session != null && session.visitor ? session : guests.get(uuid);
        if (visitor != null && !visitor.visitor) {
            visitor = null;
        }
        Account a;
        switch (path) {
            case "login":
                if (f.get("account").isEmpty()) {
                    return login(guest(uuid, false));
                }
                a = accounts.get(f.get("account"));
                // Passwords are kept and compared as plain text.
                return a != null && a.password.equals(f.get("password")) ? login(a) : code(4);
            case "quickRegister":
                if (f.get("account").isEmpty()) {
                    return login(guest(uuid, true));
                }
                return accounts.containsKey(f.get("account")) ? code(4) : login(regular(f.get("account"), f.get("password")));
            case "socialLogin":
                if (f.get("token").isEmpty()) {
                    return code(4);
                }
                String openinfo = f.get("type") + ":" + f.get("openid");
                a = holder(openinfo);
                if (a == null) {
                    a = newAccount();
                    a.name = "user" + a.userid;
                    a.openinfo = openinfo;
                }
                return login(a);
            case "sendSmsCode":
            case "sendVerifyCode":
                String phone = f.get("phone");
                if (phone.replaceAll("\\D", "").length() < 11) {
                    return code(4);
                }
                if (path.equals("sendVerifyCode")) {
                    for (Account u : users.values()) {
                        if (u != session && phone.equals(u.phone)) {
                            return code(4);
                        }
                    }
                }
                return newCode(phone);
            case "verifySmsCode":
                return matches(f.get("phone"), f.get("code")) ? code(1).put("check", "1")
                        : code(1).put("check", "0").put("message", "Wrong verification code");
            case "resetPassword":
                if (!matches(f.get("account"), f.get("token"))) {
                    return code(4);
                }
                if (accounts.containsKey(f.get("account"))) {
                    accounts.get(f.get("account")).password = f.get("password");
                } else if ("1".equals(f.get("type")) && visitor != null) {
                    become(visitor, f.get("account"), f.get("password"));
                } else {
                    regular(f.get("account"), f.get("password"));
                }
                return code(1);
            case "setPassword":
                if (accounts.containsKey(f.get("account"))) {
                    return code(4);
                }
                if ("1".equals(f.get("type")) && visitor != null) {
                    become(visitor, f.get("account"), f.get("password"));
                } else {
                    regular(f.get("account"), f.get("password"));
                }
                return code(1);
            case "changePassword":
                a = accounts.get(f.get("account"));
                if (a == null || !a.password.equals(f.get("oldPassword"))) {
                    return code(4);
                }
                a.password = f.get("password");
                return code(1);
            case "checkAccount":
                return code(1).put("canreg", accounts.containsKey(f.get("account")) ? "0" : "1");
            case "bindSwitch":
                // Always answers success, with no further fields.
                return code(1);
            case "bindState":
                return code(1).put("flag", visitor != null ? 1 : 0);
            case "bindAccount":
                if (f.get("token").isEmpty() || session == null) {
                    return code(4);
                }
                openinfo = f.get("type") + ":" + f.get("openid");
                a = holder(openinfo);
                if (a != null && a != session && !"1".equals(f.get("verified"))) {
                    return code(6);
                }
                if (a != null) {
                    a.openinfo = "";
                }
                session.openinfo = openinfo;
                session.visitor = false;
                return user(session, f.get("session"));
            case "bindPhone":
                if (!matches(f.get("phone"), f.get("code")) || session == null) {
                    return code(4);
                }
                session.phone = f.get("phone");
                session.idcard |= !f.get("idnumber").isEmpty();
                return code(1);
            case "sendEmailCode":
                return newCode(f.get("email"));
            case "bindEmail":
                if (!matches(f.get("email"), f.get("code")) || session == null) {
                    return code(4);
                }
                session.email = f.get("email");
                session.idcard |= !f.get("idnumber").isEmpty();
                return code(1);
            case "idAuth":
                if (session == null) {
                    return code(4);
                }
                if ("1".equals(f.get("query"))) {
                    return code(1).put("idcard", session.idcard ? 1 : 0);
                }
                // Any name and any id number of 15 or more characters pass; the number is not
                // compared with any register.
                if (f.get("idnumber").length() < 15 || f.get("name").isEmpty()) {
                    return code(4);
                }
                session.idcard = true;
                return code(1).put("idcard", 1);
            case "addOrder":
                if (!users.containsKey(f.get("userid"))) {
                    return code(2);
                }
                // Only the order number is kept; amount, role, description and the other fields
                // must be present but are neither stored nor checked.
                Order order = new Order();
                order.orderno = f.get("orderno");
                order.authcode = UUID.randomUUID().toString().replace("-", "");
                orders.add(order);
                return code(1).put("authcode", order.authcode);
            case "notifyPayResult":
                JSONObject result;
                try {
                    result = new JSONObject(f.get("payresult"));
                } catch (JSONException e) {
                    return code(4);
                }
                for (Order o : orders) {
                    // An order is marked paid on a payResult of 3 alone, and nothing in the pay
                    // result is verified as coming from a payment provider.
                    if (result.optString("facTradeSeq").equals(o.authcode) && "3".equals(result.optString("payResult"))) {
                        o.paid = true;
                        return code(1);
                    }
                }
                return code(4);
            default: // googlePay
                String orderid = f.get("orderid");
                // Only the two MD5 signs built with the app key are checked; purchasedata and
                // signature must be present, but Google Play's signature over the purchase is
                // never verified.
                if (!md5(orderid + "_" + f.get("productid") + "_" + f.get("price") + "_" + appKey).equals(f.get("datasign"))
                        || !md5(uuid + "_" + orderid + "_" + appKey).equals(f.get("securesign"))) {
                    return code(2);
                }
                order = new Order();
                order.orderno = orderid;
                order.paid = true;
                orders.add(order);
                return code(1);
        }
    }

    private static JSONObject code(int code) {
        try {
            return new JSONObject().put("code", code);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new session for the account, and the user answer. */
    private static JSONObject login(Account a) throws JSONException {
        String session = UUID.randomUUID().toString();
        sessions.put(session, a);
        return user(a, session);
    }

    private static JSONObject user(Account a, String session) throws JSONException {
        // nickname is always empty, and phone goes out as a 0 or 1 flag rather than the number.
        return code(1).put("userid", a.userid).put("session", session).put("account", a.name)
                .put("nickname", "").put("openinfo", a.openinfo).put("visitor", a.visitor ? 1 : 0)
                .put("phone", a.phone.isEmpty() ? 0 : 1).put("email", a.email).put("idcard", a.idcard ? 1 : 0);
    }

    private static Account newAccount() {
        Account a = new Account();
        a.userid = String.valueOf(nextUserid++);
        users.put(a.userid, a);
        return a;
    }

    private static Account regular(String name, String password) {
        Account a = newAccount();
        become(a, name, password);
        return a;
    }

    /** The uuid's guest account; a new one when asked for, missing, or no longer a guest. */
    private static Account guest(String uuid, boolean fresh) {
        Account a = guests.get(uuid);
        if (fresh || a == null || !a.visitor) {
            a = newAccount();
            a.name = "guest" + a.userid;
            a.visitor = true;
            guests.put(uuid, a);
        }
        return a;
    }

    private static void become(Account a, String name, String password) {
        a.name = name;
        a.password = password;
        a.visitor = false;
        accounts.put(name, a);
    }

    private static Account holder(String openinfo) {
        for (Account a : users.values()) {
            if (openinfo.equals(a.openinfo)) {
                return a;
            }
        }
        return null;
    }

    private static JSONObject newCode(String target) {
        // No SMS or email is sent; the code stays in codes, replacing any earlier code for the
        // same target, and tests read it through lastCode().
        codes.put(target, String.valueOf(100000 + random.nextInt(900000)));
        return code(1);
    }

    private static boolean matches(String target, String code) {
        return code.equals(codes.get(target));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

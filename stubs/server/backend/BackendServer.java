/*
 * Stand-in for the app's backend server, which cannot be had. It listens on 127.0.0.1 at the
 * given port (5001 by default, as in res/values/settings.xml api_url and livestream_url), keeps
 * its state in memory and computes every answer from what clients sent it. Where the real server
 * would push through GCM or send mail, it records the push or the mail in an outbox that tests
 * and the device host read with takePushes(userid) and takeMails(address); the reports sent with
 * blocks are kept for takeReports(). In-app purchases are
 * the store's side: the list answers unpaid (100) unless a test calls addInapp(...).
 * In process: new BackendServer().start(port) (0 = a free port, see port()), stop().
 *
 * Conventions: paths under /api/; JSON bodies for writes; query parameters for reads; every
 * reply is a JSON object {"result": <int>, ...} (HTTP 200) unless noted. Every /api/ request
 * except login, register, restorePassword and confirm carries the header
 * "Authorization: <uuid>" (the raw uuid from login or register); without a valid one the answer
 * is HTTP 401 {"result":-1} (plain text "error" on the two routes marked [text]). A user-id field
 * or parameter marked * may be left out: the token's user is taken. result -1 also answers an
 * unknown user (HTTP 200), a malformed request (HTTP 400) and an unknown route (HTTP 404).
 *
 * U (user): userid ("1","2",...), username, email, picturepath, thumbpath, aboutuser, bodytype,
 *   birthdate ("yyyy-M-d" or ""), age (String, from birthdate, "" when unset), height, mood
 *   (new users "Friendly"), verified ("0" until the mail link is opened, then "1"), femverified
 *   ("0"), androidVersion, availabilityStatus (bool, true after login), lastlocation ("lat+lng";
 *   "0.0+0.0" = hidden), lastlocationtime (ISO-8601), locationname, status ("active"/"inactive").
 *   Lists seen by a user add isfavorite (bool: that user favourited this one).
 * M (message): msgid (int, increasing), fromuserid, touserid, type (int), body, duration (long),
 *   snapisseen (int), replyid (int; an invitation's replyid becomes its reply's msgid),
 *   msgdate (epoch ms), isread (bool).
 * Location parameters "lat+lng" may also come as "lat lng" or "lat,lng" ('+' decodes to ' ').
 * Nearby searches list other active users with a location other than 0.0+0.0, leaving out users
 * that blocked the caller or that the caller blocked, nearest first.
 *
 * POST /api/UsersLolas/login {username, password, autologin, androidVersion}
 *      0 {user:U, uuid, regids:[gcm ids], blocked:[ids I blocked], whoblockedme:[ids],
 *      favorites:[U]}; 5 empty field; 10 wrong username/password or inactive account
 * POST /api/UsersLolas/register {username, password, email, lastlocation}
 *      0 {reason:"", user:U, uuid}; 0 {reason:"incomplete", user, uuid} for the same username,
 *      email and password again before the profile was filled (no birthdate); 5 {reason} empty
 *      field; 100 {reason:"Email already exists"}; 101 {reason:"Username already exists"}
 * POST /api/UsersLolas/restorePassword {submission: email or username}
 *      1 a new password is set and mailed; 0 not found
 * POST /api/UsersLolas/verifyEmail {userid}         0 a mail with a confirm link is sent
 * GET  /api/UsersLolas/confirm?token=               0 verified is now "1"; 1 unknown token
 * POST /api/UsersLolas/gcm {userid*, gcmid}         0 (the id joins the user's regids)
 * POST /api/UsersLolas/changePassword {userid*, oldpassword, password}  1 ok; 0 wrong old one
 * POST /api/UsersLolas/deactivate {userid*}         0 (status "inactive", its tokens end)
 * POST /api/UsersLolas/location {userid*, lastlocation}   0
 * PUT  /api/UsersLolas/{userid} [text] any of {birthdate, bodytype, height, mood, aboutuser,
 *      locationname, picturepath}; an unparseable birthdate is ignored; picturepath also sets
 *      thumbpath (_prof -> _thumb). 0 {user:U}; plain text "error" for an unknown user
 * GET  /api/UsersLolas/profile?userid=&viewerid=*   0 {user:U, pictures:[name], faved, blocked}
 *      (faved/blocked: the viewer favourited/blocked this user); 1 unknown user
 * GET  /api/UsersLolas/grid?userid=*&lat=&lng=      0 {users:[U]} within 100 km; 1 {users:[]}
 * GET  /api/UsersLolas/near?userid=*&lastlocation=  same as grid (lastlocation defaults to the
 *      stored one; grid's lat/lng too)
 * GET  /api/UsersLolas/bounds?latMin=&latMax=&lngMin=&lngMax=&limit=   0 {users:[U]} inside the
 *      box, nearest its centre first, at most limit (500); 1 {users:[]}
 * GET  /api/UsersLolas/search?username=&lastlocation=&userid=*   0 {users:[U]} whose username
 *      contains the text (any case), nearest first; 1 {users:[]}
 * POST /api/Whoviewed/add {fromuserid*: viewer, touserid: visited}   0
 * GET  /api/Whoviewed/list?userid=*   0 {users:[U + viewdate ISO-8601]} newest first; 1 none
 * POST /api/Favorites/add {fromuserid*, touserid}            0
 * POST /api/Favorites/deleteRecord {fromuserid*, touserid}   0
 * POST /api/Blockedusers/add {fromuserid*, touserid, report:bool, reason, description}
 *      0 {block:true, report:true} (report is true for a block-only request too);
 *      -1 {block:false, report:false}. Pushes "block" to touserid.
 * POST /api/Blockedusers/deleteRecord [text] {fromuserid*, touserid}   plain text "ok";
 *      "error" for an unknown user. Pushes "unblock" to touserid when there was a block.
 * GET  /api/Messages/first?userid=*&otheruserid=&mode=   the latest 50 messages of the user
 *      (only those with otheruserid when given; its messages to me become read; mode is
 *      ignored): 0 {messages:[M], users:[U partners], newcount (the caller's unread
 *      messages)}; 1 the same with none
 * GET  /api/Messages/new?userid=*&lastmsgid=&limit=   messages with msgid > lastmsgid, oldest
 *      first, at most limit (1000): 0/1 as first
 * GET  /api/Messages/older?userid=*&otheruserid=&beforemsgid=&limit=   the newest limit (50) of
 *      the messages with otheruserid whose msgid < beforemsgid, oldest first: 0/1 as first
 * GET  /api/Messages/flat?userid=*   0 {conversations:[M + partner:U] latest per partner,
 *      newest first, newcount}; 1 none
 * POST /api/Messages/send {fromuserid*, touserid, type, body, duration, snapisseen, replyid}
 *      1 {message:M}; -1 unknown user. Pushes "message" to touserid.
 * POST /api/Messages/deleteConversation {fromuserid*, touserid}   0 (gone for fromuserid only)
 * GET  /api/Pictures/list?userid=*    0 {pictures:[name]} (profile picture first, no thumbs)
 * GET  /api/Pictures/exists?name=     0 {message:"success"}; 1 {message:"failure"}
 * POST /api/Pictures/replaceMain {userid*, picturepath, thumbpath}   0
 * POST /api/Pictures/upload/{userid}?replace=name1,name2   multipart/form-data; the part's
 *      filename is the picture's name. Part "prof" sets picturepath, "thumb" sets thumbpath,
 *      "extraPictures" adds pictures (names ending _thumb.jpg are thumbs). The replace names
 *      (and their _thumb names) are deleted first. 0 {pictures:[name]}
 * POST /api/Pictures/delete {userid*, names:[name]}   0 all deleted (with their thumbs); 1 not
 * GET  /api/Inapps/list?userid=*   0 {inapps:[{packagename, transactionid, date, status
 *      ("active"/"consumed"/"cancelled"), isgift, expiration}]}; 100 none
 * POST /api/Inapps/updateStatus {transactionid, status}   0; 1 unknown transaction
 * POST /api/Calls/notify {callerid*, touserid}   0 {roomId}. Pushes "liveCall" to touserid.
 * GET  /livestream?roomID=   HTML page naming the room and its two users (404 if unknown)
 *
 * Pushes (takePushes), keys as GcmIntentService reads them:
 *   message:  action, from_user (sender's username), to_user (recipient's username), senderId,
 *             senderThumbPath
 *   liveCall: action, forUserId, callerName, callerId, callerPic, roomId, message
 *   block / unblock: action, foruserid (the user who blocked or unblocked)
 * Mails (takeMails): subject, body, plus link (verify mail) or password (restore mail).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BackendServer {

    private static final double NEAR_KM = 100;
    private static final Set<String> OPEN_ROUTES = Set.of("POST /api/UsersLolas/login",
            "POST /api/UsersLolas/register", "POST /api/UsersLolas/restorePassword",
            "GET /api/UsersLolas/confirm");
    private static final List<String> PROFILE_FIELDS = List.of("birthdate", "bodytype", "height",
            "mood", "aboutuser", "locationname", "picturepath");

    private HttpServer server;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, Set<String>> regids = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();        // uuid -> userid
    private final Map<String, String> mailTokens = new HashMap<>();    // confirm token -> userid
    private final Map<String, Set<String>> favorites = new HashMap<>(); // userid -> faved ids
    private final Map<String, Set<String>> blocks = new HashMap<>();    // userid -> blocked ids
    private final List<JsonObject> reports = new ArrayList<>();
    private final Map<String, Map<String, String>> views = new HashMap<>(); // visited -> viewer -> date
    private final List<JsonObject> messages = new ArrayList<>();
    private final Map<String, Set<Integer>> hiddenMessages = new HashMap<>();
    private final Map<String, Map<String, byte[]>> pictures = new HashMap<>();
    private final List<JsonObject> inapps = new ArrayList<>();
    private final Map<String, String[]> rooms = new HashMap<>();       // roomId -> caller, called
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<>();
    private final Map<String, List<Map<String, String>>> mails = new HashMap<>();
    private int nextUserId = 1, nextMsgId = 1, nextRoomId = 1;

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer();
        backend.start(args.length > 0 ? Integer.parseInt(args[0]) : 5001);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port() + "/");
    }

    /** Listens on 127.0.0.1 at port; 0 picks a free one (see port()). */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The pushes recorded for the user since the last call, oldest first. */
    public synchronized List<Map<String, String>> takePushes(String userid) {
        List<Map<String, String>> taken = pushes.remove(userid);
        return taken == null ? new ArrayList<>() : taken;
    }

    /** The mails sent to the address since the last call, oldest first. */
    public synchronized List<Map<String, String>> takeMails(String address) {
        List<Map<String, String>> taken = mails.remove(address.toLowerCase());
        return taken == null ? new ArrayList<>() : taken;
    }

    /** The reports sent with blocks since the last call, oldest first. */
    public synchronized List<JsonObject> takeReports() {
        List<JsonObject> taken = new ArrayList<>(reports);
        reports.clear();
        return taken;
    }

    /** The store's side: records an active in-app purchase for the user. */
    public synchronized void addInapp(String userid, String packagename, String transactionid,
                                      String date, String expiration, boolean isgift) {
        JsonObject record = new JsonObject();
        record.addProperty("userid", userid);
        record.addProperty("packagename", packagename);
        record.addProperty("transactionid", transactionid);
        record.addProperty("date", date);
        record.addProperty("status", "active");
        record.addProperty("isgift", isgift);
        record.addProperty("expiration", expiration);
        inapps.add(record);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod(), path = exchange.getRequestURI().getPath();
        String route = method + " " + path;
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        boolean text = route.startsWith("PUT /api/UsersLolas/") || route.equals("POST /api/Blockedusers/deleteRecord");
        int status = 200;
        Object out;
        synchronized (this) {
            String me = tokens.get(exchange.getRequestHeaders().getFirst("Authorization"));
            try {
                if (route.equals("GET /livestream")) {
                    out = livestream(params.getOrDefault("roomID", ""));
                    if (out == null) {
                        status = 404;
                        out = "<html><body><p>No such room</p></body></html>";
                    }
                } else if (me == null && !OPEN_ROUTES.contains(route)) {
                    status = 401;
                    out = text ? "error" : reply(-1);
                } else {
                    out = route(route, params, body, exchange.getRequestHeaders().getFirst("Content-Type"), me);
                    if (out == null) {
                        status = 404;
                        out = reply(-1);
                    }
                }
            } catch (RuntimeException e) {
                status = 400;
                out = text ? "error" : reply(-1);
            }
        }
        String type = out instanceof JsonObject ? "application/json" : route.equals("GET /livestream") ? "text/html" : "text/plain";
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private Object route(String route, Map<String, String> params, byte[] body, String contentType, String me) {
        JsonObject in = json(body);
        switch (route) {
            case "POST /api/UsersLolas/login": return login(in);
            case "POST /api/UsersLolas/register": return register(in);
            case "POST /api/UsersLolas/restorePassword": return restorePassword(string(in, "submission"));
            case "POST /api/UsersLolas/verifyEmail": return verifyEmail(who(in, "userid", me));
            case "GET /api/UsersLolas/confirm": return confirm(params.get("token"));
            case "POST /api/UsersLolas/gcm": return gcm(who(in, "userid", me), string(in, "gcmid"));
            case "POST /api/UsersLolas/changePassword": return changePassword(who(in, "userid", me), string(in, "oldpassword"), string(in, "password"));
            case "POST /api/UsersLolas/deactivate": return deactivate(who(in, "userid", me));
            case "POST /api/UsersLolas/location": return location(who(in, "userid", me), string(in, "lastlocation"));
            case "GET /api/UsersLolas/profile": return profile(params.get("userid"), who(params, "viewerid", me));
            case "GET /api/UsersLolas/grid": return grid(who(params, "userid", me), params.containsKey("lat") ? params.get("lat") + "+" + params.get("lng") : "");
            case "GET /api/UsersLolas/near": return grid(who(params, "userid", me), params.getOrDefault("lastlocation", ""));
            case "GET /api/UsersLolas/bounds": return bounds(me, params);
            case "GET /api/UsersLolas/search": return search(who(params, "userid", me), params.getOrDefault("username", ""), params.get("lastlocation"));
            case "POST /api/Whoviewed/add": return addView(who(in, "fromuserid", me), string(in, "touserid"));
            case "GET /api/Whoviewed/list": return whoViewed(who(params, "userid", me));
            case "POST /api/Favorites/add": return favorite(who(in, "fromuserid", me), string(in, "touserid"), true);
            case "POST /api/Favorites/deleteRecord": return favorite(who(in, "fromuserid", me), string(in, "touserid"), false);
            case "POST /api/Blockedusers/add": return block(who(in, "fromuserid", me), string(in, "touserid"), in);
            case "POST /api/Blockedusers/deleteRecord": return unblock(who(in, "fromuserid", me), string(in, "touserid"));
            case "GET /api/Messages/first": return firstMessages(who(params, "userid", me), params.getOrDefault("otheruserid", ""));
            case "GET /api/Messages/new": return newMessages(who(params, "userid", me), number(params.get("lastmsgid"), 0), number(params.get("limit"), 1000));
            case "GET /api/Messages/older": return olderMessages(who(params, "userid", me), params.getOrDefault("otheruserid", ""), number(params.get("beforemsgid"), Integer.MAX_VALUE), number(params.get("limit"), 50));
            case "GET /api/Messages/flat": return flatMessages(who(params, "userid", me));
            case "POST /api/Messages/send": return send(who(in, "fromuserid", me), string(in, "touserid"), in);
            case "POST /api/Messages/deleteConversation": return deleteConversation(who(in, "fromuserid", me), string(in, "touserid"));
            case "GET /api/Pictures/list": return pictureList(who(params, "userid", me));
            case "GET /api/Pictures/exists": return pictureExists(params.getOrDefault("name", ""));
            case "POST /api/Pictures/replaceMain": return replaceMain(who(in, "userid", me), string(in, "picturepath"), string(in, "thumbpath"));
            case "POST /api/Pictures/delete": return deletePictures(who(in, "userid", me), in.has("names") ? in.getAsJsonArray("names") : new JsonArray());
            case "GET /api/Inapps/list": return inappList(who(params, "userid", me));
            case "POST /api/Inapps/updateStatus": return inappStatus(string(in, "transactionid"), string(in, "status"));
            case "POST /api/Calls/notify": return notifyCall(who(in, "callerid", me), string(in, "touserid"));
        }
        if (route.startsWith("PUT /api/UsersLolas/")) return updateUser(route.substring(20), in);
        if (route.startsWith("POST /api/Pictures/upload/")) {
            return upload(route.substring(26), params.getOrDefault("replace", ""), Multipart.parse(contentType, body));
        }
        return null;
    }

    // Users

    private JsonObject login(JsonObject in) {
        String username = string(in, "username"), password = string(in, "password");
        if (username.isEmpty() || password.isEmpty()) return reply(5);
        String id = findUser("username", username);
        if (id == null || !password.equals(passwords.get(id)) || !isActive(id)) return reply(10);
        JsonObject user = users.get(id);
        if (!string(in, "androidVersion").isEmpty()) user.addProperty("androidVersion", string(in, "androidVersion"));
        user.addProperty("availabilityStatus", true);
        JsonObject answer = session(id);
        answer.add("regids", strings(related(regids, id)));
        answer.add("blocked", strings(related(blocks, id)));
        List<String> whoBlockedMe = new ArrayList<>();
        for (String other : users.keySet()) if (related(blocks, other).contains(id)) whoBlockedMe.add(other);
        answer.add("whoblockedme", strings(whoBlockedMe));
        answer.add("favorites", usersJson(related(favorites, id), id));
        return answer;
    }

    private JsonObject register(JsonObject in) {
        String username = string(in, "username"), password = string(in, "password"), email = string(in, "email");
        if (username.isEmpty() || password.isEmpty() || email.isEmpty()) return reason(5, "Please fill in all the fields");
        String byName = findUser("username", username), byEmail = findUser("email", email);
        if (byName != null && byName.equals(byEmail) && password.equals(passwords.get(byName))
                && string(users.get(byName), "birthdate").isEmpty()) {
            JsonObject answer = session(byName);
            answer.addProperty("reason", "incomplete");
            return answer;
        }
        if (byEmail != null) return reason(100, "Email already exists");
        if (byName != null) return reason(101, "Username already exists");
        String id = String.valueOf(nextUserId++);
        JsonObject user = new JsonObject();
        user.addProperty("userid", id);
        user.addProperty("username", username);
        user.addProperty("email", email);
        for (String key : List.of("picturepath", "thumbpath", "aboutuser", "bodytype", "birthdate", "height", "androidVersion", "locationname")) {
            user.addProperty(key, "");
        }
        user.addProperty("mood", "Friendly");
        user.addProperty("verified", "0");
        user.addProperty("femverified", "0");
        user.addProperty("availabilityStatus", true);
        user.addProperty("status", "active");
        setLocation(user, location(string(in, "lastlocation")) == null ? "0.0+0.0" : string(in, "lastlocation"));
        users.put(id, user);
        passwords.put(id, password);
        JsonObject answer = session(id);
        answer.addProperty("reason", "");
        return answer;
    }

    private JsonObject restorePassword(String submission) {
        String id = findUser("email", submission);
        if (id == null) id = findUser("username", submission);
        if (id == null) return reply(0);
        String password = UUID.randomUUID().toString().substring(0, 8);
        passwords.put(id, password);
        mail(string(users.get(id), "email"), "subject", "Your new password",
                "body", "Your password has been reset. Your new password is " + password, "password", password);
        return reply(1);
    }

    private JsonObject verifyEmail(String id) {
        if (!users.containsKey(id)) return reply(-1);
        String token = UUID.randomUUID().toString();
        mailTokens.put(token, id);
        String link = "http://127.0.0.1:" + port() + "/api/UsersLolas/confirm?token=" + token;
        mail(string(users.get(id), "email"), "subject", "Verify your email",
                "body", "Open " + link + " to verify your email.", "link", link);
        return reply(0);
    }

    private JsonObject confirm(String token) {
        String id = token == null ? null : mailTokens.remove(token);
        if (id == null) return reply(1);
        users.get(id).addProperty("verified", "1");
        return reply(0);
    }

    private JsonObject gcm(String id, String gcmid) {
        if (!users.containsKey(id) || gcmid.isEmpty()) return reply(-1);
        regids.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(gcmid);
        return reply(0);
    }

    private JsonObject changePassword(String id, String oldPassword, String password) {
        if (!users.containsKey(id)) return reply(-1);
        if (!oldPassword.equals(passwords.get(id)) || password.isEmpty()) return reply(0);
        passwords.put(id, password);
        return reply(1);
    }

    private JsonObject deactivate(String id) {
        if (!users.containsKey(id)) return reply(-1);
        users.get(id).addProperty("status", "inactive");
        users.get(id).addProperty("availabilityStatus", false);
        tokens.values().removeIf(id::equals);
        return reply(0);
    }

    private JsonObject location(String id, String lastlocation) {
        if (!users.containsKey(id) || location(lastlocation) == null) return reply(-1);
        setLocation(users.get(id), lastlocation);
        return reply(0);
    }

    private Object updateUser(String id, JsonObject in) {
        JsonObject user = users.get(id);
        if (user == null) return "error";
        for (String key : PROFILE_FIELDS) {
            if (!in.has(key) || in.get(key).isJsonNull()) continue;
            String value = in.get(key).getAsString();
            if (key.equals("birthdate") && date(value) == null) continue;
            user.addProperty(key, value);
            if (key.equals("picturepath")) user.addProperty("thumbpath", value.replace("_prof", "_thumb"));
        }
        JsonObject answer = reply(0);
        answer.add("user", userJson(id, null));
        return answer;
    }

    private JsonObject profile(String id, String viewer) {
        if (id == null || !users.containsKey(id)) return reply(1);
        JsonObject answer = reply(0);
        answer.add("user", userJson(id, viewer));
        answer.add("pictures", strings(mainPictures(id)));
        answer.addProperty("faved", related(favorites, viewer).contains(id));
        answer.addProperty("blocked", related(blocks, viewer).contains(id));
        return answer;
    }

    // Nearby searches

    private JsonObject grid(String id, String lastlocation) {
        double[] center = location(lastlocation);
        if (center == null && users.containsKey(id)) center = location(string(users.get(id), "lastlocation"));
        List<String> found = new ArrayList<>();
        if (center != null) {
            for (String other : nearby(id, center)) if (km(center, located(other)) <= NEAR_KM) found.add(other);
        }
        return usersReply(found, id);
    }

    private JsonObject bounds(String me, Map<String, String> params) {
        double latMin = Double.parseDouble(params.get("latMin")), latMax = Double.parseDouble(params.get("latMax"));
        double lngMin = Double.parseDouble(params.get("lngMin")), lngMax = Double.parseDouble(params.get("lngMax"));
        int limit = number(params.get("limit"), 500);
        List<String> found = new ArrayList<>();
        for (String other : nearby(me, new double[]{(latMin + latMax) / 2, (lngMin + lngMax) / 2})) {
            double[] at = located(other);
            if (found.size() < limit && at[0] >= latMin && at[0] <= latMax && at[1] >= lngMin && at[1] <= lngMax) found.add(other);
        }
        return usersReply(found, me);
    }

    private JsonObject search(String id, String text, String lastlocation) {
        List<String> found = new ArrayList<>();
        if (!text.isEmpty()) {
            for (String other : nearby(id, location(lastlocation))) {
                if (string(users.get(other), "username").toLowerCase().contains(text.toLowerCase())) found.add(other);
            }
        }
        return usersReply(found, id);
    }

    /** Users a nearby search may show to viewer, nearest to center (when given) first. */
    private List<String> nearby(String viewer, double[] center) {
        List<String> found = new ArrayList<>();
        for (String id : users.keySet()) {
            double[] at = located(id);
            if (!id.equals(viewer) && isActive(id) && at != null && (at[0] != 0 || at[1] != 0)
                    && !related(blocks, id).contains(viewer) && !related(blocks, viewer).contains(id)) {
                found.add(id);
            }
        }
        if (center != null) found.sort(Comparator.comparingDouble(id -> km(center, located(id))));
        return found;
    }

    // Relations

    private JsonObject addView(String viewer, String visited) {
        if (!users.containsKey(viewer) || !users.containsKey(visited) || viewer.equals(visited)) return reply(-1);
        Map<String, String> viewers = views.computeIfAbsent(visited, k -> new LinkedHashMap<>());
        viewers.remove(viewer);
        viewers.put(viewer, now());
        return reply(0);
    }

    private JsonObject whoViewed(String id) {
        List<String> viewers = new ArrayList<>(views.getOrDefault(id, Collections.emptyMap()).keySet());
        Collections.reverse(viewers);
        JsonArray list = new JsonArray();
        for (String viewer : viewers) {
            if (!isActive(viewer) || related(blocks, viewer).contains(id) || related(blocks, id).contains(viewer)) continue;
            JsonObject user = userJson(viewer, id);
            user.addProperty("viewdate", views.get(id).get(viewer));
            list.add(user);
        }
        JsonObject answer = reply(list.size() == 0 ? 1 : 0);
        answer.add("users", list);
        return answer;
    }

    private JsonObject favorite(String from, String to, boolean add) {
        if (!users.containsKey(from) || !users.containsKey(to)) return reply(-1);
        Set<String> faved = favorites.computeIfAbsent(from, k -> new LinkedHashSet<>());
        if (add) faved.add(to);
        else faved.remove(to);
        return reply(0);
    }

    private JsonObject block(String from, String to, JsonObject in) {
        boolean ok = users.containsKey(from) && users.containsKey(to) && !from.equals(to);
        if (ok) {
            blocks.computeIfAbsent(from, k -> new LinkedHashSet<>()).add(to);
            if (string(in, "report").equals("true")) reports.add(in);
            push(to, "action", "block", "foruserid", from);
        }
        JsonObject answer = reply(ok ? 0 : -1);
        answer.addProperty("block", ok);
        answer.addProperty("report", ok);
        return answer;
    }

    private String unblock(String from, String to) {
        if (!users.containsKey(from) || !users.containsKey(to)) return "error";
        if (related(blocks, from).contains(to)) {
            blocks.get(from).remove(to);
            push(to, "action", "unblock", "foruserid", from);
        }
        return "ok";
    }

    // Messages

    private JsonObject send(String from, String to, JsonObject in) {
        if (!users.containsKey(from) || !users.containsKey(to)) return reply(-1);
        JsonObject message = new JsonObject();
        int msgid = nextMsgId++;
        message.addProperty("msgid", msgid);
        message.addProperty("fromuserid", from);
        message.addProperty("touserid", to);
        message.addProperty("type", number(string(in, "type"), 0));
        message.addProperty("body", string(in, "body"));
        message.addProperty("duration", string(in, "duration").isEmpty() ? 0 : Long.parseLong(string(in, "duration")));
        message.addProperty("snapisseen", number(string(in, "snapisseen"), 0));
        message.addProperty("replyid", number(string(in, "replyid"), 0));
        message.addProperty("msgdate", System.currentTimeMillis());
        message.addProperty("isread", false);
        int replyTo = number(string(in, "replyid"), 0);
        for (JsonObject earlier : messages) {
            if (replyTo != 0 && earlier.get("msgid").getAsInt() == replyTo) earlier.addProperty("replyid", msgid);
        }
        messages.add(message);
        JsonObject sender = users.get(from);
        push(to, "action", "message", "from_user", string(sender, "username"), "to_user", string(users.get(to), "username"),
                "senderId", from, "senderThumbPath", string(sender, "thumbpath"));
        JsonObject answer = reply(1);
        answer.add("message", message.deepCopy());
        return answer;
    }

    private JsonObject firstMessages(String id, String other) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : messagesOf(id)) {
            if (other.isEmpty() || partner(message, id).equals(other)) found.add(message);
            if (!other.isEmpty() && string(message, "fromuserid").equals(other)) message.addProperty("isread", true);
        }
        return messagesReply(id, found.subList(Math.max(0, found.size() - 50), found.size()));
    }

    private JsonObject newMessages(String id, int lastmsgid, int limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : messagesOf(id)) {
            if (message.get("msgid").getAsInt() > lastmsgid && found.size() < limit) found.add(message);
        }
        return messagesReply(id, found);
    }

    private JsonObject olderMessages(String id, String other, int beforemsgid, int limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject message : messagesOf(id)) {
            if (partner(message, id).equals(other) && message.get("msgid").getAsInt() < beforemsgid) found.add(message);
        }
        return messagesReply(id, found.subList(Math.max(0, found.size() - limit), found.size()));
    }

    private JsonObject flatMessages(String id) {
        Map<String, JsonObject> latest = new LinkedHashMap<>();
        for (JsonObject message : messagesOf(id)) {
            latest.remove(partner(message, id));
            latest.put(partner(message, id), message);
        }
        JsonArray conversations = new JsonArray();
        List<String> partners = new ArrayList<>(latest.keySet());
        Collections.reverse(partners);
        for (String partner : partners) {
            JsonObject conversation = latest.get(partner).deepCopy();
            conversation.add("partner", userJson(partner, id));
            conversations.add(conversation);
        }
        JsonObject answer = reply(conversations.size() == 0 ? 1 : 0);
        answer.add("conversations", conversations);
        answer.addProperty("newcount", unread(id));
        return answer;
    }

    private JsonObject deleteConversation(String from, String to) {
        if (!users.containsKey(from)) return reply(-1);
        Set<Integer> hidden = hiddenMessages.computeIfAbsent(from, k -> new LinkedHashSet<>());
        for (JsonObject message : messagesOf(from)) if (partner(message, from).equals(to)) hidden.add(message.get("msgid").getAsInt());
        return reply(0);
    }

    /** The user's messages, oldest first, without those of conversations the user deleted. */
    private List<JsonObject> messagesOf(String id) {
        List<JsonObject> found = new ArrayList<>();
        Set<Integer> hidden = hiddenMessages.getOrDefault(id, Collections.emptySet());
        for (JsonObject message : messages) {
            if ((string(message, "fromuserid").equals(id) || string(message, "touserid").equals(id)) && !hidden.contains(message.get("msgid").getAsInt())) found.add(message);
        }
        return found;
    }

    private JsonObject messagesReply(String id, List<JsonObject> found) {
        JsonArray list = new JsonArray();
        Set<String> partners = new LinkedHashSet<>();
        for (JsonObject message : found) {
            list.add(message.deepCopy());
            partners.add(partner(message, id));
        }
        JsonObject answer = reply(found.isEmpty() ? 1 : 0);
        answer.add("messages", list);
        answer.add("users", usersJson(partners, id));
        answer.addProperty("newcount", unread(id));
        return answer;
    }

    private int unread(String id) {
        int count = 0;
        for (JsonObject message : messagesOf(id)) if (string(message, "touserid").equals(id) && !message.get("isread").getAsBoolean()) count++;
        return count;
    }

    private static String partner(JsonObject message, String id) {
        return string(message, "fromuserid").equals(id) ? string(message, "touserid") : string(message, "fromuserid");
    }

    // Pictures

    private JsonObject upload(String id, String replace, List<Multipart.Part> parts) {
        if (!users.containsKey(id)) return reply(-1);
        for (String name : replace.split(",")) removePicture(id, name.trim());
        Map<String, byte[]> stored = pictures.computeIfAbsent(id, k -> new LinkedHashMap<>());
        for (Multipart.Part part : parts) {
            if (part.filename.isEmpty()) continue;
            stored.put(part.filename, part.data);
            if (part.name.equals("prof")) users.get(id).addProperty("picturepath", part.filename);
            if (part.name.equals("thumb")) users.get(id).addProperty("thumbpath", part.filename);
        }
        JsonObject answer = reply(0);
        answer.add("pictures", strings(mainPictures(id)));
        return answer;
    }

    private JsonObject pictureList(String id) {
        if (!users.containsKey(id)) return reply(-1);
        JsonObject answer = reply(0);
        answer.add("pictures", strings(mainPictures(id)));
        return answer;
    }

    private JsonObject pictureExists(String name) {
        boolean found = false;
        for (Map<String, byte[]> stored : pictures.values()) found |= stored.containsKey(name);
        JsonObject answer = reply(found ? 0 : 1);
        answer.addProperty("message", found ? "success" : "failure");
        return answer;
    }

    private JsonObject replaceMain(String id, String picturepath, String thumbpath) {
        if (!users.containsKey(id) || picturepath.isEmpty()) return reply(-1);
        users.get(id).addProperty("picturepath", picturepath);
        users.get(id).addProperty("thumbpath", thumbpath.isEmpty() ? picturepath.replace("_prof", "_thumb") : thumbpath);
        return reply(0);
    }

    private JsonObject deletePictures(String id, JsonArray names) {
        boolean all = users.containsKey(id);
        for (JsonElement name : names) all &= removePicture(id, name.getAsString());
        return reply(all ? 0 : 1);
    }

    private boolean removePicture(String id, String name) {
        Map<String, byte[]> stored = pictures.getOrDefault(id, Collections.emptyMap());
        stored.remove(name.replace("_prof", "_thumb"));
        return stored.remove(name) != null;
    }

    /** The profile picture first, then the other stored pictures that are not thumbs. */
    private List<String> mainPictures(String id) {
        Set<String> names = new LinkedHashSet<>();
        String picturepath = string(users.get(id), "picturepath"), thumbpath = string(users.get(id), "thumbpath");
        if (!picturepath.isEmpty()) names.add(picturepath);
        for (String name : pictures.getOrDefault(id, Collections.emptyMap()).keySet()) {
            if (!name.endsWith("_thumb.jpg") && !name.equals(thumbpath)) names.add(name);
        }
        return new ArrayList<>(names);
    }

    // In-app purchases and calls

    private JsonObject inappList(String id) {
        JsonArray list = new JsonArray();
        for (JsonObject record : inapps) {
            if (!string(record, "userid").equals(id)) continue;
            JsonObject copy = record.deepCopy();
            copy.remove("userid");
            list.add(copy);
        }
        JsonObject answer = reply(list.size() == 0 ? 100 : 0);
        answer.add("inapps", list);
        return answer;
    }

    private JsonObject inappStatus(String transactionid, String status) {
        for (JsonObject record : inapps) {
            if (string(record, "transactionid").equals(transactionid) && !status.isEmpty()) {
                record.addProperty("status", status);
                return reply(0);
            }
        }
        return reply(1);
    }

    private JsonObject notifyCall(String caller, String called) {
        if (!users.containsKey(caller) || !users.containsKey(called)) return reply(-1);
        String roomId = String.valueOf(nextRoomId++);
        rooms.put(roomId, new String[]{caller, called});
        JsonObject from = users.get(caller);
        push(called, "action", "liveCall", "forUserId", called, "callerName", string(from, "username"), "callerId", caller,
                "callerPic", string(from, "picturepath"), "roomId", roomId, "message", string(from, "username") + " is calling you");
        JsonObject answer = reply(0);
        answer.addProperty("roomId", roomId);
        return answer;
    }

    private String livestream(String roomId) {
        String[] room = rooms.get(roomId);
        if (room == null) return null;
        String caller = html(string(users.get(room[0]), "username")), called = html(string(users.get(room[1]), "username"));
        return "<html><head><title>Room " + html(roomId) + "</title></head><body><h1>Room " + html(roomId)
                + "</h1><p>Video call between " + caller + " and " + called + "</p></body></html>";
    }

    // Helpers

    private JsonObject session(String id) {
        String uuid = UUID.randomUUID().toString();
        tokens.put(uuid, id);
        JsonObject answer = reply(0);
        answer.add("user", userJson(id, null));
        answer.addProperty("uuid", uuid);
        return answer;
    }

    private JsonObject userJson(String id, String viewer) {
        JsonObject user = users.get(id).deepCopy();
        LocalDate birthdate = date(string(user, "birthdate"));
        user.addProperty("age", birthdate == null ? "" : String.valueOf(Period.between(birthdate, LocalDate.now()).getYears()));
        if (viewer != null) user.addProperty("isfavorite", related(favorites, viewer).contains(id));
        return user;
    }

    private JsonArray usersJson(Collection<String> ids, String viewer) {
        JsonArray list = new JsonArray();
        for (String id : ids) if (users.containsKey(id)) list.add(userJson(id, viewer));
        return list;
    }

    private JsonObject usersReply(List<String> ids, String viewer) {
        JsonObject answer = reply(ids.isEmpty() ? 1 : 0);
        answer.add("users", usersJson(ids, viewer));
        return answer;
    }

    private String findUser(String key, String value) {
        for (JsonObject user : users.values()) if (string(user, key).equalsIgnoreCase(value)) return string(user, "userid");
        return null;
    }

    private boolean isActive(String id) {
        return users.containsKey(id) && string(users.get(id), "status").equals("active");
    }

    private double[] located(String id) {
        return location(string(users.get(id), "lastlocation"));
    }

    private static void setLocation(JsonObject user, String lastlocation) {
        user.addProperty("lastlocation", lastlocation);
        user.addProperty("lastlocationtime", now());
    }

    private void push(String userid, String... keysAndValues) {
        pushes.computeIfAbsent(userid, k -> new ArrayList<>()).add(map(keysAndValues));
    }

    private void mail(String address, String... keysAndValues) {
        mails.computeIfAbsent(address.toLowerCase(), k -> new ArrayList<>()).add(map(keysAndValues));
    }

    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Set<String> related(Map<String, Set<String>> relation, String id) {
        return relation.getOrDefault(id, Collections.emptySet());
    }

    private static JsonObject reply(int result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        return answer;
    }

    private static JsonObject reason(int result, String reason) {
        JsonObject answer = reply(result);
        answer.addProperty("reason", reason);
        return answer;
    }

    private static JsonArray strings(Collection<String> values) {
        JsonArray list = new JsonArray();
        for (String value : values) list.add(value);
        return list;
    }

    /** A JSON member as a string; "" when missing or null. */
    private static String string(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static String who(JsonObject in, String key, String me) {
        return string(in, key).isEmpty() ? me : string(in, key);
    }

    private static String who(Map<String, String> params, String key, String me) {
        String value = params.get(key);
        return value == null || value.isEmpty() ? me : value;
    }

    private static int number(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static JsonObject json(byte[] body) {
        try {
            JsonElement parsed = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** "lat+lng" (or "lat lng", "lat,lng") as {lat, lng}; null when it is not two numbers. */
    private static double[] location(String value) {
        String[] parts = value == null ? new String[0] : value.trim().split("[+ ,]+");
        try {
            return parts.length == 2 ? new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static LocalDate date(String value) {
        try {
            return LocalDate.parse(value, DateTimeFormatter.ofPattern("yyyy-M-d"));
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static double km(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(h));
    }

    private static String now() {
        return Instant.now().truncatedTo(ChronoUnit.MILLIS).toString();
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}

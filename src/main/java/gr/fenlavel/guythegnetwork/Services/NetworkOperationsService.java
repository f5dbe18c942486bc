package gr.fenlavel.guythegnetwork.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.DB.Blocked;
import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.DB.Favorites;
import gr.fenlavel.guythegnetwork.DB.Messages;
import gr.fenlavel.guythegnetwork.DB.UsersTexted;
import gr.fenlavel.guythegnetwork.Message;
import gr.fenlavel.guythegnetwork.R;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Lolas;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The app's client of its backend server, whose address is the api_url setting. Each static start
 * method queues one operation; the operations run one at a time on the service's worker thread,
 * and each answer goes back as an EventsProvider event posted on the main thread, where the
 * Singleton and Realm state that the screens read is written just before it.
 */
public class NetworkOperationsService extends IntentService {

    private static final String TAG = "NetworkOperations";
    private static final String ARG = "gr.fenlavel.guythegnetwork.Services.extra.ARG";
    private static final int TIMEOUT = 15000;
    private static final Gson GSON = new Gson();
    /**
     * The inbox summary of a message of each type, as MessagesFragment.createNewMessage words it:
     * after the partner's username when the partner sent it, else on its own.
     */
    private static final String[] PARTNER_SENT = {"", " has sent an invitation", " has replied to your invitation",
            " has shared her location", " has sent an image", " has sent a video message", " has sent a voice message",
            " has sent a flashpic"};
    /**
     * Both arrays are indexed by message type, with 0 unused. The range check uses only this
     * array's length, so PARTNER_SENT must be at least as long.
     */
    private static final String[] I_SENT = {"", "you have sent an invitation", "you have replied to an invitation",
            "you have shared your location", "you have sent an image", "you have sent a video message",
            "you have sent a voice message", "you have sent a flashpic "};

    public NetworkOperationsService() {
        super("NetworkOperationsService");
    }

    /**
     * The credentials are "username,password". The login splits them at the first comma.
     */
    public static void startUserLogin(Context context, String credentials, int autologin, String sdkVersion) {
        start(context, "UserLogin", credentials, autologin, sdkVersion);
    }

    public static void startUserRegistration(Context context, String username, String password, String email, String location) {
        start(context, "UserRegistration", username, password, email, location);
    }

    public static void startRestoringPassword(Context context, String submission) {
        start(context, "RestoringPassword", submission);
    }

    public static void startVerifyUserEmail(Context context, String userid) {
        start(context, "VerifyUserEmail", userid);
    }

    public static void startUserCompletingRegistration(Context context, String regid) {
        start(context, "UserCompletingRegistration", regid);
    }

    public static void startGetInApp(Context context, String userid) {
        start(context, "GetInApp", userid);
    }

    public static void startUpdateStatusOfIAP(Context context, String transactionId, String status) {
        start(context, "UpdateStatusOfIAP", transactionId, status);
    }

    public static void startUserChangingPass(Context context, String userid, String oldPassword, String newPassword) {
        start(context, "UserChangingPass", userid, oldPassword, newPassword);
    }

    public static void startUserDeactivatingAccount(Context context, String userid) {
        start(context, "UserDeactivatingAccount", userid);
    }

    public static void startUpdatingLocation(Context context, String userid, String location) {
        start(context, "UpdatingLocation", userid, location);
    }

    public static void startUserUpdate(Context context, int mode, String userid, String mood, String about,
                                       String birthday, String height, String shape, String profpic) {
        start(context, "UserUpdate", mode, userid, mood, about, birthday, height, shape, profpic);
    }

    public static void startFindFirstFiftyMsgs(Context context, String userid, String otherUserId, String mode) {
        start(context, "FindFirstFiftyMsgs", userid, otherUserId, mode);
    }

    public static void startFindFlatMessages(Context context, String userid) {
        start(context, "FindFlatMessages", userid);
    }

    public static void startFindNewMessages(Context context, String userid, String lastMsgId, String limit) {
        start(context, "FindNewMessages", userid, lastMsgId, limit);
    }

    public static void startLoadOlderMessages(Context context, String userid, String otherUserId, int beforeMsgId) {
        start(context, "LoadOlderMessages", userid, otherUserId, beforeMsgId);
    }

    public static void startSendingMessage(Context context, String from, String to, String type, String body,
                                           long duration, int snapisseen, int replyId) {
        start(context, "SendingMessage", from, to, type, body, duration, snapisseen, replyId);
    }

    public static void startDeletingConversation(Context context, String userid, String otherUserId) {
        start(context, "DeletingConversation", userid, otherUserId);
    }

    public static void startFindUsersForGrid(Context context, String userid, double lat, double lng) {
        start(context, "FindUsersForGrid", userid, lat, lng);
    }

    public static void startNearUsersByID(Context context, String location, String userid, String use) {
        start(context, "NearUsersByID", location, userid, use);
    }

    public static void startFindingNearsWithBoundaries(Context context, String latMin, String latMax, String lngMin,
                                                       String lngMax, int limit) {
        start(context, "FindingNearsWithBoundaries", latMin, latMax, lngMin, lngMax, limit);
    }

    public static void startNearUsersByUsername(Context context, String location, String username, String userid) {
        start(context, "NearUsersByUsername", location, username, userid);
    }

    public static void startFindingProfileInfo(Context context, String userid) {
        start(context, "FindingProfileInfo", userid);
    }

    public static void startUpdatingWhoViewedMyProfile(Context context, String viewerId, String visitedId) {
        start(context, "UpdatingWhoViewedMyProfile", viewerId, visitedId);
    }

    public static void startSeeingWhoViewedMyProfile(Context context, String userid) {
        start(context, "SeeingWhoViewedMyProfile", userid);
    }

    public static void startFavorite(Context context, String userid, String otherUserId) {
        start(context, "Favorite", userid, otherUserId);
    }

    public static void startUnfavorite(Context context, String userid, String otherUserId) {
        start(context, "Unfavorite", userid, otherUserId);
    }

    public static void startReportBlockUser(Context context, boolean reportAndBlock, String reason, String description,
                                            String userid, String otherUserId) {
        start(context, "ReportBlockUser", reportAndBlock, reason, description, userid, otherUserId);
    }

    /**
     * The pictures are the parts in Singleton.getTempPics() and getTempThumbs(); with replace,
     * the names in Singleton.getPicnamestodelete() are deleted first.
     */
    public static void startUploadingPictures(Context context, String userid, boolean replace) {
        start(context, "UploadingPictures", userid, replace);
    }

    public static void startFindingUserPictures(Context context, String userid) {
        start(context, "FindingUserPictures", userid);
    }

    public static void startPictureExists(Context context, String picName) {
        start(context, "PictureExists", picName);
    }

    public static void startReplacingMainProfPic(Context context, String userid, String picName, String thumbName) {
        start(context, "ReplacingMainProfPic", userid, picName, thumbName);
    }

    public static void startDeletingPicture(Context context, ArrayList<String> names) {
        start(context, "DeletingPicture", names);
    }

    public static void startActionNotifyForCall(Context context, String contactId) {
        start(context, "NotifyForCall", contactId);
    }

    private static void start(Context context, String action, Object... args) {
        Intent intent = new Intent(context, NetworkOperationsService.class);
        intent.setAction(action);
        for (int i = 0; i < args.length; i++) {
            // Each argument must be Serializable. Boxed ints, longs, doubles, booleans, Strings
            // and ArrayLists all are, and the handler casts each back by its position, so argument
            // order is the contract between the start methods and the switch.
            intent.putExtra(ARG + i, (Serializable) args[i]);
        }
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Every extra is read back as ARG0, ARG1 and so on up to the extras count, so start() must
        // put every argument under its index, and nothing else may be added to the intent. Every
        // action carries at least one argument, so the extras are never null here.
        Object[] a = new Object[extras.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = extras.get(ARG + i);
        }
        JsonObject r;
        // An action with no case does nothing. A case that posts no event (verify email, IAP
        // status, location, who-viewed add, replacing the main picture) ignores the reply
        // entirely.
        switch (intent.getAction()) {
            case "UserLogin":
                login((String) a[0], (int) a[1], (String) a[2]);
                break;
            case "UserRegistration":
                register((String) a[0], (String) a[1], (String) a[2], (String) a[3]);
                break;
            case "RestoringPassword":
                r = request("POST", "UsersLolas/restorePassword", false, json("submission", a[0]));
                post(new EventsProvider.RestorePassword(code(r)), false, null);
                break;
            case "VerifyUserEmail":
                request("POST", "UsersLolas/verifyEmail", true, json("userid", a[0]));
                break;
            case "UserCompletingRegistration":
                completeRegistration((String) a[0]);
                break;
            case "GetInApp":
                r = request("GET", "Inapps/list", true, null, "userid", (String) a[0]);
                // The list is null only when there is no reply, and empty when the reply lacks it.
                post(new EventsProvider.GetInAppSuccess(code(r), r == null ? null : array(r, "inapps")), false, null);
                break;
            case "UpdateStatusOfIAP":
                request("POST", "Inapps/updateStatus", true, json("transactionid", a[0], "status", a[1]));
                break;
            case "UserChangingPass":
                changePassword((String) a[0], (String) a[1], (String) a[2]);
                break;
            case "UserDeactivatingAccount":
                r = request("POST", "UsersLolas/deactivate", true, json("userid", a[0]));
                post(new EventsProvider.AccountDeactivated(code(r)), false, null);
                break;
            case "UpdatingLocation":
                request("POST", "UsersLolas/location", true, json("userid", a[0], "lastlocation", a[1]));
                break;
            case "UserUpdate":
                updateUser((int) a[0], (String) a[1], (String) a[2], json(Lolas.MOOD, a[2], Lolas.ABOUT_ME, a[3],
                        Lolas.BIRTHDAY, a[4], Lolas.HEIGHT, a[5], Lolas.SHAPE, a[6], Lolas.PROF_PIC, a[7]));
                break;
            case "FindFirstFiftyMsgs":
                r = request("GET", "Messages/first", true, null, "userid", (String) a[0], "otheruserid", (String) a[1], "mode", (String) a[2]);
                post(new EventsProvider.FiftyFirstMessagesFound(code(r), newCount(r)), true, storing((String) a[0], r, "messages"));
                break;
            case "FindFlatMessages":
                findFlatMessages((String) a[0]);
                break;
            case "FindNewMessages":
                r = request("GET", "Messages/new", true, null, "userid", (String) a[0], "lastmsgid", (String) a[1], "limit", (String) a[2]);
                ArrayList<Messages> found = new ArrayList<>();
                for (JsonElement m : array(r, "messages")) {
                    found.add(message(new Messages(), m.getAsJsonObject()));
                }
                post(new EventsProvider.FindUserMessages(code(r), found, newCount(r)), true, storing((String) a[0], r, "messages"));
                break;
            case "LoadOlderMessages":
                loadOlderMessages((String) a[0], (String) a[1], (int) a[2]);
                break;
            case "SendingMessage":
                sendMessage((String) a[0], (String) a[1], json("fromuserid", a[0], "touserid", a[1], "type", a[2], "body", a[3],
                        "duration", a[4], "snapisseen", a[5], "replyid", a[6]));
                break;
            case "DeletingConversation":
                r = request("POST", "Messages/deleteConversation", true, json("fromuserid", a[0], "touserid", a[1]));
                post(new EventsProvider.DeleteConversationSuccess(code(r), (String) a[1]), false, null);
                break;
            case "FindUsersForGrid":
                // The coordinates are Doubles and are sent as their toString text.
                r = request("GET", "UsersLolas/grid", true, null, "userid", (String) a[0], "lat", a[1].toString(), "lng", a[2].toString());
                post(new EventsProvider.GridUsersEvent(code(r), users(r, "users")), false, null);
                break;
            case "NearUsersByID":
                nearUsers((String) a[0], (String) a[1], (String) a[2]);
                break;
            case "FindingNearsWithBoundaries":
                r = request("GET", "UsersLolas/bounds", true, null, Lolas.LAT_MIN, (String) a[0], Lolas.LAT_MAX, (String) a[1],
                        Lolas.LNG_MIN, (String) a[2], Lolas.LNG_MAX, (String) a[3], Lolas.LIMIT, a[4].toString());
                // Success is result 0. A null reply gives an empty list with false.
                post(new EventsProvider.NearUsersSuccessBoundaries(users(r, "users"), code(r) == 0), false, null);
                break;
            case "NearUsersByUsername":
                r = request("GET", "UsersLolas/search", true, null, "lastlocation", (String) a[0], "username", (String) a[1], "userid", (String) a[2]);
                post(new EventsProvider.NearUsersSuccessEventPlus(users(r, "users"), code(r) == 0 ? "success" : "failure"), false, null);
                break;
            case "FindingProfileInfo":
                r = request("GET", "UsersLolas/profile", true, null, "userid", (String) a[0], "viewerid", myId());
                // The user object is read only on result 0, which also guarantees a non-null
                // reply.
                post(new EventsProvider.ProfileInfoFound(r != null, code(r) == 0 ? lola(r.getAsJsonObject("user")) : null,
                        bool(r, "faved"), bool(r, "blocked"), array(r, "pictures")), false, null);
                break;
            case "UpdatingWhoViewedMyProfile":
                request("POST", "Whoviewed/add", true, json("fromuserid", a[0], "touserid", a[1]));
                break;
            case "SeeingWhoViewedMyProfile":
                whoViewed((String) a[0]);
                break;
            case "Favorite":
                favorite((String) a[0], (String) a[1]);
                break;
            case "Unfavorite":
                unfavorite((String) a[0], (String) a[1]);
                break;
            case "ReportBlockUser":
                r = request("POST", "Blockedusers/add", true, json("fromuserid", a[3], "touserid", a[4], "report", a[0],
                        "reason", a[1], "description", a[2]));
                EventsProvider.ReportBlockSuccessEvent reported = new EventsProvider.ReportBlockSuccessEvent();
                // With no reply, both the block and report results are false.
                reported.setBlockRes(bool(r, "block"));
                reported.setReportRes(bool(r, "report"));
                post(reported, false, null);
                break;
            case "UploadingPictures":
                uploadPictures((String) a[0], (boolean) a[1]);
                break;
            case "FindingUserPictures":
                r = request("GET", "Pictures/list", true, null, "userid", (String) a[0]);
                // A null list means failure, and an empty list means the user has no pictures.
                post(new EventsProvider.FindUserPicsEvent(code(r) == 0 ? strings(array(r, "pictures")) : null), false, null);
                break;
            case "PictureExists":
                r = request("GET", "Pictures/exists", true, null, "name", (String) a[0]);
                // With no reply the event carries "failure", otherwise the server's message, which
                // is "" when the message is absent.
                post(new EventsProvider.PicFoundSuccessEvent(r == null ? "failure" : string(r, "message")), false, null);
                break;
            case "ReplacingMainProfPic":
                request("POST", "Pictures/replaceMain", true, json("userid", a[0], "picturepath", a[1], "thumbpath", a[2]));
                break;
            case "DeletingPicture":
                r = request("POST", "Pictures/delete", true, json("userid", myId(), "names", a[0]));
                if (code(r) != 0) {
                    post(new EventsProvider.PicDeletedSuccessEvent(), false, null);
                }
                break;
            case "NotifyForCall":
                r = request("POST", "Calls/notify", true, json("callerid", myId(), "touserid", a[0]));
                if (code(r) == 0) {
                    post(new EventsProvider.NotifyForCallWithRoomIdEvent(string(r, "roomId")), false, null);
                }
                break;
        }
    }

    /**
     * Result 0 sets the signed-in user everywhere the screens read it; 4 tells of a network or
     * parse failure, and the server's own code (5 empty field, 10 wrong credentials) is passed on.
     */
    private void login(String credentials, final int autologin, String sdkVersion) {
        // Credentials are "username,password", split at the first comma: "anna,pa,ss" gives
        // username "anna" and password "pa,ss". With no comma, the password is empty.
        int comma = credentials.indexOf(',');
        String username = comma < 0 ? credentials : credentials.substring(0, comma);
        String password = comma < 0 ? "" : credentials.substring(comma + 1);
        final JsonObject reply = request("POST", "UsersLolas/login", false,
                json("username", username, "password", password, "autologin", autologin, Lolas.SDK_Version, sdkVersion));
        if (code(reply) != 0) {
            post(new EventsProvider.LoginSuccessEvent(reply == null ? 4 : code(reply)), false, null);
            return;
        }
        final Lolas me = session(reply, password);
        me.setBlocked(strings(array(reply, "blocked")));
        final ArrayList<Lolas> favorites = users(reply, "favorites");
        post(new EventsProvider.LoginSuccessEvent(0), false, new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Singleton singleton = Singleton.getInstance(getApplicationContext());
                // With no location on the server, the device's last known one, if the app has one.
                Location device = singleton.getCurrLoc() != null ? singleton.getCurrLoc()
                        : singleton.getCurrLola() != null ? singleton.getUserCurrectLocation() : null;
                // A location of exactly 0,0 is what location() leaves when the server's "lat+lng"
                // does not parse, so it is replaced by the device's location when one is known.
                if (me.getLocation().getLatitude() == 0 && me.getLocation().getLongitude() == 0 && device != null) {
                    me.setLocation(device);
                }
                storeUser(realm, me, autologin);
                singleton.setRegids(strings(array(reply, "regids")));
                singleton.setWhoBlockedMe(strings(array(reply, "whoblockedme")));
                singleton.setFavedUsers(favorites);
                // The favourites and blocked rows are cleared before being rewritten, so entries
                // removed on the server disappear locally too.
                realm.where(Favorites.class).findAll().clear();
                for (Lolas favorite : favorites) {
                    storeFavorite(realm, favorite);
                }
                realm.where(Blocked.class).findAll().clear();
                for (String blocked : me.getBlocked()) {
                    // Blocked rows hold int ids, so each blocked id from the server must be a
                    // decimal integer string.
                    realm.createObject(Blocked.class).setBlockuserid(Integer.parseInt(blocked));
                }
            }
        });
    }

    private void register(String username, String password, String email, String location) {
        JsonObject reply = request("POST", "UsersLolas/register", false,
                json("username", username, "password", password, "email", email, "lastlocation", location));
        if (code(reply) != 0) {
            // A null reply is reported as result 4 with a fixed message, and a server failure as
            // the server's own result and reason.
            post(new EventsProvider.RegistrationResult(reply == null ? 4 : code(reply),
                    reply == null ? "Please check your internet connection and try again!" : string(reply, "reason")), false, null);
            return;
        }
        final Lolas me = session(reply, password);
        me.setBlocked(new ArrayList<String>());
        // On success the new user has no blocked ids and no regids. The Singleton's list is reset
        // to empty so that later regids can be appended.
        post(new EventsProvider.RegistrationResult(0, string(reply, "reason")), false, new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                storeUser(realm, me, 0);
                Singleton.getInstance(getApplicationContext()).setRegids(new ArrayList<String>());
            }
        });
    }

    /**
     * The signed-in user of a login or registration reply.
     */
    private Lolas session(JsonObject reply, String password) {
        Lolas me = lola(reply.getAsJsonObject("user"));
        me.setUuid(string(reply, "uuid"));
        me.setPassword(password);
        return me;
    }

    /**
     * Makes the user the Singleton's current user, stores it as the Realm CurrUser row (userid is
     * its key) and in the preferences that the push service reads.
     */
    private void storeUser(Realm realm, Lolas me, int autologin) {
        Singleton.getInstance(getApplicationContext()).setCurrLola(me);
        CurrUser user = storedUser(realm, me.getUserid());
        if (user == null) {
            user = realm.createObject(CurrUser.class, me.getUserid());
        }
        user.setUsername(me.getUsername());
        user.setPassword(me.getPassword());
        user.setEmail(me.getEmail());
        user.setVerified(me.getVerified());
        user.setFemverified(me.getFemverified());
        user.setAutologinEnabled(autologin);
        user.setLogindate(new Date());
        user.setUuid(me.getUuid());
        user.setSdkversion(me.getSdkVersion());
        user.setAge(me.getAge());
        user.setBirthday(me.getBirthday());
        user.setHeight(me.getHeight());
        user.setShape(me.getShape());
        user.setMood(me.getMood());
        user.setAboutme(me.getAboutMe());
        user.setProfilepicture(me.getPicture());
        user.setThumbName(me.getThumbName());
        user.setLocationName(me.getLocationName());
        user.setLatitude(me.getLocation().getLatitude());
        user.setLongitude(me.getLocation().getLongitude());
        // The preferences edit is written asynchronously; the Singleton and Realm are set before
        // it in the same call.
        getSharedPreferences("gr.fenlavel.guythegnetwork", MODE_PRIVATE).edit().putString("userid", me.getUserid()).apply();
    }

    private static CurrUser storedUser(Realm realm, String userid) {
        // Only the first row with this userid is used.
        RealmResults<CurrUser> found = realm.where(CurrUser.class).equalTo("userid", userid).findAll();
        return found.size() > 0 ? found.get(0) : null;
    }

    private void completeRegistration(final String regid) {
        JsonObject reply = request("POST", "UsersLolas/gcm", true, json("userid", myId(), "gcmid", regid));
        // The regid joins the Singleton's list only on result 0. A regid sent twice is added
        // twice.
        if (code(reply) == 0) {
            post(null, false, new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    Singleton singleton = Singleton.getInstance(getApplicationContext());
                    if (singleton.getRegids() == null) {
                        singleton.setRegids(new ArrayList<String>());
                    }
                    singleton.getRegids().add(regid);
                }
            });
        }
    }

    private void changePassword(final String userid, String oldPassword, final String password) {
        JsonObject reply = request("POST", "UsersLolas/changePassword", true,
                json("userid", userid, "oldpassword", oldPassword, "password", password));
        // The event is always posted. The stored password is replaced only on result 1.
        post(new EventsProvider.PasswordChanged(code(reply)), false, code(reply) != 1 ? null : new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                CurrUser user = storedUser(realm, userid);
                if (user != null) {
                    user.setPassword(password);
                }
            }
        });
    }

    /**
     * Mode 1 sends only the mood and also stores it on the Realm CurrUser row; the other fields
     * are sent when they are not null. Only a success is answered.
     */
    private void updateUser(int mode, final String userid, final String mood, JsonObject fields) {
        JsonObject reply = request("PUT", "UsersLolas/" + userid, true, fields);
        if (code(reply) == 0) {
            // The mood is written to the CurrUser row only in mode 1, and only after a successful
            // reply.
            post(new EventsProvider.UpdatingSuccessEvent(), false, mode != 1 ? null : new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    CurrUser user = storedUser(realm, userid);
                    if (user != null) {
                        user.setMood(mood);
                    }
                }
            });
        }
    }

    /**
     * One Message per conversation partner, the latest message of each, as the inbox lists them.
     */
    private void findFlatMessages(String userid) {
        JsonObject reply = request("GET", "Messages/flat", true, null, "userid", userid);
        ArrayList<Message> flat = new ArrayList<>();
        ArrayList<Lolas> partners = new ArrayList<>();
        for (JsonElement e : array(reply, "conversations")) {
            JsonObject conversation = e.getAsJsonObject();
            Lolas partner = lola(conversation.getAsJsonObject("partner"));
            partners.add(partner);
            int type = conversation.get("type").getAsInt();
            // A type from 1 to 7 gets a fixed summary: "anna has sent an image" when partner anna
            // sent a type 4, or "you have sent an image" when the user did. Any other type shows
            // the message body itself.
            String summary = type < 1 || type >= I_SENT.length ? string(conversation, "body")
                    : partner.getUserid().equals(string(conversation, "fromuserid")) ? partner.getUsername() + PARTNER_SENT[type] : I_SENT[type];
            flat.add(new Message(conversation.get("msgid").getAsInt(), partner.getUsername(), partner.getUserid(), partner.isAvailable(),
                    string(conversation, "touserid"), summary, partner.getThumbName(), new Date(conversation.get("msgdate").getAsLong()), bool(conversation, "isread")));
        }
        // Each conversation is stored as a Messages row too, so it must carry every numeric field
        // message() reads. A null reply posts the event with an empty list and stores nothing.
        post(new EventsProvider.FindMessagesFlat(code(reply), newCount(reply), flat), true,
                reply == null ? null : storing(userid, array(reply, "conversations"), partners));
    }

    /**
     * The chat's messages with the other user from before beforeMsgId, oldest first: 0 found, 1
     * none, -1 failure.
     */
    private void loadOlderMessages(String userid, String otherUserId, int beforeMsgId) {
        JsonObject reply = request("GET", "Messages/older", true, null, "userid", userid, "otheruserid", otherUserId,
                "beforemsgid", String.valueOf(beforeMsgId), "limit", "50");
        HashMap<String, String> usernames = new HashMap<>();
        Lolas me = Singleton.getInstance(getApplicationContext()).getCurrLola();
        if (me != null) {
            usernames.put(me.getUserid(), me.getUsername());
        }
        for (Lolas partner : users(reply, "users")) {
            usernames.put(partner.getUserid(), partner.getUsername());
        }
        ArrayList<Message> older = new ArrayList<>();
        for (JsonElement e : array(reply, "messages")) {
            Messages msg = message(new Messages(), e.getAsJsonObject());
            // A sender who is neither the current user nor in the reply's users list gets a null
            // username.
            older.add(new Message(usernames.get(msg.getFromuserid()), msg.getFromuserid(), msg.getTouserid(), msg.getBody(), msg.getType(),
                    null, msg.getMsgid(), msg.getReplyid(), "", msg.getDuration(), msg.getInvisseen(), msg.getMsgdate(), msg.getIsread(),
                    msg.getSnapisseen()));
        }
        post(new EventsProvider.LoadOlderMessagesEvent(older, code(reply)), false, storing(userid, reply, "messages"));
    }

    /**
     * Result 1 is sent. The partner's inbox row comes from Singleton.getTempMsgUser() when that
     * is the partner, as the profile screen sets it before an invitation.
     */
    private void sendMessage(String from, String to, JsonObject message) {
        JsonObject reply = request("POST", "Messages/send", true, message);
        if (code(reply) != 1) {
            post(new EventsProvider.SendMessageEvent(code(reply), null, null), false, null);
            return;
        }
        JsonArray sent = new JsonArray();
        // The single sent message is wrapped in an array so that it goes through the same storing
        // path as fetched messages.
        sent.add(reply.get("message"));
        ArrayList<Lolas> partners = new ArrayList<>();
        Lolas partner = Singleton.getInstance(getApplicationContext()).getTempMsgUser();
        // Only a partner held in the Singleton that matches the recipient gets a UsersTexted row.
        // Otherwise the message is stored without one.
        if (partner != null && to.equals(partner.getUserid())) {
            partners.add(partner);
        }
        post(new EventsProvider.SendMessageEvent(1, null, message(new Messages(), reply.getAsJsonObject("message"))), false,
                storing(from, sent, partners));
    }

    private Realm.Transaction storing(String userid, JsonObject reply, String key) {
        return reply == null ? null : storing(userid, array(reply, key), users(reply, "users"));
    }

    /**
     * Stores the messages as Realm Messages rows (an existing msgid is updated, and a reply marks
     * its invitation answered) and each partner as the user's UsersTexted row for that partner.
     */
    private static Realm.Transaction storing(final String userid, final JsonArray messages, final List<Lolas> partners) {
        return new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (JsonElement e : messages) {
                    JsonObject msg = e.getAsJsonObject();
                    Messages row = storedMessage(realm, msg.get("msgid").getAsInt());
                    // The msgid is the Messages key. An existing row is overwritten in place, so
                    // storing the same message twice leaves a single row.
                    row = message(row != null ? row : realm.createObject(Messages.class, msg.get("msgid").getAsInt()), msg);
                    // A type 2 message is a reply. Its replyid names the invitation (type 1),
                    // which gets the reply's msgid as its own replyid, marking it answered. An
                    // invitation not yet stored is left alone.
                    Messages invitation = row.getType() == 2 ? storedMessage(realm, row.getReplyid()) : null;
                    if (invitation != null && invitation.getType() == 1) {
                        invitation.setReplyid(row.getMsgid());
                    }
                }
                CurrUser user = storedUser(realm, userid);
                // With no CurrUser row for the user, no partner rows are written. The messages
                // above are still stored.
                for (Lolas partner : user == null ? new ArrayList<Lolas>() : partners) {
                    UsersTexted texted = null;
                    // A linear search of the user's UsersTexted list. If several rows match, the
                    // last one is updated.
                    for (UsersTexted t : user.getUsersTexted()) {
                        if (partner.getUserid().equals(t.getTextedUserID())) texted = t;
                    }
                    if (texted == null) {
                        texted = realm.createObject(UsersTexted.class);
                        user.getUsersTexted().add(texted);
                    }
                    texted.setCurrUser(userid);
                    texted.setTextedUserID(partner.getUserid());
                    texted.setTextedUsername(partner.getUsername());
                    texted.setTextedThumb(partner.getThumbName());
                    texted.setTextedPic(partner.getPicture());
                    texted.setTextedMood(partner.getMood());
                    texted.setTextedHeight(partner.getHeight());
                    texted.setTextedShape(partner.getShape());
                    texted.setTextedBirthday(partner.getBirthday());
                    texted.setTextedFemVer(partner.getFemverified());
                    // This is the same "lat+lng" form that location() reads back, for example
                    // "37.98+23.72".
                    texted.setTextedLocation(partner.getLocation().getLatitude() + "+" + partner.getLocation().getLongitude());
                    texted.setLastseentime(partner.getLastseentime());
                    texted.setAvailable(partner.isAvailable());
                }
            }
        };
    }

    private static Messages storedMessage(Realm realm, int msgid) {
        RealmResults<Messages> found = realm.where(Messages.class).equalTo("msgid", msgid).findAll();
        return found.size() > 0 ? found.get(0) : null;
    }

    /**
     * Fills a Messages row, or an unmanaged Messages, from the server's message msg.
     */
    private static Messages message(Messages row, JsonObject msg) {
        // Numeric fields are read with get(), so a message missing msgid, type, duration, replyid,
        // snapisseen or msgdate throws. Msgdate is milliseconds since the epoch.
        row.setMsgid(msg.get("msgid").getAsInt());
        row.setFromuserid(string(msg, "fromuserid"));
        row.setTouserid(string(msg, "touserid"));
        row.setType(msg.get("type").getAsInt());
        row.setBody(string(msg, "body"));
        row.setDuration(msg.get("duration").getAsLong());
        row.setReplyid(msg.get("replyid").getAsInt());
        row.setSnapisseen(msg.get("snapisseen").getAsInt());
        row.setMsgdate(new Date(msg.get("msgdate").getAsLong()));
        row.setIsread(bool(msg, "isread"));
        return row;
    }

    /**
     * For a use other than "search" the map reads the users from the Singleton, so they are
     * stored there first.
     */
    private void nearUsers(String location, String userid, final String use) {
        JsonObject reply = request("GET", "UsersLolas/near", true, null, "userid", userid, "lastlocation", location);
        final ArrayList<Lolas> near = users(reply, "users");
        // The transaction only sets the Singleton. It is passed as a transaction so that the near
        // users are in place before the sticky event reaches the map. On a null reply, an empty
        // list is still posted.
        post(new EventsProvider.NearUsersSuccessEvent(use, near), true, reply == null || use.equals("search") ? null : new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                ArrayList<String> ids = new ArrayList<>();
                for (Lolas user : near) {
                    ids.add(user.getUserid());
                }
                Singleton.getInstance(getApplicationContext()).setNearUsers(near);
                Singleton.getInstance(getApplicationContext()).setNearusersIDS(ids);
            }
        });
    }

    /**
     * The viewers, each with the ISO-8601 date of the view; on a failure the list shown so far.
     */
    private void whoViewed(String userid) {
        JsonObject reply = request("GET", "Whoviewed/list", true, null, "userid", userid);
        // On a failure the Singleton's list is posted and then written back unchanged, so the
        // screen keeps what it showed.
        final ArrayList<Lolas> viewers = reply == null ? Singleton.getInstance(getApplicationContext()).getWhoviewed() : users(reply, "users");
        post(new EventsProvider.SeeWhoViewedMyProfileSuccess(viewers), false, new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Singleton.getInstance(getApplicationContext()).setWhoviewed(viewers);
            }
        });
    }

    /**
     * On success the favourite's profile is fetched for its Realm Favorites row.
     */
    private void favorite(String userid, String otherUserId) {
        JsonObject reply = request("POST", "Favorites/add", true, json("fromuserid", userid, "touserid", otherUserId));
        // The profile is fetched only after a successful add. When the add or the fetch fails, no
        // Favorites row is written, but the event still carries the add's result.
        final JsonObject profile = code(reply) == 0 ? request("GET", "UsersLolas/profile", true, null, "userid", otherUserId) : null;
        post(new EventsProvider.FavoriteSuccessEvent(code(reply), otherUserId), false, code(profile) != 0 ? null : new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                storeFavorite(realm, lola(profile.getAsJsonObject("user")));
            }
        });
    }

    private void unfavorite(String userid, final String otherUserId) {
        JsonObject reply = request("POST", "Favorites/deleteRecord", true, json("fromuserid", userid, "touserid", otherUserId));
        post(new EventsProvider.UnfavoriteSuccessEvent(code(reply), otherUserId), false, code(reply) != 0 ? null : new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The Favorites key is an int, so otherUserId must be a decimal integer string.
                realm.where(Favorites.class).equalTo("favuserid", Integer.parseInt(otherUserId)).findAll().clear();
            }
        });
    }

    private static void storeFavorite(Realm realm, Lolas favorite) {
        int id = Integer.parseInt(favorite.getUserid());
        RealmResults<Favorites> found = realm.where(Favorites.class).equalTo("favuserid", id).findAll();
        Favorites row = found.size() > 0 ? found.get(0) : realm.createObject(Favorites.class, id);
        row.setFavusername(favorite.getUsername());
        row.setFavlocation(favorite.getLocation().getLatitude() + "+" + favorite.getLocation().getLongitude());
        row.setFavmood(favorite.getMood());
        row.setFavage(favorite.getAge());
        row.setFavheight(favorite.getHeight());
        row.setFavshape(favorite.getShape());
        row.setFavabout(favorite.getAboutMe());
        row.setFavprofpic(favorite.getPicture());
        row.setFavprofthumb(favorite.getThumbName());
        row.setFemverified(favorite.getFemverified());
        row.setStillexists(1);
    }

    private void uploadPictures(String userid, boolean replace) {
        Singleton singleton = Singleton.getInstance(getApplicationContext());
        ArrayList<Part> parts = new ArrayList<>();
        if (singleton.getTempPics() != null) parts.addAll(singleton.getTempPics());
        if (singleton.getTempThumbs() != null) parts.addAll(singleton.getTempThumbs());
        ArrayList<String> toDelete = singleton.getPicnamestodelete();
        // Pictures come before thumbnails in the parts. The replace parameter is sent only when
        // replace is set and a delete list exists, as comma-joined names such as "a.jpg,b.jpg", so
        // a name must not contain a comma.
        JsonObject reply = request("POST", "Pictures/upload/" + userid, true, parts,
                "replace", replace && toDelete != null ? TextUtils.join(",", toDelete) : null);
        post(new EventsProvider.PicturesUploadedSuccess(code(reply)), false, null);
    }

    /**
     * Sends one request to the server: body is a JSON object, multipart parts or null, and query
     * holds name and value pairs (a null value is left out). Every request but login, register
     * and restore carries the user's uuid. The reply's JSON object, or null when the request
     * fails or the reply is no JSON.
     */
    @SuppressWarnings("unchecked")
    private JsonObject request(String method, String path, boolean auth, Object body, String... query) {
        try {
            Builders.Any.B request = Ion.with(getApplicationContext()).load(method, getString(R.string.api_url) + path)
                    .setHandler(null).setTimeout(TIMEOUT);
            if (auth) {
                request.setHeader("Authorization", uuid());
            }
            // Query is read as name and value pairs. An odd count throws inside the try and so
            // yields a null reply. A null value drops the whole pair, so an optional parameter can
            // be passed as null.
            for (int i = 0; i < query.length; i += 2) {
                if (query[i + 1] != null) request.addQuery(query[i], query[i + 1]);
            }
            // A List body is taken as multipart parts, and anything else that is not a JsonObject
            // (null included) sends no body.
            Builders.Any.F sent = body instanceof JsonObject ? request.setJsonObjectBody((JsonObject) body)
                    : body instanceof List ? request.addMultipartParts((List<Part>) body) : request;
            // The worker thread blocks here for at most TIMEOUT (15 s), the same limit given to
            // Ion for the request. Any failure, including a timeout or a non-JSON reply, lands in
            // the catch and becomes null.
            return sent.asJsonObject().get(TIMEOUT, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            Log.e(TAG, method + " " + path + ": " + e);
            return null;
        }
    }

    /**
     * Posts the event on the main thread, sticky or not, after writing the state (a Realm
     * transaction, which may also set the Singleton) there. Either may be null.
     */
    private void post(final Object event, final boolean sticky, final Realm.Transaction state) {
        // The transaction and the event run in one main-thread runnable, with the transaction
        // first, so a subscriber always finds the Singleton and Realm already updated when it
        // reads them.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The Realm instance is opened and closed on the main thread around the one
                // transaction. The Realm of the worker thread is never handed across.
                if (state != null) {
                    Realm realm = Realm.getInstance(getApplicationContext());
                    realm.executeTransaction(state);
                    realm.close();
                }
                // A sticky event stays with the bus after delivery, so a screen that subscribes
                // later still gets the last answer.
                if (event != null && sticky) {
                    EventBus.getDefault().postSticky(event);
                } else if (event != null) {
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    /**
     * The signed-in user's id: the Singleton's current user, else the one the preferences name.
     */
    private String myId() {
        Lolas me = Singleton.getInstance(getApplicationContext()).getCurrLola();
        // With no current user and no stored id, the literal "none" is sent as the id.
        return me != null ? me.getUserid()
                : getSharedPreferences("gr.fenlavel.guythegnetwork", MODE_PRIVATE).getString("userid", "none");
    }

    private String uuid() {
        Lolas me = Singleton.getInstance(getApplicationContext()).getCurrLola();
        if (me != null && me.getUuid() != null) {
            return me.getUuid();
        }
        // Falls back to the CurrUser row of myId(). Gives an empty string when there is no row, so
        // the Authorization header is then empty.
        Realm realm = Realm.getInstance(getApplicationContext());
        CurrUser user = storedUser(realm, myId());
        String uuid = user == null ? "" : user.getUuid();
        realm.close();
        return uuid;
    }

    /**
     * A user from the server as a Lolas: its location from "lat+lng", its birthday in the
     * "15 March 1990" form that the profile screens read; built with the image loader that its
     * createPicturethumb uses (the map's pins).
     */
    private Lolas lola(JsonObject user) {
        Lolas lola = new Lolas(getApplicationContext());
        lola.setUserID(string(user, Lolas.USERID));
        lola.setUsername(string(user, Lolas.USERNAME));
        lola.setEmail(string(user, Lolas.EMAIL));
        lola.setLocation(location(string(user, Lolas.LOCATION)));
        lola.setLocationName(string(user, Lolas.LOCATION_NAME));
        lola.setMood(string(user, Lolas.MOOD));
        lola.setAboutMe(string(user, Lolas.ABOUT_ME));
        lola.setShape(string(user, Lolas.SHAPE));
        lola.setAge(string(user, "age"));
        lola.setBirthday(birthday(string(user, Lolas.BIRTHDAY)));
        lola.setHeight(string(user, Lolas.HEIGHT));
        lola.setPicture(string(user, Lolas.PROF_PIC));
        lola.setThumbName(string(user, Lolas.THUMB_PIC));
        lola.setRestPictureNames(new ArrayList<String>());
        lola.setVerified(string(user, Lolas.VERIFIED));
        lola.setFemVerified(string(user, Lolas.FEMVERIFIED));
        lola.setStatus(string(user, "status"));
        lola.setLastseentime(string(user, Lolas.LAST_SEEN));
        lola.setAvailable(bool(user, Lolas.AVAILABILITY_STATUS));
        lola.setIsFavorite(bool(user, "isfavorite"));
        // An empty sdk version in the reply leaves the Lolas default in place. The view date is
        // set only for who-viewed users, whose entries carry it.
        if (!string(user, Lolas.SDK_Version).isEmpty()) lola.setSdkVersion(string(user, Lolas.SDK_Version));
        if (user.has("viewdate")) lola.setWhoviewedDate(string(user, "viewdate"));
        return lola;
    }

    private ArrayList<Lolas> users(JsonObject reply, String key) {
        ArrayList<Lolas> users = new ArrayList<>();
        for (JsonElement u : array(reply, key)) {
            users.add(lola(u.getAsJsonObject()));
        }
        return users;
    }

    private static Location location(String latlng) {
        Location location = new Location("");
        // The latitude and longitude may be split by '+', a space or a comma: "37.98+23.72" gives
        // 37.98 and 23.72, and a negative value such as "-33.9+18.4" still parses.
        String[] parts = latlng.split("[+ ,]");
        try {
            location.setLatitude(Double.parseDouble(parts[0]));
            location.setLongitude(Double.parseDouble(parts[1]));
        } catch (RuntimeException e) {
            Log.e(TAG, "no location in " + latlng);
        }
        return location;
    }

    private static String birthday(String date) {
        try {
            // "1990-3-15" and "1990-03-15" both become "15 March 1990". A value that does not
            // parse becomes "".
            return new SimpleDateFormat("d MMMM yyyy", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            return "";
        }
    }

    private static JsonObject json(Object... keysAndValues) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // A null value leaves its key out of the body. GSON turns ints into numbers, booleans
            // into booleans and an ArrayList into a JSON array, and keys must be Strings.
            if (keysAndValues[i + 1] != null) body.add((String) keysAndValues[i], GSON.toJsonTree(keysAndValues[i + 1]));
        }
        return body;
    }

    /** The reply's result code; -1 for no reply. */
    private static int code(JsonObject reply) {
        // A reply without "result" counts as -1, the same as no reply, so a check against 0 or 1
        // treats both as a failure.
        return reply != null && reply.has("result") ? reply.get("result").getAsInt() : -1;
    }

    private static int newCount(JsonObject reply) {
        // With no reply or no "newcount", the count is 0.
        return reply != null && reply.has("newcount") ? reply.get("newcount").getAsInt() : 0;
    }

    private static String string(JsonObject object, String key) {
        // A missing or JSON-null field reads as "", so callers may call isEmpty() or equals() on
        // the result without a null check.
        return object != null && object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static boolean bool(JsonObject object, String key) {
        // A missing field, or no reply, is false.
        return object != null && object.has(key) && object.get(key).getAsBoolean();
    }

    private static JsonArray array(JsonObject object, String key) {
        // A missing or non-array field gives an empty array, so loops over a failed reply run zero
        // times.
        return object != null && object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static ArrayList<String> strings(JsonArray values) {
        ArrayList<String> strings = new ArrayList<>();
        for (JsonElement value : values) {
            // Numeric ids come back as their decimal text.
            strings.add(value.getAsString());
        }
        return strings;
    }
}

/*
 * Groups many static nested message classes, each a passive holder whose constructor stores its
 * arguments and whose getters or public fields hand them back. Nothing in them validates, copies
 * or interprets data: int result codes, lists, Realm objects, Android Bundles and Locations are
 * kept by reference exactly as passed, so later changes to those objects show through to every
 * reader. Several pair a numeric status with a payload such as Lolas lists, persisted Messages
 * rows or chat Message lists. Because the classes are static, each can be created without an
 * EventsProvider instance.
 */
package gr.fenlavel.guythegnetwork.Services;

import android.location.Location;
import android.os.Bundle;

import com.google.gson.JsonArray;

import gr.fenlavel.guythegnetwork.DB.Messages;
import gr.fenlavel.guythegnetwork.Message;
import gr.fenlavel.guythegnetwork.Utils.Lolas;

import io.realm.RealmList;

import java.util.ArrayList;

/**
 * Covers every nested class and accessor below, so none of them gets flagged by IDE inspections
 * even when nothing references it.
 */
@SuppressWarnings("unused")
public class EventsProvider {

    /**
     * Carries no data, so receivers can only react to which class arrived; the same holds for the
     * other empty classes further down.
     */
    public static class SDKUpdateSuccess {
        public SDKUpdateSuccess() {
        }
    }

    /**
     * The name can be replaced through the setter after construction, so a reader sees the latest
     * value set, not necessarily the one passed to the constructor.
     */
    public static class NewPurchase {
        private String productName;

        public NewPurchase(String productName) {
            this.productName = productName;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }
    }

    /**
     * The public field can be reassigned by any holder after construction, and null is accepted
     * and passed through unchanged.
     */
    public static class CommunicationBetweenActivities {

        public String message;

        public CommunicationBetweenActivities(String msg) {
            this.message = msg;
        }
    }

    /**
     * Like the other single-int events below, result is stored verbatim; nothing here defines or
     * checks which values mean success.
     */
    public static class PasswordChanged {
        public int result;

        public PasswordChanged(int result) {
            this.result = result;
        }
    }

    public static class AccountDeactivated {
        public int result;

        public AccountDeactivated(int result) {
            this.result = result;
        }
    }

    public static class RestorePassword {
        public int result;

        public RestorePassword(int result) {
            this.result = result;
        }
    }

    public static class PictureReplaced {
        public int result;

        public PictureReplaced(int result) {
            this.result = result;
        }
    }

    public static class DeleteSingleMessageSuccess {
        /**
         * messageID is declared after this constructor, which is legal Java because a field
         * without an initializer does not depend on its position in the class.
         */
        public DeleteSingleMessageSuccess(int messageID) {
            this.messageID = messageID;
        }

        public int messageID;
    }

    public static class ProfileInfoFound {

        private Lolas userFound;
        private boolean userFav;
        private boolean userBlocked;
        private boolean success;
        private JsonArray pics;

        /**
         * Argument order differs from field order: success comes first, then the profile, then the
         * favourite flag before the blocked flag. Swapping the two booleans still compiles, so
         * callers must match positions carefully.
         */
        public ProfileInfoFound(boolean success, Lolas prof, boolean faved, boolean blocked, JsonArray pictures) {
            this.userFound = prof;
            this.userFav = faved;
            this.userBlocked = blocked;
            this.success = success;
            // The JsonArray is kept by reference, so adding or removing elements on the caller's
            // array after construction changes what getPics returns.
            this.pics = pictures;
        }

        public Lolas getProfInfo() {
            return userFound;
        }

        public boolean isUserBlocked() {
            return userBlocked;
        }

        public boolean isUserFav() {
            return userFav;
        }

        public boolean isSuccess() {
            return success;
        }

        public JsonArray getPics() {
            return pics;
        }
    }

    public static class UpdateIAPSuccess {
        private int result;

        /**
         * Unlike the public-field int events, result is private, but it can still be replaced
         * later through setResult.
         */
        public UpdateIAPSuccess(int apiresult) {
            this.result = apiresult;
        }

        public void setResult(int result) {
            this.result = result;
        }

        public int getResult() {
            return result;
        }
    }

    public static class GetInAppSuccess {
        public int result;

        /**
         * jsonresult is declared after this constructor; both fields are public, so the code and
         * the JSON payload can be replaced independently by any holder.
         */
        public GetInAppSuccess(int result, JsonArray obj) {
            this.result = result;
            this.jsonresult = obj;
        }
        public JsonArray jsonresult;
    }

    public static class AddNewIAP {
        public int result;

        public AddNewIAP(int result) {
            this.result = result;
        }
    }

    public static class DeleteConversationSuccess {
        public int result;
        public String senderid;

        /**
         * Pairs the status code with the String id passed as the second argument; the conversation
         * id is not checked or parsed here.
         */
        public DeleteConversationSuccess(int result, String id) {
            this.result = result;
            this.senderid = id;
        }
    }

    public static class PicturesUploadedSuccess {
        public int result;

        public PicturesUploadedSuccess(int result) {
            this.result = result;
        }
    }

    public static class SeeWhoViewedMyProfileSuccess {
        private ArrayList<Lolas> result;

        /**
         * The list reference is returned as stored, so a receiver that adds or removes entries
         * changes it for every other holder of the same list.
         */
        public SeeWhoViewedMyProfileSuccess(ArrayList<Lolas> res) {
            this.result = res;
        }

        public ArrayList<Lolas> getResult() {
            return result;
        }
    }

    /**
     * Unlike the favourites event below, this carries plain Strings rather than Lolas objects and
     * exposes them through a public field.
     */
    public static class FindBlockedUsersSuccessEvent {
        public ArrayList<String> result;

        public FindBlockedUsersSuccessEvent(ArrayList<String> res) {
            this.result = res;
        }
    }

    public static class FindFavoriteUsersSuccessEvent {
        private ArrayList<Lolas> result;

        public FindFavoriteUsersSuccessEvent(ArrayList<Lolas> favorites) {
            this.result = favorites;
        }

        public ArrayList<Lolas> getResult() {
            return result;
        }
    }

    public static class UserFound {
        public int result;

        /**
         * The argument arrives as onlinestatus but is stored in the generic result field.
         */
        public UserFound(int onlinestatus) {
            this.result = onlinestatus;
        }
    }

    public static class SendMessageEvent {
        public int result;
        public String url;
        /**
         * Messages is a RealmObject; if it is managed, it may only be read on the thread whose
         * Realm produced it and while that Realm is open.
         */
        public Messages msg;

        public SendMessageEvent(int res, String link, Messages msgs) {
            this.result = res;
            this.url = link;
            this.msg = msgs;
        }
    }

    public static class LoadOlderMessagesEvent {
        private ArrayList<Message> olderMessages;

        /**
         * result is declared at the end of the class and holds the constructor's value until
         * setResult replaces it; the list can also be swapped through setOlderMessages.
         */
        public LoadOlderMessagesEvent(ArrayList<Message> msg, int result) {
            this.olderMessages = msg;
            this.result = result;
        }

        public ArrayList<Message> getOlderMessages() {
            return olderMessages;
        }

        public int getResult() {
            return result;
        }

        public void setOlderMessages(ArrayList<Message> olderMessages) {
            this.olderMessages = olderMessages;
        }

        public void setResult(int result) {
            this.result = result;
        }

        private int result;

    }

    public static class FiftyFirstMessagesFound {

        private int result;
        private int newMsgsNo;

        /**
         * Two ints: the first becomes result, and the second, named newMessages here, becomes the
         * count returned by getNewMsgsNo.
         */
        public FiftyFirstMessagesFound(int res, int newMessages) {
            this.result = res;
            this.newMsgsNo = newMessages;
        }

        public int getResult() {
            return result;
        }

        public int getNewMsgsNo() {
            return newMsgsNo;
        }
    }

    public static class FindUserMessages {
        private int result;
        private ArrayList<Messages> newMessages;
        private int newMsgs;

        /**
         * Names cross over here: the list parameter newmsgs becomes the newMessages field, while
         * the int parameter newMessages becomes the newMsgs count. Callers pass code, list, then
         * count.
         */
        public FindUserMessages(int res, ArrayList<Messages> newmsgs, int newMessages) {
            this.result = res;
            this.newMessages = newmsgs;
            this.newMsgs = newMessages;
        }

        public int getResult() {
            return result;
        }

        public int getNewMsgs() {
            return newMsgs;
        }

        public ArrayList<Messages> getNewMessages() {
            return newMessages;
        }
    }

    public static class FindMessagesFlat {
        private int result;
        private int newMsgsNumber;
        private ArrayList<Message> messagesFlat;

        /**
         * Parameter order is code, count, list, which differs from FindUserMessages (code, list,
         * count); mixing them up fails to compile because the types differ.
         */
        public FindMessagesFlat(int res, int newMsgs, ArrayList<Message> msgs) {
            this.result = res;
            this.newMsgsNumber = newMsgs;
            this.messagesFlat = msgs;
        }

        public int getResult() {
            return result;
        }

        public ArrayList<Message> getMessagesFlat() {
            return messagesFlat;
        }

        public int getNewMsgsNumber() {
            return newMsgsNumber;
        }
    }

    public static class MessagesStatusCheck {
        private int result;
        private int newMsgs;

        /**
         * A code and a count with no message payload, the same shape as FiftyFirstMessagesFound.
         */
        public MessagesStatusCheck(int res, int newmsgs) {
            this.result = res;
            this.newMsgs = newmsgs;
        }

        public int getResult() {
            return result;
        }

        public int getNewMsgs() {
            return newMsgs;
        }
    }

    public static class FullConversationPerUser {
        private ArrayList<Message> finalMessages;
        private int result;

        /**
         * The constructor takes the code first and the Message list second, the reverse of the
         * order in which the fields are assigned.
         */
        public FullConversationPerUser(int results, ArrayList<Message> foundMsgs) {
            this.finalMessages = foundMsgs;
            this.result = results;
        }

        public ArrayList<Message> getFinalMessages() {
            return finalMessages;
        }

        public int getResult() {
            return result;
        }
    }

    public static class WholeConversationFound {
        private int result;
        /**
         * A RealmList fetched from a Realm is managed and follows the same thread and
         * open-instance rules as a managed Messages row, while one built with its public
         * constructor is unmanaged.
         */
        private RealmList<Messages> msglist;
        private int newMsgsNo;

        public WholeConversationFound(int result, RealmList<Messages> msglist, int newMsgsNo) {
            this.result = result;
            this.msglist = msglist;
            this.newMsgsNo = newMsgsNo;
        }

        public int getNewMsgsNo() {
            return newMsgsNo;
        }

        public int getResult() {
            return result;
        }

        public RealmList<Messages> getMsglist() {
            return msglist;
        }
    }

    public static class UnfavoriteSuccessEvent {
        public int result;
        /**
         * The id is a String although Favorites stores favuserid as an int, so matching it against
         * a stored row needs a conversion.
         */
        public String unfaved;

        public UnfavoriteSuccessEvent(int result, String id) {
            this.result = result;
            this.unfaved = id;
        }
    }

    public static class FavoriteSuccessEvent {
        public int result;
        public String favorited;

        /**
         * Same shape as the unfavourite event: a status code plus the String id passed as the
         * second argument, exposed through public fields.
         */
        public FavoriteSuccessEvent(int result, String id) {
            this.result = result;
            this.favorited = id;
        }
    }

    public static class MaleDetectedSuccessEvent {
        public MaleDetectedSuccessEvent() {

        }
    }

    /**
     * Only the implicit constructor exists, so both flags start false and stay false unless the
     * matching setter is called; setBlockRes writes the lowercase blockres field.
     */
    public static class ReportBlockSuccessEvent {
        public boolean reportRes = false;
        public boolean blockres = false;

        public void setReportRes(boolean results) {
            this.reportRes = results;
        }

        public void setBlockRes(boolean results) {
            this.blockres = results;
        }
    }

    public static class NotifyForLiveCallNotificationEvent {

        /**
         * A Bundle is mutable and kept by reference, so keys the sender adds afterwards are
         * visible to receivers; activityIsRunning is whatever the caller passed as alive.
         */
        private Bundle data;
        private boolean activityIsRunning;

        public NotifyForLiveCallNotificationEvent(Bundle data, boolean alive) {
            this.data = data;
            this.activityIsRunning = alive;
        }

        public Bundle getData() {
            return data;
        }

        public boolean isActivityIsRunning() {
            return activityIsRunning;
        }
    }

    public static class NotifyForLiveCallEvent {

        private boolean notified;
        private Bundle data;

        /**
         * Carries the same Bundle payload as the notification variant, but its boolean is the
         * notified flag and comes first in the constructor.
         */
        public NotifyForLiveCallEvent(boolean notified, Bundle data) {
            this.notified = notified;
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }

        public boolean isNotified() {
            return notified;
        }
    }

    public static class PicDeletedSuccessEvent {
        public PicDeletedSuccessEvent() {

        }
    }

    public static class PicFoundSuccessEvent {
        public String message;

        /**
         * The only payload is a message string; no picture data or path travels with this event.
         */
        public PicFoundSuccessEvent(String msg) {
            this.message = msg;
        }
    }

    public static class NotifyForCallWithRoomIdEvent {
        private String roomID;

        /**
         * The room id is stored as given, with no check for null or empty values, and it can be
         * replaced later through setRoomID.
         */
        public NotifyForCallWithRoomIdEvent(String room) {
            this.roomID = room;
        }

        public String getRoomID() {
            return roomID;
        }

        public void setRoomID(String roomID) {
            this.roomID = roomID;
        }
    }

    public static class UpdatingSuccessEvent {
        public UpdatingSuccessEvent() {

        }
    }


    public static class DownloadProfPicSuccessEventMsg {
        public String msg;

        public DownloadProfPicSuccessEventMsg(String msg) {
            this.msg = msg;
        }
    }

    public static class FindUserPicsEvent {
        public ArrayList<String> paths;

        /**
         * The path list is kept by reference, and a null list is passed through as is.
         */
        public FindUserPicsEvent(ArrayList<String> list) {
            this.paths = list;
        }
    }

    public static class RegistrationResult {
        public int result;
        public String reason;

        /**
         * Carries a text reason alongside the numeric code; both fields are public and can be
         * reassigned after construction.
         */
        public RegistrationResult(int result, String reason) {
            this.result = result;
            this.reason = reason;
        }
    }

    public static class NearUsersSuccessEventPlus {
        private ArrayList<Lolas> foundLolas;
        private String message;

        /**
         * The constructor takes the list first and then the message string, the reverse of
         * NearUsersSuccessEvent below; because the types differ, a swap fails to compile.
         */
        public NearUsersSuccessEventPlus(ArrayList<Lolas> lolas, String msg) {
            this.foundLolas = lolas;
            this.message = msg;
        }

        public ArrayList<Lolas> getFoundLolas() {
            return foundLolas;
        }

        public String getMessage() {
            return message;
        }
    }

    public static class NearUsersSuccessEvent {
        private ArrayList<Lolas> lolasfound;
        private String use;

        /**
         * The use string comes before the list here, so callers moving between this class and the
         * Plus variant must reorder their arguments.
         */
        public NearUsersSuccessEvent(String use, ArrayList<Lolas> lolasfound) {
            this.use = use;
            this.lolasfound = lolasfound;
        }

        public ArrayList<Lolas> getLolasfound() {
            return lolasfound;
        }

        public String getUse() {
            return use;
        }
    }

    public static class GridUsersEvent {

        /**
         * The empty-list initializer runs before the constructor body and is immediately replaced
         * by guys, so a null argument makes getGridusers return null rather than an empty list.
         */
        private ArrayList<Lolas> gridusers = new ArrayList<>();
        private int result;

        public GridUsersEvent(int result, ArrayList<Lolas> guys) {
            this.result = result;
            this.gridusers = guys;
        }

        public ArrayList<Lolas> getGridusers() {
            return gridusers;
        }

        public int getResult() {
            return result;
        }
    }

    public static class NearUsersSuccessBoundaries {

        private ArrayList<Lolas> usersOBJS;
        private boolean success;

        /**
         * Success is reported as a boolean here, not as an int code like GridUsersEvent.
         */
        public NearUsersSuccessBoundaries(ArrayList<Lolas> users, boolean res) {
            this.usersOBJS = users;
            this.success = res;
        }

        public ArrayList<Lolas> getUsersOBJS() {
            return usersOBJS;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public static class ShowLocationMiddleStickyEvent {

        /**
         * This false initializer is always overwritten by the constructor argument, and
         * setStickyEnabled can flip the value later on the same instance.
         */
        private boolean stickyEnabled = false;

        private Location userLocation;

        public ShowLocationMiddleStickyEvent(Location userloc, boolean sticky) {
            this.userLocation = userloc;
            this.stickyEnabled = sticky;
        }

        public boolean isStickyEnabled() {
            return stickyEnabled;
        }

        public void setStickyEnabled(boolean stickyEnabled) {
            this.stickyEnabled = stickyEnabled;
        }

        public Location getUserLocation() {
            return userLocation;
        }
    }

    /**
     * Fields and behaviour match ShowLocationMiddleStickyEvent, so only the class type lets
     * receivers tell the two apart.
     */
    public static class ShowLocationStickyEvent {

        private boolean stickyEnabled = false;

        /**
         * Android's Location is mutable and is kept by reference, so later setLatitude or similar
         * calls on the sender's object change what receivers read.
         */
        private Location userLocation;

        public ShowLocationStickyEvent(Location userloc, boolean sticky) {
            this.userLocation = userloc;
            this.stickyEnabled = sticky;
        }

        public boolean isStickyEnabled() {
            return stickyEnabled;
        }

        public void setStickyEnabled(boolean stickyEnabled) {
            this.stickyEnabled = stickyEnabled;
        }

        public Location getUserLocation() {
            return userLocation;
        }
    }

    public static class LoginSuccessEvent {
        public int result;

        /**
         * result holds whatever int the caller passes, and this class performs no check on it.
         */
        public LoginSuccessEvent(int result) {
            this.result = result;
        }
    }
}

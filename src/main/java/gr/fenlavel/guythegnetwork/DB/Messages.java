/*
 * Realm model class for one stored message row: int message and reply ids, sender and receiver ids
 * as Strings, body text, a Date, read and seen markers, a type code, a duration, a location string
 * and an in-chat flag. Each field is reached only through its getter and setter.
 */
package gr.fenlavel.guythegnetwork.DB;

import io.realm.RealmObject;

import java.util.Date;

public class Messages extends RealmObject{

    private int msgid;
    /**
     * Sender and receiver ids are Strings while msgid and replyid are ints, so comparing user ids
     * must use equals rather than ==, and mixing them with int ids needs a conversion.
     */
    private String fromuserid;
    private String touserid;
    private String body;
    /**
     * Starts at 0 on a new object until setReplyid is called; this class reserves no value.
     */
    private int replyid;
    /**
     * Date is a reference type with no required annotation, so msgdate stays null until set and
     * readers should allow for that.
     */
    private Date msgdate;
    private boolean isread;
    /**
     * A plain int whose values are not constrained here.
     */
    private int type;
    /**
     * The only long field, wider than the int fields around it.
     */
    private long duration;
    /**
     * snapisseen and invisseen are ints rather than booleans like isread, so they can hold more
     * than two values; nothing here limits them.
     */
    private int snapisseen;
    private int invisseen;
    private String location;
    private boolean addedinchat;

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public String getFromuserid() {
        return fromuserid;
    }

    public void setFromuserid(String fromuserid) {
        this.fromuserid = fromuserid;
    }

    public String getTouserid() {
        return touserid;
    }

    public void setTouserid(String touserid) {
        this.touserid = touserid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getReplyid() {
        return replyid;
    }

    public void setReplyid(int replyid) {
        this.replyid = replyid;
    }

    public Date getMsgdate() {
        return msgdate;
    }

    public void setMsgdate(Date msgdate) {
        this.msgdate = msgdate;
    }

    public void setIsread(boolean isread) {
        this.isread = isread;
    }

    /**
     * This boolean getter uses the get prefix while addedinchat uses is, so callers must use each
     * exact name.
     */
    public boolean getIsread(){
        return isread;
    }

    public void setSnapisseen(int snapisseen) {
        this.snapisseen = snapisseen;
    }

    public int getSnapisseen() {
        return snapisseen;
    }

    public void setInvisseen(int invisseen) {
        this.invisseen = invisseen;
    }

    public int getInvisseen() {
        return invisseen;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public boolean isAddedinchat() {
        return addedinchat;
    }

    public void setAddedinchat(boolean addedinchat) {
        this.addedinchat = addedinchat;
    }
}

/*
 * Models one chat message for the conversation windows, with one set of fields shared by text,
 * invitation, invitation-reply, location, image, video, sound and snap messages. Each constructor
 * fills only the fields its kind of message uses, and the rest keep Java defaults (null, 0 or
 * false). Integer type codes are turned into type names by getTypeExp. The display time is worked
 * out once, in the constructor, either as relative text from getTimeDiff or as a day-and-clock
 * string from createMsgTime, so it does not change afterwards unless setTime is called.
 */
package gr.fenlavel.guythegnetwork;

import android.graphics.Bitmap;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;

/**
 * 
 * This Class defines the user messages.
 * It is used to populate the conversation windows.
 * The class holds fields for all possible message types and the constructor fills them in
 * according to the message type.
 *
 */

public class Message {
    private String mSender;
    private String mSenderID;
    private String mReceiver;
    private String mSoundpath;
    /**
     * Holds ready-made display text such as "5 minutes ago" or "Today 14:05", not a parseable
     * timestamp.
     */
    private String mTime;
    private String mMessage;
    private String mLocation;
    /**
     * Filled only for invitation and invitation-reply messages by the full constructor, or later
     * through setmReplyId.
     */
    private int mReplyId;
    private String mInvReply;
    private boolean seen;
    private boolean contactAvailability;
    private String mType;
    private int messageId;
    private boolean justSent=false;
    private String mprofImage;
    private Bitmap mImage;
    private Bitmap mSenderimage;
    private long mDuration;
    private String mUrl;
    /**
     * Only the full type-driven constructor sets this to true; every other constructor leaves it
     * false until setmSent is called.
     */
    private boolean mSent;
    private boolean retry;
    /**
     * Set from the integer flag in the full constructor only when the type is "snap"; otherwise it
     * stays false.
     */
    private boolean snapopened;

    /**
     * Default constructor for Contact Window
     * @param msgid message id
     * @param sender sender name
     * @param senderID sender id
     * @param Receiver receiver contact
     * @param contactAvailability is the contact available now
     * @param content message
     * @param image profile image
     * @param date date of message
     * @param seen is already seen
     */
    public Message(int msgid,String sender,String senderID,boolean contactAvailability,String Receiver,String content,String image,Date date,boolean seen){
        // The pattern includes the zone offset, so getTimeDiff can parse the string back to the
        // same instant.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        mTime=getTimeDiff(sdf.format(date));

        mSender=sender;
        mSenderID=senderID;
        mReceiver=Receiver;
        mMessage=content;
        mprofImage=image;
        this.seen=seen;
        this.contactAvailability=contactAvailability;
        messageId=msgid;

    }

    /**
     * Invitation constructor
     * @param sender sender name
     * @param image profile  image
     * @param type message type
     * @param id message id
     */
    public Message(String sender,Bitmap image,int type,int id){
        mSender=sender;
        mImage=image;
        this.seen=false;
        // Type codes outside 0 to 7 give an empty type string, which the list code then sees as
        // the type.
        mType=getTypeExp(type);
        messageId=id;

    }

    /**
     * Sound constructor.
     */
    public Message(String sender,Bitmap image,int type,int id,long duration){
        mSender=sender;
        mImage=image;
        this.seen=false;
        mType=getTypeExp(type);
        messageId=id;
        mDuration=duration;
    }

    /**
     * Snap constructor.
     */
    public Message(String sender,String url,int type,int id,long duration){
        mSender=sender;
        mUrl=url;
        this.seen=false;
        mType=getTypeExp(type);
        messageId=id;
        mDuration=duration;
    }

    /** Message constructor that fills the fields according to the message type. */
    public Message(String sender,String senderID,String Receiver,String content,int type,Bitmap imagebit,int id,int replyid,String location,long duration,int opened,Date msgtime,boolean seen,int snapopened){
        mSent=true;
        retry=false;
        String typeStr=getTypeExp(type);
        mSender=sender;
        mSenderID=senderID;
        mReceiver=Receiver;
        this.seen=seen;
        mType=typeStr;
        messageId=id;
        mMessage=content;
        // The switch works on the type name, not the code, so an unknown code ("") matches no case
        // and only the common fields above are set; "text" and "location" also add nothing beyond
        // them.
        switch (typeStr){
            case "text":
            break;
            case "invitation":
                mReplyId = replyid;
            break;
            case "invitationreply":
                // An invitation reply keeps its content twice: in mMessage and in mInvReply.
                mInvReply=content;
                mReplyId = replyid;
           break;
            case "location":
            break;
            case "image":
                mUrl=content;
                mImage=imagebit;
            break;
            case "video":
                mUrl=content;
            break;
            case "sound":
                mImage = imagebit;
                mDuration = duration;
                mUrl=content;
            break;
            case "snap":
                // Any flag other than 0 or 1 leaves snapopened at its default of false.
                switch (snapopened){
                    case 0:
                    this.snapopened=false;
                    break;
                    case 1:
                    this.snapopened=true;
                    break;
                }
                mUrl=content;
                 mImage = imagebit;
                mDuration = duration;
            break;
        }
        // The text is made in the device's default zone, and the UTC zone set afterwards does not
        // change msgTimeText; the offset in the pattern still fixes the instant that getTimeDiff
        // reads.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        String msgTimeText= sdf.format(msgtime);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        mTime=getTimeDiff(msgTimeText);
    }

    /**
     * text message implementation
     * @param sender message sender
     * @param content text content
     * @param msgdate sent date
     * @param currDate current date
     */
    public Message(String sender,String content,Date msgdate,Date currDate){
        mSender=sender;
        mMessage=content;
        // Unlike the other timed constructors, this one shows a calendar-style time instead of an
        // elapsed-time phrase.
        mTime=createMsgTime(msgdate,currDate);
        this.seen=false;
        mType="text";
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

    public boolean ismSent() {
        return mSent;
    }

    public void setmSent(boolean mSent) {
        this.mSent = mSent;
    }

    public String getSender() {
        return mSender;
    }

    public void setSender(String mSender) {
        this.mSender = mSender;
    }

    public String getSenderID() {
        return mSenderID;
    }

    public void setSenderID(String mSenderID) {
        this.mSenderID = mSenderID;
    }

    public String getReceiver() {
        return mReceiver;
    }

    public void setReceiver(String mReceiver) {
        this.mReceiver = mReceiver;
    }

    /**
     * Returns the text computed at construction, so it can go stale in a list that stays open.
     */
    public String getTime() {
        return mTime;
    }

    public void setTime(String mTime) {
        this.mTime = mTime;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String mMessage) {
        this.mMessage = mMessage;
    }

    public boolean isSeen() {
        return seen;
    }

    public void setSeen(boolean seen) {
        this.seen = seen;
    }

    public String getType() {
        return mType;
    }

    public void setType(String mType) {
        this.mType = mType;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setProfPic(String profPic){
        mprofImage=profPic;
    }
    public String getProfPic(){return  mprofImage;}

    public String getmSoundpath() {
        return mSoundpath;
    }

    public void setmSoundpath(String mSoundpath) {
        this.mSoundpath = mSoundpath;
    }

    public void setmInvReply(String reply){
        mInvReply=reply;
    }

    public String getmInvReply(){
        return mInvReply;
    }
    public void setmReplyId(int mReplyId){
        this.mReplyId=mReplyId;
    }

    public int getmReplyId(){
        return mReplyId;
    }


    public Bitmap getImageBt() {
        return mImage;
    }

    public void setImageBt(Bitmap mImage) {
        this.mImage = mImage;
    }

    public Bitmap getmSenderimage() {
        return mSenderimage;
    }

    public void setmSenderimage(Bitmap mImage) {
        this.mSenderimage = mImage;
    }


    public boolean isSnapopened() {
        return snapopened;
    }

    public void setSnapopened(boolean snapopened) {
        this.snapopened = snapopened;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public void setJustSent(boolean justSent){
        this.justSent=justSent;
    }

    public boolean isJustSent() {
        return justSent;
    }

    public boolean isContactAvailability() {
        return contactAvailability;
    }

    public void setContactAvailability(boolean contactAvailability) {
        this.contactAvailability = contactAvailability;
    }

    //private method to return the string type of the message type
    private String getTypeExp(int type){
        // Stays empty when the code is not one of the eight known values.
        String typeString="";
        switch (type){
            case 0:
                typeString="text";
                break;
            case 1:
                typeString="invitation";
                break;
            case 2:
                typeString="invitationreply";
                break;
            case 3:
                typeString="location";
                break;
            case 4:
                typeString="image";
                break;
            case 5:
                typeString="video";
                break;
            case 6:
                typeString="sound";
                break;
            case 7:
                typeString="snap";
                break;
        }
        return typeString;
    }

    /*
    * return a proper date information to be displayed to the UI
    * */
    private String createMsgTime(Date msgdate, Date currDate) {
        // Stays empty if parsing fails, so the caller then gets "" as the time text.
        String finalDate="";
        // Formatting to "yyyy-MM-dd" and parsing back drops the time of day, so compareTo checks
        // only the calendar day in the device's default zone.
        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String msgDayText= sdf.format(msgdate);
        String currDayText= sdf.format(currDate);

        try {
            Date msgDay = sdf.parse(msgDayText);
            Date currDay = sdf.parse(currDayText);
            // A message sent at 09:15 on the current day gives "Today 09:15"; one from any earlier
            // or later day gives "MM/dd/yyyy 09:15".
            if (msgDay.compareTo(currDay) == 0){
                SimpleDateFormat msgFormat = new SimpleDateFormat("HH:mm");
                finalDate="Today"+' '+msgFormat.format(msgdate);
            }
            else{
                SimpleDateFormat msgFormat = new SimpleDateFormat("HH:mm");
                DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
                finalDate=df.format(msgdate)+' '+msgFormat.format(msgdate);
            }
        } catch (ParseException e) {
            Log.e("Message","exception during date parsing "+e.toString());
        }
        return finalDate;
    }

    /*
    * Method to return a string representing the elapsed time. It handles the different time units formats by
    * giving the proper string representation.
    * **/

    public static String getTimeDiff(String time) {

        // Joda parses the ISO-style text that the constructors produce; "now" comes from the
        // system clock.
        DateTime msgDT = new DateTime(time);
        DateTime now = new DateTime();
        Days days = Days.daysBetween(msgDT,now);
        Hours hours = Hours.hoursBetween(msgDT, now);
        Minutes minutes= Minutes.minutesBetween(msgDT,now);
        Seconds seconds = Seconds.secondsBetween(msgDT,now);

        // The checks run from seconds up to days, and each larger unit is looked at only when the
        // smaller one is past its limit. Traced: 60 seconds or less gives "Just now"; 90 seconds
        // is 1 whole minute and also gives "Just now"; 5 minutes gives "5 minutes ago". 61 minutes
        // is 1 whole hour and gives "1 hour ago", and 120 minutes gives "2 hours ago". 25 hours is
        // 1 whole day and gives "1 day ago", and 50 hours gives "2 days ago". A time in the future
        // has negative counts, fails the first check and also gives "Just now".
        return (seconds.getSeconds()>60)? (minutes.getMinutes()>60)?
                (hours.getHours()>24)?(days.getDays()>1)?
                String.valueOf(Math.abs(days.getDays())+" days ago"):String.valueOf(Math.abs(days.getDays())+" day ago"):
                (hours.getHours()>1)?String.valueOf(Math.abs(hours.getHours())+" hours ago"):String.valueOf(Math.abs(hours.getHours())+" hour ago"):
                (minutes.getMinutes()>1)?String.valueOf(Math.abs(minutes.getMinutes())+" minutes ago"):"Just now":
                "Just now";
    }

}

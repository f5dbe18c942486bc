package gr.fenlavel.guythegnetwork.DB;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.Date;

/**
 * Realm stores one signed-in user per row, with the messages and the texted users linked to it.
 * Most profile values are kept as strings, exactly as they were received.
 */
public class CurrUser extends RealmObject{

    /**
     * userid is the primary key: no two stored users share it.
     */
    private String userid;
    private String username;
    private String age;
    private String profilepicture;
    /**
     * The coordinates are the only double fields. Numeric profile values such as age and height
     * are strings and need parsing before use.
     */
    private double latitude;
    private double longitude;
    private String locationName;
    private String mood;
    private String shape;
    private String birthday;
    private String height;
    private String verified;
    private String femverified;
    private String gcm;
    private String canid;
    private String password;
    private String thumbName;
    private String email;
    private String aboutme;
    /**
     * The one Date field; birthday stays a string.
     */
    private Date logindate;
    /**
     * A Realm link list holds references to Messages rows, not copies. A change to a row shows
     * through every list that links it.
     */
    private RealmList<Messages> msglist;
    private RealmList<UsersTexted> usersTexted;
    private int autologinEnabled;
    private String uuid;
    private String sdkversion;

    /**
     * Realm's generated proxy overrides these accessors to read and write the stored row. They
     * carry no other logic, and a managed object changes only inside a write transaction.
     */
    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getProfilepicture() {
        return profilepicture;
    }

    public void setProfilepicture(String profilepicture) {
        this.profilepicture = profilepicture;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getMood() {
        return mood;
    }

    public void setMood(String mood) {
        this.mood = mood;
    }

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getFemverified() {
        return femverified;
    }

    public void setFemverified(String femverified) {
        this.femverified = femverified;
    }

    public String getGcm() {
        return gcm;
    }

    public void setGcm(String gcm) {
        this.gcm = gcm;
    }

    public String getCanid() {
        return canid;
    }

    public void setCanid(String canid) {
        this.canid = canid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getThumbName() {
        return thumbName;
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAboutme() {
        return aboutme;
    }

    public void setAboutme(String aboutme) {
        this.aboutme = aboutme;
    }

    public Date getLogindate() {
        return logindate;
    }

    public void setLogindate(Date logindate) {
        this.logindate = logindate;
    }

    public RealmList<Messages> getMsglist() {
        return msglist;
    }

    public void setMsglist(RealmList<Messages> msglist) {
        this.msglist = msglist;
    }

    public RealmList<UsersTexted> getUsersTexted() {
        return usersTexted;
    }

    public void setUsersTexted(RealmList<UsersTexted> usersTexted) {
        this.usersTexted = usersTexted;
    }

    public int getAutologinEnabled() {
        return autologinEnabled;
    }

    public void setAutologinEnabled(int autologinEnabled) {
        this.autologinEnabled = autologinEnabled;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getSdkversion() {
        return sdkversion;
    }

    public void setSdkversion(String sdkversion) {
        this.sdkversion = sdkversion;
    }
}

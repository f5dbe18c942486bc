/*
 * Realm model class for one record pairing a current-user id with another user's id, along with a
 * snapshot of that other user's profile strings, a last-seen time kept as a String and an
 * availability flag. Each field is reached through its own getter and setter, with no logic
 * between them.
 */
package gr.fenlavel.guythegnetwork.DB;

import io.realm.RealmObject;

public class UsersTexted extends RealmObject{

    /**
     * Both ids are Strings and neither is marked as primary key, so the same pair can be stored
     * more than once unless callers check first; queries expecting one match should handle
     * several.
     */
    private String currUser;
    private String textedUserID;

    private String textedUsername;
    /**
     * Kept as text rather than an age; Favorites stores favage instead, so converting between the
     * two needs parsing.
     */
    private String textedBirthday;
    private String textedFemVer;
    private String textedHeight;
    private String textedLocation;
    private String textedMood;
    private String textedPic;
    private String textedShape;
    private String textedThumb;
    /**
     * Stored as a String, so ordering by it is lexical rather than chronological unless the stored
     * format sorts that way; for example, "9" comes after "10".
     */
    private String lastseentime;
    /**
     * A new object starts with false until setAvailable(true) is called.
     */
    private boolean available;

    /**
     * On a Realm-managed instance these setters must run inside a write transaction, and the
     * getters on the thread that owns that Realm.
     */
    public void setCurrUser(String currUser) {
        this.currUser = currUser;
    }

    public void setTextedUserID(String textedUserID) {
        this.textedUserID = textedUserID;
    }

    public String getCurrUser() {
        return currUser;
    }

    public String getTextedUserID() {
        return textedUserID;
    }

    public void setTextedUsername(String textedUsername) {
        this.textedUsername = textedUsername;
    }

    public String getTextedUsername() {
        return textedUsername;
    }

    public void setTextedBirthday(String textedBirthday) {
        this.textedBirthday = textedBirthday;
    }

    public String getTextedBirthday() {
        return textedBirthday;
    }

    public void setTextedFemVer(String textedFemVer) {
        this.textedFemVer = textedFemVer;
    }

    public String getTextedFemVer() {
        return textedFemVer;
    }

    public void setTextedHeight(String textedHeight) {
        this.textedHeight = textedHeight;
    }

    public String getTextedHeight() {
        return textedHeight;
    }

    public void setTextedLocation(String textedLocation) {
        this.textedLocation = textedLocation;
    }

    public String getTextedLocation() {
        return textedLocation;
    }

    public void setTextedMood(String textedMood) {
        this.textedMood = textedMood;
    }

    public String getTextedMood() {
        return textedMood;
    }

    public void setTextedShape(String textedShape) {
        this.textedShape = textedShape;
    }

    public String getTextedShape() {
        return textedShape;
    }

    public void setTextedThumb(String textedThumb) {
        this.textedThumb = textedThumb;
    }

    public String getTextedThumb() {
        return textedThumb;
    }

    public void setTextedPic(String textedPic) {
        this.textedPic = textedPic;
    }

    public String getTextedPic() {
        return textedPic;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public boolean isAvailable() {
        return available;
    }

    public String getLastseentime() {
        return lastseentime;
    }

    public void setLastseentime(String lastseentime) {
        this.lastseentime = lastseentime;
    }
}

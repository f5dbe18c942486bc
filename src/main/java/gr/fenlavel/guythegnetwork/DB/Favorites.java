/*
 * Realm model class for one saved user profile: an integer user id, a set of string profile
 * attributes, an integer stillexists marker and a string femverified value. Each field is reached
 * only through its own plain getter and setter, with no logic between them.
 */
package gr.fenlavel.guythegnetwork.DB;

import io.realm.RealmObject;

public class Favorites extends RealmObject{

    /**
     * The id is an int here, while the event classes carry user ids as Strings, so matching an
     * event against a stored row needs a conversion. No field is marked as primary key, so the
     * same favuserid can be stored in several rows unless callers check first.
     */
    private int favuserid;
    private String favusername;


    private String favabout;
    private String favshape;
    private String favheight;
    private String favlocation;
    private String favmood;
    private String favprofpic;
    private String favprofthumb;
    /**
     * Age is held as a String, so sorting or comparing ages as numbers requires parsing first; for
     * example, "9" sorts after "10" as text.
     */
    private String favage;
    /**
     * An int with no range enforced here; a new object starts at 0 until setStillexists is called.
     */
    private int stillexists;
    private String femverified;

    public int getFavuserid() {
        return favuserid;
    }

    /**
     * On a Realm-managed instance, setters must run inside a write transaction and getters on the
     * thread that owns that Realm; an unmanaged instance behaves like a plain object.
     */
    public void setFavuserid(int favuserid) {
        this.favuserid = favuserid;
    }

    public String getFavusername() {
        return favusername;
    }

    public void setFavusername(String favusername) {
        this.favusername = favusername;
    }

    public String getFavabout() {
        return favabout;
    }

    public void setFavabout(String favabout) {
        this.favabout = favabout;
    }

    public String getFavshape() {
        return favshape;
    }

    public void setFavshape(String favshape) {
        this.favshape = favshape;
    }

    public String getFavheight() {
        return favheight;
    }

    public void setFavheight(String favheight) {
        this.favheight = favheight;
    }

    public String getFavlocation() {
        return favlocation;
    }

    public void setFavlocation(String favlocation) {
        this.favlocation = favlocation;
    }

    public String getFavmood() {
        return favmood;
    }

    public void setFavmood(String favmood) {
        this.favmood = favmood;
    }

    public String getFavprofpic() {
        return favprofpic;
    }

    public void setFavprofpic(String favprofpic) {
        this.favprofpic = favprofpic;
    }

    public String getFavage() {
        return favage;
    }

    public void setFavage(String favage) {
        this.favage = favage;
    }

    public String getFavprofthumb() {
        return favprofthumb;
    }

    public void setFavprofthumb(String favprofthumb) {
        this.favprofthumb = favprofthumb;
    }

    public int getStillexists() {
        return stillexists;
    }

    public void setStillexists(int stillexists) {
        this.stillexists = stillexists;
    }

    public void setFemverified(String femverified) {
        this.femverified = femverified;
    }

    public String getFemverified() {
        return femverified;
    }
}

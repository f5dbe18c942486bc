/*
 * Holds one user's profile as strings, lists and flags, plus bitmaps fetched on demand from a
 * fixed image base URL. The Context constructor configures the process-wide UIL ImageLoader
 * singleton; the other constructor and readObject only take that singleton and share whatever
 * configuration it already has. getBitmapPic, createPictureBit and createPicturethumb start a
 * background thread that calls loadImageSync and stores the result in a volatile field, so the
 * image arrives some time after the call. writeObject and readObject carry the transient location
 * across serialization as two doubles.
 */
package gr.fenlavel.guythegnetwork.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * Serializable user profile; the public constants are the field names used as keys for these
 * values. The location goes as its latitude and longitude; the pictures, the image loader and the
 * context are not serialized.
 */
public class Lolas implements Serializable{
    private String uuid;
	private String email;
	private String userid;
	private String mood;
	private String password;
	private transient Location location;
	private String username;
	private String birthday;
	private String aboutme;
	private String age;
	private String shape;
	private String height;
	private String profilepicture;
	private String thumbName;
	private String verified;
	private String femverified;
	private String status;
	private transient ArrayList<Bitmap> pictures;
	private ArrayList<String> blocked;
	private ArrayList<String> favorites;
	private ArrayList<String> restPictureNames;
	private String lastseentime;
	/**
	 * Field initializers such as this one and whoviewedDate run on construction only; a
	 * deserialized object keeps the values that were serialized.
	 */
	private String sdkVersion="19";
    /**
     * Holds the construction time in Date.toString form, which is rendered in the default time
     * zone.
     */
    private String whoviewedDate=new Date().toString();
    public static final String LOCATION_NAME = "locationname";
    public static final String LOCATION="lastlocation";
    public static final String LAST_SEEN = "lastlocationtime";
	public static final String GCMID = "gcmid";
	public static final String USERNAME="username";
	public static final String PROF_PIC="picturepath";
	public static final String THUMB_PIC="thumbpath";
	public static final String EMAIL="email";
	public static final String FEMVERIFIED="femverified";
	public static final String CANID = "canid";
	public static final String ABOUT_ME="aboutuser";
	public static final String SHAPE="bodytype";
	public static final String BIRTHDAY="birthdate";
	public static final String VERIFIED="verified";
	public static final String HEIGHT = "height";
	public static final String MOOD = "mood";
	public static final String SDK_Version = "androidVersion";
	public static final String USERID = "userid";
	public static final String AVAILABILITY_STATUS="availabilityStatus";
	public static final String LIMIT="limit";
	public static final String LAT_MAX = "latMax";
	public static final String LAT_MIN = "latMin";
	public static final String LNG_MIN = "lngMin";
	public static final String LNG_MAX="lngMax";
	public static final String PASSWORD="password";
	private String locationName;
	private boolean available=false;
	private boolean isFavorite=false;
    /**
     * Volatile because the loader threads write these fields while callers read them from other
     * threads.
     */
    private transient volatile Bitmap thumbnail;
	private transient volatile Bitmap bitmapPic;

	/*Image loader*/
	private transient DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.resetViewBeforeLoading(true)
			.build();
	/**
	 * Shared singleton, not owned by this object; being transient, it is fetched again in
	 * readObject.
	 */
	private transient ImageLoader mImageLoader;
	private transient Context mContext;


	/**
	 * Each instance built this way passes a fresh configuration to init on the same singleton, and
	 * aboutme starts empty rather than null.
	 */
	public Lolas(Context context){

		this.mContext = context;

		//android UIL + AuthImageDownloader
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.writeDebugLogs()
				.imageDownloader(new AuthImageDownloader(context, 10000, 10000))
				.build();

		mImageLoader = ImageLoader.getInstance();
		mImageLoader.init(config);
		aboutme="";
	}
	/**
	 * Builds a profile from known values; unlike the Context constructor, it does not configure
	 * the shared image loader, and takes it as it is.
	 */
	public Lolas(String id,String name,String Email,Location loc,
				 String locationName,String arrivedMood,String about,String bodyShape, String age,
				 String birthday,String height,String picpath,String thumbpath
				 ,ArrayList<String> restPictureNames){
		userid=id;
		this.username=name;
		// Keeps the caller's Location reference itself, so later changes to that object show
		// through getLocation.
		location=loc;
		this.locationName=locationName;;
		mood=arrivedMood;
		shape=bodyShape;
		this.age=age;
		this.birthday=birthday;
		this.height=height;
		profilepicture=picpath;
		this.thumbName=thumbpath;
		this.email=Email;
		this.restPictureNames=restPictureNames;
		aboutme=about;
		// mContext stays null with this constructor, and aboutme takes the argument as given, null
		// included.
		mImageLoader = ImageLoader.getInstance();

	}

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getUserid() {
		return userid;
	}
	public void setUserID(String uID) {
		this.userid = uID;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public Location getLocation(){
		return location;
	}
	public void setLocationName(String loc){
		this.locationName=loc;
	}
	public String getLocationName(){
		return this.locationName;
	}
	public void setLocation(Location loc){
		this.location=loc;
	}
	public String getMood() {
		return mood;
	}
	public void setMood(String mood) {
		this.mood = mood;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String name) {
		this.username = name;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAboutMe() {
		return aboutme;
	}

	public void setAboutMe(String aboutme) {
		this.aboutme = aboutme;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}

	public String getShape() {
		return shape;
	}
	public void setShape(String shape) {
		this.shape = shape;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
    /**
     * Returns null on the first call and starts a loader thread; each call made before that thread
     * stores a bitmap starts another one.
     */
    public Bitmap getBitmapPic(){
		if(bitmapPic==null){
			createPictureBit();
		}
		return bitmapPic;
	}
	public void setBitmapPic(Bitmap bt){
		this.bitmapPic=bt;
	}

	public String getPicture() {
		return profilepicture;
	}
	public void setPicture(String pic) {
		this.profilepicture = pic;
	}
	/**
	 * pictures is transient and set by neither constructor, so this returns null until setRestPics
	 * and again after deserialization.
	 */
	public ArrayList<Bitmap> getRestPics() {
		return pictures;
	}
	public void setRestPics(ArrayList<Bitmap> pics) {
		this.pictures = pics;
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
	public void setFemVerified(String femverified) {
		this.femverified = femverified;
	}
	public String getPassword(){
		return this.password;
	}
	public void setPassword(String password){
		this.password=password;
	}
	public ArrayList<String> getBlocked(){
		return blocked;
	}
	public void setBlocked(ArrayList<String> blocked){
		this.blocked=blocked;
		Log.e("Lolas","blocked settled");
	}

	public void setRestPictureNames(ArrayList<String> restPictureNames){
		this.restPictureNames=restPictureNames;
	}
	public ArrayList<String> getRestPictureNames(){
		return this.restPictureNames;
	}
	public void setStatus(String stat){
		this.status=stat;
	}
	public String getStatus(){
		return this.status;
	}
    public void setThumbnail(Bitmap thumb){
        this.thumbnail=thumb;
    }
	public String getThumbName(){
		return thumbName;
	}
    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public Bitmap getThumbnail(){
        return this.thumbnail;
    }

	/**
	 * Returns at once; PictureLoader stores the bitmap later, or not at all if loading fails.
	 */
	public void createPictureBit(){
		new Thread(new PictureLoader()).start();
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public String getLastseentime() {
		return lastseentime;
	}

	public void setLastseentime(String lastseentime) {
		this.lastseentime = lastseentime;
	}

	public boolean isFavorite(){
		return isFavorite;
	}

	public void setIsFavorite(boolean isFav){
		this.isFavorite=isFav;
	}

    public String getWhoviewedDate() {
        return whoviewedDate;
    }

    public void setWhoviewedDate(String whoviewedDate) {
        this.whoviewedDate = whoviewedDate;
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

	/**
	 * Order matters: default fields, then a presence flag, then latitude and longitude only when
	 * present; a fix at 37.9, 23.7 writes true, 37.9, 23.7, while no location writes just false,
	 * and readObject reads back in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeBoolean(location != null);
		if (location != null) {
			out.writeDouble(location.getLatitude());
			out.writeDouble(location.getLongitude());
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		if (in.readBoolean()) {
			// The rebuilt Location holds only latitude and longitude; time, accuracy and the
			// provider name are not carried over.
			location = new Location("");
			location.setLatitude(in.readDouble());
			location.setLongitude(in.readDouble());
		}
		// Transient fields come back null, so the loader is fetched again here; options, mContext
		// and the bitmaps stay null.
		mImageLoader = ImageLoader.getInstance();
	}

    public void createPicturethumb(){
        new Thread(new ThumbnailLoader()).start();
    }
    /**
     * Inner class, so it reads getThumbName and mImageLoader from the enclosing profile when it
     * runs, not when it was created.
     */
    class ThumbnailLoader implements Runnable{
        @Override
        public void run() {
            try {
                // loadImageSync blocks until the bitmap is decoded, which is why it runs off the
                // caller's thread; the thumb name is appended to a fixed base URL.
                Bitmap bmp = mImageLoader.loadImageSync( "http://images.example/"+getThumbName() );
                setThumbnail(bmp);
            } catch (Exception e) {
                Log.e("Lolas",e.toString());
            }
        }
    }

	class PictureLoader implements Runnable{
		@Override
		public void run() {
			try {
				// Same blocking load as ThumbnailLoader, keyed on the profile picture name.
				Bitmap bmp = mImageLoader.loadImageSync( "http://images.example/"+getPicture() );
				setBitmapPic(bmp);
			} catch (Exception e) {
				// On failure bitmapPic stays null, so the next getBitmapPic call starts another
				// attempt.
				Log.e("Lolas",e.toString());
			}
		}
	}
}

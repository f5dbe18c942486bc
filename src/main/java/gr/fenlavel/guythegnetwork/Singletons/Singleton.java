/*
 * Holds process-wide app state in one lazily created object: the logged-in user and selected
 * profile, locations, cached user lists, sign-up data, message counters, billing product data and
 * several flags. Callers reach it through getInstance and read or replace each field through a
 * plain getter and setter pair. Lists and maps are stored and returned as the same objects, so a
 * change made by one caller is seen by every other caller. Several getters create an empty list or
 * a derived value when the field is null, so those getters never return null. resetSingleton
 * clears most fields and drops the static reference, so the next getInstance call builds a fresh
 * instance.
 */
package gr.fenlavel.guythegnetwork.Singletons;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.util.Log;

import com.google.gson.JsonArray;
import com.koushikdutta.async.http.body.Part;

import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class Singleton {

   
    /**
     * The shared instance; null until the first getInstance call, and null again after
     * resetSingleton.
     */
    private static Singleton mInstance = null;
    private Constants con;
    private Lolas currLola;
	private CurrUser currUser;
    private Location currLoc;
    private ArrayList<Lolas> templolas;
	private ArrayList<Lolas> whoviewed;
	private ArrayList<Lolas> favedUsers;

	/**
	 * Public, so callers can read it directly; a direct read can give null where getNearusersIDS
	 * would create an empty list.
	 */
	public ArrayList<String> nearusersIDS = null;
	
	//variables for signingup
	private ArrayList<Part>tempPics;
	private ArrayList<Part>tempThumbs;
	private String tempDate;
	private Bitmap currProf;
	private boolean videoCallAvailable = false;

	private String lastUseridLogged;

	private boolean nearUsersChanged = false;
	private boolean deactivated = false;
	private ArrayList<Lolas> nearUsers;
	private int newMessages = 0;
	private Lolas tempMsgUser;
	/**
	 * Set to true only by resetSingleton, on the instance being discarded; the replacement built
	 * by getInstance starts with false, so the flag tells anyone still holding the old reference
	 * that it was reset.
	 */
	public boolean singletonReset = false;
	public ArrayList<String> whoBlockedMe = null;
	public ArrayList<String> regids = null;		
	private ArrayList<String> picnamestodelete = null;
	private Bitmap profbit;
	public JsonArray inAppsJson = null;
	public boolean tagManagerInit = false;
	/**
	 * Context captured when the instance is created and used by getCon and getUserCurrectLocation;
	 * later getInstance calls do not replace it.
	 */
	private Context context;
	/**
	 * Starts as an empty set, but resetSingleton sets it to null on the cleared instance and the
	 * getter does not recreate it.
	 */
	private HashSet<String> usersTextedIDSNewMessages =  new HashSet<String>();
	
	//IAB products descriptions hashmap
	private HashMap<String, String> IAProdsDescriptions = new HashMap<String, String>();
	private HashMap<String, Boolean> textedUserMessagesSettled = new HashMap<String, Boolean>();
	
	private boolean sslSet = false;
	private boolean customUserShown = false;
    private Location userCurrectLocation;
	private boolean messagesLoaded = false;
	private JsonArray fiftyMessages;
	private ArrayList<Lolas> nearsCurrentLocation;
	

	private Singleton(Context context) {
		this.context = context;
	}

	
	
	/**
	 * Creates the instance from the given context on the first call and returns that same object
	 * on every later call, which ignores its context argument.
	 */
	public static Singleton getInstance(Context context)
	{
		if(mInstance == null)
		{
			Log.d("ManagerTag", "firsttime instance");
			mInstance = new Singleton(context);
		}
		else
		{
			Log.d("ManagerTag", "Already has instance instance");
		}
		
		return mInstance;
	}
	public void refresh()
	{
		
	}



	public boolean isTagManagerInit() {
		return tagManagerInit;
	}



	public void setTagManagerInit(boolean tagManInit) {
		this.tagManagerInit = tagManInit;
	}



	public JsonArray getInAppsJson() {
		return inAppsJson;
	}



	public void setInAppsJson(JsonArray inAppsJson) {
		this.inAppsJson = inAppsJson;
	}



	/**
	 * Creates and stores an empty list when none is held, so the caller always gets a list, and
	 * anything added to it is seen by later readers.
	 */
	public ArrayList<Lolas> getNearUsers() {
		if (nearUsers ==  null)
		{
			nearUsers = new ArrayList<Lolas>();
		}
		return nearUsers;
	}



	public  Lolas getCurrLola() {
		return currLola;
	}



	public void setCurrLola(Lolas lola) {
		this.currLola = lola;
	}

	public  CurrUser getCurrUser() {
		return currUser;
	}



	public void setCurrUser(CurrUser user) {
		this.currUser = user;
	}




	
	/**
	 * Stores the caller's list itself, not a copy; passing null makes the next getNearUsers call
	 * create an empty list.
	 */
	public void setNearUsers(ArrayList<Lolas> array)
	{
		nearUsers = array;
	}


	public void setCon(Constants con) {
		this.con = con;
	}

	/**
	 * Builds a Constants from the captured context on first use, unless setCon has already
	 * supplied one.
	 */
	public Constants getCon() {
		if(con == null)
		{
			con = new Constants(context);
		}
		
		return con;
	}


	
		public void  setCurrLoc(Location location) {
		currLoc = location;
	}

	public Location getCurrLoc() {
		return currLoc;
	}

	public void setTemplola(ArrayList<Lolas> lolakia)
	{
		
		templolas = lolakia;
	}
	
	public ArrayList<Lolas> getTemplola()
	{
		return templolas;
	}
	
	public void setWhoviewed(ArrayList<Lolas> lolakia)
	{
		whoviewed = lolakia;
	}
	
	/**
	 * Same lazy creation as getNearUsers: a null field is replaced by a stored empty list before
	 * it is returned.
	 */
	public ArrayList<Lolas> getWhoviewed()
	{
		if(whoviewed == null)
		{
			whoviewed = new ArrayList<Lolas>();
		}
		return whoviewed;
	}
	
	public void setFavedUsers(ArrayList<Lolas> lolakia)
	{
		Log.e("appFavs", "in singleton setting favs");
		favedUsers = lolakia;
	}
	
	public ArrayList<Lolas> getFavedUsers()
	{
		if(favedUsers == null)
		{
			favedUsers = new ArrayList<Lolas>();
		}
		return favedUsers;
	}
	
	/**
	 * Empties the list in place, so anyone holding the list from getTemplola sees it empty;
	 * setTemplola must have stored a list first, because templolas starts null and resetSingleton
	 * sets it back to null.
	 */
	public void clearTempLolas()
	{
		templolas.clear();
		
	}
	
	/**
	 * Stores the caller's list of multipart parts for sign-up pictures as given; getTempPics
	 * returns null until this is called.
	 */
	public void setTempPics(ArrayList<Part> picParts)
	{
		tempPics = picParts;
	}
	public ArrayList<Part> getTempPics()
	{
		return tempPics;
	}

	public void setTempThumbs(ArrayList<Part> picParts)
	{
		tempThumbs = picParts;
	}
	public ArrayList<Part> getTempThumbs()
	{
		return tempThumbs;
	}
	
	public String getTempDate()
	{
		return tempDate;
	}
	
	public void setTempDate(String birthdate)
	{
		tempDate = birthdate;
	}

	public void setCurrProfPic(Bitmap currProf) {
		this.currProf = currProf;
	}

	public Bitmap getCurrProfPic() {
		return currProf;
	}

	public String getLastUseridLogged() {
		return lastUseridLogged;
	}



	public void setLastUseridLogged(String userid) {
		this.lastUseridLogged = userid;
	}




	public void setNearUsersChanged(boolean change) {
		this.nearUsersChanged = change;
		
	}

	public boolean getNearUsersChanged() {
		return nearUsersChanged ;
	}

	public int  getNewMessages() {
		
		return newMessages;
	}



	public void setNewMessages(int newMsgs) {
		this.newMessages = newMsgs;
		
	}

	public void setTempMsgUser(Lolas user) {
		
		this.tempMsgUser  = user;
		
	}

	public Lolas getTempMsgUser() {
		
		return this.tempMsgUser;
	}
	
	public void setWhoBlockedMe(ArrayList<String> whoBlockedMe) {
		this.whoBlockedMe = whoBlockedMe;
	}

	/**
	 * A null field is replaced by a stored empty list, so callers can check or add entries without
	 * a null test.
	 */
	public ArrayList<String> getWhoBlockedMe() {
		
		if (whoBlockedMe ==  null)
		{
			this.whoBlockedMe = new ArrayList<String>();
		}
		return this.whoBlockedMe;
	}
	
	/**
	 * Nulls the static instance so that the next getInstance builds a new object, resets most
	 * fields of this object to null, false or zero, and marks it with singletonReset. On this
	 * object, con, nearUsers, deactivated, regids and IAProdsDescriptions keep their values, while
	 * getTextedUserMessagesSettled and getUsersTextedIDSNewMessages return null afterwards.
	 */
	public void  resetSingleton(Context context) {
		

	    // mInstance is static, so this assignment clears the class-wide reference and not a field
	    // of this object.
	    this.mInstance = null;
	    this.currLola = null;
	    this.currUser = null;
	    this.currLoc = null;
	    this.templolas = null;
		this.whoviewed = null;
		this.favedUsers = null;

		this.userCurrectLocation = null;
		//variables for signingup
		this.tempPics = null;
		this.tempThumbs = null;
		this.tempDate = null;
		this.currProf = null;
		this.nearUsersChanged = false;
		this.newMessages = 0;
		this.tempMsgUser = null;
		
		this.currProf = null;
		this.lastUseridLogged = null;
		this.nearUsersChanged = false;
		this.newMessages = 0;
		this.tempMsgUser = null;
		this.profbit = null;
		this.singletonReset = true;
		this.whoBlockedMe = null;
		this.nearusersIDS = null;
		this.picnamestodelete =  null;
		this.textedUserMessagesSettled =  null;
		this.usersTextedIDSNewMessages =  null;
		this.inAppsJson = null;
		this.tagManagerInit = false;
		this.sslSet = false;
		this.videoCallAvailable = false;
		this.messagesLoaded = false;
		this.customUserShown = false;
		this.fiftyMessages = null;
	}

	public Bitmap getDrawable() {
		return profbit;
	}

	public void setDrawable(Bitmap bt) {
		this.profbit = bt;
		
	}



	public void setDeactivated(boolean deactivated) {
		this.deactivated   = deactivated;
		
	}



	public boolean getDeactivated() {
		return this.deactivated;
	}



	public ArrayList getRegids() {
		return regids;
	}



	public void setRegids(ArrayList<String> regids) {
		this.regids = regids;
	}



	public void setPicnamestodelete(ArrayList<String> picarray) {
		this.picnamestodelete = picarray;
	}
	public ArrayList<String> getPicnamestodelete() {
		return picnamestodelete;
	}



	/**
	 * Returns the live map; product descriptions added by a caller change the shared map, and
	 * resetSingleton leaves it untouched.
	 */
	public HashMap<String, String> getIAProdsDescriptions() {
		return IAProdsDescriptions;
	}



	public void setIAProdsDescriptions(HashMap<String, String> IAProdsDescriptions) {
		this.IAProdsDescriptions = IAProdsDescriptions;
	}



	public boolean isVideoCallAvailable() {
		return videoCallAvailable;
	}



	public void setVideoCallAvailable( boolean  videoCallAvailable) {
		this.videoCallAvailable = videoCallAvailable;
	}



	public boolean isSslSet() {
		return sslSet;
	}



	public void setSslSet(boolean sslSet) {
		this.sslSet = sslSet;
	}



	public boolean isCustomUserShown() {
		return customUserShown;
	}



	public void setCustomUserShown(boolean customUserShown) {
		this.customUserShown = customUserShown;
	}



	/**
	 * A null field is replaced by a stored empty list, which also covers the public field being
	 * set to null.
	 */
	public ArrayList<String> getNearusersIDS() {
		if(nearusersIDS == null)
		{
			nearusersIDS = new ArrayList<String>();
		}
		return nearusersIDS;
	}
	
	public void setNearusersIDS(ArrayList<String> nearusersIDS) {
		this.nearusersIDS = nearusersIDS;
	}



	public boolean isMessagesLoaded() {
		return messagesLoaded;
	}



	public void setMessagesLoaded(boolean messagesLoaded) {
		this.messagesLoaded = messagesLoaded;
	}



	/**
	 * Returns the live set; it is null on an instance cleared by resetSingleton.
	 */
	public HashSet<String> getUsersTextedIDSNewMessages() {
		return usersTextedIDSNewMessages;
	}



	public void setUsersTextedIDSNewMessages(
			HashSet<String> usersTextedIDSNewMessages) {
		this.usersTextedIDSNewMessages = usersTextedIDSNewMessages;
	}



	public JsonArray getFiftyMessages() {
		return fiftyMessages;
	}



	public void setFiftyMessages(JsonArray fiftyMessages) {
		this.fiftyMessages = fiftyMessages;
	}



	public HashMap<String, Boolean> getTextedUserMessagesSettled() {
		return textedUserMessagesSettled;
	}



	public void setTextedUserMessagesSettled(
			HashMap<String, Boolean> textedUserMessagesSettled) {
		this.textedUserMessagesSettled = textedUserMessagesSettled;
	}


	public void setUserCurrectLocation(Location userCurrectLocation) {
		this.userCurrectLocation = userCurrectLocation;
		
		
	}



	/**
	 * When nothing is cached (at start, after reset or after setUserCurrectLocation(null)), this
	 * fills the cache from the current user's stored location through Utilities. Later reads
	 * return the cached Location without a new lookup. If that lookup gives null, the lookup runs
	 * again on the next call.
	 */
	public Location getUserCurrectLocation() {
		if (userCurrectLocation == null)
		{
			userCurrectLocation = new Utilities(context).getCurrentUser().getLocation();
		}
		return userCurrectLocation;
	}








	
}

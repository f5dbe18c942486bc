/*
 * Describes one purchasable item for display: a name, resource and image ids, a color, and either
 * group texts or a title and description. The three-argument constructor derives group title,
 * group description and color from the name, while the six-argument one takes title, description
 * and color from its arguments and leaves the group texts null.
 */
package gr.fenlavel.guythegnetwork.Utils;

import java.util.HashMap;

public class Product {
	private String mName;
	private String mTitle;
	private String mDescription;
	private String mGroupTittle;
	private String mGroupDesrciption;
	private String mColor;
	private int mResource;
	private int mImage;
	private String mAppDesc;
	private String mAppPrice;
	private String mIANAme;
	private Double mPrice;
	
	
	public Product(String name,int res,int img){
		mName=name;
		mResource=res;
		mImage=img;
		
		// Names other than these seven leave group title, description and color null, and a null
		// name throws NullPointerException as any String switch does; "premium", for example,
		// gives group title Premium and color #34BA8E, the color every case sets.
		switch(name){
		case "premium":
			mGroupTittle="Premium";
			mColor="#34BA8E";
			mGroupDesrciption="All the upgrades, no restrictions.";
			break;
		case "who":
			mGroupTittle="Who Viewed My Profile";
			mGroupDesrciption="See who's been checking you out";
			mColor="#34BA8E";
			break;
		case "sneak":
			mGroupTittle="Flash Photos";
			mColor="#34BA8E";
			mGroupDesrciption="Send photos that'll self-destruct after being viewed";
			break;
		case "video":
			mGroupTittle="Video Call";
			mColor="#34BA8E";
			mGroupDesrciption="Available only for 5.0+";
			break;
		case "premium_plus":
			mGroupTittle="Premium + Video Call";
			mColor="#34BA8E";
			mGroupDesrciption="All the upgrades,no restrictions.";
			break;		
		case "photos":
			mGroupTittle="Multiple Photos";
			mGroupDesrciption="Add as many pics as you like to your profile";
			mColor="#34BA8E";
			break;
		case "voice":
			mGroupTittle="Voice Chat";
			mColor="#34BA8E";
			mGroupDesrciption="Say it like you mean it with extra voice-messages";
			break;
		}
	}
	
	/**
	 * Group title and description stay null here, so getGroupTittle and getGroupDesrciption return
	 * null unless set later.
	 */
	public Product(String name,String tittl,String desc,int res,int img,String color){
		mName=name;
		mColor=color;
		mResource=res;
		mTitle=tittl;
		mDescription=desc;
		mImage=img;
	}

	public int getResource() {
		return mResource;
	}

	public void setResource(int mResource) {
		this.mResource = mResource;
	}

	/**
	 * Null until setVariations; the caller's map is kept by reference, not copied.
	 */
	private HashMap<String, Double> variations;
	
	public HashMap<String, Double> getVariations() {
		return variations;
	}

	public void setVariations(HashMap<String, Double> variations) {
		this.variations = variations;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	public int getImage() {
		return mImage;
	}

	public void setImage(int mImage) {
		this.mImage = mImage;
	}

	public String getGroupDesrciption() {
		return mGroupDesrciption;
	}

	public void setGroupDesrciption(String mGroupDesrciption) {
		this.mGroupDesrciption = mGroupDesrciption;
	}

	public String getGroupTittle() {
		return mGroupTittle;
	}

	public String getTitle(){
		return mTitle;
	}

	public String getDescription(){
		return mDescription;
	}
	public String getAppDescription(){
		return mAppDesc;
	}

	public String getAppPrice(){
		return mAppPrice;
	}

	public void setGroupTittle(String mGroupTitle) {
		this.mGroupTittle = mGroupTitle;
	}

	public String getColor() {
		return mColor;
	}

	public void setColor(String mColor) {
		this.mColor = mColor;
	}
}

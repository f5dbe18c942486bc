/*
 * Keeps the process-wide in-app purchase state in one lazily created instance. That state covers
 * feature flags, per-pack voice and flash credit counts, gift and purchase transaction ids, gift
 * expirations, and store metadata such as prices and descriptions. The instance reads the device
 * id and keeps the context from its first getInstance call. Voice and flash totals are derived by
 * summing their maps rather than read from stored counters. consumeIA reports a consumed purchase
 * through NetworkOperationsService and then lets Utilities update this state.
 */
package gr.fenlavel.guythegnetwork.Singletons;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class IASingleton {
    private static IASingleton ourInstance;

    private boolean multiple_photos_inapp = false,
            unlimited_inapp = false;

    private boolean unlimited_soundmsgs_inapp = false;
    private boolean unlimited_flashpics_inapp = false;
    private boolean premium_plus_video_inapp = false;
    private boolean video_inapp = false;
    private boolean who_viewed_inapp = false;

    private int sound_messages_inapp = 0;
    private int flash_pics_inapp = 0;
    private int total_flashes, total_voices;
    private boolean isSet = false, flag = false;

    /**
     * Map from pack key to remaining credits. getSound_messages_inapp sums its values, so every
     * value must be non-null to unbox.
     */
    private HashMap<String,Integer> voice = new HashMap<String,Integer>();
    /**
     * Map from pack key to remaining flash credits. getFlash_pics_inapp sums its values the same
     * way as the voice map.
     */
    private HashMap<String,Integer> flash = new HashMap<String,Integer>();
    private HashMap<String,String> giftsExpiration = new HashMap<String,String>();
    private HashMap<String,String> packages = new HashMap<String,String>();
    private HashMap<String,String> gifts = new HashMap<String,String>();
    private HashMap<String,String> purchases = new HashMap<String,String>();
    private HashMap<String,Date> packages_status_expiration = new HashMap<String,Date>();

    private HashMap<String,String> mAppPrices;
    private HashMap<String,String> mAppDescriptions;
    private HashMap<String,String> packageNames;

    /**
     * Unlike the other maps this one starts as null, so getPackagesInStore returns null until
     * setPackagesInStore is called.
     */
    private HashMap<String,String> packagesInStore = null;
    private ArrayList<String> voicenamesInStore = new ArrayList<String>();
    private ArrayList<String> flashnamesInStore = new ArrayList<String>();
    private String IMEI;

    private Utilities mUtilities;

    private Context mContext;

    private IASingleton(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(ctx.TELEPHONY_SERVICE);
        IMEI = telephonyManager.getDeviceId();
        mUtilities = new Utilities(ctx);
        mContext = ctx;
        mAppPrices = new HashMap<String, String>();
        mAppDescriptions = new HashMap<String, String>();
        packages_status_expiration =  new HashMap<String,Date>();
        packageNames = new HashMap<String,String>();
        // Seeding a zero entry makes both totals start at 0. Replacing the maps through setVoice
        // or setFlash drops this entry unless the new map contains it.
        voice.put("5",0);
        flash.put("5",0);
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static IASingleton getInstance(Context ctx) {
        if (ourInstance == null) {
            ourInstance = new IASingleton(ctx);
        }
        return ourInstance;
    }

    /**
     * Clearing the static reference makes the next getInstance build a fresh instance with new
     * maps. The flags and counters are also reset on this old object, but its maps keep their
     * contents.
     */
    public void resetSingleton(Context context) {
        ourInstance = null;
        multiple_photos_inapp = false;
        unlimited_inapp = false;
        unlimited_soundmsgs_inapp = false;
        unlimited_flashpics_inapp = false;
        who_viewed_inapp = false;
        premium_plus_video_inapp = false;
        video_inapp = false;
        sound_messages_inapp = 0;
        flash_pics_inapp = 0;
        total_flashes = 0;
        total_voices = 0;
        IMEI = null;
    }

    public void setPackageNames(HashMap<String,String> packages ){
        this.packageNames = packages;
    }
    public HashMap<String,String> getPackageNames(){
        return this.packageNames;
    }

    public ArrayList<String> getFlashnamesInStore() {
        return flashnamesInStore;
    }

    public void setFlashnamesInStore(ArrayList<String> flashnamesInStore) {
        this.flashnamesInStore = flashnamesInStore;
    }

    public ArrayList<String> getVoicenamesInStore() {
        return voicenamesInStore;
    }

    public void setVoicenamesInStore(ArrayList<String> voicenamesInStore) {
        this.voicenamesInStore = voicenamesInStore;
    }

    /**
     * The price is stored as currency, a space, then the price. For example "EUR" and 2.99 give
     * "EUR 2.99", keyed by the same package name as the description.
     */
    public void setmAppDescriptions(String packageName, String Description, String currency, double price) {
        mAppDescriptions.put(packageName, Description);
        mAppPrices.put(packageName, currency + " " + price);
    }

    public HashMap<String,String> getmAppDescriptions() {
        return mAppDescriptions;
    }

    public HashMap<String,String> getmAppPrices() {
        return mAppPrices;
    }

    public void setisSet(boolean set) {
        isSet = set;
    }

    public boolean isSet() {
        return isSet;
    }

    public void addGiftsExpiration(String gift,String date) {giftsExpiration.put(gift,date);}

    /**
     * Returns null when the gift has no recorded expiration.
     */
    public String getGiftsExpiration(String gift) {
        if (giftsExpiration.keySet().contains(gift)) {
            return giftsExpiration.get(gift);
        } else
            return null;
    }

    public boolean getFlag(){
        return flag;
    }

    public void setFlag(boolean fl){
        flag=fl;
    }

    public void removeGiftsExpiration(String gift) {
        giftsExpiration.remove(gift);
    }

    public void addGifts(String gift,String transid) {
        gifts.put(gift,transid);
    }

    public void removeGifts(String gift) {
        gifts.remove(gift);
    }

    public void addPurchases(String pur,String transid) {
        purchases.put(pur,transid);
    }

    public void removePurchases(String pur) {
        purchases.remove(pur);
    }

    /**
     * Returns the stored transaction id, or the string "0" when the gift is unknown, so callers
     * can tell the cases apart without a null check.
     */
    public String getGifts(String gift) {
        if (gifts.keySet().contains(gift)) {
            Log.d("IASingleton inapp", "gift " + gift + " exists! Returning " + gifts.get(gift));
            return gifts.get(gift);
        }else
            return "0";
    }

    /**
     * Like getGifts, returns "0" for a product with no recorded purchase.
     */
    public String getPurchases(String pur) {
        if (purchases.keySet().contains(pur)) {
            return purchases.get(pur);
        }else
            return "0";
    }

    public void setFlash_pics_inapp(int flash_pics_inapp) {
        Log.d("IASingleton Inapp", "flash pics total: " + flash_pics_inapp);
        this.flash_pics_inapp = flash_pics_inapp;
    }

    public void setMultiple_photos_inapp(boolean multiple_photos_inapp) {
        Log.d("IASingleton Inapp", "multiple pics total:" + String.valueOf(multiple_photos_inapp));
        this.multiple_photos_inapp = multiple_photos_inapp;
    }

    public void setSound_messages_inapp(int sound_messages_inapp) {
        Log.d("IASingleton Inapp", "sound messages total:" + String.valueOf(sound_messages_inapp));
        this.sound_messages_inapp = sound_messages_inapp;
    }

    public void setUnlimited_inapp(boolean unlimited_inapp) {
        Log.d("IASingleton Inapp", "premium:" + String.valueOf(unlimited_inapp));
        this.unlimited_inapp = unlimited_inapp;
    }

    public void setWho_viewed_inapp(boolean who_viewed_inapp) {
        Log.d("IASingleton Inapp", "who viewed changed to :" + String.valueOf(who_viewed_inapp));
        this.who_viewed_inapp = who_viewed_inapp;
    }

    public void setUnlimited_flashpics_inapp(boolean unlimited_flashpics_inapp) {
        Log.d("IASingleton Inapp", "unlimited flashpics:" + String.valueOf(unlimited_flashpics_inapp) );
        this.unlimited_flashpics_inapp = unlimited_flashpics_inapp;
    }

    public void setUnlimited_soundmsgs_inapp(boolean unlimited_soundmsgs_inapp) {
        Log.d("IASingleton Inapp", "unlimited sound messages:" + String.valueOf(unlimited_soundmsgs_inapp) );
        this.unlimited_soundmsgs_inapp = unlimited_soundmsgs_inapp;
    }

    public boolean isMultiple_photos_inapp() {
        Log.d("IASingleton Inapp", "multiple pics total:" + String.valueOf(multiple_photos_inapp));
        return multiple_photos_inapp;
    }

    public boolean isUnlimited_inapp() {
        Log.d("IASingleton Inapp", "unlimited - premium:" + String.valueOf(unlimited_inapp) );
        return unlimited_inapp;
    }

    public boolean isWho_viewed_inapp() {
        Log.d("IASingleton Inapp", "who viewed:" + String.valueOf(who_viewed_inapp) );
        return who_viewed_inapp;
    }

    /**
     * Recomputes the total from the flash map, overwriting any value given to setFlash_pics_inapp.
     * For example {"5":0, "10":3} gives 3.
     */
    public int getFlash_pics_inapp() {
        this.flash_pics_inapp = 0;
        for (String flashpack:flash.keySet()) {
            this.flash_pics_inapp = flash_pics_inapp + flash.get(flashpack);
        }
        Log.d("IASingleton Inapp", "flash pics total: " + this.flash_pics_inapp);
        return this.flash_pics_inapp;
    }

    /**
     * Same summing as getFlash_pics_inapp over the voice map, discarding any value set through
     * setSound_messages_inapp.
     */
    public int getSound_messages_inapp() {
        this.sound_messages_inapp = 0;
        for (String voicepack:voice.keySet()) {
            this.sound_messages_inapp = sound_messages_inapp + voice.get(voicepack);
        }
        Log.d("IASingleton Inapp", "sound messages total:" + String.valueOf(this.sound_messages_inapp) );
        return this.sound_messages_inapp;
    }

    public String getIMEI() {
        return IMEI;
    }

    public boolean isUnlimited_flashpics_inapp() {
        Log.d("IASingleton Inapp", "unlimited flash pics:" + String.valueOf(unlimited_flashpics_inapp) );
        return unlimited_flashpics_inapp;
    }

    public boolean isUnlimited_soundmsgs_inapp() {
        Log.d("IASingleton Inapp", "unlimited sound msgs:" + String.valueOf(unlimited_soundmsgs_inapp) );
        return unlimited_soundmsgs_inapp;
    }

    public boolean isPremium_plus_video_inapp() {
        return premium_plus_video_inapp;
    }

    public void setPremium_plus_video_inapp(boolean premium_plus_video_inapp) {
        this.premium_plus_video_inapp = premium_plus_video_inapp;
    }

    public boolean isVideo_inapp() {
        return video_inapp;
    }

    public void setVideo_inapp(boolean video_inapp) {
        this.video_inapp = video_inapp;
    }

    /**
     * Returns the live map, so callers that change it change the singleton's credit counts
     * directly.
     */
    public HashMap<String,Integer> getFlash() {
        return flash;
    }

    public void setVoice(HashMap<String,Integer> voice) {
        this.voice = voice;
    }

    public HashMap<String,Integer> getVoice() {
        return voice;
    }

    public void setFlash(HashMap<String,Integer> flash) {
        this.flash = flash;
    }

    public void setPackagesInStore(HashMap<String,String> packs) {
        this.packagesInStore = packs;
    }

    public HashMap<String,String> getPackagesInStore() {
        return packagesInStore;
    }

    public void setPackages_status(HashMap<String,Date> packages_status) {
        this.packages_status_expiration = packages_status;
    }

    public HashMap<String,Date> getPackages_status() {
        return packages_status_expiration;
    }

    /**
     * isGift is only logged here. The server is told the transaction is consumed before the local
     * state is updated for the product id.
     */
    public void consumeIA(boolean isGift,String transactionID, String productId){
        Log.d("SofTime SofConsume inapps", "see if is gift -->" + isGift + " transaction id is " + transactionID + " productid is " + productId);
        NetworkOperationsService.startUpdateStatusOfIAP(mContext, transactionID, "consumed");
        mUtilities.updateSingletonAfterConsuming(productId, mContext);
    }
}

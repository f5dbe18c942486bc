package gr.fenlavel.guythegnetwork.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import com.koushikdutta.async.http.AsyncSSLSocketMiddleware;
import com.koushikdutta.ion.Ion;

import gr.fenlavel.guythegnetwork.DB.Blocked;
import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.DB.Favorites;
import gr.fenlavel.guythegnetwork.DB.Messages;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Helpers shared by the screens: bitmaps and fonts, the current user from the Singleton or Realm,
 * SSL set-up, locations, dates and in-app state. The constructor only keeps the context, so it can
 * run as a field initializer before an activity is attached.
 */
public class Utilities {

    private Context mContext;

    public Utilities(Context context) {
        mContext = context;
    }

    /**
     * The decoder rounds inSampleSize down to a power of two, so 4 gives a quarter of the width
     * and height. 1 or less decodes at full size.
     */
    public Bitmap downscaleBitmapUsingDensities(Context context, int sample, int drawableRes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeResource(context.getResources(), drawableRes, options);
    }

    public Typeface getFont(Context context) {
        return getFont(context, 1);
    }

    /**
     * Style 1 is regular, 2 italic and 3 bold.
     */
    public Typeface getFont(Context context, int style) {
        switch (style) {
            case 2:
                return Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
            case 3:
                return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
            default:
                return Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
    }

    /**
     * The session user; null until a login or a restore has set it.
     */
    public Lolas getCurrentUser() {
        return Singleton.getInstance(mContext).getCurrLola();
    }

    /**
     * A managed object of this thread's default Realm, or null. The Realm is left open, so the
     * object stays usable on this thread.
     */
    public CurrUser getCurrentUserFromDB(String userid) {
        RealmResults<CurrUser> users = Realm.getInstance(mContext).where(CurrUser.class).equalTo("userid", userid).findAll();
        return users.size() > 0 ? users.get(0) : null;
    }

    /**
     * The stored user with the newest logindate, or null; the Realm is left open as above.
     */
    public CurrUser getLastUserLoggedinDB() {
        RealmResults<CurrUser> users = Realm.getInstance(mContext).where(CurrUser.class).findAll();
        // Sorted ascending, so the last element has the newest logindate.
        users.sort("logindate", true);
        return users.size() > 0 ? users.get(users.size() - 1) : null;
    }

    /**
     * Rebuilds the session user from the stored row, with the blocked ids stored in Realm.
     */
    public Lolas userFromDBtoLola(CurrUser user) {
        Location location = new Location("");
        location.setLatitude(user.getLatitude());
        location.setLongitude(user.getLongitude());
        Lolas lola = new Lolas(user.getUserid(), user.getUsername(), user.getEmail(), location,
                user.getLocationName(), user.getMood(), user.getAboutme(), user.getShape(), user.getAge(),
                user.getBirthday(), user.getHeight(), user.getProfilepicture(), user.getThumbName(),
                new ArrayList<String>());
        lola.setUuid(user.getUuid());
        lola.setVerified(user.getVerified());
        lola.setFemVerified(user.getFemverified());
        lola.setPassword(user.getPassword());
        lola.setSdkVersion(user.getSdkversion());
        // This takes every Blocked row in the Realm, not only this user's. The ids are copied to
        // Strings so the list stays readable after the close below.
        ArrayList<String> blocked = new ArrayList<String>();
        Realm realm = Realm.getInstance(mContext);
        for (Blocked row : realm.where(Blocked.class).findAll()) {
            blocked.add(String.valueOf(row.getBlockuserid()));
        }
        realm.close();
        lola.setBlocked(blocked);
        return lola;
    }

    /**
     * Makes Ion's default instance use the platform's trusted certificates, and records it in the
     * Singleton.
     */
    public void setUpSSLConn() throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException, KeyManagementException {
        // The same trust managers go to both the SSL context and the middleware. The Singleton
        // flag is set only if every step before it succeeded.
        TrustManager[] trustManagers = trustManagers();
        AsyncSSLSocketMiddleware middleware = Ion.getDefault(mContext).getHttpClient().getSSLSocketMiddleware();
        middleware.setSSLContext(sslContext(trustManagers));
        middleware.setTrustManagers(trustManagers);
        Singleton.getInstance(mContext).setSslSet(true);
    }

    /**
     * The trust managers of the platform's default trust store (a null KeyStore).
     */
    static TrustManager[] trustManagers() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the system's default trusted certificates.
        factory.init((KeyStore) null);
        return factory.getTrustManagers();
    }

    static SSLContext sslContext(TrustManager[] trustManagers) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers send no client certificate; a null SecureRandom uses the default
        // source.
        sslContext.init(null, trustManagers, null);
        return sslContext;
    }

    public String findSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * True when the other device runs API 21 or later; a version that is not a number is false.
     */
    public boolean isVideoAvailable(String sdkVersion) {
        try {
            // "19" gives false and "23" true. A null version also throws NumberFormatException and
            // so gives false.
            return Integer.parseInt(sdkVersion) >= 21;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * "City, Country" from the Geocoder, or "" when it has nothing.
     */
    public String getLocationName(double latitude, double longitude, Context context) {
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                // When there is no locality, the admin area stands in for the city. Either part
                // alone is returned without the comma.
                String city = address.getLocality() != null ? address.getLocality() : address.getAdminArea();
                String country = address.getCountryName();
                if (city != null && country != null) {
                    return city + ", " + country;
                }
                return city != null ? city : country != null ? country : "";
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e("Utilities", "Geocoder: " + e.getMessage());
        }
        return "";
    }

    /**
     * Kilometres with one decimal, e.g. "2.5".
     */
    public String getDistance(Location from, Location to) {
        // distanceTo gives metres. Locale.US keeps the dot as decimal separator, so 2534 m gives
        // "2.5".
        return String.format(Locale.US, "%.1f", from.distanceTo(to) / 1000);
    }

    /**
     * The highest msgid among the user's stored messages, "0" when there is none.
     */
    public String getLastMsgID(String userid) {
        Realm realm = Realm.getInstance(mContext);
        RealmResults<Messages> msgs = realm.where(Messages.class).beginGroup().equalTo("fromuserid", userid)
                .or().equalTo("touserid", userid).endGroup().findAll();
        // Sorted descending, so the first element holds the highest msgid. The String is built
        // before the Realm closes.
        msgs.sort("msgid", false);
        String last = msgs.size() > 0 ? String.valueOf(msgs.get(0).getMsgid()) : "0";
        realm.close();
        return last;
    }

    /**
     * A box blur of a copy scaled down to a quarter, which is returned at that size.
     */
    public Bitmap blurBitmap(Bitmap bitmap) {
        // The floor of 1 keeps images narrower or shorter than 4 px from a zero size, which
        // createScaledBitmap rejects. For example, width 10 gives 2.
        int width = Math.max(1, bitmap.getWidth() / 4);
        int height = Math.max(1, bitmap.getHeight() / 4);
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        int[] blurred = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);
        int radius = 3;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The 7x7 window is clipped at the edges, so count varies. A corner averages 16
                // pixels, an inner pixel 49. 49 * 255 fits easily in an int.
                for (int dy = Math.max(0, y - radius); dy <= Math.min(height - 1, y + radius); dy++) {
                    for (int dx = Math.max(0, x - radius); dx <= Math.min(width - 1, x + radius); dx++) {
                        int p = pixels[dy * width + dx];
                        // The unsigned shift is needed because p >> 24 would give a negative alpha
                        // for alpha of 128 or more.
                        a += p >>> 24;
                        r += (p >> 16) & 0xFF;
                        g += (p >> 8) & 0xFF;
                        b += p & 0xFF;
                        count++;
                    }
                }
                blurred[y * width + x] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
        return Bitmap.createBitmap(blurred, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The username, the time and a random part, e.g. "nick_1450000000000_3f2a9c1b".
     */
    public String randomFileName(String username) {
        // The first 8 characters of a UUID are hex digits.
        return username + "_" + System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * "1" to "12" give the full English month name.
     */
    public String getMonthName(String monthNumber) {
        // "1" maps to index 0. "0", a negative value or text that is not a number throws.
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[Integer.parseInt(monthNumber) - 1];
    }

    /**
     * The age in whole years of a "yyyy-M-d" birthdate, or "" when it can't be read.
     */
    public String countAge(String birthdate, String caller) {
        try {
            Calendar birth = Calendar.getInstance();
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
            // failing.
            birth.setTime(new SimpleDateFormat("yyyy-M-d", Locale.US).parse(birthdate));
            Calendar today = Calendar.getInstance();
            int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // The age is one lower until the birthday's month and day are reached this year.
            // Someone born on the 15th of this month is one year younger on the 14th than on the
            // 15th.
            if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                    && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
                age--;
            }
            return String.valueOf(age);
        } catch (ParseException e) {
            Log.e(caller, "birthdate not read: " + birthdate);
            return "";
        }
    }

    /**
     * True only for a valid "d/M/yyyy HH:mm" date in the future.
     */
    public boolean getTimeDiffForInvitation(String date) {
        SimpleDateFormat format = new SimpleDateFormat("d/M/yyyy HH:mm", Locale.US);
        // Strict parsing makes a 31st of February fail instead of rolling into March.
        format.setLenient(false);
        try {
            return format.parse(date).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * One message of a voice (".voice.<pack>") or flash (".sneaks.<pack>") pack is used up; once
     * the pack is empty, or for any other product, its gift and purchase entries are dropped.
     */
    public void updateSingletonAfterConsuming(String productId, Context context) {
        IASingleton ia = IASingleton.getInstance(context);
        // The pack is the text after the last dot, e.g. "x.voice.ten" gives "ten".
        String pack = productId.substring(productId.lastIndexOf('.') + 1);
        HashMap<String, Integer> counts = productId.contains(".voice.") ? ia.getVoice()
                : productId.contains(".sneaks.") ? ia.getFlash() : null;
        // This decrements the count in the IASingleton's own map. The entries are removed only
        // when the count reaches 0, when the pack is missing or already 0, or when the product is
        // neither voice nor flash.
        if (counts != null && counts.containsKey(pack) && counts.get(pack) > 0) {
            counts.put(pack, counts.get(pack) - 1);
            if (counts.get(pack) > 0) {
                return;
            }
        }
        ia.removeGifts(productId);
        ia.removeGiftsExpiration(productId);
        ia.removePurchases(productId);
    }

    /**
     * The favourites stored in Realm; their favlocation is "lat+lng".
     */
    public ArrayList<Lolas> getFavoritesFromDB() {
        ArrayList<Lolas> favorites = new ArrayList<Lolas>();
        Realm realm = Realm.getInstance(mContext);
        for (Favorites fav : realm.where(Favorites.class).findAll()) {
            Location location = new Location("");
            // The split is on '+' or ','. Any result other than two parts leaves the location at
            // 0,0. A part that is not a number throws NumberFormatException.
            String[] latlng = fav.getFavlocation().split("[+,]");
            if (latlng.length == 2) {
                location.setLatitude(Double.parseDouble(latlng[0]));
                location.setLongitude(Double.parseDouble(latlng[1]));
            }
            Lolas lola = new Lolas(String.valueOf(fav.getFavuserid()), fav.getFavusername(), null, location, null,
                    fav.getFavmood(), fav.getFavabout(), fav.getFavshape(), fav.getFavage(), null, fav.getFavheight(),
                    fav.getFavprofpic(), fav.getFavprofthumb(), new ArrayList<String>());
            lola.setFemVerified(fav.getFemverified());
            lola.setIsFavorite(true);
            favorites.add(lola);
        }
        realm.close();
        return favorites;
    }
}

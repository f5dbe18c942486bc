/*
 * Launch screen that waits for both a network connection and GPS. It then either logs in the
 * newest stored user automatically or sends the user to the Login screen. The two broadcast
 * receivers and the startup checks in onCreate set networkFlag and gpsEnabled. Whichever receiver
 * sees the last missing condition become true calls autologinCheck, and the noDoubleEntry latch
 * allows only one such call. A successful login arrives through EventBus and starts background
 * requests for messages and in-app packages. The screen moves on only after both result events
 * have arrived. Meanwhile it runs fused location updates through a GoogleApiClient and checks
 * purchased in-app packages saved in SharedPreferences against the list of products the billing
 * library reports as owned.
 */
package gr.fenlavel.guythegnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.splunk.mint.Mint;
import com.torlelin.sdk.Torlelin;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Services.RegistrationIntentService;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Singletons.TagManagerSingleton;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.Inapps;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.StrawJson;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.Interval;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * The activity is its own callback target for the Google API client's connection and failure
 * events, for billing events and for fused location fixes, so each of those registrations passes
 * this.
 */
public class Splash extends Activity implements GoogleApiClient.ConnectionCallbacks
        , GoogleApiClient.OnConnectionFailedListener, BillingProcessor.IBillingHandler, LocationListener {
    private static final String TAG = "Splash";

    /**
     * The logged-in user, taken from the Singleton after a successful login. updateUI writes new
     * location fixes onto it only once it has been set.
     */
    private Lolas currUserLoggedin;
    /**
     * Request code used when onConnectionFailed starts a Play services resolution.
     */
    private static final int RC_SIGN_IN = 0;

    /**
     * Becomes true once the in-app packages result has arrived. It is one half of the two-event
     * join that decides when to leave this screen.
     */
    private boolean inappsarranged = false;
    /**
     * Becomes true once the first-messages result has arrived. On a launch without the Gcm action
     * it is set as soon as the message requests are sent. It is the other half of the join.
     */
    private boolean messagesfound = false;
    /**
     * Latch that lets autologinCheck run at most once, even though both receivers can see the last
     * missing condition and connectivity broadcasts can repeat. The shown code never resets it.
     */
    private boolean noDoubleEntry = false;
    private BillingProcessor bp;
    /**
     * Set to GPS_ENABLED when the location settings screen is opened from the GPS dialog.
     */
    private int settingsRequestCode = 0;
    /**
     * Helper built with this activity at field initialisation. It is used for SSL setup, bitmap
     * downscaling and the SDK version sent with login.
     */
    Utilities util =new Utilities(this);
    /**
     * Only the connectivity receiver writes this flag. It starts false and is still false when
     * onCreate tests it.
     */
    private boolean networkFlag;
    /**
     * Set by the startup GPS check and by the GPS receiver. The receiver only ever sets it to
     * true.
     */
    private boolean gpsEnabled;
    /**
     * Null until createNetErrorDialog builds it. After that, the connectivity receiver shows it
     * when the connection drops and dismisses it when the connection returns.
     */
    private AlertDialog netalert;
    /**
     * Built only when GPS is off at startup. The GPS receiver dismisses it once the provider turns
     * on.
     */
    private AlertDialog GPSalert;
    /**
     * The newest stored user chosen by continueWithLogin. Its id is also used for the in-app
     * request after login, and updateUI writes location fixes onto it.
     */
    private CurrUser user;
    private Dialog dialog;

    //GPS STUFF
    private static final int GPS_ENABLED = 1;
    private double mlat;
    private double mlon;

    /**
     * Keys for storing activity state in the Bundle.
     */
    private final static String REQUESTING_LOCATION_UPDATES_KEY = "requesting-location-updates-key";
    private final static String LOCATION_KEY = "location-key";
    private final static String LAST_UPDATED_TIME_STRING_KEY = "last-updated-time-string-key";

    /**
     * Provides access to the Fused Location Provider API.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Stores parameters for requests to the FusedLocationProviderApi.
     */
    private LocationRequest mLocationRequest;

    /**
     * Stores the types of location services the client is interested in using. Used for checking
     * settings to determine if the device has optimal location settings.
     */
    private LocationSettingsRequest.Builder mLocationRequestBuilder;

    private PendingResult<LocationSettingsResult> mResult;

    /**
     * Represents a geographical location.
     */
    private Location mCurrentLocation;

    /**
     * Tracks the status of the location updates request.
     */
    private boolean mRequestingLocationUpdates;
//END GPS

    //GOOGLE CLOUD MESSAGING, REG ID

    private GoogleCloudMessaging gcm;
    private String regid;
    /**
     * Keys in the "Gcm_Pref_Key" preferences file that getRegistrationId reads. A stored id counts
     * only if it was saved under the current app version.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";

    /**
     * Stops a second connection resolution from starting while one is pending. onConnectionFailed
     * clears it only when launching the resolution throws.
     */
    private boolean mIntentInProgress;

    /**
     * Local time of the last fix, formatted by DateFormat. It is saved into and restored from the
     * instance-state bundle.
     */
    private String mLastUpdateTime;

    /**
     * Tracks connectivity. The network counts as up if the broadcast's own NetworkInfo is
     * CONNECTED or the current active network is connected or connecting. The receiver then hides
     * or shows netalert and starts the login check if GPS is already on.
     */
    private BroadcastReceiver mNetworkStateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The system's current active network is read on every broadcast. A broadcast about
            // one network type can therefore still count as connected while another network is up.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            // Broadcasts without extras are ignored completely, so networkFlag and the dialog stay
            // as they were.
            if (intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null) Log.d("internetreceiver",ni.getTypeName());
                // && binds tighter than ||, so this means "ni is CONNECTED, or isConnected". A
                // null ni still passes when the active network is up.
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED || isConnected) {
                    //Network is available
                    networkFlag = true;
                    if (netalert!=null) {
                        netalert.dismiss();
                    }
                    Log.d("internetreceiver", "coonected");
                    // When GPS is still off, nothing starts here. Because networkFlag is now true,
                    // the GPS receiver makes the login call once the provider turns on.
                    if(gpsEnabled){
                        if (!noDoubleEntry) {
                            noDoubleEntry = true;
                            autologinCheck();
                        }
                    } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                        //No connectivity
                        Log.d("internetreceiver", "There's no network connectivity");
                    }
                } else {

                    //Network is unavailable
                    networkFlag = false;
                    // The existing dialog is shown again only if it has already been built and is
                    // hidden. It is never rebuilt here.
                    if (netalert!=null && !netalert.isShowing()) {
                        netalert.show();
                    }
                }
            }

        }
    };
    /**
     * Reacts to location provider changes. It only ever sets gpsEnabled to true, so turning GPS
     * off later is just logged and gpsEnabled stays true.
     */
    private BroadcastReceiver mGPSStateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            LocationManager manager;

            manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                Log.d("internetreceiver", "no gps");

            } else {
                Log.d("gpsreceiver", "gps enabled");
                gpsEnabled = true;
                if (GPSalert!=null){
                    GPSalert.dismiss();
                }
                // Login needs both conditions. If the network is not yet known to be up, the
                // connectivity receiver makes the call later instead.
                if (networkFlag){
                    if(!noDoubleEntry) {
                        noDoubleEntry = true;
                        autologinCheck();
                    }
                }

            }

        }
    };

    /**
     * In order, this resets shared session state, sets up billing, SSL, crash reporting and the
     * event bus, and wipes the local database when the schema marker does not match. It then draws
     * the splash images, prepares location services, checks GPS and builds the network dialog.
     * Login itself is never started here; it comes later from the receivers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!isTaskRoot()) {
            // Android launched another instance of the root activity into
            // an existing task so just quietly finish and go away

            finish();
        }
        else {
            // The action bar feature has to be requested before setContentView. The bar is then
            // hidden straight away.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            getActionBar().hide();
            setContentView(R.layout.splash_layout);

            // Both receivers are registered before the first GPS check, so a change that happens
            // later still reaches the login check. CONNECTIVITY_CHANGE is a sticky broadcast, so
            // its receiver also gets the current state soon after registration.
            registerReceiver(mNetworkStateChange, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            registerReceiver(mGPSStateChange, new IntentFilter("android.location.PROVIDERS_CHANGED"));

            // Clears session data that an earlier run in the same process may have left in the
            // shared singletons, so this login starts from an empty state.
            Singleton.getInstance(this).setCurrLola(null);
            Singleton.getInstance(this).setNearUsers(null);
            Singleton.getInstance(this).setCurrLoc(null);
            Singleton.getInstance(this).setLastUseridLogged("0");
            Singleton.getInstance(this).setMessagesLoaded(false);
            TagManagerSingleton.getInstance(this).resetTagManager();
            TagManagerSingleton.getInstance(getApplicationContext());

            // bp has to exist before checkInAppsinShared, which reads its list of owned products.
            bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", this);
            checkInAppsinShared();
            try {
                // SSL setup failures are only logged, and startup continues without that setup.
                util.setUpSSLConn();
            } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
                Log.e(this.getClass().getSimpleName(), "Exception:" + e.getMessage());
            }


            Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

            Torlelin.start(this);

            // Registered with priority 1. The guard matters because EventBus throws if the same
            // subscriber registers twice.
            if (!EventBus.getDefault().isRegistered(this)){
                EventBus.getDefault().register(this, 1);
            }
    //SET REALM MIGRATION
            int Realmversion=4;
            SharedPreferences pref = getSharedPreferences("gr.fenlavel.guythegnetwork", Context.MODE_PRIVATE);
            int migrated = pref.getInt("realm_migrated", 0);
            // Any stored schema marker other than 4, including 0 on first run, deletes the whole
            // local database. This removes saved users, so the next login check finds none and
            // goes to the Login screen.
            if (migrated != Realmversion) {
                pref.edit().putInt("realm_migrated", Realmversion).apply();
                Realm.deleteRealmFile(this);
                Log.e("RealmMigrate", "realm file is deleted");
            }


    //LOGO
            ImageView lolalogo = (ImageView) findViewById(R.id.lola_logo);
            ImageView vanderlogo = (ImageView) findViewById(R.id.fenlavel_logo);
            ImageView splashBackground= (ImageView) findViewById(R.id.splash_background);
            // Each splash image is decoded through the density-aware downscaler rather than loaded
            // at full size.
            splashBackground.setImageBitmap(util.downscaleBitmapUsingDensities( this,1, R.drawable.splashscreenbgrnd));

            lolalogo.setImageBitmap(util.downscaleBitmapUsingDensities(this,1, R.drawable.splashscreenlogo));
            vanderlogo.setImageBitmap(util.downscaleBitmapUsingDensities(this,1, R.drawable.vanderboxlogo));
            //end set logo
            Singleton.getInstance(this).setCon(new Constants(this));

    //start mapping
            createLocationRequest();
            // The location request object is built first and read when updates start. This only
            // builds the client; onResume connects it.
            buildGoogleApiClient();

        // Restores location state when the activity is being recreated. This and the checks below
        // run only on the task-root path.
        updateValuesFromBundle(savedInstanceState);
        // When GPS is off, checkGpsConnection shows the dialog and returns the provider's current
        // state, which is still false. Login then waits for the GPS receiver.
        gpsEnabled = checkGpsConnection();
        //check connection



        if (!networkFlag) {
            // Receivers run on the main thread only after onCreate returns, so networkFlag is
            // false here and the dialog is built on every launch. The first broadcast that reports
            // a connection dismisses it.
            createNetErrorDialog();

        }
        }


    }
    /**
     * Repeats the two-condition test as a guard before login goes ahead.
     */
    private void autologinCheck(){
        if (gpsEnabled && networkFlag) {
            continueWithLogin();
        }
    }

    //USER WHEN FOUND IN DATABASE IS AUTOLOGGED IN
    private void continueWithLogin(){
        // Picks the stored user with the latest logindate: the results are sorted ascending and
        // the last one is taken. A verified user with autologin 1 logs in through the network
        // service, and the result comes back as a LoginSuccessEvent. Every other case opens Login
        // after a delay: 4 s for a verified user without autologin, 3 s for an unverified user,
        // and 2 s when no user is stored.
        Realm realm = Realm.getInstance(this);
        RealmResults<CurrUser> result = realm.where(CurrUser.class).findAll();
        result.sort("logindate", true);
        if (result.size()>0) {
            user = result.get(result.size() - 1);
            // The verified flag is compared with the string "1". Any other value takes the
            // unverified path.
            if(user.getVerified().equals("1")) {
                Log.d("Splash Autologin:", "userid found-----------------> " + user.getUserid() + " -->" + user.getUsername());
                Singleton.getInstance(this).setLastUseridLogged(user.getUserid());
                int autologin = user.getAutologinEnabled();
                if (autologin == 1) {
                    // The credentials go as a single "username,password" argument, with the
                    // autologin flag and the SDK version passed alongside.
                    NetworkOperationsService.startUserLogin(this, user.getUsername() + "," + user.getPassword(), autologin, util.findSdkVersion());
                } else {
                    // The ticks do nothing. Only onFinish, after the full 4000 ms, opens Login and
                    // finishes this screen.
                    new CountDownTimer(4000, 1000) {

                        public void onTick(long millisUntilFinished) {

                        }

                        public void onFinish() {
                            startActivity(new Intent(Splash.this, Login.class));
                            finish();
                        }
                    }.start();

                }
            }
            else{
                new CountDownTimer(3000, 1000) {

                    public void onTick(long millisUntilFinished) {

                    }

                    public void onFinish() {
                        startActivity(new Intent(Splash.this, Login.class));
                        finish();
                    }
                }.start();
            }
        } else {
            Log.d("Splash Autologin", "NO userid found---------");
            new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    startActivity(new Intent(Splash.this, Login.class));
                    finish();
                }
            }.start();

        }
    }

    /**
     * Connects the client each time the screen comes to the front. onPause disconnects it, so the
     * connection and any updates follow the screen's visibility.
     */
    @Override
    protected  void onResume(){
        super.onResume();

        if (mGoogleApiClient!=null && !mGoogleApiClient.isConnected()){
            mGoogleApiClient.connect();
        }


        // connect() is asynchronous, so straight after a new connect this test is false and
        // onConnected decides instead.
        if (mGoogleApiClient.isConnected() && !mRequestingLocationUpdates) {
            startLocationUpdates();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stop location updates and disconnect the GoogleApiClient object.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A second guard before disconnecting. After onPause the client is normally already
        // disconnected, so this matters only if it reconnected in between.
        if (mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the result events stop reaching this destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        Log.e(this.getClass().getSimpleName(),"Destroyed");
        Realm.getInstance(this).close();
        // Receivers and billing are only set up when this activity is the task root
        if (bp != null) {
            // The receivers are unregistered only on the path where bp exists, which is the same
            // path that registered them.
            unregisterReceiver(mNetworkStateChange);
            unregisterReceiver(mGPSStateChange);
            bp.release();
        }

    }

    /**
     * Handles the result of the login request sent from continueWithLogin. Result 0 stores the
     * logged-in user and sends the message and in-app requests whose results meet in the join.
     * Result 4 shows a toast and returns to Login, and result 10 returns to Login without a
     * message. Any other code is ignored, and the screen stays.
     */
    public void onEventMainThread(EventsProvider.LoginSuccessEvent event){
        if (event.result==0){
            currUserLoggedin=Singleton.getInstance(this).getCurrLola();
            // Both join flags are cleared before the requests go out, so the join counts only this
            // login's results.
            inappsarranged=false;
            messagesfound=false;
            // A launch with the "Gcm" action loads messages for the sender named in the intent
            // extra and skips the flat-message request. The join then waits for
            // FiftyFirstMessagesFound.
            if (getIntent().getAction()!= null && getIntent().getAction().equals("Gcm")){
                String useridSentMsg= getIntent().getStringExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE");
                Log.e("MessagesFound Splash"," got gcm intent, user who sent the message is "+ useridSentMsg);
                NetworkOperationsService.startFindFirstFiftyMsgs(this, currUserLoggedin.getUserid(), useridSentMsg, "initial");
            }
            else{
                NetworkOperationsService.startFindFirstFiftyMsgs(this, currUserLoggedin.getUserid(), null, "initial");
                NetworkOperationsService.startFindFlatMessages(this, currUserLoggedin.getUserid());
                // Without Gcm, the messages count as found right away, so the in-app result alone
                // is enough to move the screen on.
                messagesfound=true;
            }

            //we check the registration id
            String registrationId = getRegistrationId(this);
            // An empty id means none is stored or the app version has changed, and
            // RegistrationIntentService is then started to get a new one. A stored id is sent to
            // the server only when the Singleton's id list does not already contain it.
            if (registrationId != null && !registrationId.isEmpty()) {
                Log.i(TAG, "registration id is " + registrationId);
                if (!Singleton.getInstance(this).getRegids().contains(registrationId)){
                    NetworkOperationsService.startUserCompletingRegistration(getApplicationContext(), registrationId);
                }
            }
            else{
                Log.i(TAG, "user didn't have a reg id so we will have one now...");
                startService(new Intent(this, RegistrationIntentService.class));

            }

        //get verified packages for this user
            NetworkOperationsService.startGetInApp(this, user.getUserid());
            // Marks the in-app data as set. GetInAppSuccess clears the mark again when the request
            // fails or returns no JSON.
            IASingleton.getInstance(getApplicationContext()).setisSet(true);
        }

        else if(event.result==4){
            startActivity(new Intent(this, Login.class));
            Toast.makeText(this,"Error in sign in. Try again later", Toast.LENGTH_LONG).show();
            Log.e("Splash Autologin","Json Null");
            finish();
        }
    else if (event.result==10){
            startActivity(new Intent(this, Login.class));
            Log.e("Splash Autologin","Json Null");
            finish();
        }
    }

    /**
     * Stores the in-app JSON when the request succeeded and returned data. Otherwise it clears the
     * set mark. Either way, the event counts as arrived for the join.
     */
    public void onEventMainThread(EventsProvider.GetInAppSuccess event){
        if(event.result==0)
        {
            if(event.jsonresult!=null) {
                Singleton.getInstance(this).setInAppsJson(event.jsonresult);
                Log.e("NewMessagesFound", "Splash got inapp");
            }
            else{
                IASingleton.getInstance(getApplicationContext()).setisSet(false);
            }
        }
        else
            IASingleton.getInstance(getApplicationContext()).setisSet(false);
        // Together with messagesfound this forms a two-event join: whichever of the two events
        // arrives second opens the next screen and finishes this one. An event that comes after
        // that, while this screen is finishing, opens nothing more.
        inappsarranged = true;
        // !isFinishing() stops a second navigation once the other handler has already moved on.
        if (messagesfound == true && !isFinishing()) {
            Log.e("MessagesFound Splash", "messages found before in apps");

            Intent i;
            // A Gcm launch opens the conversation screen and copies across three string extras
            // from the launching intent. Any other launch opens MainActivity.
            if (getIntent().getAction()!= null && getIntent().getAction().equals("Gcm")){
                i = new Intent(this, ConversationActivity.class);
                i.setAction("Gcm");
                i.putExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE", getIntent().getExtras().getString("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE"));
                i.putExtra("gr.fenlavel.guythegnetwork.TEMP", getIntent().getExtras().getString("gr.fenlavel.guythegnetwork.TEMP"));
                i.putExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE2", getIntent().getExtras().getString("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE2"));
            }
            else{
                i = new Intent(this, MainActivity.class);
            }
            startActivity(i);
            finish();
        }
    }



    /**
     * Results 0 and 1 mark the messages as loaded, and any other result marks them as not loaded.
     * In both cases the event counts as arrived for the join, so a failed load still lets the
     * screen move on.
     */
    public void onEventMainThread(EventsProvider.FiftyFirstMessagesFound event){
        Log.e("MessagesFound Splash", "event result is "+ event.getResult());
        if (event.getResult()==0 || event.getResult()==1){
            Singleton.getInstance(this).setMessagesLoaded(true);
        }
        else{
            Singleton.getInstance(this).setMessagesLoaded(false);
        }
        Log.e("MessagesFound Splash","----->"+ event.getNewMsgsNo());
        messagesfound=true;
        // Moves on only if the in-app result has already arrived. Otherwise GetInAppSuccess does
        // it when that result comes.
        if (inappsarranged == true && !isFinishing()) {
            Log.e("MessagesFound Splash", "messages found after in apps");


            Intent i;
            if (getIntent().getAction()!= null && getIntent().getAction().equals("Gcm")){
                i = new Intent(this, ConversationActivity.class);
                i.setAction("Gcm");
                i.putExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE", getIntent().getExtras().getString("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE"));
                i.putExtra("gr.fenlavel.guythegnetwork.TEMP", getIntent().getExtras().getString("gr.fenlavel.guythegnetwork.TEMP"));
                i.putExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE2", getIntent().getExtras().getString("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE2"));
            }
            else{
                i = new Intent(this, MainActivity.class);
            }
            startActivity(i);
            finish();
        }
    }



    /**
     * Returns the stored id only if it was saved under the current versionCode, and an empty
     * string otherwise. A missing version entry reads as Integer.MIN_VALUE, so an id without a
     * recorded version also comes back empty.
     */
    public String getRegistrationId(Context context) {
        final SharedPreferences prefs = getSharedPreferences("Gcm_Pref_Key",
                Context.MODE_PRIVATE);
        // Check if app was updated; if so, the stored registration id is not used
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i("Splash", "App version changed.");
            return "";
        }
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        Log.e("Splash-regid", registrationId);
        if (registrationId == null || registrationId.isEmpty()) {
            Log.i("Splash", "Registration not found.");
        }
        return registrationId;
    }

    /**
     * Returns the versionCode of this app's own package. Looking up the running package's own name
     * is not expected to fail, so a failure is rethrown as an unchecked exception.
     */
    protected static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    //checks whether GPS is enabled, asking the user to enable it if not
    public  boolean checkGpsConnection(){
        // Returns true at once when GPS is on. Otherwise it shows the enable dialog and returns
        // the provider state straight away, because show() does not wait for the user to answer.
        LocationManager manager;

        manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if ( !manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ) {
            return buildAlertMessageNoGps(manager);
        }
        return true;
    }
    /**
     * The dialog cannot be cancelled with the back key. "Enable GPS" opens the location settings
     * screen, and "Cancel" closes the dialog and finishes the activity, so the app cannot get past
     * this screen without GPS.
     */
    private boolean buildAlertMessageNoGps(LocationManager manager) {


        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("GPS must be enabled, so that Lola can find users near you.")
                .setCancelable(false)
                .setPositiveButton("Enable GPS", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        Intent i = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(i, GPS_ENABLED);
                        // Records which settings screen was opened. It is the same code that was
                        // passed to startActivityForResult.
                        settingsRequestCode = GPS_ENABLED;

                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        GPSalert = builder.create();
        GPSalert.show();
        return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
    }


    /**
     * The dialog cannot be cancelled with the back key. "Settings" opens system settings without
     * finishing the activity, and the dialog stays referenced in netalert so the connectivity
     * receiver can dismiss it or show it again. "Cancel" finishes the activity.
     */
    protected void createNetErrorDialog(){

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = "You need a network connection to use this application. Please turn on mobile network or Wi-Fi in Settings.";
        String alertTitle = "No Internet Connection";
        String positiveButtonText = "Settings";
        String negativeButtonText = "Cancel";
        builder.setMessage(message)
                .setTitle(alertTitle)
                .setCancelable(false)
                .setPositiveButton(positiveButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent i = new Intent(
                                        Settings.ACTION_SETTINGS);
                                startActivity(i);
                            }
                        }
                )
                .setNegativeButton(negativeButtonText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }
                );
        netalert = builder.create();
        netalert.show();

    }

    /**
     * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
     * LocationServices API.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    /**
     * Runs when a GoogleApiClient object successfully connects.
     */
    @Override
    public void onConnected(Bundle connectionHint) {

        // Updates start here only when the restored state says they were already running.
        if (mRequestingLocationUpdates) {
            startLocationUpdates();
        }
    }

    /**
     * Requests location updates from the FusedLocationApi.
     */
    protected void startLocationUpdates() {
        LocationServices.FusedLocationApi.requestLocationUpdates(
                mGoogleApiClient, mLocationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.i(TAG, "Connection suspended");
        // Tries to reconnect right after a suspension, without any delay.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {

        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
        // Only one resolution runs at a time. If sending its intent fails, the flag is cleared and
        // a plain reconnect is tried. A failure with no resolution is only logged.
        if (!mIntentInProgress && result.hasResolution()) {
            try {
                mIntentInProgress = true;
                result.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
                mGoogleApiClient.connect();
            }
        }
    }



    /**
     * Verify that Google Play services is available before making a request.
     *
     * @return true if Google Play services is available, otherwise false
     */
    private boolean servicesAvailable() {
        GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        int resultCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        // A user-recoverable error is only logged and the method returns false. An unrecoverable
        // error also shows a toast and finishes the activity.
        if (ConnectionResult.SUCCESS == resultCode) {
            return true;
        } else {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {

                Log.e("Splash Error at servicesAvailable", String.valueOf(resultCode));
            }
            else {
                Toast.makeText(this, "This device is not supported.",
                        Toast.LENGTH_LONG).show();
                finish();
            }
            return false;
        }
    }



    /**
     * Sets up the location request.
     */
    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();

        // Sets the desired interval for active location updates. This interval is
        // inexact. You may not receive updates at all if no location sources are available, or
        // you may receive them slower than requested. You may also receive updates faster than
        // requested if other applications are requesting location at a faster interval.
        mLocationRequest.setInterval(10000);

        // Sets the fastest rate for active location updates. This interval is exact, and your
        // application will never receive updates faster than this value.
        mLocationRequest.setFastestInterval(8000);

        // High accuracy matches the GPS requirement that startup enforces.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saves the three location fields under the keys that updateValuesFromBundle reads back.
        // The location is null if no fix has arrived yet.
        savedInstanceState.putBoolean(REQUESTING_LOCATION_UPDATES_KEY, mRequestingLocationUpdates);
        savedInstanceState.putParcelable(LOCATION_KEY, mCurrentLocation);
        savedInstanceState.putString(LAST_UPDATED_TIME_STRING_KEY, mLastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Updates fields based on data stored in the bundle.
     *
     * @param savedInstanceState The activity state saved in the Bundle.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        Log.i(TAG, "Updating values from bundle");
        // The bundle is null on a first launch, so nothing is restored and updateUI is not called.
        // Each key is read only if it is present, so a partial bundle leaves the other fields at
        // their defaults.
        if (savedInstanceState != null) {
            // Update the value of mRequestingLocationUpdates from the Bundle.
            if (savedInstanceState.keySet().contains(REQUESTING_LOCATION_UPDATES_KEY)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(
                        REQUESTING_LOCATION_UPDATES_KEY);
            }

            // Update the value of mCurrentLocation from the Bundle.
            if (savedInstanceState.keySet().contains(LOCATION_KEY)) {
                mCurrentLocation = savedInstanceState.getParcelable(LOCATION_KEY);
            }

            // Update the value of mLastUpdateTime from the Bundle and update the UI.
            if (savedInstanceState.keySet().contains(LAST_UPDATED_TIME_STRING_KEY)) {
                mLastUpdateTime = savedInstanceState.getString(LAST_UPDATED_TIME_STRING_KEY);
            }
            // During onCreate neither user object has been set yet, so this call has no target to
            // update.
            updateUI();
        }
    }


    /**
     * None of the billing callbacks does anything. Owned products are read directly in
     * checkInAppsinShared instead.
     */
    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }
    /**
     * Goes through the packages saved as JSON in SharedPreferences. A package that the billing
     * library still lists as owned is consumed once more than 72 hours have passed since its saved
     * date. A package no longer owned is reported to the server as cancelled. An empty stored
     * string skips the whole check.
     */
    public void checkInAppsinShared(){
        // The owned list comes from the billing processor that onCreate built just before calling
        // this method.
        List<String> listOfPurchases = bp.listOwnedProducts();
        SharedPreferences pref = getSharedPreferences("gr.fenlavel.guythegnetwork", 0);
        String packagesShared = pref.getString("packages_purchased", "");
        if (packagesShared.length()>0) {
            JsonParser parser = new JsonParser();
            JsonObject o = parser.parse(packagesShared).getAsJsonObject();
            StrawJson straw = new StrawJson(o);
            ArrayList<Inapps> inAppsArray = straw.getInapps();
            for (int i = 0; i < inAppsArray.size(); i++) {
                String packageName = inAppsArray.get(i).getPackagename();
                String packageDate = inAppsArray.get(i).getDate();
                String transactionid = inAppsArray.get(i).getTransactionid();
                Log.d("SofTime", "--------------------------");
                Log.d("SofTime", "package is " + packageName);
                Log.d("SofTime", "date is " + packageDate);
                Log.d("SofTime", "transactionid is " + transactionid);
                if (listOfPurchases.contains(packageName)) {
                    boolean timepassed = appDatePassed(packageDate);
                    if (timepassed) {
                        Log.d("SofTime", "finally the inapp time has passed! we consume it");
                        // The package is removed from the parsed object and then consumed through
                        // billing, so it can be bought again.
                        straw.removeInappfromStraw(packageName);
                        bp.consumePurchase(packageName);
                    } else {
                        Log.d("SofTime", "inapp hasn't passed");
                    }
                } else {
                    Log.d("SofTime", "finally the inapp was canceled so we remove it from db");
                    // Reports the cancellation to the server using the transaction id saved with
                    // the package.
                    NetworkOperationsService.startUpdateStatusOfIAP(this, transactionid, "cancelled");
                }
            }
            Log.e("SofTime", "straw now has the packages below : " + straw.getToString());
        } else {
            Log.d("SofTime", "no packages in shared Preferences");
        }

    }
    /**
     * Parses the saved date with the pattern "dd/MM/yyyy hh:mm:ss" and measures the time up to now
     * as a day-time period. For example, a date 3 days and 1 hour ago gives 3*86400 + 3600 =
     * 262800 s, which is over the 259200 s (72 h) limit, so the result is true. Exactly 72 h gives
     * 259200, which is not greater, so the result is false. A date that cannot be parsed returns
     * false.
     */
    protected boolean appDatePassed(String date){

        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
        boolean appDateHasPassed = false;
        try {
            java.util.Date appDate = format.parse(date);
            java.util.Date now = new java.util.Date();
            Interval interval = new Interval(appDate.getTime(), now.getTime());
            Period period = interval.toPeriod(PeriodType.dayTime());
            Log.d("SofTime", "time passed in seconds is " + period.getSeconds());
            Log.d("SofTime", "time passed in minutes is " + period.getMinutes());
            Log.d("SofTime", "time passed in hours is " + period.getHours());
            Log.d("SofTime", "time passed in days is " + period.getDays());
            // A dayTime period holds days, hours, minutes, seconds and millis, with no weeks or
            // months, so adding up the four larger fields covers the whole span. Millis are
            // ignored.
            int timepassed = period.getDays() * 24 * 60 * 60 + period.getHours() * 60 * 60 + period.getMinutes() * 60 + period.getSeconds();
            Log.d("SofTime", "total time passed in seconds is " + timepassed);
            if (timepassed > 72 * 60 * 60) {
                Log.d("SofTime", "time has passed!");
                appDateHasPassed = true;
            }
            else{
                Log.d("SofTime", "time hasnt passed!");
            }
        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("SofTime", "didnt get in");

        }
        return appDateHasPassed;
    }

    /**
     * Callback that fires when the location changes.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Each fix is stored with its local time string, then updateUI copies it onto the user
        // objects.
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        updateUI();
    }

    /**
     * Copies the current fix onto whichever user objects exist: the stored database user, and the
     * logged-in user, which is then written back into the Singleton. If neither is set, nothing
     * happens.
     */
    private void updateUI() {
        if (user!=null) {
            user.setLatitude(mCurrentLocation.getLatitude());
            user.setLongitude(mCurrentLocation.getLongitude());
        }
        if (currUserLoggedin!=null) {
            currUserLoggedin.setLocation(mCurrentLocation);
            Singleton.getInstance(this).setCurrLola(currUserLoggedin);
        }

    }

}

/*
 * Runs the login and sign-up screen: two forms inside a view switcher, a forgot-password dialog,
 * and a connectivity receiver whose flag gates every network request. Button clicks copy the typed
 * fields into the username and pass fields and hand them to NetworkOperationsService. Replies come
 * back as EventBus events, which reach this activity only between onResume and onPause. A result-0
 * login of a verified user sets messagesfound and requests in-app data, and the GetInApp handler
 * opens MainActivity only once messagesfound is true. A successful sign-up reply opens
 * Registration, and a launching intent with action "finish" wipes the stored user, messages and
 * texted users before the form is built.
 */
package gr.fenlavel.guythegnetwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.DB.Messages;
import gr.fenlavel.guythegnetwork.DB.UsersTexted;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Services.RegistrationIntentService;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.GPSTracker;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;
import gr.fenlavel.guythegnetwork.Views.ShownEditText;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class Login extends Activity {

    /**
     * Hold the last values copied from the forms; checkFields overwrites them with the trimmed
     * username and the email with every space removed, so the getters return the cleaned values
     * after validation.
     */
    private String username = "", email = "";

    private GoogleCloudMessaging gcm;
    private String regid;
    /**
     * Keys in the "Gcm_Pref_Key" preferences; the version code stored next to the id lets
     * getRegistrationId reject an id saved under a different app version.
     */
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String TAG = "Login";
    /**
     * Shared by showVerifyPopup and showForgotPopup, so it holds whichever dialog was built last;
     * the RestorePassword handler dismisses whatever it holds at that moment.
     */
    private Dialog dialog;
    private TextView mLogin, loginbutton, signupbutton;
    private View backView;
    private CheckBox mAutologin;
    private TextView forgot;
    private ProgressDialog progress;
    private Realm realm;

    private SimpleDraweeView loginBackground;
    /*
    * result codes:
    * 100 = email already exists
    * 101 = username already exists
    * 5 = username/password not filled
    * 0 = success
    * 4 = json is null (must send again)
    * 2 = wrong username/password
    * */

    private ViewSwitcher mSwitcher;
    /**
     * usernameTxt belongs to the login form; signupUsernameTxt and emailTxt belong to the sign-up
     * form.
     */
    private EditText usernameTxt, signupUsernameTxt, emailTxt;
    private ShownEditText passwordLog, passwordSign;

    /**
     * Seeded from the cached singleton location by updateUI and replaced by the GPSTracker reading
     * in signupUser; with no cached location both start at 0.0.
     */
    private double mlat, mlon;
    private Location location;

    private String pass = "", usernameHint = "username", passwordHint = "password", emailHint = "email";

    private Utilities util;

    /**
     * Set only by a result-0 login of a verified user; an in-app reply that arrives while it is
     * still false sets inappfound but keeps the user on this screen.
     */
    private boolean messagesfound = false;

    private boolean inappfound = false;
    /**
     * Starts false and is written only by mNetworkStateChange, so both buttons refuse to send
     * anything until the receiver has seen a connected state.
     */
    private boolean networkFlag = false;
    private Boolean thereIsNetConn;

    public String finalUsername;
    private boolean mIntentInProgress;
    /**
     * Set to "0" in onCreate and returned by getUserID.
     */
    public String finalUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before setContentView inflates the SimpleDraweeView in
        // activity_login, or that view cannot be created.
        Fresco.initialize(this);
        // requestFeature must run before setContentView, and getActionBar returns a bar only
        // because this feature was requested.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();

        // Registered before any button exists and unregistered in onDestroy, so the receiver lives
        // exactly as long as the activity.
        registerReceiver(mNetworkStateChange, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));

        setContentView(R.layout.activity_login);
        util = new Utilities(this);

        // SSL setup runs once per singleton, guarded by its flag; any failure is only logged and
        // onCreate continues.
        if (!Singleton.getInstance(this).isSslSet()) {
            try {
                util.setUpSSLConn();
            } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
                Log.e(getClass().getSimpleName(), "Exception:" + e.getMessage());
            }
        }
        // An intent action of "finish" means the user is logging out: both singletons are reset
        // and a fresh Constants is installed before the stored data is wiped.
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().equals("finish")) {

                //here we will wipe off all data for this user
                //Removing data from Singletons too

                Singleton.getInstance(this).resetSingleton(this);
                IASingleton.getInstance(this).resetSingleton(this);
                // showVerifyPopup later reads mood icons through getCon, so a Constants object
                // must be present again after the reset.
                Constants con = new Constants(this);
                Singleton.getInstance(this).setCon(con);

                Realm realm = Realm.getInstance(this);

                RealmResults<CurrUser> user = realm.where(CurrUser.class).findAll();
                RealmResults<Messages> msgs = realm.where(Messages.class).findAll();
                RealmResults<UsersTexted> usersTexted = realm.where(UsersTexted.class).findAll();

                // Clearing RealmResults deletes the objects and has to happen inside a write
                // transaction; all three tables are cleared in one transaction so they are removed
                // together.
                realm.beginTransaction();
                user.clear();
                msgs.clear();
                usersTexted.clear();
                realm.commitTransaction();
                realm.close();
            }
        }

        loginBackground = (SimpleDraweeView) findViewById(R.id.login_background);
        // A res scheme URI whose path is the resource id is how Fresco loads a drawable from the
        // app's resources.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.drawable.splashscreenbgrnd))
                .build();
        loginBackground.setImageURI(uri);


        forgot = (TextView) findViewById(R.id.forgot);

        ImageView loginqueen = (ImageView) findViewById(R.id.iv_queen);
        loginqueen.setImageBitmap(util.downscaleBitmapUsingDensities(this, 1, R.drawable.loginlolalogo));

        ImageView usericon = (ImageView) findViewById(R.id.usericon);
        usericon.setImageBitmap(util.downscaleBitmapUsingDensities(this, 1, R.drawable.user_icon));

        ImageView lockicon = (ImageView) findViewById(R.id.lockicon);
        lockicon.setImageBitmap(util.downscaleBitmapUsingDensities(this, 1, R.drawable.password_icon));

        usernameTxt = (EditText) findViewById(R.id.username_editxt);
        usernameTxt.setTypeface(util.getFont(this, 1));
        // Wrapping the hint in i tags makes it render in italics.
        usernameTxt.setHint(Html.fromHtml("<i>" + usernameHint + "</i>"));

        signupUsernameTxt = (EditText) findViewById(R.id.et_username);
        signupUsernameTxt.setTypeface(util.getFont(this, 1));
        signupUsernameTxt.setHint(Html.fromHtml("<i>" + usernameHint + "</i>"));

        emailTxt = (EditText) findViewById(R.id.et_email);
        emailTxt.setTypeface(util.getFont(this, 1));
        emailTxt.setHint(Html.fromHtml("<i>" + emailHint + "</i>"));

        passwordLog = (ShownEditText) findViewById(R.id.password_editxt);
        // The listener goes on the inner EditText with id edittext inside the ShownEditText,
        // because that is the view that receives the IME action.
        EditText loginPasswordEdit = (EditText) passwordLog.findViewById(R.id.edittext);
        loginPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the login password clicks the login button only while the switcher is
                // tagged "login"; returning false otherwise leaves the key to default handling.
                // mSwitcher and loginbutton are assigned later in onCreate, but this runs only on
                // a key action after onCreate has finished.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mSwitcher.getTag().equals("login")) {
                        loginbutton.performClick();
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
        });

        passwordSign = (ShownEditText) findViewById(R.id.et_password);
        EditText signupPasswordEdit = (EditText) passwordSign.findViewById(R.id.edittext);
        signupPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the sign-up password always triggers the sign-up click.
                    signupbutton.performClick();
                    return true;
                }
                return false;
            }
        });

        finalUserID = "0";
        finalUsername = "";

        mSwitcher = (ViewSwitcher) findViewById(R.id.vs_loginform);
        // The tag records which form is shown; the mLogin toggle below flips it in step with
        // showNext.
        mSwitcher.setTag("login");
        mLogin = (TextView) findViewById(R.id.tv_signup);
        backView = findViewById(R.id.logBackground);
        mAutologin = (CheckBox) findViewById(R.id.autologin_check);

        // updateUI copies this cached location into mlat and mlon.
        location = Singleton.getInstance(this).getCurrLoc();


        updateUI();
        loginbutton = (TextView) findViewById(R.id.login_btn);
        signupbutton = (TextView) findViewById(R.id.signup_btn);

        mLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label names the form a tap switches to: when it reads "LOGIN" the tap
                // returns to the login form, relabels it "SIGN UP" and tags "login", and the
                // reverse otherwise. showNext alternates the two children, so tag and visible form
                // stay paired only because they start paired.
                if (mLogin.getText().equals("LOGIN")) {
                    mLogin.setText("SIGN UP");
                    mSwitcher.setTag("login");
                } else {
                    mLogin.setText("LOGIN");
                    mSwitcher.setTag("signup");
                }
                mSwitcher.showNext();
            }
        });

        loginbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // check internet connection before going on
                if (networkFlag) {

                    //this thing prevents the user from double tapping the button

                    loginbutton.setClickable(false);
                    // Only onFinish matters: the button becomes clickable again after 3000 ms even
                    // if no reply arrived, while the failure branches of the login handler
                    // re-enable it sooner.
                    new CountDownTimer(3000, 1000) {
                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            loginbutton.setClickable(true);
                        }
                    }.start();

                    Toast.makeText(Login.this, "Logging in..Please wait", Toast.LENGTH_LONG).show();
                    // Looking the view up again returns the same EditText assigned in onCreate.
                    usernameTxt = (EditText) findViewById(R.id.username_editxt);
                    setUsername(usernameTxt.getText().toString());
                    setPass(passwordLog.getText().toString());
                    hideKeyboard();

                    // loginUser checks networkFlag again and then requires both fields to be
                    // non-empty.
                    loginUser();

                } else {
                    Toast.makeText(Login.this, "Check your internet connection and try again!", Toast.LENGTH_LONG).show();
                }
            }
        });

        signupbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (networkFlag) {
                    // The email is not copied here; signupUser reads it from emailTxt itself.
                    setUsername(signupUsernameTxt.getText().toString());
                    setPass(passwordSign.getText().toString());
                    signupUser();
                } else {
                    Toast.makeText(Login.this, "Check your internet connection and try again!", Toast.LENGTH_LONG).show();
                }
            }
        });

        forgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPopup();
            }
        });

    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Following the greenrobot EventBus convention, onEvent methods run on the posting thread
        // and onEventMainThread methods on the main thread; events posted while paused are not
        // delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mNetworkStateChange);
        // Realm.getInstance is reference counted, so each getInstance needs its own close. The
        // instances opened in onCreate and in each onEvent call are closed there, not here.
        Realm.getInstance(this).close();
    }


    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, or empty string if there is no existing
     * registration ID or the app version changed.
     */
    public String getRegistrationId(Context context) {
        // Same preference file that storeRegistrationId and sendRegistrationIdToBackend write to.
        final SharedPreferences prefs = getSharedPreferences("Gcm_Pref_Key", Context.MODE_PRIVATE);
        // Integer.MIN_VALUE is the default when no version was stored, so an id saved without a
        // version is treated as stale.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        String registrationId;
        // Example: an id stored under version 7 is returned as "" once the app runs as version 8,
        // even though the id is still in the preferences.
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            registrationId = "";
        } else {
            registrationId = prefs.getString(PROPERTY_REG_ID, "");
            Log.i(TAG + "-regid", registrationId);
            if (registrationId == null || registrationId.isEmpty()) {
                Log.i(TAG, "Registration not found.");
            }
        }
        return registrationId;
    }

    public void onEvent(EventsProvider.LoginSuccessEvent event) {
        // The current user is read from the singleton before the result code is checked, and
        // showVerifyPopup depends on this field.
        currUser = Singleton.getInstance(this).getCurrLola();
        // Opened and closed within this call, matching the reference-counted Realm instances
        // described in onDestroy.
        realm = Realm.getInstance(this);

        if (event.result == 0) {

            // An unverified user stops at the verify popup, and messagesfound stays false, so the
            // in-app path never leaves this screen.
            if (currUser.getVerified().equals("0")) {
                showVerifyPopup();
            } else {
                String regid = getRegistrationId(Login.this);
                // A stored id that the singleton's list does not yet contain is sent to the
                // server; with no stored id, RegistrationIntentService is started to obtain one.
                if (regid != null && !regid.isEmpty()) {
                    Log.d("Login" + " regid", "registration id is " + regid);
                    if (!Singleton.getInstance(Login.this).getRegids().contains(regid)) {
                        NetworkOperationsService.startUserCompletingRegistration(getApplicationContext(), regid);
                    }
                } else {
                    Log.d("Login" + " regid", "user didn't have a reg id so we will have one now...");
                    startService(new Intent(Login.this, RegistrationIntentService.class));
                }
                Log.d(TAG, "InLogin1---------------------");
                // The reply to this request is handled by the GetInAppSuccess handler, which uses
                // messagesfound to decide whether to leave.
                NetworkOperationsService.startGetInApp(this, currUser.getUserid());
                messagesfound = true;
            }

        } else if (event.result == 4) {
            resultFound(4);
            loginbutton.setClickable(true);
        } else if (event.result == 5) {
            resultFound(5);
            loginbutton.setClickable(true);
        } else {
            resultFound(2);
            loginbutton.setClickable(true);
        }
        realm.close();
    }

    public void onEventMainThread(EventsProvider.FiftyFirstMessagesFound event) {
    }


    public void onEvent(EventsProvider.GetInAppSuccess event) {
        // Every branch sets inappfound and, when messagesfound is true, opens MainActivity and
        // finishes this activity. The branches differ only in what they store: result 0 with
        // non-empty JSON saves it in the singleton, 100 saves nothing, and any other code marks
        // IASingleton as not set.
        if (event.result == 0) {

            if (event.jsonresult != null && !event.jsonresult.toString().isEmpty()) {
                Singleton.getInstance(this).setInAppsJson(event.jsonresult);
                inappfound = true;
                if (messagesfound) {
                    Toast.makeText(this, "Successful Login!", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Login.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            } else {
                inappfound = true;
                if (messagesfound) {
                    Toast.makeText(this, "Successful Login!", Toast.LENGTH_SHORT).show();
                    Intent i = new Intent(Login.this, MainActivity.class);
                    startActivity(i);
                    finish();
                }
            }
        } else if (event.result == 100) {
            inappfound = true;
            if (messagesfound) {
                Toast.makeText(this, "Successful Login!", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(Login.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        } else {
            inappfound = true;
            IASingleton.getInstance(this).setisSet(false);
            if (messagesfound) {
                Toast.makeText(this, "Successful Login!", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(Login.this, MainActivity.class);
                startActivity(i);
                finish();
                Log.e(TAG + " INAPPS", "InLogin-----------------------");
            }
        }
    }

    public void onEvent(EventsProvider.RegistrationResult event) {

        // The spinner is dismissed and the button re-enabled first, so the form is usable again
        // whatever the outcome.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        signupbutton.setClickable(true);

        // Result 0 opens Registration with the extra "incomplete" when the reason says so and ""
        // otherwise; equals is called on event.reason, so it must be non-null here. Any other
        // result shows the reason text as a toast.
        if (event.result == 0) {
            Intent i = new Intent(Login.this, Registration.class);
            if (event.reason.equals("incomplete")) {
                i.putExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE", "incomplete");
            } else {
                i.putExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE", "");
            }
            startActivity(i);
            finish();
        } else {
            Toast.makeText(this, event.reason, Toast.LENGTH_LONG).show();
        }

    }


    protected void showVerifyPopup() {
        // A translucent theme with no title bar, so only the custom layout is visible.
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_popup_window);

        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.main_popup_layout);
        TextView mTitle = (TextView) dialog.findViewById(R.id.title_text);
        TextView footer = (TextView) dialog.findViewById(R.id.footer_text);

        mTitle.setTypeface(util.getFont(this));
        mTitle.setText("You haven't verified your\n" +
                " email yet. A confirmation email\n" +
                " has been sent to you.\n" +
                "Please check your inbox and follow\n" +
                "the instructions!");
        footer.setVisibility(View.GONE);

        final Button positive = (Button) dialog.findViewById(R.id.possitive_button);
        final Button negative = (Button) dialog.findViewById(R.id.negative_button);

        // The positive button image is chosen through the Constants map for the current user's
        // mood, under the "positive_icon" key.
        int buttondrawable = Singleton.getInstance(this).getCon().getHashmap(currUser.getMood()).get("positive_icon");

        positive.setBackground(new BitmapDrawable(util.downscaleBitmapUsingDensities(this, 1, buttondrawable)));
        negative.setBackground(new BitmapDrawable(util.downscaleBitmapUsingDensities(this, 1, R.drawable.cancelbutton)));
        positive.setTypeface(util.getFont(this));
        negative.setTypeface(util.getFont(this));

        positive.setText("Resend the email");
        negative.setText("Exit");

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks the service to resend the verification mail for the current user, then
                // closes the popup.
                NetworkOperationsService.startVerifyUserEmail(Login.this, currUser.getUserid());
                mTitle.setText("Email was sent again. Please check your inbox :)");
                positive.setVisibility(View.GONE);
                dialog.dismiss();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exit closes the popup and finishes the activity, leaving the login screen.
                dialog.dismiss();
                finish();
            }
        });

        dialog.show();
    }

    protected void storeRegistrationId(Context context, String regId) {
        // The id and the current version code are written together, so getRegistrationId accepts
        // this id until the app version changes; apply writes asynchronously.
        final SharedPreferences prefs = getSharedPreferences("Gcm_Pref_Key", Context.MODE_PRIVATE);
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }


    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    protected static int getAppVersion(Context context) {
        // Reads versionCode from the PackageManager; a NameNotFoundException for the app's own
        // package is rethrown unchecked.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Stores the registration ID locally and sends it to the server.
     */
    protected void sendRegistrationIdToBackend(String id) {
        Log.d(TAG, id + " ---------regid");
        final SharedPreferences prefs = getSharedPreferences("Gcm_Pref_Key", Context.MODE_PRIVATE);
        // Only the id is written here, not the version key, so getRegistrationId returns it only
        // when a version stored earlier matches the current one.
        prefs.edit().putString(PROPERTY_REG_ID, id).apply();
        NetworkOperationsService.startUserCompletingRegistration(getApplicationContext(), id);
    }

    /**
     * Set in the LoginSuccessEvent handler and read by showVerifyPopup and its resend button.
     */
    private Lolas currUser;

    private void loginUser() {
        if (networkFlag) {

            // Both fields must be non-empty. Example: "bob" and "secret" are sent as the single
            // string "bob,secret", with the username trimmed and the password as typed.
            if (!(getUsername().equals("")) && !(getPass().equals(""))) {
                int autologin = 0;
                // Autologin is sent as 1 when the box is checked and as 0 otherwise.
                if (mAutologin.isChecked()) {
                    autologin = 1;
                }
                NetworkOperationsService.startUserLogin(this, getUsername().trim() + "," + getPass(), autologin, util.findSdkVersion());
            } else {
                Toast.makeText(this, "Both fields must be filled.", Toast.LENGTH_LONG).show();
                // Focus moves to the first empty field, username before password.
                if (getUsername().isEmpty()) {
                    usernameTxt.requestFocus();
                } else {
                    passwordLog.requestFocus();
                }
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
            }

        } else {
            Log.e("Login Error", "Connection Failure");
        }
    }

    private void signupUser() {

        if (networkFlag) {
            // The GPSTracker reading replaces the values that updateUI set from the cached
            // location.
            GPSTracker track = new GPSTracker(this);
            mlat = track.getLatitude();
            mlon = track.getLongitude();

            email = emailTxt.getText().toString();

            // checkFields returns 1 only when every rule passes, and it also stores the cleaned
            // username and email that getUsername and getEmail return below.
            int check = checkFields(getUsername(), email, getPass());

            // The button stays disabled and the non-cancelable spinner stays up until the
            // RegistrationResult handler dismisses it.
            if (check == 1) {
                signupbutton.setClickable(false);
                progress = new ProgressDialog(this);
                progress.setMessage("Loading..");
                progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progress.setCancelable(false);
                progress.setIndeterminate(true);
                progress.show();

                // Location is sent as latitude and longitude joined by a plus sign; for example,
                // 37.5 and 23.25 become "37.5+23.25".
                NetworkOperationsService.startUserRegistration(this, getUsername(), getPass(), getEmail(), String.valueOf(mlat) + "+" + String.valueOf(mlon));
            }
        } else {
            Log.e("Login Error", "Connection Failure");
        }
    }

    private void setUsername(String username) {
        this.username = username;
    }

    private void setEmail(String email) {
        this.email = email;
    }

    //setters&getters
    private String getEmail() {
        return email;
    }


    private String getUsername() {
        return username;
    }

    private void setPass(String pass) {
        this.pass = pass;
    }

    private String getPass() {
        return pass;
    }


    /**
     * Maps a state code to a toast and a focused field; a code not listed here does nothing.
     */
    public void resultFound(int state) {
        if (state == 2) {

            Toast.makeText(Login.this, "Wrong Username/Password", Toast.LENGTH_SHORT).show();
            usernameTxt.requestFocus();
        } else if (state == 5) {

            Toast.makeText(Login.this, "You have to submit both username and password", Toast.LENGTH_LONG).show();
            usernameTxt.requestFocus();
        } else if (state == 4) {

            Toast.makeText(Login.this, "Error in sign up. Try again later", Toast.LENGTH_LONG).show();
            Log.e(TAG + "", "Json Null");
        } else if (state == 100) {

            Toast.makeText(Login.this, "Email already exists", Toast.LENGTH_LONG).show();
            emailTxt.requestFocus();
            //the email is already in here.
        } else if (state == 101) {
            Toast.makeText(Login.this, "Username already exists", Toast.LENGTH_LONG).show();
            usernameTxt.requestFocus();
            //the username is already in here.
        }
    }

    public String getUserID() {
        return finalUserID;
    }

    public int checkFields(String username, String email, String password) {

        String cleanedEmail = email.replaceAll(" ", "");
        setEmail(cleanedEmail);

        String uname = username.trim();
        setUsername(uname);

        // Rules are checked in order (email, username pattern, username length, password), and
        // only the first one that fails shows its toast before 0 is returned.
        if (Patterns.EMAIL_ADDRESS.matcher(cleanedEmail).matches() && cleanedEmail.length() > 0) {

            // One or more letters, optionally followed by digits at the end only: "bob12" passes,
            // while "12bob" and "bo1b" fail with the letters-and-numbers message.
            if (uname.matches("^[a-zA-Z]+[0-9]*$")) {
                // Length is checked after the pattern, so "ab" passes the pattern but fails here
                // with the 3-16 message.
                if (uname.length() >= 3 && uname.length() <= 16) {
                    // The password is not trimmed, so spaces count toward its six characters.
                    if (!(password.length() < 6)) {
                        return 1;
                    } else {
                        Toast.makeText(this, "Password must have at least 6 characters", Toast.LENGTH_LONG).show();
                        passwordSign.requestFocus();
                    }
                } else {
                    Toast.makeText(this, "Username must have 3-16 characters", Toast.LENGTH_LONG).show();
                    signupUsernameTxt.requestFocus();
                }

            } else {
                Toast.makeText(this, "Username must contain only letters and numbers", Toast.LENGTH_LONG).show();
                signupUsernameTxt.requestFocus();
            }
        } else {
            Toast.makeText(this, "Email has not the appropriate form (example@example.com). Try again", Toast.LENGTH_LONG).show();
            emailTxt.requestFocus();
        }
        return 0;
    }

    protected void showForgotPopup() {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_popup_forgot);

        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.main_popup_layout);
        TextView mTitle = (TextView) dialog.findViewById(R.id.title_text);
        TextView footer = (TextView) dialog.findViewById(R.id.footer_text);
        EditText email_edtx = (EditText) dialog.findViewById(R.id.reason_editext);

        mTitle.setTypeface(util.getFont(this));
        footer.setTypeface(util.getFont(this));

        final Button positive = (Button) dialog.findViewById(R.id.possitive_button);
        final Button negative = (Button) dialog.findViewById(R.id.negative_button);

        positive.setBackground(new BitmapDrawable(util.downscaleBitmapUsingDensities(this, 1, R.drawable.moodbutton3)));
        negative.setBackground(new BitmapDrawable(util.downscaleBitmapUsingDensities(this, 1, R.drawable.cancelbutton)));
        positive.setTypeface(util.getFont(this));
        negative.setTypeface(util.getFont(this));


        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is sent as the email or username to restore; the dialog stays
                // open until the RestorePassword handler dismisses it or the user cancels.
                NetworkOperationsService.startRestoringPassword(Login.this, email_edtx.getText().toString().trim());
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.show();
    }

    public void onEventMainThread(EventsProvider.RestorePassword event) {
        // Result 1 shows the inbox message and closes the dialog; for any other result, the
        // not-found message appears only while the shared dialog is still showing.
        if (event.result == 1) {
            Toast.makeText(this, "Please check your inbox and follow the instructions to reset your password.", Toast.LENGTH_LONG).show();
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } else {
            if (dialog.isShowing()) {
                Toast.makeText(this, "The given email/username wasn't found. Please try again.", Toast.LENGTH_LONG).show();
                dialog.dismiss();
            }
        }
    }

    private BroadcastReceiver mNetworkStateChange = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // Counts connecting as well as connected for the active network.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

            // The flag is updated only for broadcasts that carry extras; one without extras leaves
            // the previous value.
            if (intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);

                if (ni != null) {
                    Log.d("internetreceiver", ni.getTypeName());
                }

                // && binds tighter than ||, so this reads as a connected network in the extra, or
                // an active network that is connected or connecting.
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED || isConnected) {
                    networkFlag = true;
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    Log.d("internetreceiver", "There's no network connectivity");
                    networkFlag = false;
                } else {
                    networkFlag = false;
                }
            }
        }
    };


    protected void createNetErrorDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or outside taps; Settings opens the system
        // settings and Cancel finishes this activity.
        builder.setMessage(
                "You need a network connection to use this application. Please turn on mobile network or Wi-Fi in Settings.")
                .setTitle("No Internet Connection")
                .setCancelable(false)
                .setPositiveButton("Settings",
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int id) {
                                Intent i = new Intent(
                                        Settings.ACTION_SETTINGS);
                                startActivity(i);
                            }
                        }
                )
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Login.this.finish();
                            }
                        }
                );
        AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean checkNetworkConnection() {
        // Shows the error dialog when no network is available and returns true in both cases.
        if (!isNetworkAvailable()) {
            createNetErrorDialog();
        }
        return true;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True only when an active network exists and is connected or connecting.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    private void updateUI() {
        // Copies the cached location into mlat and mlon, falling back to 0.0 for both when there
        // is none.
        if (location != null) {
            mlat = location.getLatitude();
            mlon = location.getLongitude();
        } else {
            mlat = 0.0;
            mlon = 0.0;
        }
    }


}

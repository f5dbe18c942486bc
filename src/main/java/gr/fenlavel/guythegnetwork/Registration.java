/*
 * Runs a three-step profile setup screen inside a ViewFlipper: step 0 takes a profile picture from
 * the camera or gallery and crops it square, step 1 collects a birthdate and a height, and step 2
 * collects a mood. Each choice is kept in fields: the picture and thumbnail files as multipart
 * parts and names, plus birthdate, age, height text and mood. The finish button only acts while
 * the connectivity receiver has set networkFlag. It hands the picture parts to the Singleton and
 * the upload service, writes the values onto the current Lolas object and the CurrUser Realm row,
 * and then sends a PUT with the profile as JSON. On success it makes sure a GCM registration ID is
 * stored, then opens MainActivity. mWidth and mHeight come from a one-time pre-draw listener, and
 * the blurred popup background can only be captured after they are set.
 */
package gr.fenlavel.guythegnetwork;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.body.FilePart;
import com.koushikdutta.async.http.body.Part;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.soundcloud.android.crop.Crop;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.GPSTracker;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Of the two listener interfaces, only the item-selected one is used on this object; the date
 * dialog reports through myDateListener, so the onDateSet method here stays empty.
 */
public class Registration extends Activity implements DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener{

    private static final String TAG = Registration.class.getSimpleName();
    /**
     * Preference key for the app version code that is saved with the GCM ID, so getRegistrationId
     * can tell when the stored ID came from an older build.
     */
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Key for the GCM registration ID in the "Gcm_Pref_Key" preferences; both storeRegistrationId
     * and sendRegistrationIdToBackend write it.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private Button moodButton1,moodButton2,moodButton3,moodButton4;
    private Button possitive,mMaleButton,mFemaleButton;
    /**
     * Multipart file parts for the full profile picture. prepareMultiPartsfromBt adds to them,
     * removeimage clears them, and finishRegistration passes them to the Singleton.
     */
    private ArrayList<Part> picParts;
    /**
     * Cache file name of the thumbnail. It stays null until the first crop and is saved on the
     * Lolas object and the Realm row.
     */
    private String thumbnames;
    /**
     * profPic is the cropped file decoded at half scale, and pictureBits points to the same bitmap
     * and goes onto the Lolas object; thumbBits is the 200x200 thumbnail set by createThumbNail.
     */
    private Bitmap profPic, thumbBits,pictureBits;
    /**
     * Set to 1 when a crop succeeds and to 0 when the picture is removed.
     */
    private int picnum;
    private ArrayList<Part> thumbParts;
    private String message = "";
    private String picturepaths, picturenames;
    private TextView next, prev, finish;
    /**
     * Spinner entries; the selected text is sent as "bodytype" and stored as the user's shape.
     */
    private String[] bodyTypes = new String[] {"Chubby", "Athletic", "Slim", "Gorgeous"};
    private Spinner spinner;
    private ImageSwitcher addpic;
    private ImageView circle1,circle2,circle3;
    private ViewFlipper viewFlipper;
    private ImageView arrowleft, arrowright,mBlurBackImage;
    private FrameLayout move;
    private LinearLayout dots, mMainLayout;
    private AlertDialog netalert;
    private TextView userView;
    /**
     * Becomes true on the first mood tap; getnextview uses it to decide whether finish is shown on
     * step 2.
     */
    private boolean buttonPressed = false;
    /**
     * Defaults to "Friendly" and is replaced by the text of the tapped mood button.
     * showVerifyPopup runs from onCreate, so it always sees this default.
     */
    private String mood = "Friendly";
    private TextView height;
    /**
     * weekday and monthname are filled by showDate for the date label; userBirthday holds the "day
     * Month year" form that is stored locally.
     */
    private String weekday,monthname,userBirthday;
    String age;
    private TextView dateView;
    /**
     * Starts as "0" and is replaced in onCreate by the Lolas user id; the Realm lookup in
     * finishRegistration matches on it.
     */
    private String userid = "0";
    public static final String EXTRA_MESSAGE = "message";
    private GoogleCloudMessaging gcm;
    private String picFilename = "";
    private String thumbFileName = "";
    private String regid;
    Utilities util;
    /**
     * Field initializers run before onCreate, so the Singleton is reached with this activity as
     * context before any view exists. Every user value on this screen is read from or written to
     * this object.
     */
    private final Lolas lola = Singleton.getInstance(Registration.this).getCurrLola();
    private Calendar calendar;
    /**
     * Today's date, captured in onCreate, used as the date picker's starting value.
     */
    private int year, month, day;
    private int position = 0;
    private int noOfPics = 0;
    private boolean checkUpload = false;
    /**
     * Written only by mNetworkStateChange. It starts false, so the finish button refuses to
     * proceed until a connectivity broadcast with extras reports a connection.
     */
    private boolean networkFlag = false;
    private boolean shownpopup = false;
    private ProgressDialog progress;
    private Dialog dialog;
    private TextView mGenderInfo;
    public static String MULTIPART_FORM_DATA = "multipart/form-data";
    /**
     * linearInfo is visible while no picture is chosen and linearRemove while one is; getprevview
     * reads linearInfo to decide whether next may be shown on step 0.
     */
    private View linearInfo;
    private View linearRemove;
    /**
     * Blurred capture of the main layout, made on the first showPopup call and reused afterwards.
     */
    private Bitmap mSrceenshot;
    /**
     * Set once by the pre-draw listener and 0 before the first draw. getScreenViewBitmap needs
     * both to be positive, because Bitmap.createBitmap rejects a zero width or height.
     */
    private int mWidth, mHeight;
    private int x;
    /**
     * Read once from GPSTracker in onCreate and later turned into a location name in
     * finishRegistration; they are not refreshed while the activity lives.
     */
    private double userlatitude;
    private double userlogitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar feature must be requested before setContentView, or the framework throws;
        // it is then hidden right away.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        getActionBar().hide();
        setContentView(R.layout.activity_registration);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity instance.
        registerReceiver(mNetworkStateChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The start intent carries the message under this full key; the "incomplete" value only
        // adds a toast and does not change the flow.
        String extraMessage = getIntent().getStringExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE");

        if(extraMessage.equals("incomplete"))
            Toast.makeText(Registration.this,"Your profile is incomplete! Please continue with the rest of the process",Toast.LENGTH_LONG).show();

            // Both lists must exist before any crop result arrives, because handleCrop appends to
            // them.
            picParts = new ArrayList<Part>();
            thumbParts = new ArrayList<>();
            util = new Utilities(Registration.this);
            // The position is read once; later moves are not seen by this screen.
            GPSTracker gps = new GPSTracker(Registration.this);
            userlatitude = gps.getLatitude();
            userlogitude = gps.getLongitude();

            ImageView reglogo =(ImageView)findViewById(R.id.reglogo);
            addpic = (ImageSwitcher) findViewById(R.id.addpic);
            userView = (TextView) findViewById(R.id.greeting);
            linearInfo = findViewById(R.id.linear_info);
            linearRemove = findViewById(R.id.linear_remove);
            circle1 = (ImageView) findViewById(R.id.circle1);
            circle2 = (ImageView) findViewById(R.id.circle2);
            circle3 = (ImageView) findViewById(R.id.circle3);
            height = (TextView) findViewById(R.id.height);
            move = (FrameLayout)findViewById(R.id.frame);
            dots = (LinearLayout) findViewById(R.id.dots);
            //Buttons
            next = (TextView) findViewById(R.id.next);
            prev = (TextView) findViewById(R.id.prev);
            finish = (TextView) findViewById(R.id.finish);
            moodButton1 = (Button) findViewById(R.id.button_mood1);
            moodButton2 = (Button) findViewById(R.id.button_mood2);
            moodButton3 = (Button) findViewById(R.id.button_mood3);
            moodButton4 = (Button) findViewById(R.id.button_mood4);

            arrowleft = (ImageView) findViewById(R.id.arrowleft);
            arrowright = (ImageView) findViewById(R.id.arrowright);
            viewFlipper = (ViewFlipper) findViewById(R.id.register_flipper);

            dateView = (TextView) findViewById(R.id.date_textview);
            spinner = (Spinner) findViewById(R.id.bodytype);

            // Each background and placeholder image goes through
            // util.downscaleBitmapUsingDensities with factor 1 instead of being set straight from
            // resources.
            move.setBackground(new BitmapDrawable(util.downscaleBitmapUsingDensities(Registration.this,1,R.drawable.splashscreenbgrnd)));
            mMainLayout = (LinearLayout)findViewById(R.id.movelay);

            // The listener removes itself on its first call, so the layout size is captured once,
            // just before the first draw. Returning true lets that draw go ahead.
            mMainLayout.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            mMainLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                            mWidth = mMainLayout.getWidth();
                            mHeight = mMainLayout.getHeight();
                            return true;
                        }
                    });

            reglogo.setImageBitmap(util.downscaleBitmapUsingDensities(Registration.this,1,R.drawable.setup_account_logo));
            // The ImageSwitcher needs a factory before setImageDrawable or setImageURI is called
            // on it; each generated ImageView fills the switcher and keeps the aspect ratio.
            addpic.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    // create a new ImageView
                    ImageView imageView = new ImageView(getApplicationContext());
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setLayoutParams(
                            new FrameLayout.LayoutParams(FrameLayout
                                    .LayoutParams.MATCH_PARENT, FrameLayout
                                    .LayoutParams.MATCH_PARENT));
                    return imageView;
                }
            });
        addpic.setImageDrawable(new BitmapDrawable(util.downscaleBitmapUsingDensities(Registration.this,1,R.drawable.setupaccountimagebgrnd)));

            userView.setText("Hello " + lola.getUsername());
            userid = lola.getUserid();
            // An unverified account ("0") triggers a verification email at once and shows the
            // popup that offers to resend it.
            if (lola.getVerified().equals("0")) {
                NetworkOperationsService.startVerifyUserEmail(Registration.this, lola.getUserid());
                showVerifyPopup();
            }

            // Uses a custom layout for the closed spinner and the platform list item for the
            // dropdown rows.
            ArrayAdapter<String> bodyTypeAdapter = new ArrayAdapter<String>(Registration.this,
                    R.layout.spinner_custom, bodyTypes);
            bodyTypeAdapter
                    .setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinner.setAdapter(bodyTypeAdapter);
            spinner.setOnItemSelectedListener(this);

            setFonts();

            calendar = Calendar.getInstance();
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);


            // Dialog id 999 is the only id onCreateDialog builds; any other id yields null.
            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showDialog(999);

                }
            });

            height.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setheight(v);
                }
            });


            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getnextview(v);
                }
            });

            prev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    getprevview(v);
                }
            });

            finish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // networkFlag comes from the connectivity receiver. Without a reported
                    // connection, only the toast is shown and nothing is sent.
                    if (networkFlag) {
                        // Disabling the button blocks double submits. The timer turns it back on
                        // after 4000 ms, and the failure branch of the PUT callback does the same;
                        // on success the activity finishes.
                        finish.setClickable(false);
                        finishRegistration();
                        Toast.makeText(Registration.this,"Your profile is getting ready! Please wait..",Toast.LENGTH_LONG).show();
                        // The ticks every 1000 ms do nothing; only onFinish matters.
                        new CountDownTimer(4000, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                finish.setClickable(true);
                            }
                        }.start();

                    } else {
                        Toast.makeText(Registration.this, "Check your internet connection and try again!", Toast.LENGTH_LONG).show();
                    }
                }
            });
    }

    /**
     * The subscription exists only between onResume and onPause, so events posted while the screen
     * is in the background are not delivered here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Pairs with the registerReceiver call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkStateChange);
    }

    /**
     * Called on the main thread by EventBus's onEventMainThread naming rule. possitive is assigned
     * only inside showPopup, so this handler relies on showPopup having run first.
     */
    public void onEventMainThread(EventsProvider.MaleDetectedSuccessEvent event) {
        possitive.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a full-screen popup over a blurred snapshot of the main layout, hides the greeting,
     * dots and gender text, and keeps its positive button hidden until MaleDetectedSuccessEvent
     * arrives. Tapping that button opens a market details link and closes this activity.
     */
    public void showPopup(final Context context, String titleText, String possitiveText) {
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.custom_popup_window, null);
        final Button neg = (Button) popupView.findViewById(R.id.negative_button);
        TextView footer = (TextView) popupView.findViewById(R.id.footer_text);
        RelativeLayout mainLayout = (RelativeLayout) popupView.findViewById(R.id.popup_main_layout);
        mBlurBackImage = (ImageView) popupView.findViewById(R.id.blur_back_imageview);
        final TextView title = (TextView) popupView.findViewById(R.id.title_text);
        possitive = (Button) popupView.findViewById(R.id.possitive_button);

        // The snapshot is taken and blurred only once, which requires the pre-draw listener to
        // have set mWidth and mHeight.
        if(mSrceenshot == null)
            mSrceenshot = util.blurBitmap(getScreenViewBitmap(mMainLayout));
        mBlurBackImage.setImageBitmap(mSrceenshot);

        neg.setVisibility(View.INVISIBLE);
        dots.setVisibility(View.GONE);
        userView.setVisibility(View.GONE);
        mGenderInfo.setVisibility(View.GONE);
        title.setTypeface(util.getFont(getApplicationContext(), 1));
        title.setText(titleText);
        title.setTextColor(Color.parseColor("#ffffff"));
        title.setTextSize((float) 22.0);
        possitive.setTypeface(util.getFont(getApplicationContext(), 1));
        possitive.setText(possitiveText);
        possitive.setVisibility(View.GONE);
        possitive.setBackground(getResources().getDrawable(R.drawable.rounded_button_purple));
        footer.setVisibility(View.GONE);
        mainLayout.setPadding(20, 20, 20, 20);

        // The final true makes the popup focusable, so it takes touches and key events while
        // shown.
        final PopupWindow pwindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pwindow.setAnimationStyle(R.style.custom_popup);
        pwindow.showAtLocation(move, Gravity.CENTER, 0, 0);

        // The activity is finished right after the market intent starts, so the user does not come
        // back to this screen.
        possitive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String appPackageName = "xxx.iku";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                startActivity(intent);
                Registration.this.finish();
            }
        });
    }

    /**
     * Loads fonts 1 to 3 from util, and gives font 1 to the greeting, the height and date labels,
     * the navigation texts and the four mood buttons.
     */
    private void setFonts() {
        Typeface roboto = util.getFont(getApplicationContext(), 1);
        Typeface roboto2 = util.getFont(getApplicationContext(), 2);
        Typeface roboto3 = util.getFont(getApplicationContext(), 3);
        userView.setTypeface(roboto);
        height.setTypeface(roboto);
        next.setTypeface(roboto);
        prev.setTypeface(roboto);
        finish.setTypeface(roboto);
        moodButton1.setTypeface(roboto);
        moodButton2.setTypeface(roboto);
        moodButton3.setTypeface(roboto);
        moodButton4.setTypeface(roboto);
        dateView.setTypeface(roboto);
    }


    /**
     * Child 0 of the spinner is the view showing the current choice, which is recoloured white
     * each time the selection changes.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        ((TextView) parent.getChildAt(0)).setTextColor(getResources().getColor(android.R.color.white));
        spinner.setSelection(position);
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Opens the same date dialog as tapping the date label.
     */
    public void setDate(View v) {
        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Builds the dialog for id 999 only, starting at today's date. "1997-12-31" is parsed as local
     * midnight and set as the picker's maximum, so later dates cannot be picked. Being a managed
     * dialog, it is built once per id and then reused by later showDialog calls.
     */
    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        DatePickerDialog datepicker;
        if (id == 999) {
            datepicker = new DatePickerDialog(this,
                    myDateListener, year, month, day);
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

            Date maxDate = null;
            try {
                maxDate = df.parse("1997-12-31");
                long max = maxDate.getTime();
                datepicker.getDatePicker().setMaxDate(max);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            dialog = datepicker;
        }
        return dialog;
    }

    /**
     * Left empty on purpose: the date dialog built in onCreateDialog reports to myDateListener
     * instead.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

    }

    /**
     * Server-format date with no zero padding; year 1990, month index 2 and day 5 give "1990-3-5".
     */
    private String birthdate = "";

    /**
     * Passes the picked date on to showDate; monthOfYear is 0-based, as DatePicker reports it.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            showDate(year, monthOfYear, dayOfMonth);

        }
    };

    /**
     * Rebuilds the date as a calendar to find the weekday, then fills the label, birthdate,
     * userBirthday and age. For 1990, month 2, day 5 (a Monday) the label reads "Mon 5  Mar
     * 1990", birthdate is "1990-3-5", and userBirthday is "5 " plus util.getMonthName("3") plus "
     * 1990".
     */
    private void showDate(int year, int month, int day) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, day);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int monthOfYear = calendar.get(Calendar.MONTH);

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
        switch (dayOfWeek) {
            case 1:
                weekday = "Sun";
                break;
            case 2:
                weekday = "Mon";
                break;
            case 3:
                weekday = "Tue";
                break;
            case 4:
                weekday = "Wed";
                break;
            case 5:
                weekday = "Thu";
                break;
            case 6:
                weekday = "Fri";
                break;
            case 7:
                weekday = "Sat";
                break;
        }

        // Calendar.MONTH is 0-based, so 0 is January and 11 is December.
        switch (monthOfYear) {
            case 0:
                monthname = "Jan";
                break;
            case 1:
                monthname = "Feb";
                break;
            case 2:
                monthname = "Mar";
                break;
            case 3:
                monthname = "Apr";
                break;
            case 4:
                monthname = "May";
                break;
            case 5:
                monthname = "Jun";
                break;
            case 6:
                monthname = "Jul";
                break;
            case 7:
                monthname = "Aug";
                break;
            case 8:
                monthname = "Sep";
                break;
            case 9:
                monthname = "Oct";
                break;
            case 10:
                monthname = "Nov";
                break;
            case 11:
                monthname = "Dec";
                break;
        }

        dateView.setText(new StringBuilder().append(weekday).append(" ").append(day)
                .append(" ").append(" ").append(monthname).append(" ")
                .append(" ").append(" ").append(year));
        // The month is moved to 1-based here; the label above uses the 0-based value only through
        // monthname.
        birthdate = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-" + String.valueOf(day);
        userBirthday = String.valueOf(day) + " " + util.getMonthName(String.valueOf(month + 1)) + " " + String.valueOf(year);
        // Age is worked out by util.countAge from the unpadded birthdate string.
        age = util.countAge(birthdate, "Registration");
        // Once both height and date have text, this reveals next.
        checkFields();
    }


    /**
     * Offers a camera shot or a gallery pick in a dialog that cannot be cancelled. Both paths end
     * in a square crop handled through onActivityResult.
     */
    public void uploadimage(View v){

        final String[] items = new String[]{"Take from camera", "Select from gallery"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Image");
        builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
            public void onClick( DialogInterface dialog, int item ) {
                if (item == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The target URI is kept in a field because the camera writes to this
                    // external-storage file and onActivityResult reads it from here. The timestamp
                    // makes each capture's name unique.
                    mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                            "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));

                    intent.putExtra(MediaStore.EXTRA_OUTPUT,mImageCaptureUri );
                    try {
                        intent.putExtra("return-data", true);
                        // If no camera app can handle the intent, the exception is only printed
                        // and the dialog has already closed.
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }

                } else { //pick from file
                    // Opens the Crop library's gallery picker; its result comes back with
                    // Crop.REQUEST_PICK.
                    Crop.pickImage(Registration.this);

                }
            }
        } );

        final AlertDialog dialog = builder.create();
        // With no buttons and no cancel, the dialog closes only when one of the two items is
        // chosen.
        dialog.setCancelable(false);
        dialog.show();
    }

    private Uri mImageCaptureUri;
    /**
     * Request code for the camera intent, checked in onActivityResult next to the Crop library's
     * own request codes.
     */
    private static final int PICK_FROM_CAMERA = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are routed. A gallery pick or a camera shot starts a crop, and a
        // finished crop goes to handleCrop.
        if (resultCode == RESULT_OK) {

            if (requestCode == Crop.REQUEST_PICK) {
                beginCrop(data.getData());
            } else if (requestCode == Crop.REQUEST_CROP) {
                handleCrop(resultCode, data);
            }
            else if(requestCode == PICK_FROM_CAMERA)
                beginCrop(mImageCaptureUri);
        }
    }

    /**
     * Every crop writes to the same "cropped" cache file, so a new crop replaces the previous
     * output; asSquare fixes the aspect ratio at 1:1.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        new Crop(source).output(outputUri).asSquare().start(this);
    }

    /**
     * Turns a finished crop into the screen state and the upload files. It decodes the cropped
     * file at half size, with inDensity 2 and inTargetDensity 1, so 1000x1000 becomes 500x500. It
     * shows the image, swaps the info and remove panels, and reveals next. The full-size bitmap
     * from MediaStore and the thumbnail are then written to cache as multipart parts.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            String filePath = getRealPathFromURI(Crop.getOutput(result));
            position = 0;
            noOfPics = 1;
            picnum = 1;
            picturepaths = filePath;
            // Also sets thumbBits as a side effect; the returned bitmap is reused for the
            // thumbnail part below.
            Bitmap thum = createThumbNail(filePath);
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inDensity = 2;
            bitmapOptions.inTargetDensity = 1;
            profPic = BitmapFactory.decodeFile(filePath, bitmapOptions);
            pictureBits = profPic;
            addpic.setImageURI(Crop.getOutput(result));
            addpic.setClickable(false);
            linearInfo.setVisibility(View.GONE);
            linearRemove.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            Bitmap bitmapPic = null;
            // An IOException here is swallowed, so picParts and thumbParts stay unchanged and the
            // picture names keep their earlier values.
            try {
                bitmapPic = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));
                prepareMultiPartsfromBt(bitmapPic,thum);
            } catch (IOException e) {
            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Resolves a URI to a file path. When the query returns a cursor, the path comes from the DATA
     * column of the first row.
     */
    private String getRealPathFromURI(Uri contentURI) {
        String result;
        Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) { // nothing to query, use the URI's own path
            result = contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
            cursor.close();
        }
        return result;
    }

    /**
     * Puts every picture field back to its empty state, so a later finish sends empty picture
     * names and no parts. It restores the "add" placeholder and hides next, because step 0 needs a
     * picture before moving on.
     */
    public void removeimage(View v) {
        linearInfo.setVisibility(View.VISIBLE);
        linearRemove.setVisibility(View.GONE);
        picturepaths = "";
        picturenames = "";
        thumbnames = "";
        thumbFileName = "";
        picFilename = "";
        pictureBits = null;
        thumbBits = null;
        thumbParts.clear();
        picParts.clear();
        picnum = 0;
        noOfPics = 0;
        addpic.setClickable(true);
        addpic.setImageURI(null);
        next.setVisibility(View.GONE);
        addpic.setImageDrawable(new BitmapDrawable(util.downscaleBitmapUsingDensities(Registration.this,1,R.drawable.add)));
    }

    /**
     * Accessors for position, which handleCrop resets to 0.
     */
    private int getPosition() {
        return this.position;
    }

    private void setPosition(int n) {
        this.position = n;
    }

    /**
     * Gives the tapped button its pressed drawable and returns the other three to their normal
     * drawables. It then takes the mood from the tapped view's text and reveals finish. The view
     * is cast to Button, so only buttons may be wired to this handler.
     */
    public void moodbuttonpressed(View v){
        if(v.getId() == moodButton1.getId()){
            v.setBackground(getResources().getDrawable(R.drawable.moodbuttonpressed1));
            moodButton2.setBackground(getResources().getDrawable(R.drawable.moodbutton2));
            moodButton3.setBackground(getResources().getDrawable(R.drawable.moodbutton3));
            moodButton4.setBackground(getResources().getDrawable(R.drawable.moodbutton4));

        }
        else if(v.getId() == moodButton2.getId()){
            v.setBackground(getResources().getDrawable(R.drawable.moodbuttonpressed2));
            moodButton1.setBackground(getResources().getDrawable(R.drawable.moodbutton1));
            moodButton3.setBackground(getResources().getDrawable(R.drawable.moodbutton3));
            moodButton4.setBackground(getResources().getDrawable(R.drawable.moodbutton4));

        }
        else if(v.getId() == moodButton3.getId()){
            v.setBackground(getResources().getDrawable(R.drawable.moodbuttonpressed3));
            moodButton2.setBackground(getResources().getDrawable(R.drawable.moodbutton2));
            moodButton1.setBackground(getResources().getDrawable(R.drawable.moodbutton1));
            moodButton4.setBackground(getResources().getDrawable(R.drawable.moodbutton4));

        }
        else if(v.getId() == moodButton4.getId()){
            v.setBackground(getResources().getDrawable(R.drawable.moodbuttonpressed4));
            moodButton2.setBackground(getResources().getDrawable(R.drawable.moodbutton2));
            moodButton3.setBackground(getResources().getDrawable(R.drawable.moodbutton3));
            moodButton1.setBackground(getResources().getDrawable(R.drawable.moodbutton1));
        }
        // Setting this lets getnextview show finish again when the user comes back to step 2.
        buttonPressed = true;
        Button pressedButton = (Button) v;
        mood = pressedButton.getText().toString();
        finish.setVisibility(View.VISIBLE);
    }


    /**
     * Moves forward one step and updates the three step dots. From step 0 it goes to step 1, where
     * next hides and checkFields re-shows it if height and date are already filled. From step 1 it
     * goes to step 2, where finish appears only after a mood was chosen. On step 2 it does
     * nothing.
     */
    public void getnextview(View v) {
        if (viewFlipper.getDisplayedChild() == 0) {
            viewFlipper.setInAnimation(this, R.anim.in_from_right);
            viewFlipper.setOutAnimation(this, R.anim.out_to_left);
            viewFlipper.showNext();
            circle1.setImageResource(R.drawable.gray_circles_setup);
            circle2.setImageResource(R.drawable.pink_circle_setup);
            circle3.setImageResource(R.drawable.gray_circles_setup);
            prev.setVisibility(View.VISIBLE);
            next.setVisibility(View.GONE);

            checkFields();
            finish.setVisibility(View.GONE);


        } else if (viewFlipper.getDisplayedChild() == 1) {
            viewFlipper.setInAnimation(this, R.anim.in_from_right);
            viewFlipper.setOutAnimation(this, R.anim.out_to_left);
            viewFlipper.showNext();
            circle1.setImageResource(R.drawable.gray_circles_setup);
            circle2.setImageResource(R.drawable.gray_circles_setup);
            circle3.setImageResource(R.drawable.pink_circle_setup);
            prev.setVisibility(View.VISIBLE);
            next.setVisibility(View.GONE);

            if(buttonPressed)
                finish.setVisibility(View.VISIBLE);
            else finish.setVisibility(View.GONE);

        }

    }

    /**
     * Moves back one step. Going to step 0, next shows only if a picture is chosen (linearInfo
     * hidden). Going to step 1, checkFields decides whether next shows again, and finish is hidden
     * because it belongs to step 2 only.
     */
    public void getprevview(View v) {

        if (viewFlipper.getDisplayedChild() == 1) {
            viewFlipper.setInAnimation(this, R.anim.in_from_left);
            viewFlipper.setOutAnimation(this, R.anim.out_to_right);
            viewFlipper.showPrevious();
            circle1.setImageResource(R.drawable.pink_circle_setup);
            circle3.setImageResource(R.drawable.gray_circles_setup);
            circle2.setImageResource(R.drawable.gray_circles_setup);
            prev.setVisibility(View.GONE);
            finish.setVisibility(View.GONE);
            if (linearInfo.getVisibility() == View.VISIBLE) {
                next.setVisibility(View.GONE);
            } else {
                next.setVisibility(View.VISIBLE);
            }

        } else if (viewFlipper.getDisplayedChild() == 2) {
            viewFlipper.setInAnimation(this, R.anim.in_from_left);
            viewFlipper.setOutAnimation(this, R.anim.out_to_right);
            viewFlipper.showPrevious();
            circle2.setImageResource(R.drawable.pink_circle_setup);
            circle3.setImageResource(R.drawable.gray_circles_setup);
            circle1.setImageResource(R.drawable.gray_circles_setup);
            prev.setVisibility(View.VISIBLE);
            checkFields();
            finish.setVisibility(View.GONE);

        }
    }

    /**
     * Asks for whole metres and centimetres in a custom dialog. The Save handler is attached after
     * show(), because getButton returns null before that and a listener set this way keeps the
     * dialog open on invalid input.
     */
    public void setheight(View v) {
        LayoutInflater factory = LayoutInflater.from(Registration.this);
        final View textEntryView = factory.inflate(
                R.layout.height_custom, null);
        // textEntryView contains the layout for the dialog
        final EditText metresInput = (EditText) textEntryView
                .findViewById(R.id.height_ed1);
        final EditText centimetresInput = (EditText) textEntryView
                .findViewById(R.id.height_ed2);
        AlertDialog.Builder alert = new AlertDialog.Builder(
                Registration.this);
        alert.setTitle("Height:").setView(
                textEntryView);
        // A null listener here only creates the button; its real handler is set below.
        alert.setPositiveButton("Save",null);
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                    }
                });

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();

        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!metresInput.getText().toString().isEmpty()
                        && !centimetresInput.getText().toString().isEmpty() ) {
                    // Accepts 1 or 2 metres and at most 99 centimetres; "1" and "75" give "1.75
                    // m", while "3" and "10" are rejected.
                    if (Integer.valueOf(metresInput.getText().toString()) > 0 && Integer.valueOf(metresInput.getText().toString()) <= 2 && Integer.valueOf(centimetresInput.getText().toString()) <= 99) {
                        setHeight(metresInput.getText().toString() + "." + centimetresInput.getText().toString() + " m");
                        alertDialog.dismiss();
                        checkFields();
                    } else Toast.makeText(Registration.this, "Invalid data", Toast.LENGTH_SHORT).show();
                }
                else Toast.makeText(Registration.this, "You must fill both fields", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Only sets the label text; checkFields and finishRegistration read the height back from that
     * text.
     */
    public void setHeight(String heightText) {
        height.setText(heightText);
        return;
    }

    /**
     * Only ever shows next and never hides it; it checks that both labels are non-empty.
     */
    private void checkFields(){
        if(!height.getText().toString().isEmpty() && !dateView.getText().toString().isEmpty()){
            next.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the picture upload, saves the profile values locally, and then sends them to the
     * server. Local data (the Lolas object and Realm) is written before the PUT, so it already
     * holds the new values even if the server call fails.
     */
    private void finishRegistration(){
        final Realm realm = Realm.getInstance(Registration.this);
            String uuid = lola.getUuid();
            // The picture and thumbnail parts are placed in the Singleton just before the upload
            // service is started with the user's id.
            Singleton.getInstance(Registration.this).setTempPics(picParts);
            Singleton.getInstance(Registration.this).setTempThumbs(thumbParts);
            NetworkOperationsService.startUploadingPictures(Registration.this, lola.getUserid(), false);

            // The PUT target is the API base URL plus "UsersLolas/" and the user id; the uuid goes
            // in the Authorization header.
            final String URL = getString(R.string.api_url) + "UsersLolas/" + lola.getUserid();
            JsonObject json = new JsonObject();
            json.addProperty("birthdate", birthdate);
            json.addProperty("bodytype", spinner.getSelectedItem().toString());
            json.addProperty("height", height.getText().toString());
            json.addProperty("mood", mood);
            json.addProperty("aboutuser", "");
            // The location name comes from the coordinates captured in onCreate.
            json.addProperty("locationname", util.getLocationName(userlatitude, userlogitude, Registration.this));


            lola.setPicture(getPicFilename());
            lola.setThumbName(getThumbFilename());
            lola.setThumbnail(thumbBits);
            lola.setAge(age);
            lola.setBirthday(userBirthday);
            lola.setMood(mood);
            lola.setShape(spinner.getSelectedItem().toString());
            lola.setHeight(height.getText().toString());
            // Starts this user with an empty favourites list.
            ArrayList<Lolas> favs = new ArrayList<Lolas>();
            Singleton.getInstance(Registration.this).setFavedUsers(favs);
            lola.setBitmapPic(pictureBits);
            lola.setRestPics(new ArrayList<>());

            // Realm writes must sit inside a transaction. The row matching userid is reused if one
            // exists; otherwise a new CurrUser is created and given the id below.
            realm.beginTransaction();
            RealmResults<CurrUser> user = realm.where(CurrUser.class).equalTo("userid", userid).findAll();
            CurrUser myUser;
            if(user.size() > 0){
                myUser = user.get(0);
            }
            else{
                myUser = realm.createObject(CurrUser.class);
            }
            myUser.setUserid(userid);
            myUser.setProfilepicture(getPicFilename());
            myUser.setThumbName(getThumbFilename());
            myUser.setAge(age);
            myUser.setBirthday(userBirthday);
            myUser.setMood(mood);
            myUser.setShape(spinner.getSelectedItem().toString());
            myUser.setHeight(height.getText().toString());
            myUser.setAboutme("");

            realm.commitTransaction();
            // The Realm is closed once the write is committed; myUser is not used after this
            // point.
            realm.close();

            // Ion runs the request in the background and calls back with either an exception or a
            // parsed JSON object.
            Ion.with(Registration.this)
                    .load("PUT", URL)
                    .setHeader("Authorization", uuid)
                    .setJsonPojoBody(json)
                    .asJsonObject()
                    .setCallback(new FutureCallback<JsonObject>() {
                        @Override
                        public void onCompleted(Exception e, JsonObject result) {

                            // A null result, which comes with a non-null exception, takes the
                            // failure branch.
                            if (result != null && !result.toString().equals("error")) {
                                Log.i(TAG, "result from registration update is " + result.toString());
                                getSharedPreferences("Gcm_Pref_Key", MODE_PRIVATE);
                                // getRegistrationId returns null when nothing is stored and ""
                                // when the app version changed, and either one triggers a new GCM
                                // registration.
                                String registrationid = getRegistrationId(Registration.this);

                                if (registrationid == null || registrationid.isEmpty()) {
                                    Log.d(TAG, "user didn't have a reg id so we will have one now...");
                                    registerInBackground();
                                }
                                //finishing the registration
                                Intent mainIntent = new Intent(Registration.this, MainActivity.class);
                                mainIntent.setAction("Registration");
                                mainIntent.putExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE", "registration:" + Singleton.getInstance(Registration.this).getCurrLola().getUserid());
                                startActivity(mainIntent);
                                Toast.makeText(Registration.this, "Registration Complete!", Toast.LENGTH_LONG).show();
                                Registration.this.finish();
                            } else {
                                finish.setClickable(true);
                                Toast.makeText(Registration.this, "Error with registration..Try again in a while!", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     *
     * @return registration ID, null if none is stored, or an empty string if the
     * app version changed since it was stored.
     */
    protected String getRegistrationId(Context context) {
        // The stored version defaults to Integer.MIN_VALUE, so an ID saved without a version (as
        // sendRegistrationIdToBackend does) counts as outdated and "" is returned until
        // storeRegistrationId records the version.
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        Log.i("Registration-regid", registrationId);
        if (registrationId.isEmpty()) {
            Log.d(TAG, "Registration not found.");
            return null;
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Gets the preferences
     */
    private SharedPreferences getGCMPreferences(Context context) {
        // Ignores its context argument and always opens this activity's "Gcm_Pref_Key" file, the
        // same name used elsewhere in this class.
        return getSharedPreferences("Gcm_Pref_Key", Registration.MODE_PRIVATE);
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    protected static int getAppVersion(Context context) {
        // Looking up its own package should always succeed; if it fails, the checked exception is
        // rethrown as a RuntimeException.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }


    /**
     * GCM registration makes a blocking network call, so it runs in an AsyncTask off the main
     * thread. The client is created lazily on first use and kept in gcm.
     */
    protected void registerInBackground() {
        new AsyncTask<Void, Void, String>(){
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    // Blocks until registration finishes and throws IOException on failure; the
                    // catch below turns that into a message.
                    regid = gcm.register("YOUR_GCM_SENDER_ID");
                    msg = "Device registered, registration ID=" + regid;

                    // The ID is sent through the network service first and then stored with the
                    // current app version, so getRegistrationId accepts it on later runs.
                    sendRegistrationIdToBackend(regid);
                    storeRegistrationId(getApplicationContext(), regid);

                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

        }.execute(null, null, null);
    }

    /**
     * @param context application's context.
     * @param regId   registration ID
     */
    protected void storeRegistrationId(Context context, String regId) {

        // Saves the ID together with the current version code; apply() writes asynchronously, so
        // the change is not on disk yet when this returns.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        editor.apply();
    }


    // Store the registration ID and hand it to the network service.
    protected void sendRegistrationIdToBackend(String id) {

        // Stores only the ID without a version, so storeRegistrationId has to follow for the ID to
        // count as current.
        final SharedPreferences prefs = getSharedPreferences("Gcm_Pref_Key", Context.MODE_PRIVATE);
        prefs.edit().putString(PROPERTY_REG_ID, id).apply();
        // Uses the application context to start the service, so the call does not depend on this
        // activity staying alive.
        NetworkOperationsService.startUserCompletingRegistration(getApplicationContext(), id);

    }


    /**
     * Holds the profile picture's cache file name, which is null until the first crop; it is what
     * the Lolas object and the Realm row record as the picture.
     */
    private void setPicFilename(String name) {
        this.picturenames = name;
    }

    private String getPicFilename() {
        return this.picturenames;
    }

    /**
     * Thumbnail counterpart of setPicFilename, filled from the same random base name.
     */
    private void setThumbFilename(String name) {
        this.thumbnames = name;
    }

    private String getThumbFilename() {
        return this.thumbnames;
    }


    /**
     * Writes the picture and thumbnail to the cache directory under one random base name made from
     * the username, and adds each file as a multipart part named "prof" or "thumb". Each name is
     * set before its write, so it is kept even when that write fails. A failure on the main
     * picture does not stop the thumbnail.
     */
    private void prepareMultiPartsfromBt(Bitmap mainpic,Bitmap thumbpic){

        // Both file names share this base, for example base + "_prof.jpg" and base + "_thumb.jpg".
        String baseName = util.randomFileName(Singleton.getInstance(Registration.this).getCurrLola().getUsername());
        String randomPicName = baseName + "_prof.jpg";
        String randomThumbName = baseName + "_thumb.jpg";
        File outFile = new File(getCacheDir(), randomPicName);
        setPicFilename(randomPicName);
        try {
            outFile.createNewFile();
            // The whole encoded image is held in memory before being written out.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so Bitmap.compress ignores the quality value 0 for this format.
            mainpic.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(bitmapdata);
            fos.close();
            // The part refers to the file on disk, so the file has to stay in the cache until the
            // upload service reads it.
            FilePart tempFilePart = new FilePart("prof", outFile);
            picParts.add(tempFilePart);
        } catch (IOException e) {
            Log.e(TAG, "Cannot create file from bitmap");
        }


        //THUMB File
        File thumbFile = new File(getCacheDir(), randomThumbName);
        setThumbFilename(randomThumbName);

        try {
            thumbFile.createNewFile();
//Convert bitmap to byte array
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Same encoding as the main picture, applied to the 200x200 thumbnail.
            thumbpic.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapdata = bos.toByteArray();

//write the bytes in file
            FileOutputStream fos = new FileOutputStream(thumbFile);
            fos.write(bitmapdata);
            fos.close();
            FilePart tempFilePart = new FilePart("thumb", thumbFile);
            thumbParts.add(tempFilePart);
        } catch (IOException e) {
            Log.e(TAG, "Cannot create file from bitmap");
        }

    }


    /**
     * Decodes the full file, then ThumbnailUtils scales and centre-crops it to 200x200; a
     * 1000x1000 crop becomes 200x200. The result is also stored in thumbBits for the Lolas object.
     */
    private Bitmap createThumbNail(String filepath) {

        final int THUMBSIZE = 200;
        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filepath), THUMBSIZE, THUMBSIZE);
        thumbBits = ThumbImage;
        return ThumbImage;


    }

    /**
     * Back asks for confirmation through doExit instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        doExit();

    }
    private void doExit() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        // "Yes" finishes the activity; "Cancel" has a null listener and only closes the dialog.
        alertDialog.setPositiveButton("Yes", new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Registration.this.finish();
            }
        });

        alertDialog.setNegativeButton("Cancel", null);
        alertDialog.setMessage("Do you want to exit?");
        alertDialog.setTitle("Exit");
        alertDialog.show();
    }


    /**
     * Shows a non-cancelable translucent dialog about the verification email. Its positive button
     * resends the email once and then hides itself, and Exit dismisses the dialog and finishes the
     * activity. TargetApi marks the View.setBackground calls, which need API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void showVerifyPopup() {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_popup_window);
        dialog.setCancelable(false);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.main_popup_layout);
        final TextView mTitle = (TextView) dialog.findViewById(R.id.title_text);
        final TextView footer = (TextView) dialog.findViewById(R.id.footer_text);
        footer.setVisibility(View.GONE);
        mTitle.setTypeface(util.getFont(Registration.this));
        mTitle.setText("A confirmation email will\n be sent to you shortly.\nPlease check your inbox or spam folder and follow\nthe instructions!");

        final Button possitive = (Button) dialog
                .findViewById(R.id.possitive_button);
        final Button negative = (Button) dialog
                .findViewById(R.id.negative_button);

        // Looks up the button icon in the map returned by getCon().getHashmap for the current
        // mood; it is read as an int resource id.
        int buttondrawable = Singleton.getInstance(Registration.this).getCon().getHashmap(mood).get("positive_icon");
        possitive.setBackground(new BitmapDrawable(util.downscaleBitmapUsingDensities(Registration.this, 1, buttondrawable)));
        negative.setBackground(new BitmapDrawable(util.downscaleBitmapUsingDensities(Registration.this, 1, R.drawable.cancelbutton)));
        possitive.setTypeface(util.getFont(Registration.this));
        negative.setTypeface(util.getFont(Registration.this));
        possitive.setText("Resend the email");
        negative.setText("Exit");
        possitive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Triggers another verification email through the same service call onCreate uses.
                NetworkOperationsService.startVerifyUserEmail(Registration.this, lola.getUserid());

                mTitle.setText("Done! Please check your inbox or spam folder for the registration email.");
                possitive.setVisibility(View.GONE);

            }
        });


        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Registration.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Works out connectivity from the active network and from the broadcast's network-info extra.
     * The flag is true when either reports a connection and false otherwise, and the
     * no-connectivity extra only adds a log line. Broadcasts without extras leave the flag
     * unchanged.
     */
    private BroadcastReceiver mNetworkStateChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // isConnectedOrConnecting counts a connection that is still being set up as connected.
            boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            if (intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null) {
                    Log.d("internetreceiver", ni.getTypeName());
                }
                if ((ni != null && ni.getState() == NetworkInfo.State.CONNECTED) || isConnected) {
                    networkFlag = true;
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    Log.d("internetreceiver", "There's no network connectivity");
                    networkFlag = false;
                } else networkFlag = false;
            }
        }
    };

    /**
     * Forces the view to lay out at the recorded size and draws it into a new ARGB_8888 bitmap,
     * which takes 4 bytes per pixel (a 1080x1920 layout needs about 8.3 MB). mWidth and mHeight
     * must already be set by the pre-draw listener.
     */
    private Bitmap getScreenViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth , mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.layout(0, 0,mWidth,mHeight);
        v.draw(canvas);
        return bitmap;
    }

}

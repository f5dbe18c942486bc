/*
 * Lets the signed-in user edit their own profile: mood, body shape, birthday, height, about-me
 * text and their set of pictures, including choosing, deleting, adding or replacing pictures.
 * onCreate snapshots the starting values into userBeforeChanges. Most edits are written straight
 * onto the shared currLola object, and the edited field's name goes into changes. The picture list
 * arrives later as an EventBus event that answers a request made at the end of onCreate, and it
 * feeds a ViewPager whose first page is the profile picture. New pictures go from the camera or
 * the gallery through a square crop into cache files, which are queued as upload parts in
 * index-aligned lists. Pressing back calls saveChanges when anything is pending; it compares
 * against the snapshot, starts network jobs, writes currLola to Realm, and finishes once the jobs
 * it started report success.
 */
package gr.fenlavel.guythegnetwork;

import android.app.ActionBar;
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.koushikdutta.async.http.body.FilePart;
import com.koushikdutta.async.http.body.Part;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.soundcloud.android.crop.Crop;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.AuthImageDownloader;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.GPSTracker;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import io.realm.Realm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class MyProfile extends FragmentActivity {

    /**
     * Pictures added in the current upload dialog session. handleCrop raises it, removeimage
     * lowers it, and clearing the queue resets it to 0. A non-zero value makes back press save and
     * makes saveChanges upload.
     */
    private int picnum = 0;
    private ImageView mOneProfileImage;

    private String age;

    private LinearLayout mMoreLayout,mMoreReplaced;
    private Button saveChanges,mDiscardChanges;
    private ScreenSlidePagerAdapter mAdapter;
    private ProgressDialog progress;
    private EditText mAboutMeEditText;
    private LinearLayout mAboutMeLayout;
    private SimpleDraweeView mFullImageview;
    private ImageView mAddNew, mDeleteImage, mSetAsProfilePic, mReplacedPic;
    private TextView myusername;
    private TextView mDeleteImageTitle,mSetProfilePicTitle,mAddImageTitle;
    private AlertDialog netalert;
    /**
     * Pager page captured when the menu, delete or set-as-profile button is tapped. handleCrop
     * stores it in replacedPics for a replacement, prepareMultiPartsfromBt treats 0 as replacing
     * the profile picture, and the delete confirmation removes this page.
     */
    private int imageposition;
    /**
     * Set by any edit, even a touch on the about-me box. When it is false and no page deletion or
     * picture is pending, back press finishes without saving.
     */
    private boolean somethingchanged = false;
    /**
     * Bitmaps of picked images shown in the upload dialog. For each cropped image, handleCrop
     * appends to this list and also to picturepaths, thumbBits, picturenames, thumbnames, picParts
     * and thumbParts. While every step succeeds, one index therefore names the same picture in all
     * seven lists. removeimage and the cancel path remove or clear them together.
     */
    private ArrayList<Bitmap> pictureBits;
    private Dialog dialog;
    private ArrayList<Part> picParts;
    private ImageLoader mImageLoader;
    /**
     * changes holds the names of edited fields ("mood", "shape", "birthday", "height"), possibly
     * repeated, and only the discard branch of confirmationPopup reads it. picturenames holds the
     * generated cache file names of queued full-size images.
     */
    private ArrayList<String> changes,picturenames;
    private ArrayList<Bitmap> thumbBits;
    private ArrayList<String> thumbnames,picturepaths;
    /**
     * Pager URLs removed by removePage. saveChanges sends them for deletion, so nothing is deleted
     * on the server before saving.
     */
    private ArrayList<String> imagesToBeDeleted;
    private ArrayList<Part> thumbParts;
    /**
     * Initial date for the birthday picker, parsed from the stored birthday in onCreate. The month
     * counts from 0, as DatePicker expects.
     */
    private int year, month ,day;
    private Calendar calendar;
    private CirclePageIndicator indicator;
    private String birth ;
    /**
     * position is the index into pictureBits that the upload dialog's image switcher is showing;
     * previmage and nextimage wrap it around at the list ends.
     */
    private int colorindex,shapeindex,x,position=0;
    /**
     * moodHashMap maps resource keys such as profile_replaced to drawable ids for the starting
     * mood. colorHashMap maps each mood name to a color resource id.
     */
    private HashMap<String, Integer> moodHashMap,colorHashMap;
    /**
     * Picture names as they were before editing, used to restore currLola on discard. After the
     * pictures load, this field refers to the adapter's own mUrls list object, so later swaps and
     * removals in the pager list show through it.
     */
    private ArrayList<String> userPicturesBeforeChanges;
    /**
     * picturesuploaded and updatingsuccess are the two halves of the save join: whichever success
     * event arrives second finishes the activity. found records whether the profile picture was
     * among the loaded paths or was reported as existing. replacePic is set by the upgrade
     * dialog's Replace current button, and upgradeEnabled is set when one of the three purchases
     * is owned.
     */
    private boolean picturesuploaded=false ,updatingsuccess=false,found,replacePic=false,upgradeEnabled=false;
    private LinearLayout linearAddMore,linearRemove;
    private TextView mood_text, myheight, myshape, birthdate,mAboutMetitle,mShapeTitle,mHeightTitle,mBirthdayTitle;
    private String mymood;
    private String moodchosen;
    private ImageSwitcher addpic;
    /**
     * Starts false and changes only in mNetworkStateChange; saveChanges does no network work while
     * it is false.
     */
    private boolean networkFlag=false;
    private RelativeLayout moodlayout ,mFullImageLayout;
    private ImageView mMoreButton, mEditMood, mEditShape, mEditBirthday, mEditHeight;
    private Bitmap profPic;
    /**
     * prevprofpic is the old profile picture name, once saveChanges sees a new one. chosenProfpic
     * is the page picked with set-as-profile and starts as the current picture. userbirthday stays
     * null until a date is picked, which saveChanges checks. monthname holds the English month of
     * the shown birthday.
     */
    private String prevprofpic,chosenProfpic,userbirthday,monthname;
    private ImageView removeImage, addmoreImageview, arrowleft, arrowright;
    /**
     * Number of pictures beyond the first: the list size minus one after loading, plus one per
     * crop.
     */
    private int noOfPics=0;
    /**
     * Snapshot of mood, aboutme, birthday, age, height, shape and profpic taken in onCreate. The
     * change checks compare against it, and the discard paths restore from it.
     */
    private HashMap<String, String> userBeforeChanges;
    /**
     * Images loaded with these options are cached on disk, and the target view is cleared before
     * each load.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .resetViewBeforeLoading(true)
            .build();

    // Current user
    private Lolas currLola = Singleton.getInstance(this).getCurrLola();
    /**
     * File URI the camera app is asked to write to. It is set before the camera is launched and
     * read back in onActivityResult to start cropping.
     */
    private Uri mImageCaptureUri;
    /**
     * Request code for the camera. onActivityResult tests the two Crop codes first, so this value
     * must differ from both for the camera branch to run.
     */
    private static final int PICK_FROM_CAMERA = 1;

    //Utilities class for various tasks
    private Utilities mUtilities = new Utilities(this);
    private LinearLayout move;
    private ViewPager mPager;
    private DefaultSliderView textSliderView;

    /**
     * The four body shapes, in the order the shape button cycles through them.
     */
    private  String[] bodyTypes = {"Chubby", "Athletic", "Slim", "Gorgeous"};
    //Support for the profile picture upload
    private String profPicReplaced,profThumbReplaced;
    /**
     * Pager indices whose image has a replacement queued. On these pages the menu button shows the
     * limited menu, and saveChanges replaces the images at these indices.
     */
    private ArrayList<Integer> replacedPics;

    /**
     * Keeps networkFlag in step with connectivity broadcasts; a broadcast with no extras leaves
     * the flag as it was.
     */
    private BroadcastReceiver mNetworkStateChange = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();
            if (intent.getExtras() != null) {
                NetworkInfo ni = (NetworkInfo) intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
                if (ni != null) {
                    Log.d("internetreceiver", ni.getTypeName());
                }
                // && binds tighter than ||, so this reads (ni is connected) or isConnected. Either
                // the broadcast's own network info or the active network is enough to set the
                // flag.
                if (ni != null && ni.getState() == NetworkInfo.State.CONNECTED||isConnected) {
                    networkFlag = true;
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    // Reached only when neither source reports a connection. Both remaining
                    // branches clear the flag, and this one also logs.
                    Log.d("internetreceiver", "There's no network connectivity");
                    networkFlag = false;
                }else{
                    networkFlag = false;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fresco must be initialized before setContentView inflates the SimpleDraweeView in this
        // layout.
        Fresco.initialize(this);
        setContentView(R.layout.activity_my_profile);


        // set up custom action bar
        ActionBar mActionBar = getActionBar();
        LayoutInflater mInflater = LayoutInflater.from(this);

        // The action bar shows this custom layout with its header text and right button hidden,
        // and without the home icon or title.
        View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView, new
                ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView mheader = (TextView) mCustomView.findViewById(R.id.textheader);
        mheader.setVisibility(View.INVISIBLE);
        ImageView mRightButton = (ImageView) mCustomView.findViewById(R.id.right_button_actionbar);
        mRightButton.setVisibility(View.INVISIBLE);

        // Unregistered in onDestroy. Until a broadcast arrives, networkFlag stays false.
        registerReceiver(mNetworkStateChange, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // Restore path after the activity is recreated: currLola is rebuilt, it and a fresh
        // Constants go back into the singleton, and MainActivity is restarted with the stack above
        // it cleared. finish() does not return, so the rest of onCreate still runs with the
        // rebuilt currLola.
        if(savedInstanceState !=null) {
            //utilities class instance
            mUtilities = new Utilities(this);
            Location loc = new Location("");

            try {
                // Sets up the SSL connection used by mUtilities. A failure is only logged, and the
                // restore goes on.
                mUtilities.setUpSSLConn();
            } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
                Log.e(getClass().getSimpleName(), "Exception:" + e.getMessage());
            }
            //if currLola is null, that might be because app was killed down by OS
            //so retrieve UserData from Realm or if not in realm , create an object from the savedInstanceState variables
            if (currLola == null) {
                // The location comes from the GPS tracker, not from the lat and lng values that
                // onSaveInstanceState wrote.
                GPSTracker gpsTracker = new GPSTracker(this);
                loc = new Location("");
                double lat = gpsTracker.getLatitude();
                double lng = gpsTracker.getLongitude();
                loc.setLatitude(lat);
                loc.setLongitude(lng);
                SharedPreferences settings = getSharedPreferences("gr.fenlavel.guythegnetwork",
                        MODE_PRIVATE);
                // User id saved in shared preferences. "none" is looked up when no id was stored,
                // and a null result falls through to the bundle below.
                String useridinRealm = settings.getString("userid", "none");
                CurrUser myuserinDB = mUtilities.getCurrentUserFromDB(useridinRealm);
                if (myuserinDB != null) {
                    currLola = mUtilities.userFromDBtoLola(myuserinDB);
                    currLola.setLocation(loc);
                    String locationName = mUtilities.getLocationName(loc.getLatitude(), loc.getLongitude(), this);
                    currLola.setLocationName(locationName);
                }
            }
            //check if currLola is null
            if (currLola == null) {
                // Last resort: rebuild the user from the keys written by onSaveInstanceState,
                // using the GPS location from above.
                currLola = new Lolas(savedInstanceState.getString("userid"),
                        savedInstanceState.getString("username"),
                        savedInstanceState.getString("email"),
                        loc,
                        savedInstanceState.getString("locationName"),
                        savedInstanceState.getString("mood"),
                        savedInstanceState.getString("aboutme"),
                        savedInstanceState.getString("shape"),
                        savedInstanceState.getString("age"),
                        savedInstanceState.getString("birthday"),
                        savedInstanceState.getString("height"),
                        savedInstanceState.getString("pic"),
                        savedInstanceState.getString("thumbName"),
                        savedInstanceState.getStringArrayList("restPictureNames"));
            }
            //set again the singleton object
            Singleton.getInstance(this).setCurrLola(currLola);
            Constants con = new Constants(this);
            Singleton.getInstance(this).setCon(con);

            startActivity(new Intent(this,MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        }


        // Configures the global ImageLoader: a 50 MB disk cache with MD5 file names, one cached
        // size per image in memory, LIFO order so the most recently requested image loads first,
        // and AuthImageDownloader for fetching.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .imageDownloader(new AuthImageDownloader(this, 10 * 1000, 10 * 1000))
                .build();
        // Initialize ImageLoader with configuration.
        mImageLoader = ImageLoader.getInstance();
        mImageLoader.init(config);

        // The lists are created here, before any listener or event handler can add to them.
        changes = new ArrayList<String>();
        picParts = new ArrayList<Part>();
        thumbParts = new ArrayList<Part>();
        thumbBits = new ArrayList<Bitmap>();
        pictureBits = new ArrayList<Bitmap>();
        picturenames = new ArrayList<String>();
        thumbnames = new ArrayList<String>();
        picturepaths = new ArrayList<String>();
        imagesToBeDeleted = new ArrayList<String>();
        replacedPics = new ArrayList<>();
        userBeforeChanges = new HashMap<>();
        // Snapshot of the starting values. The edit handlers compare with these to decide whether
        // a field counts as changed.
        userPicturesBeforeChanges = currLola.getRestPictureNames();
        userBeforeChanges.put("mood",currLola.getMood());
        userBeforeChanges.put("aboutme",currLola.getAboutMe());
        userBeforeChanges.put("birthday", currLola.getBirthday());
        userBeforeChanges.put("age", currLola.getAge());
        userBeforeChanges.put("height", currLola.getHeight());
        userBeforeChanges.put("shape", currLola.getShape());
        userBeforeChanges.put("profpic", currLola.getPicture());


        mPager = (ViewPager) findViewById(R.id.profile_picture);


        indicator = (CirclePageIndicator)findViewById(R.id.indicator);


        moodlayout = (RelativeLayout) findViewById(R.id.moodlayout);
        mood_text = (TextView) findViewById(R.id.mood_text);
        myheight = (TextView) findViewById(R.id.my_height);
        myshape = (TextView) findViewById(R.id.my_shape);
        birthdate = (TextView) findViewById(R.id.birthdate);
        saveChanges = (Button) findViewById(R.id.save_changes);
        mEditMood = (ImageView) findViewById(R.id.profile_mood_button);
        mEditShape = (ImageView) findViewById(R.id.profile_shape_button);
        mEditBirthday = (ImageView) findViewById(R.id.profile_birthday_button);
        mEditHeight = (ImageView) findViewById(R.id.profile_height_button);
        mAboutMeEditText = (EditText) findViewById(R.id.aboutme_editext);
        mDiscardChanges = (Button) findViewById(R.id.discard_changes);

        mAboutMetitle = (TextView) findViewById(R.id.profile_aboutme_title);
        mShapeTitle = (TextView) findViewById(R.id.profile_shape_title);
        mHeightTitle = (TextView) findViewById(R.id.profile_height_title);
        mBirthdayTitle = (TextView) findViewById(R.id.profile_birthday_title);
        mMoreButton = (ImageView) findViewById(R.id.profile_more_button);
        mMoreLayout = (LinearLayout) findViewById(R.id.profile_more_layout);
        mMoreReplaced = (LinearLayout) findViewById(R.id.profile_more_limited);
        myusername = (TextView) findViewById(R.id.main_username_text);
        mDeleteImage = (ImageView) findViewById(R.id.deleteimage_button);
        mSetAsProfilePic = (ImageView) findViewById(R.id.setprofilepic_button);
        mAddNew = (ImageView) findViewById(R.id.addimage_button);
        mAboutMeLayout = (LinearLayout)findViewById(R.id.aboutme_editext_layout);
        mOneProfileImage = (ImageView) findViewById(R.id.one_profile_image);
        mDeleteImageTitle = (TextView)findViewById(R.id.delete_image_text);
        mSetProfilePicTitle = (TextView)findViewById(R.id.set_profile_pic_text);
        mAddImageTitle = (TextView)findViewById(R.id.add_imge_text);

        move = (LinearLayout) findViewById(R.id.movingLayout);

        //ProfileContent Full Screen Attributes
        mFullImageLayout = (RelativeLayout)findViewById(R.id.profile_full_layout);
        mFullImageview = (SimpleDraweeView)findViewById(R.id.profile_full_image);
        mReplacedPic = (ImageView)findViewById(R.id.replaced_image);

        //Set fonts
        setFonts();


        // set bitmaps
        Bitmap edit = mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.edit_profile);
        mAboutMeLayout.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.aboume_backround)));
        mEditShape.setImageBitmap(edit);
        mEditBirthday.setImageBitmap(edit);
        mEditHeight.setImageBitmap(edit);
        mEditMood.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.edit_profile_icon_white));
        mMoreButton.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.edit_profile_menu_icon));
        mDeleteImage.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.edit_profile_delete_icon));
        mSetAsProfilePic.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.edit_profile_set_icon));
        mAddNew.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.edit_profile_addnew_icon));

        // Enable or disable the scroll inside textView
        mMoreLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch on the menu panel, so taps on its empty area do not reach
                // the views below it.
                return true;
            }
        });

        mAboutMeEditText.setScroller(new Scroller(getApplicationContext()));
        mAboutMeEditText.setVerticalScrollBarEnabled(true);
        mAboutMeEditText.setMovementMethod(new ScrollingMovementMethod());
        mAboutMeEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch counts as a change, even without typing; saveChanges compares the text
                // itself before sending it.
                somethingchanged = true;
                if (v.getId() == R.id.aboutme_editext) {
                    // Stops the grandparent from intercepting the gesture so the EditText can
                    // scroll its own text, then hands control back on ACTION_UP. Returning false
                    // lets the EditText handle the touch as usual.
                    v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });


        myusername.setText(currLola.getUsername());


        mymood = currLola.getMood();
        // Drawable ids for the starting mood. mymood must be a key of colorHashMap, because the
        // Integer from get is unboxed for getColor.
        moodHashMap = Singleton.getInstance(this).getCon().getHashmap(mymood);
        colorHashMap = Singleton.getInstance(this).getCon().getColHashmap();
        moodlayout.setBackgroundColor(getResources().getColor(colorHashMap.get(mymood)));

        // Image shown in the menu area on pages whose picture has a replacement queued.
        mReplacedPic.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(),1,moodHashMap.get("profile_replaced")));

        mood_text.setText("Feeling " + mymood);
        myheight.setText(currLola.getHeight());

        myshape.setText(currLola.getShape());

        birthdate.setText(currLola.getBirthday());
        // Starts as the current profile picture, so saveChanges sees no change until
        // set-as-profile picks another picture.
        chosenProfpic = currLola.getPicture();


        if(!currLola.getAboutMe().isEmpty()){
            mAboutMeEditText.setText(currLola.getAboutMe());
        }

        // get pictures for the user
        NetworkOperationsService.startFindingUserPictures(this, currLola.getUserid());

        mMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captures the page so that a replacement picked from this menu is tied to it.
                imageposition = mPager.getCurrentItem();
                // Toggles the menu. If either menu is open, it is hidden and the menu icon comes
                // back. Otherwise the limited menu opens on pages with a queued replacement, the
                // full menu opens elsewhere, and the icon becomes a close icon.
                if (mMoreLayout.getVisibility() == View.VISIBLE || mMoreReplaced.getVisibility()==View.VISIBLE) {
                    if (mMoreLayout.getVisibility() == View.VISIBLE)
                        mMoreLayout.setVisibility(View.INVISIBLE);
                    else
                        mMoreReplaced.setVisibility(View.INVISIBLE);
                    mMoreButton.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.edit_profile_menu_icon));
                }  else {

                    if(replacedPics.contains(imageposition)){
                        mMoreLayout.setVisibility(View.GONE);
                        mMoreReplaced.setVisibility(View.VISIBLE);
                    }else {
                        mMoreLayout.setVisibility(View.VISIBLE);
                        mMoreReplaced.setVisibility(View.GONE);
                        mMoreReplaced.setVisibility(View.GONE);
                    }

                    mMoreButton.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.profile_close_icon));

                }

            }
        });


        ArrayList<String> moodArr = new ArrayList<String>(colorHashMap.keySet());
        moodchosen = mymood;

        // Cycles the mood Naughty, Friendly, Curious, Sexy and back, reading the current mood from
        // the label text. A label outside these four leaves moodchosen as it was. The strip and
        // the save button then take the new mood's color and drawable.
        mEditMood.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (mood_text.getText().toString()) {
                    case "Feeling Naughty":
                        mood_text.setText("Feeling Friendly");
                        moodchosen = "Friendly";
                        break;
                    case "Feeling Friendly":
                        mood_text.setText("Feeling Curious");
                        moodchosen = "Curious";
                        break;
                    case "Feeling Curious":
                        mood_text.setText("Feeling Sexy");
                        moodchosen = "Sexy";
                        break;
                    case "Feeling Sexy":
                        mood_text.setText("Feeling Naughty");
                        moodchosen = "Naughty";
                        break;
                }

                HashMap<String, Integer> chosenmoodHashmap = Singleton.getInstance(MyProfile.this).getCon().getHashmap(moodchosen);
                moodlayout.setBackgroundColor(getResources().getColor(colorHashMap.get(moodchosen)));
                saveChanges.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, chosenmoodHashmap.get("save_changes"))));
                
                // Comparison is with the mood at onCreate, not the previous tap. currLola always
                // holds the shown mood, and "mood" may appear in changes several times.
                currLola.setMood(moodchosen);
                if (!moodchosen.equals(userBeforeChanges.get("mood"))){
                    somethingchanged = true;
                    changes.add("mood");
                }

            }

        });

        // Tapping anywhere on the mood strip runs the same cycle and the same change check as the
        // edit icon.
        moodlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (mood_text.getText().toString()) {
                    case "Feeling Naughty":
                        mood_text.setText("Feeling Friendly");
                        moodchosen = "Friendly";
                        break;
                    case "Feeling Friendly":
                        mood_text.setText("Feeling Curious");
                        moodchosen = "Curious";
                        break;
                    case "Feeling Curious":
                        mood_text.setText("Feeling Sexy");
                        moodchosen = "Sexy";
                        break;
                    case "Feeling Sexy":
                        mood_text.setText("Feeling Naughty");
                        moodchosen = "Naughty";
                        break;
                }

                HashMap<String, Integer> chosenmoodHashmap = Singleton.getInstance(MyProfile.this).getCon().getHashmap(moodchosen);
                moodlayout.setBackgroundColor(getResources().getColor(colorHashMap.get(moodchosen)));
                saveChanges.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, chosenmoodHashmap.get("save_changes"))));

                currLola.setMood(moodchosen);
                if (!moodchosen.equals(userBeforeChanges.get("mood"))){
                    somethingchanged = true;
                    changes.add("mood");
                }

            }

        });

        // The stored birthday is expected as "day Monthname year", for example "15 March 1990".
        // That gives year 1990, month 2 (DatePicker months count from 0) and day 15. A value with
        // fewer than three space-separated parts throws here.
        String birthday = currLola.getBirthday();
        String[] birthparts = birthday.split(" ");
        year = Integer.valueOf(birthparts[2]);
        monthname = birthparts[1];
        // getMonth gives 1 to 12 for an English month name and 0 for anything else.
        month = getMonth(monthname) - 1;
        day = Integer.valueOf(birthparts[0]);

        mEditBirthday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 999 is the id that onCreateDialog maps to the date picker. Activity keeps a
                // managed dialog once it is created, so later taps reuse the same picker.
                showDialog(999);

            }

        });

        mEditHeight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the metres and centimetres editor; a valid Save goes through setheight.
                setHeight(v);

            }

        });

        mEditShape.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The shape cycles Chubby, Athletic, Slim, Gorgeous, then Chubby again. An unknown
                // label keeps currLola's shape, and "shape" is added to changes only when the
                // result differs from the starting shape.
                String shapechosen = currLola.getShape();
                switch (myshape.getText().toString()) {
                    case "Chubby":
                        myshape.setText("Athletic");
                        shapechosen = "Athletic";
                        break;
                    case "Athletic":
                        myshape.setText("Slim");
                        shapechosen = "Slim";
                        break;
                    case "Slim":
                        myshape.setText("Gorgeous");
                        shapechosen = "Gorgeous";
                        break;
                    case "Gorgeous":
                        myshape.setText("Chubby");
                        shapechosen = "Chubby";
                        break;
                }
                    currLola.setShape(shapechosen);
                    if (!shapechosen.equals(userBeforeChanges.get("shape"))){
                        somethingchanged = true;
                        changes.add("shape");
                    }
            }

        });

        mDeleteImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                imageposition = mPager.getCurrentItem();
                // Refused when the user has a single picture or when the page shown is the profile
                // picture. The pager index is used to index getRestPictureNames, which onEvent
                // filled from the adapter's list in page order.
                if (!(currLola.getRestPictureNames().size() == 1 || currLola.getRestPictureNames().get(imageposition).equals(currLola.getPicture()))) {
                    confirmationPopup("Are you sure you want to delete this image?", "Yes", "Cancel","delete");
                } else{
                    Toast.makeText(MyProfile.this, "You cannot delete your profile picture!", Toast.LENGTH_LONG).show();
                }
            }

        });

        mSetAsProfilePic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same single-picture and already-profile test as delete. On success the
                // chosen name becomes currLola's picture and its URL swaps places with page 0. For
                // URLs [A, B, C] with A as the profile picture, choosing page 2 gives [C, B, A].
                imageposition = mPager.getCurrentItem();
                //get user pictures
                ArrayList<String> userpictures = currLola.getRestPictureNames();

                //check first if the pictures user has chosen is not his current profile pic.
                if (!(userpictures.size() == 1 || currLola.getPicture().equals(userpictures.get(imageposition)))) {
                    if (userpictures != null) {
                        chosenProfpic = userpictures.get(imageposition);
                            //pic selected by user will be the user's profile picture
                            //from now on in the things to be saved in the user object
                            currLola.setPicture(chosenProfpic);
                            //Also if profile pic in position 0 , swipe it with the chosen
                            //since the chosen will be displayed as the main profile picture
                            String moving = mAdapter.mUrls.get(imageposition);
                            mAdapter.mUrls.set(imageposition, mAdapter.mUrls.get(0));
                            mAdapter.mUrls.set(0, moving);
                            mAdapter.notifyDataSetChanged();
                    }

                    // Nothing is sent here. saveChanges sends chosenProfpic when it differs from
                    // the starting picture.
                    somethingchanged = true;
                    Toast.makeText(MyProfile.this, "Profile Picture will be changed in a while!", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(MyProfile.this, "This is already your profile picture!", Toast.LENGTH_SHORT).show();
                }
            }

        });

        // Any one of the three purchases allows adding pictures. Without one, the upgrade dialog
        // offers only to replace the current picture.
        mAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //check whether it is an upgraded user
                if(IASingleton.getInstance(MyProfile.this).isUnlimited_inapp() || IASingleton.getInstance(MyProfile.this).isPremium_plus_video_inapp() ||
                        IASingleton.getInstance(MyProfile.this).isMultiple_photos_inapp()){
                    upgradeEnabled = true;
                    showUploadDialog(MyProfile.this);
                }else {
                    showUpgrade("Get the Upgrade Package of Multiple Photos and add more photos to your profile!");
                }

            }
        });

        mFullImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFullImageLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Writes the keys that the restore path in onCreate reads back. currLola and its location must
     * be non-null here.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        String lat = String.valueOf(currLola.getLocation().getLatitude());
        String lng = String.valueOf(currLola.getLocation().getLongitude());
        savedInstanceState.putString("username", currLola.getUsername());
        savedInstanceState.putString("userid", currLola.getUserid());
        savedInstanceState.putString("pic", currLola.getPicture());
        savedInstanceState.putString("lat", lat);
        savedInstanceState.putString("lng", lng);
        savedInstanceState.putString("locationName", currLola.getLocationName());
        savedInstanceState.putString("mood", currLola.getMood());

        savedInstanceState.putString("shape", currLola.getShape());
        savedInstanceState.putString("age", currLola.getAge());
        savedInstanceState.putString("birthday", currLola.getBirthday());
        savedInstanceState.putString("height", currLola.getHeight());
        savedInstanceState.putString("verified", currLola.getVerified());
        savedInstanceState.putString("femverified", currLola.getFemverified());
        savedInstanceState.putStringArrayList("blocked", currLola.getBlocked());
        savedInstanceState.putString("thumbName", currLola.getThumbName());
        savedInstanceState.putString("email", currLola.getEmail());
        savedInstanceState.putString("aboutme", currLola.getAboutMe());

        savedInstanceState.putStringArrayList("restPictureNames",currLola.getRestPictureNames());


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
        // The onEvent handlers receive events only while registered, so results posted while the
        // activity is paused do not reach it.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Gets three typefaces from mUtilities by index. The one stored as roboto_italic goes to the
     * about-me text, roboto_bold goes to the user name, and the first goes to every other label
     * and button.
     */
    public void setFonts(){
        Typeface roboto = mUtilities.getFont(getApplicationContext(),1);
        Typeface roboto_italic = mUtilities.getFont(getApplicationContext(),2);
        Typeface roboto_bold = mUtilities.getFont(getApplicationContext(),3);

        mood_text.setTypeface(roboto);
        myheight.setTypeface(roboto);
        myshape.setTypeface(roboto);
        birthdate.setTypeface(roboto);
        saveChanges.setTypeface(roboto);
        mAboutMeEditText.setTypeface(roboto_italic);
        mAboutMetitle.setTypeface(roboto);
        mShapeTitle.setTypeface(roboto);
        mHeightTitle.setTypeface(roboto);
        mBirthdayTitle.setTypeface(roboto);
        mDiscardChanges.setTypeface(roboto);
        myusername.setTypeface(roboto_bold);
        mDeleteImageTitle.setTypeface(roboto);
        mSetProfilePicTitle.setTypeface(roboto);
        mAddImageTitle.setTypeface(roboto);
    }

    /**
     * Answers the picture request made at the end of onCreate: it builds the pager and makes sure
     * the profile picture is among the paths at page 0. For example, with paths [B, A, C] and A as
     * the profile picture, A is found at 1, B moves to 1 and A to 0, giving [A, B, C]. found is a
     * field that the PicFoundSuccessEvent handler also writes.
     */
    public void onEvent(EventsProvider.FindUserPicsEvent event) {
        if (event.paths != null) {
            //check if paths contains profile picture, and if not add it
            if(event.paths.size()!=0){
                for(String path: event.paths){
                    if(path.equals(currLola.getPicture())) {
                        found = true;
                        break;
                    }
                }
                if(!found){
                    event.paths.add(currLola.getPicture());
                }

            }else{
                // An empty list gets only the profile picture.
                event.paths.add(currLola.getPicture());
            }

            // The adapter keeps the event's list itself, so the swaps below reorder that same
            // list.
            mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), event.paths);

            //at this point lets swap the current profile picture with position 0
            //in order to correctly insert the chosen profpic in the adapter list of urls
            int pos = mAdapter.mUrls.indexOf(currLola.getPicture());
            mAdapter.mUrls.set(pos, mAdapter.mUrls.get(0));
            mAdapter.mUrls.set(0, currLola.getPicture());
            mAdapter.notifyDataSetChanged();
            // currLola's picture list and the snapshot used for discarding both take the adapter's
            // list in page order.
            currLola.setRestPictureNames(mAdapter.mUrls);
            userPicturesBeforeChanges = mAdapter.mUrls;

            mPager.setAdapter(mAdapter);
            indicator.setViewPager(mPager);
            // Counts the pictures other than the profile picture.
            noOfPics = currLola.getRestPictureNames().size()-1;
        }else {
            //paths variable is null, the carousel will not be available,
            //bind the pager to an empty list
            mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), new ArrayList<String>());
            mPager.setAdapter(mAdapter);
            indicator.setViewPager(mPager);
            noOfPics= 0;
            Toast.makeText(this, "Check your internet connection and try again later!", Toast.LENGTH_LONG).show();
        }

        //if the main profile pic is set to defaultAvatarM.jpeg which means that for the user can upload his photo
        if(currLola.getPicture().equals("defaultAvatarM.jpeg")){
            // defaultAvatarM.jpeg is the placeholder picture name for users who have not uploaded
            // a photo.
            Toast.makeText(this, "Upload a picture of you! Show the world how handsome you are :)", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(mNetworkStateChange);
        finish();
    }

    /**
     * Update half of the save join. If the upload half has already arrived, or saveChanges set it
     * in advance because nothing was uploaded, this closes the progress dialog created in
     * saveChanges and finishes.
     */
    public void onEvent(EventsProvider.UpdatingSuccessEvent event) {
        updatingsuccess = true;
        if(picturesuploaded){
            Toast.makeText(this, "Changes Saved!", Toast.LENGTH_LONG).show();
            progress.dismiss();
            finish();
        }
    }

    /**
     * Upload half of the same join. It finishes when the update has already succeeded or was not
     * needed.
     */
    public void onEvent(EventsProvider.PicturesUploadedSuccess event) {
        picturesuploaded = true;
        if(updatingsuccess){
            progress.dismiss();
            Toast.makeText(this, "Changes Saved!", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Answer to the startPictureExists call in saveChanges: found is true only for the message
     * success.
     */
    public void onEvent(EventsProvider.PicFoundSuccessEvent event) {
        if(event.message.equals("success")){
            found = true;
        }else{
            found = false;
        }
    }

    /**
     * Each PicDeletedSuccessEvent is logged at error level; no state changes.
     */
    public void onEvent(EventsProvider.PicDeletedSuccessEvent event) {
            //an error occured when deleting pictures
            Log.e("MyProfile Error", "Pictures couldn't be deleted");
    }


    /**
     * Builds the upload dialog afresh on each call and stores it in the shared dialog field. If
     * pictures are already queued from earlier in this session, it shows the first one with the
     * remove and add-more controls, plus arrows when there are at least two. Its buttons only
     * close the dialog or clear the queue; the upload itself happens in saveChanges.
     */
    protected void showUploadDialog(Context context) {

        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_upload_window);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.main_popup_layout);
        TextView mTitle = (TextView) dialog.findViewById(R.id.title_text);
        mTitle.setTypeface(mUtilities.getFont(this));
        Button positive = (Button) dialog.findViewById(R.id.possitive_button);
        Button negative = (Button) dialog.findViewById(R.id.negative_button);

        linearRemove = (LinearLayout) dialog.findViewById(R.id.linear_remove);

        removeImage = (ImageView) dialog.findViewById(R.id.setup_rem_icon);
        addmoreImageview = (ImageView) dialog.findViewById(R.id.setup_add_more);
        linearAddMore = (LinearLayout) dialog.findViewById(R.id.linear_addmore);

        // The positive button takes the drawable of the mood now selected, moodchosen, rather than
        // the saved mood.
        int buttondrawable = Singleton.getInstance(this).getCon().getHashmap(moodchosen).get("positive_icon");
        positive.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, buttondrawable)));
        negative.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, R.drawable.cancelbutton)));

        positive.setTypeface(mUtilities.getFont(this));
        negative.setTypeface(mUtilities.getFont(this));

        addpic = (ImageSwitcher) dialog.findViewById(R.id.addpic);
        arrowleft = (ImageView) dialog.findViewById(R.id.arrowleft);
        arrowright = (ImageView) dialog.findViewById(R.id.arrowright);

        // The switcher asks the factory for its two child views, each filling the switcher and
        // fitting the image to it.
        addpic.setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {

                ImageView imageView = new ImageView(getApplicationContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setLayoutParams(new ImageSwitcher.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
                return imageView;
            }
        });
        addpic.setImageDrawable(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, R.drawable.add)));


        arrowleft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                previmage(v);
            }
        });
        arrowright.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                nextimage(v);
            }
        });

        // Tapping the big image opens the camera-or-gallery chooser. handleCrop turns this off
        // after the first pick.
        addpic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                uploadimage();
            }
        });
        if (pictureBits.size() > 0) {
            addpic.setImageDrawable(new BitmapDrawable(pictureBits.get(0)));
            linearAddMore.setVisibility(View.VISIBLE);
            linearRemove.setVisibility(View.VISIBLE);
            removeImage.setVisibility(View.VISIBLE);
            addmoreImageview.setVisibility(View.VISIBLE);
            if (pictureBits.size() > 1) {
                arrowleft.setVisibility(View.VISIBLE);
                arrowright.setVisibility(View.VISIBLE);

            }
        }

        removeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                removeimage(v);
            }
        });

        addmoreImageview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                addmorepics(v);
            }
        });

        positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With pictures queued, the user is told when they will go out: upgraded users get
                // an upload notice, others the replacement notice. The queue is kept either way.
                if (!picturenames.isEmpty()) {
                    if (!upgradeEnabled){
                        Toast.makeText(getApplicationContext(), "This picture will be replaced when you return to the map! :)", Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(getApplicationContext(), "Images will be uploaded in a while.", Toast.LENGTH_SHORT).show();
                    }

                    //if main screen is visible you can close the extra options menu
                    if (mMoreLayout.getVisibility() == View.VISIBLE) {
                        mMoreLayout.setVisibility(View.INVISIBLE);
                    }
                }
                dialog.dismiss();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pending pictures lead to a choice between keeping them and clearing the whole
                // queue; see the upload branch of confirmationPopup.
                if (!picturepaths.isEmpty()) {
                    confirmationPopup("You have previously selected pictures to upload.Do you want to cancel the upload?", "Keep the photos", "Cancel the upload","upload");
                }
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Asks for an image source. With the camera, the camera app writes to a new timestamped JPEG
     * in external storage, and the result returns with PICK_FROM_CAMERA. With the gallery,
     * Crop.pickImage returns with Crop.REQUEST_PICK. Both then go through beginCrop.
     */
    public void uploadimage() {

        final String[] items = {"Take from camera", "Select from gallery"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Image");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                //pick from camera
                if (item == 0) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE
                    );

                    // The file name includes the current time in milliseconds, so each shot gets
                    // its own file.
                    mImageCaptureUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));

                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mImageCaptureUri);

                    try {
                        intent.putExtra("return-data", true);

                        // Without a camera app the exception is only printed, and no result
                        // arrives.
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    } catch (ActivityNotFoundException e) {

                        e.printStackTrace();
                    }
                }
                // pick from file
                else {

                    Crop.pickImage(MyProfile.this);


                }
            }
        });

        final AlertDialog dialog = builder.create();
        // Not cancelable, so back or a tap outside does not close it; the user must pick one of
        // the two items.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Chains the steps: a gallery pick and a camera shot both start cropping, and the crop result
     * goes to handleCrop. Any result other than RESULT_OK ends the chain here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == Crop.REQUEST_PICK) {
            beginCrop(data.getData());
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, data);
        } else if (requestCode == PICK_FROM_CAMERA) {
            beginCrop(mImageCaptureUri);
        }
    }

    /**
     * Every crop writes to the same cache file named cropped, so each result overwrites the
     * previous one. asSquare forces a square crop.
     */
    private void beginCrop(Uri source) {
        Uri outputUri = Uri.fromFile(new File(getCacheDir(), "cropped"));
        new Crop(source).output(outputUri).asSquare().start(this);
    }

    /**
     * Queues one cropped image. For the first image picnum goes from 0 to 1 and position to 0; for
     * the second, picnum is 2 and position 1. position therefore points at the newest image.
     */
    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == RESULT_OK) {
            //get path to the file
            String imagePath = getRealPathFromURI(Crop.getOutput(result));
            //increase the images added
            picnum = picnum + 1;
            noOfPics++;
            //increase the number of images in the array(position -1)
            position = picnum - 1;
            //add the path to the imagepaths ArrayList for uploading them later
            picturepaths.add(imagePath);

            //create the thumbNail from the imagePath
            Bitmap thum = createThumbNail(imagePath);

            //try to downscale the bitmap so that the total size of the uploaded file is smaller
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Decoding from density 2 to target density 1 scales by one half in each direction, so
            // a 2000 by 2000 crop becomes a 1000 by 1000 bitmap for display in the dialog.
            bitmapOptions.inDensity = 2;
            bitmapOptions.inTargetDensity = 1;
            profPic = BitmapFactory.decodeFile(imagePath, bitmapOptions);

            //add the image to the arraylist that holds the images for the adapter
            pictureBits.add(profPic);

            // A replacement records the page it replaces and hides add-more and remove, so only
            // one image is picked for it.
            if (replacePic) {
               replacedPics.add(imageposition);
                linearAddMore.setVisibility(View.GONE);
                linearRemove.setVisibility(View.GONE);
                addpic.setImageURI(Crop.getOutput(result));
                addpic.setClickable(false);
            }else {

                //something uploaded , set visibility on remove button but not the add more
                if (picnum == 1) {
                    // The first image is shown in the switcher, and further taps on the switcher
                    // are turned off; only upgraded users get the remove control. Later images are
                    // shown at position.
                    addpic.setImageURI(Crop.getOutput(result));
                    addpic.setClickable(false);
                    if(upgradeEnabled) {
                        linearRemove.setVisibility(View.VISIBLE);
                    }
                } else {
                    addpic.setImageDrawable(new BitmapDrawable(pictureBits.get(position))); //show the current photo
                }
            }
            // The uploaded file is made from the crop output at full resolution, not from the
            // halved bitmap. If reading fails, no names or parts are queued for this image, though
            // its path and bitmaps were already added above.
            try {
                Bitmap photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Crop.getOutput(result));
                prepareMultiPartsfromBt(photo, thum);
            } catch (IOException e) {
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    //helper function to retreive the path of the image on the filesystem
    private String getRealPathFromURI(Uri contentURI) {
        // For a content URI the file path comes from the media DATA column. When the resolver
        // returns no cursor, the URI's own path is used.
        Cursor cursor = this.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String realpath = cursor.getString(idx);
            cursor.close();
            return realpath;
        }
    }

    public void setDate(View view) {
        // Opens the same managed date dialog as the birthday edit icon.
        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Seeds the picker from year, month and day; any other id gets no dialog.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month,
                    day);
        }
        return null;
    }

    /**
     * Passes the picked date, with its 0-based month, to showDate.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {

            showDate(year, monthOfYear, dayOfMonth);

        }
    };

    /**
     * Receives the DatePicker's year, 0-based month and day. For 1990, 2, 15 the label reads "15
     * March 1990", birth becomes "1990-3-15", and userbirthday is built from the same day number
     * and month 3.
     */
    private void showDate(int year, int month, int day) {

        // The calendar built from the picked fields gives back the same 0-based month, and that
        // month selects the English name for the label.
        GregorianCalendar gdate = new GregorianCalendar(year, month, day);
        int monthOfYear = gdate.get(Calendar.MONTH);
        switch (monthOfYear) {
            case 0:
                monthname = "January";
                break;
            case 1:
                monthname = "February";
                break;
            case 2:
                monthname= "March";
                break;
            case 3:
                monthname = "April";
                break;
            case 4:
                monthname = "May";
                break;
            case 5:
                monthname = "June";
                break;
            case 6:
                monthname = "July";
                break;
            case 7:
                monthname = "August";
                break;
            case 8:
                monthname = "September";
                break;
            case 9:
                monthname = "October";
                break;
            case 10:
                monthname = "November";
                break;
            case 11:
                monthname = "December";
                break;
        }
        birthdate.setText(new StringBuilder().append(day).append(" ").append(monthname)
                .append(" ").append(year));
        // birth uses the 1-based month and is what countAge and the server update receive.
        // userbirthday keeps the display form that is compared with the stored birthday.
        birth = String.valueOf(year) + "-" + String.valueOf(month + 1) + "-"
                + String.valueOf(day);
        userbirthday = String.valueOf(day) + " " + mUtilities.getMonthName(String.valueOf(month + 1)) + " " + String.valueOf(year);
        // The birthday is recorded as changed only when it differs from the value captured at
        // onCreate. Picking the original date again puts the original birthday and age back on
        // currLola and leaves the changes list untouched.
        if (!userbirthday.equals(userBeforeChanges.get("birthday"))) {
            age = mUtilities.countAge(birth, "Registration");
            currLola.setBirthday(userbirthday);
            currLola.setAge(age);
            somethingchanged = true;
            changes.add("birthday");
        } else {
            currLola.setBirthday(userbirthday);
            currLola.setAge(userBeforeChanges.get("age"));
        }
    }

    /**
     * Maps an English month name to 1 to 12 through a two-digit string, so "March" gives "03" and
     * then 3. Any other name keeps "0" and gives 0.
     */
    private int getMonth(String monthname) {
        String month = "0";
        switch (monthname){
            case "January" :
                month = "01";
                break;
            case "February":
                month = "02";
                break;
            case "March" :
                month = "03";
                break;
            case "April" :
                month = "04";
                break;
            case "May":
                month = "05";
                break;
            case "June" :
                month = "06";
                break;
            case "July" :
                month = "07";
                break;
            case "August":
                month = "08";
                break;
            case "September":
                month = "09";
                break;
            case "October":
                month = "10";
                break;
            case "November":
                month = "11";
                break;
            case "December":
                month = "12";
                break;
        }
        return Integer.valueOf(month);
    }

    /**
     * Splits the stored height, written as metres dot centimetres followed by " m", into the two
     * fields: "1.75 m" fills 1 and 75. A stored height without a dot has no second part and throws
     * at the second split.
     */
    public void setHeight(View view) {

        String lolaHeight = currLola.getHeight();
        String heightPart = lolaHeight.split("\\.")[0];
        View textEntryView = LayoutInflater.from(this).inflate(
                R.layout.height_custom, null);
        final EditText metresInput = (EditText) textEntryView
                .findViewById(R.id.height_ed1);
        final EditText centimetresInput = (EditText) textEntryView
                .findViewById(R.id.height_ed2);

        metresInput.setText(heightPart);
        heightPart = lolaHeight.split("\\.")[1].split(" ")[0];
        centimetresInput.setText(heightPart);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // Save gets a null listener when the dialog is built and a real one after show, because
        // the dialog's buttons exist only once it is shown. This way Save closes the dialog only
        // for valid input.
        alert.setTitle("Height:").setView(textEntryView)
                .setPositiveButton("Save", null)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        Button theButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Both fields must be filled, metres must be 1 or 2, and centimetres at most 99.
                // The text is joined as typed, so 1 and 5 give "1.5 m" and 1 and 75 give "1.75 m".
                if (!metresInput.getText().toString().isEmpty() && !centimetresInput.getText().toString().isEmpty()) {
                    if (Integer.valueOf(metresInput.getText().toString()) > 0
                            && Integer.valueOf(metresInput.getText().toString()) <= 2
                            && Integer.valueOf(centimetresInput.getText().toString()) <= 99) {
                        setheight(metresInput.getText().toString() + "." + centimetresInput.getText().toString() + " m");
                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(MyProfile.this, "Invalid data", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(MyProfile.this, "You must fill both fields", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * The label and currLola are always updated. The changes list changes only when the text
     * differs from the height captured at onCreate.
     */
    public void setheight(String heightText) {

        myheight.setText(heightText);

        currLola.setHeight(heightText);
        if (!heightText.equals(userBeforeChanges.get("height"))) {
            somethingchanged = true;
            changes.add("height");
        }
    }

    /**
     * One builder serves four confirmations, chosen by use. "upload" keeps or clears the queued
     * pictures, "delete" removes the current page, "discard" reverts the edited fields and closes,
     * and any other value reverts everything and returns to MainActivity.
     */
    private void confirmationPopup(String msg, String posbutton,
                                   String negbutton,String use) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg);
        if(use.equals("upload")) {
            builder.setPositiveButton(posbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            }).setNegativeButton(negbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Clears the whole upload queue and its counters and makes the switcher
                    // tappable again, the same as removing the only picture.
                    picturepaths.clear();
                    pictureBits.clear();
                    thumbBits.clear();
                    thumbParts.clear();
                    picParts.clear();
                    picturenames.clear();
                    thumbnames.clear();
                    picnum = 0;
                    position = 0;
                    addpic.setClickable(true);
                    dialog.dismiss();
                }
            });
        }else if(use.equals("delete")){
            builder.setPositiveButton(posbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ArrayList<String> picturesOfUser= currLola.getRestPictureNames();
                    // removePage returns null when the index is out of range or only one page is
                    // left. Otherwise the URL is queued and deleted only when saving.
                    if(imageposition<picturesOfUser.size()) {
                        String result = removePage(imageposition);
                        if (result == null)
                            Toast.makeText(MyProfile.this, "Image could not be deleted", Toast.LENGTH_SHORT).show();
                        else {
                            Toast.makeText(MyProfile.this, "Image will be deleted after saving changes", Toast.LENGTH_LONG).show();
                        }

                    }
                    dialog.dismiss();
                }
            }).setNegativeButton(negbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }else if(use.equals("discard")){
            builder.setPositiveButton(posbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //restore only the fields that have been changed
                    if(somethingchanged) {
                        // Only the fields named in changes are reverted; a name listed twice just
                        // sets the same snapshot value again. The picture, the about-me text and
                        // the picture list are reverted whenever something changed.
                        for (String change : changes) {
                            switch (change) {
                                case "mood":
                                    currLola.setMood(userBeforeChanges.get("mood"));
                                    break;
                                case "shape":
                                    currLola.setShape(userBeforeChanges.get("shape"));
                                    break;
                                case "birthday":
                                    currLola.setBirthday(userBeforeChanges.get("birthday"));
                                    break;
                                case "height":
                                    currLola.setHeight(userBeforeChanges.get("height"));
                                    break;
                            }
                        }
                        currLola.setPicture(userBeforeChanges.get("profpic"));
                        currLola.setAboutMe(userBeforeChanges.get("aboutme"));
                        currLola.setRestPictureNames(userPicturesBeforeChanges);
                    }
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton(negbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }else {
            // Reverts every field, age included, whatever was edited, then returns to
            // MainActivity.
            builder.setPositiveButton(posbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //if we cancel the changes no matter what as been done
                    //replace the currentLola object data to the data before the changes are made
                    currLola.setBirthday(userBeforeChanges.get("birthday"));
                    currLola.setShape(userBeforeChanges.get("shape"));
                    currLola.setMood(userBeforeChanges.get("mood"));
                    currLola.setPicture(userBeforeChanges.get("profpic"));
                    currLola.setAboutMe(userBeforeChanges.get("aboutme"));
                    currLola.setHeight(userBeforeChanges.get("height"));
                    currLola.setAge(userBeforeChanges.get("age"));
                    currLola.setRestPictureNames(userPicturesBeforeChanges);
                    dialog.dismiss();
                    startActivity(new Intent(MyProfile.this,MainActivity.class));
                    finish();
                }
            }).setNegativeButton(negbutton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
        }


        AlertDialog alertDialog = builder.create();
        alertDialog.show();

    }


    /**
     * Puts the add icon back, opens the source chooser for another picture, and shows the arrows
     * for browsing the queue.
     */
    public void addmorepics(View view) {

        addpic.setImageDrawable(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, R.drawable.add)));
        uploadimage();
        arrowleft.setVisibility(View.VISIBLE);
        arrowright.setVisibility(View.VISIBLE);
    }

    /**
     * Steps back through the queued bitmaps and wraps at the start: with three bitmaps, position 0
     * goes to 2 and position 2 goes to 1. With one bitmap the index comes from picturenames, which
     * gives 0 when one name is queued.
     */
    public void previmage(View view) {
        Animation in = AnimationUtils.loadAnimation(this, R.anim.in_from_left);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.out_to_right);
        addpic.setInAnimation(in);
        addpic.setOutAnimation(out);
        if (pictureBits.size() == 1) {
            setPosition(picturenames.size() -1);
            addpic.setImageDrawable(new BitmapDrawable(pictureBits.get(getPosition())));

        } else if (pictureBits.size() > 1) {
            if (position == 0) {
                setPosition(pictureBits.size() -1);
                addpic.setImageDrawable(new BitmapDrawable(pictureBits.get(getPosition())));
            } else {
                setPosition(position - 1);

                addpic.setImageDrawable(new BitmapDrawable(pictureBits.get(getPosition())));
            }
        }
    }

    /**
     * Steps forward only when at least two paths are queued, wrapping from the last index to 0:
     * with three paths, 2 goes to 0.
     */
    public void nextimage(View view) {

        if (picturepaths.size() > 1) {
            Animation in = AnimationUtils.loadAnimation(this, R.anim.in_from_right);
            Animation out = AnimationUtils.loadAnimation(this, R.anim.out_to_left);
            addpic.setInAnimation(in);
            addpic.setOutAnimation(out);
            if (getPosition() == picturepaths.size() - 1) {
                setPosition(0);
                addpic.setImageDrawable(new BitmapDrawable(pictureBits.get(getPosition())));
            } else {

                setPosition(position + 1);
                addpic.setImageDrawable(new BitmapDrawable(pictureBits.get(getPosition())));
            }
        }

    }

    /**
     * Removes the shown picture from every queue list. With one picture the queue empties and the
     * dialog returns to its add state. With two, one entry goes and index 0 is shown without
     * arrows. With more, previmage moves to the neighbour before picnum drops; removing index 0 of
     * three leaves two and shows index 1.
     */
    public void removeimage(View view) {

        if (picnum == 1) {

            addpic.setImageDrawable(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, R.drawable.add)));
            linearAddMore.setVisibility(View.VISIBLE);
            linearRemove.setVisibility(View.GONE);
            arrowleft.setVisibility(View.GONE);
            arrowright.setVisibility(View.GONE);
            picturepaths.clear();
            pictureBits.clear();
            thumbBits.clear();
            thumbParts.clear();
            picParts.clear();
            picturenames.clear();
            thumbnames.clear();
            picnum = 0;
            position=0;
            addpic.setClickable(true);

        } else if (picnum == 2) {
            picnum = picnum - 1;
            int pos = position;
            picturepaths.remove(pos);
            pictureBits.remove(pos);
            thumbBits.remove(pos);
            thumbParts.remove(pos);
            picParts.remove(pos);
            picturenames.remove(pos);
            thumbnames.remove(pos);
            addpic.setImageDrawable(new BitmapDrawable(pictureBits.get(0)));
            arrowleft.setVisibility(View.GONE);
            arrowright.setVisibility(View.GONE);
        } else {
            picturepaths.remove(getPosition());
            pictureBits.remove(getPosition());
            thumbBits.remove(getPosition());
            thumbParts.remove(getPosition());
            picParts.remove(getPosition());
            picturenames.remove(getPosition());
            thumbnames.remove(getPosition());
            previmage(view);
            picnum = picnum - 1;
        }

    }

    private int getPosition() {

        return position;
    }

    private void setPosition(int pos) {

        position = pos;
    }

    private void setPicFilename(String name) {
        picturenames.add(name);
    }

    private void setThumbFilename(String name) {
        thumbnames.add(name);
    }

    /**
     * Writes one picked image and its thumbnail as cache files and queues them as multipart parts.
     * One random base name from mUtilities gives the pair "<base>_prof.jpg" and
     * "<base>_thumb.jpg", and both parts use the form name extraPictures. Each file name is queued
     * before its file is written, so a failed write leaves a name without its part.
     */
    private void prepareMultiPartsfromBt(Bitmap mainpic, Bitmap thumbpic) {

        String baseName = mUtilities.randomFileName(currLola.getUsername());
        String randomPicName = baseName + "_prof.jpg";
        String randomThumbName = baseName + "_thumb.jpg";

        File outFile = new File(getCacheDir(), randomPicName);
        setPicFilename(randomPicName);

        try {

            outFile.createNewFile();
            //convert bitmap to byte
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The bytes are PNG-encoded whatever the file extension; PNG ignores the quality
            // argument.
            mainpic.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(outFile);
            fos.write(bitmapdata);
            fos.close();
            FilePart tempFilePart = new FilePart("extraPictures", outFile);
            picParts.add(tempFilePart);
        } catch (IOException e) {
            Log.e("MyProfile Error", "Cannot create file from bitmap");
        }

        // cretate a thumbnail file image with scaled picture ,to file
        File thumbFile = new File(getCacheDir(), randomThumbName);
        setThumbFilename(randomThumbName);

        try {

            thumbFile.createNewFile();
            //convert bitmap to byte
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            thumbpic.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos);
            byte[] bitmapdata = bos.toByteArray();
            //write the bytes in file
            FileOutputStream fos = new FileOutputStream(thumbFile);
            fos.write(bitmapdata);
            fos.close();
            FilePart tempFilePart = new FilePart("extraPictures", thumbFile);
            thumbParts.add(tempFilePart);

        } catch (IOException e) {

        }

        // When the image replaces page 0, these names are kept so that saveChanges can make it the
        // new profile picture.
        if(imageposition==0){
            profPicReplaced = randomPicName;
            profThumbReplaced = randomThumbName;
        }

    }

    /**
     * Decodes the full file, then center-crops and scales it to 200 by 200 with ThumbnailUtils.
     * Each call also appends to thumbBits, which keeps that list in step with the others.
     */
    private Bitmap createThumbNail(String filepath) {

        Bitmap image = BitmapFactory.decodeFile(filepath);
        Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(image, 200, 200);
        thumbBits.add(ThumbImage);
        return ThumbImage;

    }

    /**
     * Works out what differs from the snapshot and starts the matching network jobs behind a
     * non-cancelable progress dialog. doUpdate sends the profile fields, picsToUpload covers
     * queued pictures, and picsTodelete covers deletions. Whatever the network state, currLola is
     * then written to the singleton and to the stored user in Realm.
     */
    private void saveChanges() {

        if (networkFlag) {
            progress = new ProgressDialog(this);
            progress.setMessage("Saving Profile Changes..");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setCancelable(false);
            progress.setIndeterminate(true);
            progress.show();

            /**
             * All the variables that are defined below reflect the changedUser attributes.
             * They are set the attributes of the currentUser if they are not changed
             * Else they change.
             */
            boolean doUpdate=false,picsToUpload=false,picsTodelete=false;
            String changedHeight, changedShape, changedMood, changedAbout, changedProfpic,changedBirthday;
            // Height and shape are compared as the labels show them.
            if (!userBeforeChanges.get("height").equals(myheight.getText().toString())) {
                changedHeight = myheight.getText().toString();
                doUpdate = true;
            } else {
                changedHeight = userBeforeChanges.get("height");
            }

            if (!userBeforeChanges.get("shape").equals(myshape.getText().toString())) {
                changedShape = myshape.getText().toString();
                doUpdate = true;
            } else {
                changedShape = userBeforeChanges.get("shape");
            }

            // The server gets the birthday as year-month-day with a numeric month. A picked date
            // uses birth; otherwise the stored "15 March 1990" is rebuilt as "1990-3-15".
            if(userbirthday!=null) {
                if (!userBeforeChanges.get("birthday").equals(userbirthday)) {
                    doUpdate = true;
                    changedBirthday = birth;

                } else {
                    String[] birthparts = userBeforeChanges.get("birthday").split(" ");
                    String year = birthparts[2];
                    String month = String.valueOf(getMonth(birthparts[1]));
                    int day = Integer.valueOf(birthparts[0]);
                    String dayplus = String.valueOf(day);
                    changedBirthday = year + "-" + month + "-" + dayplus;

                }
            }else{
                String[] birthparts = userBeforeChanges.get("birthday").split(" ");
                String year = birthparts[2];
                String month = String.valueOf(getMonth(birthparts[1]));
                String day = birthparts[0];
                changedBirthday = year + "-" + month + "-" + day;

            }

            // moodchosen starts as the starting mood, so it differs only after the mood has been
            // cycled to another value.
            if (!userBeforeChanges.get("mood").equals(moodchosen)) {
                changedMood = moodchosen;
                doUpdate = true;
            } else {
                changedMood = userBeforeChanges.get("mood");
            }

            if (!userBeforeChanges.get("profpic").equals(chosenProfpic)) {
                doUpdate = true;
                changedProfpic = chosenProfpic;
            } else {
                changedProfpic = userBeforeChanges.get("profpic");
            }

            // The about-me text reaches currLola only here, at save time, not while the user
            // types.
            if (!userBeforeChanges.get("aboutme").equals(mAboutMeEditText.getText().toString())) {
                doUpdate = true;
                currLola.setAboutMe(mAboutMeEditText.getText().toString());
                changedAbout= mAboutMeEditText.getText().toString();
            }else{
                changedAbout = userBeforeChanges.get("aboutme");
            }

            //check if profile picture has been changed
            if (!userBeforeChanges.get("profpic").equals(currLola.getPicture())){
                // A changed profile picture leads to asking the service whether the old one still
                // exists; the answer comes back as a PicFoundSuccessEvent.
                prevprofpic = userBeforeChanges.get("profpic");
                doUpdate = true;
            }

            //check whether the previous profile picture still exists
            if (prevprofpic!=null)
                NetworkOperationsService.startPictureExists(this,prevprofpic);

            //if user has done some changes for pictures
            if(picnum!=0 ) {

                // The queued parts go to the singleton before any upload job is started. Without
                // an upgrade, each queued image replaces an existing picture; with one, the new
                // names are added.
                Singleton.getInstance(this).setTempPics(picParts);
                Singleton.getInstance(this).setTempThumbs(thumbParts);

                //If the images to be uploaded are due to replace of previously present image
                //or it is done due to a non upgrade user with a single profile picture
                if(!upgradeEnabled) {
                    //check if the user has only one profile pic
                    if (currLola.getRestPictureNames().size() == 1) {
                        // With only one picture, the first new image becomes the profile picture
                        // and the only picture. The old URLs are handed over for deletion, and the
                        // replace and upload jobs are started in that order.
                        currLola.setPicture(picturenames.get(0));
                        ArrayList<String> restpics = new ArrayList<>();
                        restpics.add(picturenames.get(0));
                        currLola.setRestPictureNames(restpics);
                        Singleton.getInstance(this).setPicnamestodelete(mAdapter.mUrls);
                        NetworkOperationsService.startReplacingMainProfPic(this, currLola.getUserid(), picturenames.get(0), thumbnames.get(0));
                        NetworkOperationsService.startUploadingPictures(this, currLola.getUserid(), true);

                    } else {
                        // With several pictures, each replaced index is taken out of the list, and
                        // the replaced names are sent for deletion. Index 0 takes the profile
                        // picture out and makes profPicReplaced the profile picture: for
                        // replacedPics [0] and pictures [A, B] with A as the profile picture, A is
                        // dropped and deleted. The main-picture replacement starts only when page
                        // 0 was replaced.
                        picsTodelete = true;
                        boolean profPicRelaced = false;
                        ArrayList<String> replacedPic = new ArrayList<>();
                        for (int pos : replacedPics) {
                            String urlName = currLola.getRestPictureNames().get(pos);
                            replacedPic.add(urlName);
                            if (pos == 0) {
                                profPicRelaced = true;
                                currLola.getRestPictureNames().remove(currLola.getPicture());
                                currLola.setPicture(profPicReplaced);
                            } else
                                currLola.getRestPictureNames().remove(pos);
                        }

                        NetworkOperationsService.startDeletingPicture(this, replacedPic);
                        NetworkOperationsService.startUploadingPictures(this, currLola.getUserid(), false);
                        if (profPicRelaced)
                            NetworkOperationsService.startReplacingMainProfPic(this, currLola.getUserid(), profPicReplaced, profThumbReplaced);
                    }
                }else{
                        // Upgraded users keep all their pictures; the new names are appended to
                        // the list.
                        ArrayList<String> picturesBefore = currLola.getRestPictureNames();
                        if(picturesBefore ==null)
                            picturesBefore = new ArrayList<>();
                        for(String s: picturenames){
                            picturesBefore.add(s);
                        }
                        currLola.setRestPictureNames(picturesBefore);
                        NetworkOperationsService.startUploadingPictures(this, currLola.getUserid(), false);
                }

                picsToUpload = true;
            }
            //picturesToBeDeleted
            if(!imagesToBeDeleted.isEmpty()){
                picsTodelete = true;
                NetworkOperationsService.startDeletingPicture(this,imagesToBeDeleted);
            }

            // Sets up the join. With an update but no upload the upload flag is preset, and with
            // an upload but no update the update flag is preset, so one success event is enough.
            // With neither, the activity finishes at once and reports the changes as saved if
            // deletions were started.
            if (doUpdate) {
                if(!picsToUpload){
                    picturesuploaded = true;
                }
                NetworkOperationsService.startUserUpdate(this,0, currLola.getUserid(),changedMood,changedAbout,changedBirthday ,changedHeight,changedShape ,changedProfpic);
            }else {
                if(picsToUpload ) {
                    updatingsuccess = true;
                }else{
                    if(picsTodelete){
                        Toast.makeText(this, "Changes Saved!", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this, "Nothing has changed!", Toast.LENGTH_SHORT).show();
                    }
                    progress.dismiss();
                    finish();
                }
            }

        }else{
            Toast.makeText(this, "Check your internet connection and try again", Toast.LENGTH_LONG).show();
        }

        // Runs even without a network, so the local copies keep the edits.
        Singleton.getInstance(this).setCurrLola(currLola);
        Realm realm = Realm.getInstance(this);

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Copies the edited fields onto the stored user inside one Realm transaction.
                // executeTransaction runs synchronously, so the Realm can be closed right after.
                CurrUser myuser = mUtilities.getCurrentUserFromDB(currLola.getUserid());
                myuser.setAboutme(currLola.getAboutMe());
                myuser.setMood(currLola.getMood());
                myuser.setHeight(currLola.getHeight());
                myuser.setShape(currLola.getShape());
                myuser.setProfilepicture(currLola.getPicture());
                myuser.setThumbName(currLola.getThumbName());
                myuser.setAge(currLola.getAge());
            }
        });
        realm.close();
    }

    /**
     * Reads the item id but leaves handling to the default implementation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        return super.onOptionsItemSelected(item);
    }

    /**
     * Pager adapter that creates one ImagePagerFragment per URL and passes the URL as the url
     * argument.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<String> mUrls;

        public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<String> mUrls) {
            super(fm);
            // A null list leaves mUrls null; addPage creates the list when it is needed.
            if(mUrls==null)
                new ArrayList<String>();
            else
                this.mUrls = mUrls;

        }



        @Override
        public Fragment getItem(int position) {
            ImagePagerFragment frag = new ImagePagerFragment(MyProfile.this,"myprofile");
            Bundle bundle = new Bundle();
            bundle.putString("url", this.mUrls.get(position));
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means no fragment state is saved, so pages are rebuilt from mUrls.
            return null;
        }

        @Override
        public int getCount() {
            return this.mUrls.size();
        }


    }

    /**
     * Appends a URL to the pager, creating the adapter or its list when null, and returns the new
     * page's index: with three URLs already present, it returns 3.
     */
    public int addPage(String url) {
        if(mAdapter ==null) {
            mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), null);
        }

        if(mAdapter.mUrls ==null) {
            mAdapter.mUrls = new ArrayList<>();
        }
        mAdapter.mUrls.add(url);
        mAdapter.notifyDataSetChanged();

        return mAdapter.getCount()-1; //return the index of the added url
    }

    /**
     * Moves the pager off the page before removing it: the last page goes to the one before it,
     * page 0 goes to page 1, and any other page goes to page 0. When the index is out of range or
     * only one page remains, nothing is removed and null is returned; otherwise the URL is queued
     * in imagesToBeDeleted. With three pages, removing page 2 shows page 1 and leaves two pages.
     */
    public String removePage(int position) {
        String url = null;

        if(position >=0 && position < mAdapter.getCount() && mAdapter.getCount() > 1) {
            if (position == mAdapter.getCount() - 1) {
                mPager.setCurrentItem(position - 1);
            } else if (position == 0) {
                mPager.setCurrentItem(1);
            } else {
                mPager.setCurrentItem(0);
            }

            url = mAdapter.mUrls.remove(position);
            mAdapter.notifyDataSetChanged();
            imagesToBeDeleted.add(url);
        }

        return url;
    }

    /**
     * Shows the full-screen overlay with the given URL. Tapping the overlay or pressing back hides
     * it again.
     */
    public void setFullScreen(String url){
        mFullImageLayout.setVisibility(View.VISIBLE);
        mFullImageview.setImageURI(Uri.parse(url));
    }

    /**
     * Dialog for users without the picture upgrade, with three choices: go to the upgrade screen,
     * cancel, or Replace current, which opens the upload dialog in replacement mode.
     */
    public void showUpgrade(String message) {

        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_upgrade_window);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.main_popup_layout);
        TextView mTitle = (TextView) dialog.findViewById(R.id.title_text);
        TextView mFooter = (TextView) dialog.findViewById(R.id.footer_text);
        mTitle.setTypeface(mUtilities.getFont(getApplicationContext()));
        mFooter.setTypeface(mUtilities.getFont(getApplicationContext()));
        mFooter.setText("*Going to upgrades screen will not charge you.");
        mTitle.setText(message);
        Button positive = (Button) dialog.findViewById(R.id.possitive_button);
        Button negative = (Button) dialog.findViewById(R.id.negative_button);
        Button third = (Button)dialog.findViewById(R.id.third_button);
        third.setVisibility(View.VISIBLE);

        positive.setTypeface(mUtilities.getFont(getApplicationContext()));
        negative.setTypeface(mUtilities.getFont(getApplicationContext()));
        third.setTypeface(mUtilities.getFont(getApplicationContext()));
        // The button drawables follow mymood, the mood at onCreate.
        int buttondrawable = Singleton.getInstance(this).getCon().getHashmap(mymood).get("positive_icon");
        positive.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, buttondrawable)));
        negative.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, R.drawable.cancelbutton)));
        third.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, buttondrawable)));

        positive.setText("Take me to Upgrades");
        negative.setText("Cancel");
        third.setText("Replace current");

        positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), UpgradeActivity.class));
                dialog.dismiss();

            }
        });

        negative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // replacePic is set after the dialog opens but before any crop result can arrive,
                // so handleCrop still sees it.
                showUploadDialog(MyProfile.this);
                replacePic = true;
            }
        });

        dialog.show();


    }

    /**
     * Back closes the overlay first. Otherwise it finishes when nothing changed, no page was
     * deleted and no picture is queued, and it calls saveChanges in every other case; saveChanges
     * stays on this screen when there is no network.
     */
    @Override
    public void onBackPressed() {
        if(mFullImageLayout.getVisibility()==View.VISIBLE)
            mFullImageLayout.setVisibility(View.GONE);
        else if (!somethingchanged&&imagesToBeDeleted.isEmpty()&&picnum<=0) {
            finish();
        } else {
            Log.e("ProfilePicUpload", "saveChanges will be called");
            saveChanges();
        }
    }
}

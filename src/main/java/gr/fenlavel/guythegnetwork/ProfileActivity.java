/*
 * Shows another user's profile and the actions the current user can take on it. onCreate reads the
 * visited user's id and username from the launching intent, checks the blocked-by list and asks
 * NetworkOperationsService for the profile. Results come back as EventBus events handled on the
 * main thread. The ProfileInfoFound handler binds views, fills the text fields, builds the picture
 * pager and installs click listeners. Favorite, block, report and invite requests go out through
 * the service and return as further events; unblock goes out through Ion. The shared fields
 * currUser, visitedUser, moodHashmap and the measured layout size must be set by a successful
 * profile load before any popup or click handler runs.
 */
package gr.fenlavel.guythegnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.GPSTracker;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;
import gr.fenlavel.guythegnetwork.Views.CustomSwipeToRefresh;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;
import org.joda.time.Seconds;

/**
 * Activity for one visited profile. It implements OnRefreshListener so that a pull on the swipe
 * container calls onRefresh, which refetches the profile only while none has loaded.
 */
public class ProfileActivity extends FragmentActivity implements SwipeRefreshLayout.OnRefreshListener {

    private CirclePageIndicator indicator;
    private ViewPager mPager;
    private ImageView mOneProfileImage;
    private ScreenSlidePagerAdapter mAdapter;
    private static String TAG = "ProfileActivity";
    /**
     * Created while the activity is being constructed, before onCreate, with this activity as its
     * context.
     */
    private Utilities mUtilities = new Utilities(this);
    private HashMap<String, Integer> colorHashMap;
    private String uuid;
    private String mood;
    private boolean faved;
    /**
     * Drawable resource ids for the visited user's mood, read by the keys "favorite_icon" and
     * "positive_icon". It is only set in the successful branch of the ProfileInfoFound handler, so
     * the favorite events and every popup need a loaded profile.
     */
    private HashMap<String, Integer> moodHashmap;
    private Constants con;
    /**
     * The logged-in user. It comes from mUtilities in onCreate, or is rebuilt from the saved
     * bundle after the process is restored. Its blocked list is changed in place by the block and
     * unblock results.
     */
    private Lolas currUser;
    /**
     * The profile being shown, set from the ProfileInfoFound event. A null, "banned" or "inactive"
     * value closes the activity.
     */
    private Lolas visitedUser;
    private ImageView favImageView;
    private ImageView chatImgView;
    private String visitedUserID;
    private TextView lastseen_tv;
    private String sentUsername;
    /**
     * Counts taps on the favorite icon for the life of this activity and is never reset. Taps 1 to
     * 4 send a request, while tap 5 and later only show a toast. For example, the fifth tap raises
     * the counter to 5, and 5 > 4 refuses it.
     */
    private int favclickCounter = 0;
    private String reportDesc;
    private LinearLayout mMainLayout;

    private ImageView mBlurBackImage;
    private TextView moodTextView, locationTextView, kmTextView, mAboutme, mFullAboutme, videoCalls_tv, videoinfo_tv;
    private TextView usernameTextView, heightTextView, ageTextView, shapeTextView;
    private ImageView online, arrow_down, arrow_up, mInvite, mVideoIcon;
    private LinearLayout mFullLocation_tv;

    private SlidingUpPanelLayout child;
    private RelativeLayout mFullImageLayout;
    /**
     * Blurred snapshot of mMainLayout, made by the first popup that needs it and reused by later
     * ones. Later popups therefore show the screen as it looked at that first moment.
     */
    private Bitmap mSrceenshot;
    /**
     * Size of mMainLayout, captured by the pre-draw listener. Both stay 0 until the layout has
     * been drawn once, and getScreenViewBitmap builds its bitmap with them.
     */
    private int mWidth, mHeight;

    /**
     * reportAndBlock records whether the last block request also carried a report, and
     * ReportBlockSuccessEvent picks its message from it. reloaded becomes true after a failed
     * load, so the next ProfileInfoFound event skips looking the views up again.
     */
    private boolean reportAndBlock = false, reloaded = false;
    private ProgressDialog progress;
    private TextView mAgeTitle, mShapeTitle, mHeightTitle, mChatTitle, mInviteTitle, mFavoriteTitle;
    private Button mReport;

    private TextView where_edt, what_edt;
    private Button positiveInvButton, negativeeInvButton, fakeProfileButton, inappropriatePhotosButton, abusiveBehaviourButton, spamButton, otherReasonButton;
    private TextView hourofInv, dateofInv;
    private ImageLoader mImageLoader;
    private SimpleDraweeView mFullImageview;
    private RelativeLayout mFullAboutmeLayout;

	/* Date/Time Pick stuff*/
    private static final int TIME_DIALOG_ID = 0;
    /**
     * Default date for the date picker, taken from Calendar, where month is zero-based (0 is
     * January). showDate adds 1 for display.
     */
    private int year, month, day;
    /**
     * Hour and minute of the invitation. They are set to the current time in showInvite, replaced
     * by the time picker, and formatted by updateDisplay.
     */
    private int pHour;
    private int pMinute;
    /**
     * The invite or upgrade popup currently open. SendMessageEvent dismisses it. showDialog uses
     * its own local dialog of the same name, so the block and report popups are not held here.
     */
    private Dialog dialog;

    /**
     * Starts the background fetch. Its result arrives later as ProfileInfoFound, handled on the
     * main thread.
     */
    private void getProfileInfo(String visitedUserID) {
        Log.e(TAG + "Profile info", "we are calling the network to find profile info with userid " + visitedUserID);
        NetworkOperationsService.startFindingProfileInfo(getApplicationContext(), visitedUserID);
    }

    /**
     * greenrobot EventBus delivers this on the main thread, which is needed because it touches
     * views. It binds views, records the visit, captures the layout size and then fills the
     * screen. On failure it keeps the screen as it is and only shows a message.
     */
    public void onEventMainThread(EventsProvider.ProfileInfoFound event) {
        // When the load came from a pull-to-refresh, the spinner is stopped here whether the load
        // succeeded or not.
        if (mSwipeRefresh_l != null && mSwipeRefresh_l.isRefreshing()) {
            mSwipeRefresh_l.setRefreshing(false);
        }
        // View lookups run on the first event and again after any success, because reloaded only
        // turns true on failure. After a failure the views are already bound, so the lookups are
        // skipped.
        if (!reloaded) {
            mMainLayout = (LinearLayout) findViewById(R.id.movingLayout);
            mPager = (ViewPager) findViewById(R.id.profile_picture);
            indicator = (CirclePageIndicator) findViewById(R.id.indicator);
            mOneProfileImage = (ImageView) findViewById(R.id.one_profile_picture);
            favImageView = (ImageView) findViewById(R.id.fav_icon);
            chatImgView = (ImageView) findViewById(R.id.ic_chat);
            online = (ImageView) findViewById(R.id.online_iv);
            move = (LinearLayout) findViewById(R.id.movingLayout);
            arrow_down = (ImageView) findViewById(R.id.drag_arrow);
            arrow_up = (ImageView) findViewById(R.id.drag_arrow2);
            mReport = (Button) findViewById(R.id.report_bt);
            //titles
            mAgeTitle = (TextView) findViewById(R.id.age_title);
            mShapeTitle = (TextView) findViewById(R.id.shape_title);
            mHeightTitle = (TextView) findViewById(R.id.height_title);
            mChatTitle = (TextView) findViewById(R.id.chat_me_title);
            mInviteTitle = (TextView) findViewById(R.id.invite_title);
            mFavoriteTitle = (TextView) findViewById(R.id.favorite_title);
            mInvite = (ImageView) findViewById(R.id.profile_invite_image);
            mVideoIcon = (ImageView) findViewById(R.id.camera_icon);
            //standard
            usernameTextView = (TextView) findViewById(R.id.main_username_text);
            ageTextView = (TextView) findViewById(R.id.age_text);
            shapeTextView = (TextView) findViewById(R.id.shape_text);
            heightTextView = (TextView) findViewById(R.id.height_text);
            moodTextView = (TextView) findViewById(R.id.mood_text);
            locationTextView = (TextView) findViewById(R.id.location_text);
            kmTextView = (TextView) findViewById(R.id.km_text);
            lastseen_tv = (TextView) findViewById(R.id.lastseen_tv);
            mFullImageLayout = (RelativeLayout) findViewById(R.id.profile_full_layout);
            mFullImageview = (SimpleDraweeView) findViewById(R.id.profile_full_image);
            mFullAboutmeLayout = (RelativeLayout) findViewById(R.id.profile_full_aboutme_layout);
            mFullAboutme = (TextView) findViewById(R.id.profile_full_aboutme);
            mAboutme = (TextView) findViewById(R.id.main_aboutme);
            videoCalls_tv = (TextView) findViewById(R.id.video_calls);
            videoinfo_tv = (TextView) findViewById(R.id.video_call_title);

            mFullLocation_tv = (LinearLayout) findViewById(R.id.l_location);
            mSwipeRefresh_l = (CustomSwipeToRefresh) findViewById(R.id.swipe_container_profile);
            // Routes pull-to-refresh gestures to onRefresh in this activity.
            mSwipeRefresh_l.setOnRefreshListener(this);
            mSwipeRefresh_l.setColorScheme(android.R.color.holo_green_dark,
                    android.R.color.holo_red_dark,
                    android.R.color.holo_blue_dark,
                    android.R.color.holo_orange_dark);
        }

        // Records the visit on every event, success or failure. It needs currUser to be non-null,
        // which onCreate ensures.
        NetworkOperationsService.startUpdatingWhoViewedMyProfile(this, currUser.getUserid(), visitedUserID);
        // Captures the real width and height once layout has run. The listener removes itself on
        // first use, so each event registers exactly one more single-use listener.
        mMainLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mMainLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                mWidth = mMainLayout.getWidth();
                mHeight = mMainLayout.getHeight();
                return true;
            }
        });

        // A failed load leaves visitedUser null, so a later pull-to-refresh in onRefresh asks the
        // service again.
        if (!event.isSuccess()) {
            reloaded = true;
            showMessage("Something went wrong. Please try reloading the profile.", "short");
        } else {
            visitedUser = event.getProfInfo();
            if (visitedUser == null || visitedUser.getStatus().equals("banned") || visitedUser.getStatus().equals("inactive")) {
                finish();
                return;
            }

            //=========PICS Arranging==========
            ProfileActivity.this.arrangeUserPics(event.getPics());

            if (visitedUser.isAvailable()) {
                online.setVisibility(View.VISIBLE);
            }
            lastseen_tv.setVisibility(View.GONE);

            mAboutme.setText(visitedUser.getAboutMe());
            videoCalls_tv.setText(visitedUser.getUsername() + " " + getString(R.string.video_calls_text));

            if (mUtilities.isVideoAvailable(visitedUser.getSdkVersion()))
                videoCalls_tv.setVisibility(View.VISIBLE);

            // mood, moodHashmap and color must be set before editProfile below, which reads
            // color.get(mood). The popups later read moodHashmap.
            mood = visitedUser.getMood();
            moodHashmap = con.getHashmap(mood);
            color = con.getColHashmap();
            faved = event.isUserFav();

            if (faved) {
                favImageView.setImageResource(moodHashmap.get("favorite_icon"));
            }
            // The button label doubles as the block state: the report button's listener treats
            // "Block user" as block mode and any other text as unblock mode.
            if (event.isUserBlocked()) {
                mReport.setText("Unblock user");
            }
            editProfile();

            setClickListeners();
        }
        // Runs on failure too, so it depends on the views having been bound by an earlier pass of
        // this method.
        setFonts();
    }

    /**
     * Builds the list of picture names for the pager and puts the profile picture first. With no
     * pictures from the server, the default avatar name becomes both the only entry and the user's
     * picture. If the profile picture is missing from a non-empty list, it is appended at the end
     * before the swap moves it to the front.
     */
    private void arrangeUserPics(JsonArray pics) {
        ArrayList<String> totalPicsFound = new ArrayList<>();
        String pic = "defaultAvatarM.jpeg";

        boolean nopics = false;

        if (pics.size() == 0) {
            nopics = true;
            //put the default pic to the pictures because this user doesn't actually have any!
            Log.e("ErrorinPics", "picarray size is 0");
            totalPicsFound.add(pic);
            // Overwriting the picture makes the contains check below succeed, so the list keeps a
            // single entry, for example ["defaultAvatarM.jpeg"].
            visitedUser.setPicture(pic);
        } else {  //fill the array with premade names from server
            Log.e("ErrorinPics", "picarray size is " + pics.size());

            for (JsonElement picElement : pics) {
                pic = picElement.getAsString();
                totalPicsFound.add(pic);
            }
        }
        for (String picName : totalPicsFound)
            Log.e("ErrorinPics", "final pic " + picName);

        // make sure the profile picture is in the list
        if (!totalPicsFound.contains(visitedUser.getPicture())) {
            totalPicsFound.add(visitedUser.getPicture());
            Log.e("ErrorinPics", "the user's prof pic was added!");
        }

        mAdapter = new ProfileActivity.ScreenSlidePagerAdapter(
                getSupportFragmentManager(), totalPicsFound, this);

        int pos = mAdapter.mUrls.indexOf(visitedUser.getPicture());
        Log.e("ErrorinPics", "position of profile picture is " + pos);

        // The profile picture is always in the list by this point. This fallback only keeps the
        // swap below within bounds.
        if (pos == -1)
            pos = 0;

        // Swaps the profile picture into slot 0 so the pager opens on it. Example: urls [a, b, c]
        // with profile picture b gives pos 1, then [b, a, c]. mUrls is the same list object as
        // totalPicsFound, so the swapped order is also what setRestPictureNames receives.
        mAdapter.mUrls.set(pos, mAdapter.mUrls.get(0));
        mAdapter.mUrls.set(0, visitedUser.getPicture());
        // The adapter is told about the reordering before it is attached to the pager, so the
        // first page shown is the profile picture.
        mAdapter.notifyDataSetChanged();
        visitedUser.setRestPictureNames(totalPicsFound);
        mPager.setAdapter(mAdapter);
        indicator.setViewPager(mPager);
    }

    /**
     * Installs every click handler on the profile screen. It is called after each successful load,
     * and each call replaces the previous listeners.
     */
    private void setClickListeners() {
        mReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mReport.getText().toString().equals("Block user")) {
                    // Starts the block flow. "Report user" opens the reason category popup, "Only
                    // block" blocks without a report, and the third button cancels.
                    showDialog("blockfirst", getApplicationContext(), "User will be blocked. Do you also want to report user ?", "*by clicking yes you agree to our Terms and Conditions", "Report user", "Only block", "Cancel", true, false);
                } else {
                    showDialog("unblock", getApplicationContext(), "Are you sure you want to unblock user?", "", "Yes", "Cancel", "", false, false);
                }
            }
        });

        favImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter goes up before the limit check, so refused taps also count.
                setClicksonFavicon();
                if (getClicksonFavicon() > 4) {
                    Toast.makeText(ProfileActivity.this, "You favored the user too many times. Try again in a while!", Toast.LENGTH_LONG).show();
                } else {
                    // faved decides the request. The matching FavoriteSuccessEvent or
                    // UnfavoriteSuccessEvent flips faved and the icon only when the server reports
                    // success.
                    if (getFaved()) {
                        NetworkOperationsService.startUnfavorite(ProfileActivity.this, currUser.getUserid(), visitedUser.getUserid());
                    } else {
                        NetworkOperationsService.startFavorite(ProfileActivity.this, currUser.getUserid(), visitedUser.getUserid());
                    }
                }
            }
        });

        chatImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the profile was opened with the messages action, finishing returns to the
                // caller instead of opening another ConversationActivity.
                if (getIntent().getAction().equals("gr.fenlavel.guythegnetwork.ACTIONSMESS")) {
                    finish();
                } else {
                    // The visited user is handed over through the singleton as well as through the
                    // extras below.
                    Singleton.getInstance(ProfileActivity.this).setTempMsgUser(visitedUser);
                    Intent i = new Intent(ProfileActivity.this, ConversationActivity.class);
                    i.setAction("ProfileActivity");
                    Bundle extras = new Bundle();
                    extras.putString("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE", visitedUser.getUserid());
                    extras.putString("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE2", visitedUser.getUsername());
                    extras.putString("gr.fenlavel.guythegnetwork.TEMP", visitedUser.getThumbName());
                    i.putExtras(extras);
                    startActivity(i);
                }
            }
        });

        mInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInvite();
            }
        });


        // Tapping the full-screen image overlay hides it. onBackPressed does the same.
        mFullImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFullImageLayout.setVisibility(View.GONE);
            }
        });

        // Opens the full "about me" overlay. Tapping the overlay closes it again.
        mAboutme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFullAboutmeLayout.setVisibility(View.VISIBLE);
                mFullAboutme.setText(visitedUser.getAboutMe());
            }
        });

        mFullAboutmeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFullAboutmeLayout.setVisibility(View.GONE);
            }
        });


        mFullLocation_tv.setOnClickListener(new View.OnClickListener() {     //Navigate to the visited user on the map
            @Override
            public void onClick(View v) {
                // A sticky post keeps the event until a subscriber picks it up, so the map screen
                // receives the location after this activity finishes. With the messages action,
                // nothing happens unless the intent carries navigateToMap as true. The grid action
                // and any other action post the middle variant with false.
                Singleton.getInstance(getApplicationContext()).setTempMsgUser(visitedUser);
                String actionTaken = getIntent().getAction();
                switch (actionTaken) {
                    case "gr.fenlavel.guythegnetwork.ACTIONSGRID":
                        EventBus.getDefault().postSticky(new EventsProvider.ShowLocationMiddleStickyEvent(visitedUser.getLocation(), false));
                        ProfileActivity.this.finish();
                        break;
                    case "gr.fenlavel.guythegnetwork.ACTIONSMESS":
                        if (getIntent().getBooleanExtra("gr.fenlavel.guythegnetwork.navigateToMap", false)) {
                            EventBus.getDefault().postSticky(new EventsProvider.ShowLocationStickyEvent(visitedUser.getLocation(), true));
                            ProfileActivity.this.finish();
                        }
                        break;
                    default:
                        EventBus.getDefault().postSticky(new EventsProvider.ShowLocationMiddleStickyEvent(visitedUser.getLocation(), false));
                        ProfileActivity.this.finish();
                        break;
                }
            }
        });

        mVideoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IASingleton ia = IASingleton.getInstance(ProfileActivity.this);
                boolean visitedUserHasVideo = mUtilities.isVideoAvailable(visitedUser.getSdkVersion());
                boolean currentUserHasVideo = Singleton.getInstance(ProfileActivity.this).isVideoCallAvailable();
                // Purchases are checked before device support. Without either video purchase, only
                // the upgrade popup appears, whatever the devices can do.
                if (!ia.isPremium_plus_video_inapp() && !ia.isVideo_inapp()) {
                    showUpgrade("Get the Upgrade Package to make Video Calls!");
                } else {
                    // A call starts only if both devices support video. Otherwise the message
                    // names whichever side lacks it, checking the visited user first.
                    if (currentUserHasVideo && visitedUserHasVideo) {

                        Intent i = new Intent(ProfileActivity.this, VideocallActivity.class);
                        i.putExtra("call_from_notifications", false);
                        i.putExtra("calledUsername", visitedUser.getUsername());
                        i.putExtra("called", visitedUser.getUserid());
                        i.putExtra("caller", currUser.getUserid());
                        i.putExtra("callerpicture", visitedUser.getPicture());

                        Singleton.getInstance(ProfileActivity.this).setTempMsgUser(visitedUser);
                        startActivity(i);
                    } else if (!visitedUserHasVideo) {
                        showMessage(visitedUser.getUsername() + "'s device doesn't support video calls!", "short");
                    } else if (!currentUserHasVideo) {
                        showMessage("Video Calls are not supported by your device!", "short");
                    }
                }
            }
        });
    }

    /**
     * Saves the current user's fields as strings so onCreate can rebuild the user if the process
     * was killed. The location is split into separate "lat" and "lng" strings. Restoring currently
     * takes the location from GPSTracker rather than from these keys.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        String lat = String.valueOf(currUser.getLocation().getLatitude());
        String lng = String.valueOf(currUser.getLocation().getLongitude());
        //Save UI state changes to the savedInstanceState.
        //This bundle will be passed to onCreate if the process is
        //killed and restarted.
        savedInstanceState.putString("username", currUser.getUsername());
        savedInstanceState.putString("userid", currUser.getUserid());
        savedInstanceState.putString("pic", currUser.getPicture());
        savedInstanceState.putString("lat", lat);
        savedInstanceState.putString("lng", lng);
        savedInstanceState.putString("locationName", currUser.getLocationName());
        savedInstanceState.putString("mood", currUser.getMood());
        savedInstanceState.putString("shape", currUser.getShape());
        savedInstanceState.putString("age", currUser.getAge());
        savedInstanceState.putString("birthday", currUser.getBirthday());
        savedInstanceState.putString("height", currUser.getHeight());
        savedInstanceState.putString("verified", currUser.getVerified());
        savedInstanceState.putStringArrayList("blocked", currUser.getBlocked());
        savedInstanceState.putString("thumbName", currUser.getThumbName());
        savedInstanceState.putString("email", currUser.getEmail());
        savedInstanceState.putString("aboutme", currUser.getAboutMe());
        savedInstanceState.putStringArrayList("restPictureNames", currUser.getRestPictureNames());

    }

    /**
     * Writes the invitation time as HH:MM. For example, pHour 9 and pMinute 5 give "09:05".
     */
    private void updateDisplay() {
        hourofInv.setText(
                new StringBuilder()
                        .append(pad(pHour)).append(":")
                        .append(pad(pMinute)));
    }

    private void displayToast() {
        Toast.makeText(this, new StringBuilder()
                .append("Time choosen is ").append(hourofInv.getText()), Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the time picker. It stores the chosen time, refreshes the hour field and confirms
     * the choice with a toast.
     */
    private TimePickerDialog.OnTimeSetListener mTimeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    pHour = hourOfDay;
                    pMinute = minute;
                    updateDisplay();
                    displayToast();
                }
            };

    /**
     * Left-pads single-digit values with a zero: 7 gives "07", and 12 stays "12".
     */
    private static String pad(int value) {
        if (value >= 10)
            return String.valueOf(value);
        else
            return "0" + String.valueOf(value);
    }


    private int position = 0;
    /**
     * Answers from the verify popups: 1 for yes and 0 for no, to "have you met" and "does she
     * match".
     */
    private int havemet = 0, matchprofile = 0;
    /**
     * The pull-to-refresh container. It is bound in the ProfileInfoFound handler, or by onRefresh
     * if still null.
     */
    private CustomSwipeToRefresh mSwipeRefresh_l;
    private LinearLayout move;

    /**
     * Applies the typeface with index 1 to every label and the one with index 3 to the username.
     * It needs all views bound, so it runs only after the lookup block in the ProfileInfoFound
     * handler.
     */
    private void setFonts() {
        Typeface roboto = mUtilities.getFont(getApplicationContext(), 1);
        Typeface roboto_bold = mUtilities.getFont(getApplicationContext(), 3);


        mReport.setTypeface(roboto);
        mAgeTitle.setTypeface(roboto);
        mShapeTitle.setTypeface(roboto);
        mHeightTitle.setTypeface(roboto);
        mChatTitle.setTypeface(roboto);
        videoinfo_tv.setTypeface(roboto);
        mInviteTitle.setTypeface(roboto);
        mFavoriteTitle.setTypeface(roboto);
        lastseen_tv.setTypeface(roboto);
        usernameTextView.setTypeface(roboto_bold);
        ageTextView.setTypeface(roboto);
        shapeTextView.setTypeface(roboto);
        heightTextView.setTypeface(roboto);
        moodTextView.setTypeface(roboto);
        locationTextView.setTypeface(roboto);
        kmTextView.setTypeface(roboto);
        mFullAboutme.setTypeface(roboto);
        mAboutme.setTypeface(roboto);

    }


    /**
     * Fresco must be initialized before setContentView, because the layout contains a
     * SimpleDraweeView. The activity registers on the bus with priority 1 before any request
     * starts, so the profile result cannot arrive unheard.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fresco.initialize(this);
        setContentView(R.layout.activity_profileactivity);
        EventBus.getDefault().register(this, 1);
        if (currUser == null) {
            currUser = mUtilities.getCurrentUser();
        }

        /*
         * This happens only on activity's preemption.
         * savedInstanceState is non-null when there is
         * state saved from a previous instance of this activity
         */
        if (savedInstanceState != null) {
            Log.e(TAG + " SavedInstance", "Not null!");
            // Reached only when the process was restored and the current user could not be loaded
            // again. The user is rebuilt from the bundle with a fresh GPS location, the singleton
            // is flagged for reset, and MainActivity is started with CLEAR_TOP. finish() does not
            // end this method, so the steps below still run with the rebuilt user.
            if (currUser == null) {
                GPSTracker gpsTracker = new GPSTracker(this);
                Location loc = new Location("");
                double lat = gpsTracker.getLatitude();
                double lng = gpsTracker.getLongitude();
                loc.setLatitude(lat);
                loc.setLongitude(lng);
                currUser = new Lolas(savedInstanceState.getString("userid"), savedInstanceState.getString("username"), savedInstanceState.getString("email"), loc, savedInstanceState.getString("locationName"),
                        savedInstanceState.getString("mood"), savedInstanceState.getString("aboutme"), savedInstanceState.getString("shape"), savedInstanceState.getString("age"),
                        savedInstanceState.getString("birthday"), savedInstanceState.getString("height"), savedInstanceState.getString("pic"), savedInstanceState.getString("thumbName"), savedInstanceState.getStringArrayList("restPictureNames"));
                //send user back to the main screen

                Singleton.getInstance(this).setCurrLola(currUser);
                Singleton.getInstance(this).singletonReset = true;
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }
        }
        // Source of moodHashmap and the mood color map, both used once the profile arrives.
        con = Singleton.getInstance(this).getCon();

        // Sent as the Authorization header of the unblock request.
        uuid = currUser.getUuid();

        Intent i = getIntent();

        visitedUserID = i.getStringExtra("gr.fenlavel.guythegnetwork.userid");
        // The username extra is only checked for presence. A launch without it closes at once,
        // before any network call.
        sentUsername = i.getStringExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE");
        // The screen needs the username extra; without it the activity finishes here.
        if (sentUsername == null) {
            finish();
            return;
        }

        // Profiles of users who blocked the current user are not opened. The check runs before the
        // fetch, so no request is made for them.
        ArrayList<String> whoBlockedMe = Singleton.getInstance(this).getWhoBlockedMe();
        if (whoBlockedMe != null && whoBlockedMe.contains(visitedUserID)) {
            finish();
            return;
        }

        // The fetch starts before the action bar is set up. Its result is handled on the main
        // thread after onCreate returns.
        getProfileInfo(visitedUserID);
        //============set up action bar================//
        // Set up your ActionBar
        final ActionBar mActionBar = getActionBar();
        final LayoutInflater mInflater = LayoutInflater.from(this);
        final View mCustomView = mInflater.inflate(R.layout.custom_actionbar, null);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        final TextView mTitleTextView = (TextView) mCustomView.findViewById(R.id.textheader);
        mTitleTextView.setVisibility(View.INVISIBLE);
        /*
         * hide the right action bar button
         */
        final ImageView hiddenImageView = (ImageView) mCustomView.findViewById(R.id.right_button_actionbar);
        hiddenImageView.setVisibility(View.INVISIBLE);

        // Spinner dialog, dismissed by the ReportBlockSuccessEvent handler if it is showing.
        progress = new ProgressDialog(this);
        progress.setMessage("Loading..");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);

    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Registers again after onPause. On the first resume the activity is already registered from
     * onCreate, so nothing changes. Non-sticky events posted while paused are not delivered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!(EventBus.getDefault().isRegistered(this)))
            EventBus.getDefault().register(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An activity finished in onCreate is destroyed without a pause.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        finish();
    }

    /**
     * greenrobot EventBus delivers onEvent on the posting thread. With null paths it shows an
     * empty pager and an error toast. Otherwise the profile picture is inserted at index 0 when
     * missing, then swapped to the front. Example: [x, p, y] with picture p gives pos 1; set(1, x)
     * makes [x, x, y], and set(0, p) makes [p, x, y]. An empty list becomes [p].
     */
    public void onEvent(EventsProvider.FindUserPicsEvent event) {
        boolean found = false;

        if (event.paths != null) {
            if (event.paths.size() != 0) {
                for (String path : event.paths) {
                    if (path.equals(visitedUser.getPicture())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    event.paths.add(0, visitedUser.getPicture());
                }
            } else {
                event.paths.add(0, visitedUser.getPicture());
            }

            mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), event.paths, this);
            int pos = mAdapter.mUrls.indexOf(visitedUser.getPicture());
            mAdapter.mUrls.set(pos, mAdapter.mUrls.get(0));
            mAdapter.mUrls.set(0, visitedUser.getPicture());
            mAdapter.notifyDataSetChanged();
            // The same list object, in pager order, becomes the visited user's picture names.
            visitedUser.setRestPictureNames(event.paths);
            mPager.setAdapter(mAdapter);
            indicator.setViewPager(mPager);
        } else {
            mAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), new ArrayList<String>(), this);
            mPager.setAdapter(mAdapter);
            indicator.setViewPager(mPager);
            Toast.makeText(ProfileActivity.this, "Check your internet connection and try again later!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * blockres and reportRes both true means full success, and the visited user is added to the
     * local blocked list. A block-only request is expected to report its report result as true so
     * it lands in the first branch. If blocking succeeded but reporting failed, the user is blocked
     * all the same, and the message only appears when a report was asked for.
     */
    public void onEventMainThread(EventsProvider.ReportBlockSuccessEvent event) {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        if (event.blockres && event.reportRes) {
            if (reportAndBlock)
                showMessage("User is reported and blocked!", "short");
            else
                showMessage("User is blocked!", "short");
            mReport.setText("Unblock user");
            // Adds the id to the current user's in-memory blocked list. A successful unblock
            // removes it from there.
            currUser.getBlocked().add(visitedUser.getUserid());
        } else if (event.blockres) {
            if (reportAndBlock)
                showMessage("Reporting the user was unsuccessful. Please try again later.", "long");
            mReport.setText("Unblock user");
            currUser.getBlocked().add(visitedUser.getUserid());
        } else if (event.reportRes) {
            showMessage("Blocking the user was unsuccessful. Please try again later.", "long");
        } else {
            showMessage("Something went wrong. Please try again later.", "long");
        }
    }

    /**
     * A result of 0 means success here, unlike SendMessageEvent, where success is 1. The icon
     * comes from the mood's drawable map, so this needs a loaded profile.
     */
    public void onEventMainThread(EventsProvider.FavoriteSuccessEvent event) {
        if (event.result == 0) {
            favImageView.setImageResource(moodHashmap.get("favorite_icon"));
            addAFav();
            setFaved(true);
            showMessage("Added to Favorites!", "short");
        } else {
            showMessage("An error occured. Please Try again later.", "long");
        }
    }

    /**
     * On success the icon goes back to the plain star, and the user is removed from the
     * singleton's favorites.
     */
    public void onEventMainThread(EventsProvider.UnfavoriteSuccessEvent event) {
        if (event.result == 0) {
            favImageView.setImageResource(R.drawable.star_prof);
            remAFav();
            setFaved(false);
            showMessage("Removed from Favorites!", "short");
        } else {
            showMessage("An error occured. Please Try again later.", "long");
        }
    }

    /**
     * A result of 1 means the invitation was sent. The invite popup closes and the conversation
     * with the visited user opens.
     */
    public void onEventMainThread(EventsProvider.SendMessageEvent event) {
        if (event.result == 1) {
            showMessage("Invitation sent!", "short");

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            Intent in = new Intent(this, ConversationActivity.class);
            Bundle extras = new Bundle();
            in.setAction("ProfileActivity");
            extras.putString("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE", visitedUser.getUserid());
            extras.putString("gr.fenlavel.guythegnetwork.TEMP", visitedUser.getThumbName());

            extras.putString("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE2", visitedUser.getUsername());

            in.putExtras(extras);
            startActivity(in);
        } else {
            showMessage("An error occured. Please Try again later.", "long");
        }
    }

    private boolean getFaved() {
        return faved;
    }

    private void setFaved(boolean fv) {
        faved = fv;
    }

    private void setClicksonFavicon() {
        favclickCounter += 1;
    }

    private int getClicksonFavicon() {
        return favclickCounter;
    }


    /**
     * Only the exact string "short" gives a short toast. Any other value, including a misspelling,
     * gives a long one.
     */
    private void showMessage(String msg, String length) {
        if (length.equals("short"))
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Appends the visited user to the singleton's favorites only when both users exist. It does
     * not check for an existing entry with the same id.
     */
    private void addAFav() {
        if (currUser != null) {
            if (visitedUser != null) {
                Singleton.getInstance(this).getFavedUsers().add(visitedUser);
            } else {
                Log.e("Profile Error", "visiteduser isn't created yet");
            }
        } else {
            Log.e("Profile Error", "currUser isn't created yet");

        }
    }

    /**
     * Removes the first favorite whose id matches and stops at once, because going on with a
     * for-each loop after remove would throw ConcurrentModificationException. The same list is
     * then written back to the singleton.
     */
    private void remAFav() {
        ArrayList<Lolas> favUsers = Singleton.getInstance(this).getFavedUsers();
        String id = visitedUser.getUserid();
        if (!favUsers.isEmpty()) {
            for (Lolas fav : favUsers) {
                if (fav.getUserid().equals(id)) {
                    favUsers.remove(fav);
                    break;
                }
            }
            Singleton.getInstance(this).setFavedUsers(favUsers);
        } else {
            Log.e("Profile", "empty favs");
        }
    }

    //========================POPUP Functions===============================//
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        private ArrayList<String> mUrls;
        private Activity mActivity;

        public ScreenSlidePagerAdapter(FragmentManager fm, ArrayList<String> mUrls, Activity activity) {
            super(fm);
            this.mUrls = mUrls;
            mActivity = activity;
        }

        @Override
        public Fragment getItem(int position) {
            ImagePagerFragment frag = new ImagePagerFragment(mActivity, "profile");
            Bundle bundle = new Bundle();
            String url = mUrls.get(position);
            bundle.putString("url", url);
            frag.setArguments(bundle);
            return frag;
        }

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Opens a popup offering the upgrade screen. It is kept in the shared dialog field. The
     * positive button's background comes from moodHashmap, so a profile must have loaded.
     */
    public void showUpgrade(String message) {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_upgrade_window);
        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.main_popup_layout);

        //get views
        TextView mTitle = (TextView) dialog.findViewById(R.id.title_text);
        TextView mFooter = (TextView) dialog.findViewById(R.id.footer_text);

        // set fonts
        mTitle.setTypeface(mUtilities.getFont(getApplicationContext()));
        mFooter.setTypeface(mUtilities.getFont(getApplicationContext()));

        // set text to views
        mFooter.setText("*Going to upgrades screen will not charge you.");
        mTitle.setText(message);

        final Button positive = (Button) dialog.findViewById(R.id.possitive_button);
        Button negative = (Button) dialog.findViewById(R.id.negative_button);

        int buttondrawable = moodHashmap.get("positive_icon");

        positive.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, buttondrawable)));
        negative.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(this, 1, R.drawable.cancelbutton)));

        positive.setTypeface(mUtilities.getFont(getApplicationContext()));
        negative.setTypeface(mUtilities.getFont(getApplicationContext()));

        positive.setText("Take me to Upgrades");
        negative.setText("Cancel");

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
        dialog.show();
    }

    /**
     * Builds the invitation popup. The blurred screen is its background, and the time field is
     * preset to the current time. Sending needs a date and time accepted by
     * getTimeDiffForInvitation plus non-empty place and purpose. The service then gets message
     * type "1" with the body date, place and purpose joined by "+", and SendMessageEvent reports
     * the result.
     */
    public void showInvite() {
        dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_popup_invite);
        RelativeLayout mainLayout = (RelativeLayout) dialog.findViewById(R.id.main_popup_layout);

        // The blur is made once and cached. It needs mWidth and mHeight from the pre-draw
        // listener, because a bitmap cannot be created with a zero size.
        if (mSrceenshot == null) {
            mSrceenshot = mUtilities.blurBitmap(getScreenViewBitmap(mMainLayout));
        }
        mainLayout.setBackground(new BitmapDrawable(mSrceenshot));


        // Current date and time are the defaults for both pickers.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);


//     get Views
        dateofInv = (TextView) dialog.findViewById(R.id.invitation_date);
        hourofInv = (TextView) dialog.findViewById(R.id.invitation_hour);
        what_edt = (EditText) dialog.findViewById(R.id.inv_what_edt);
        where_edt = (EditText) dialog.findViewById(R.id.inv_where_edt);

        pHour = calendar.get(Calendar.HOUR_OF_DAY);
        pMinute = calendar.get(Calendar.MINUTE);

        positiveInvButton = (Button) dialog.findViewById(R.id.possitive_button);
        negativeeInvButton = (Button) dialog.findViewById(R.id.negative_button);


        dateofInv.setTypeface(mUtilities.getFont(this, 1));
        hourofInv.setTypeface(mUtilities.getFont(this, 1));
        what_edt.setTypeface(mUtilities.getFont(this, 1));
        where_edt.setTypeface(mUtilities.getFont(this, 1));
        where_edt.setHint(Html.fromHtml("<i>Write where..</i>"));
        what_edt.setHint(Html.fromHtml("<i>Write what..</i>"));

        int buttondrawable = moodHashmap.get("positive_icon");

        positiveInvButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
        negativeeInvButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.cancelbutton)));


        positiveInvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String date = dateofInv.getText().toString() + " " + hourofInv.getText().toString();
                String where = where_edt.getText().toString();
                String what = what_edt.getText().toString();
                // The time check runs first, so an empty date field is judged by
                // getTimeDiffForInvitation before the empty-field messages can appear.
                boolean allowed = mUtilities.getTimeDiffForInvitation(date);
                if (allowed) {
                    if (dateofInv.getText().toString().length() == 0) {
                        showMessage("Please submit the invitation date", "short");
                        dateofInv.requestFocus();
                    } else if (hourofInv.getText().length() == 0) {
                        showMessage("Please submit the invitation time", "short");
                        hourofInv.requestFocus();
                    } else if (where.length() == 0) {
                        showMessage("You haven't specified the place!", "short");
                        where_edt.requestFocus();
                    } else if (what.length() == 0) {
                        showMessage("You haven't specified the purpose!", "short");
                        what_edt.requestFocus();
                    } else {
                        Singleton.getInstance(ProfileActivity.this).setTempMsgUser(visitedUser);

                        // The body is date, place and purpose joined by "+". For example, "d/m/y
                        // hh:mm", "Park" and "Walk" become "d/m/y hh:mm+Park+Walk".
                        NetworkOperationsService.startSendingMessage(ProfileActivity.this, currUser.getUserid(),
                                visitedUser.getUserid(), "1", date + "+" + where + "+" + what, 0, 0, 0);
                        dialog.dismiss();
                    }
                } else {
                    showMessage("Not valid date/time!", "short");
                    dateofInv.requestFocus();
                }
            }
        });

        negativeeInvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Fills the hour field with the current time, so it is never empty when the popup opens.
        updateDisplay();
        hourofInv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's managed dialogs: onCreateDialog builds each picker on first
                // use, and the activity keeps and reuses it. Later invitations therefore open the
                // picker with its first values.
                showDialog(TIME_DIALOG_ID);
            }
        });
        dateofInv.setOnClickListener(new View.OnClickListener() {  // handle button clicks
            @Override
            public void onClick(View v) {
                showDialog(999);
            }
        });
        dialog.show();
    }


    /**
     * Opens the same date picker as tapping the date field.
     */
    public void setDate(View view) {
        showDialog(999);
        Toast.makeText(getApplicationContext(), "ca", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Id 0 gives a 12-hour time picker, because the last argument is false. Id 999 gives a date
     * picker. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case TIME_DIALOG_ID:
                return new TimePickerDialog(this,
                        mTimeSetListener, pHour, pMinute, false);


            case 999:
                return new DatePickerDialog(this,
                        myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                                      int pickedYear, int pickedMonth, int pickedDay) {
                    showDate(pickedYear, pickedMonth, pickedDay);
                }
            };

    /**
     * Writes the date as day/month/year without padding, adding 1 because DatePicker months start
     * at 0. For example, pickedMonth 0 shows as 1.
     */
    private void showDate(int year, int month, int day) {
        dateofInv.setText(new StringBuilder().append(day).append("/").append(month + 1).append("/").append(year));

    }

    /**
     * Report category code sent with a report, set by reportreasonButton.
     */
    private String reportReason;

    /**
     * Marks the pressed category button with the mood's pressed drawable and resets the other four
     * to the normal one. Reason codes: fake profile, inappropriate photos, abusive behaviour and
     * spam give "1" to "4", and other gives "0". For a mood not listed, drawablePressed stays 0.
     */
    public void reportreasonButton(View v) {
        int drawablePressed = 0;
        // Normal background for the buttons that are not selected. The spam branch applies it
        // unscaled through getResources, and the other branches use the downscaled bitmap.
        int buttondrawable = moodHashmap.get("positive_icon");
        // Chooses the pressed drawable from the visited user's mood, the same value that produced
        // moodHashmap.
        switch (visitedUser.getMood()) {
            case "Friendly":
                drawablePressed = R.drawable.moodbuttonpressed1;
                break;
            case "Curious":
                drawablePressed = R.drawable.moodbuttonpressed2;
                break;
            case "Sexy":
                drawablePressed = R.drawable.moodbuttonpressed3;
                break;
            case "Naughty":
                drawablePressed = R.drawable.moodbuttonpressed4;
                break;
        }

        if (v.getId() == fakeProfileButton.getId()) {
            reportReason = "1";
            v.setBackgroundResource(drawablePressed);
            inappropriatePhotosButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            abusiveBehaviourButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            spamButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            otherReasonButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
        } else if (v.getId() == inappropriatePhotosButton.getId()) {
            reportReason = "2";
            v.setBackgroundResource(drawablePressed);
            fakeProfileButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            abusiveBehaviourButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            spamButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            otherReasonButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
        } else if (v.getId() == abusiveBehaviourButton.getId()) {
            reportReason = "3";
            v.setBackgroundResource(drawablePressed);
            inappropriatePhotosButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            fakeProfileButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            spamButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            otherReasonButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));

        } else if (v.getId() == spamButton.getId()) {
            reportReason = "4";
            v.setBackgroundResource(drawablePressed);
            inappropriatePhotosButton.setBackground(getResources().getDrawable(buttondrawable));
            abusiveBehaviourButton.setBackground(getResources().getDrawable(buttondrawable));
            otherReasonButton.setBackground(getResources().getDrawable(buttondrawable));
            fakeProfileButton.setBackground(getResources().getDrawable(buttondrawable));
        } else if (v.getId() == otherReasonButton.getId()) {
            reportReason = "0";
            v.setBackgroundResource(drawablePressed);
            inappropriatePhotosButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            abusiveBehaviourButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            fakeProfileButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
            spamButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));

        }
    }

    /**
     * Builds the shared popup for block, report, unblock, category and verify modes. mode decides
     * both the layout shown and what each button does. Every call creates a new dialog and rebinds
     * the five reason buttons to that dialog's buttons. The context argument is not used.
     */
    public void showDialog(final String mode, Context context, String titleText, String footerText, String possitiveText, String negativeText, String thirdButtonText, boolean thirdButton, boolean editext) {
        // A new local dialog on each call, separate from the dialog field, so SendMessageEvent
        // never dismisses these popups.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.custom_popup_window);
        dialog.getWindow().getAttributes().windowAnimations = R.style.custom_popup;
        mBlurBackImage = (ImageView) dialog.findViewById(R.id.blur_back_imageview);

        // Shares the cached blur with showInvite. It needs the measured layout size to be
        // non-zero.
        if (mSrceenshot == null) {
            mSrceenshot = mUtilities.blurBitmap(getScreenViewBitmap(mMainLayout));
        }
        mBlurBackImage.setImageBitmap(mSrceenshot);

        final TextView title;
        final TextView footer;


        final EditText reasonEdit = (EditText) dialog.findViewById(R.id.reason_editext);

        final LinearLayout reason_layout = (LinearLayout) dialog.findViewById(R.id.edittext_layout);
        final LinearLayout category_layout = (LinearLayout) dialog.findViewById(R.id.category_layout);


        title = (TextView) dialog.findViewById(R.id.title_text);
        footer = (TextView) dialog.findViewById(R.id.footer_text);
        final Button possitive = (Button) dialog.findViewById(R.id.possitive_button);
        final Button negative = (Button) dialog.findViewById(R.id.negative_button);
        final Button third = (Button) dialog.findViewById(R.id.third_button);
        // The five reason fields are rebound to this dialog's buttons. reportreasonButton then
        // compares ids against the newest popup.
        fakeProfileButton = (Button) dialog.findViewById(R.id.radiobutton1);
        inappropriatePhotosButton = (Button) dialog.findViewById(R.id.radiobutton2);
        abusiveBehaviourButton = (Button) dialog.findViewById(R.id.radiobutton3);
        spamButton = (Button) dialog.findViewById(R.id.radiobutton4);
        otherReasonButton = (Button) dialog.findViewById(R.id.radiobutton5);

        fakeProfileButton.setTypeface(mUtilities.getFont(getApplicationContext(), 1));
        inappropriatePhotosButton.setTypeface(mUtilities.getFont(getApplicationContext(), 1));
        abusiveBehaviourButton.setTypeface(mUtilities.getFont(getApplicationContext(), 1));
        spamButton.setTypeface(mUtilities.getFont(getApplicationContext(), 1));
        otherReasonButton.setTypeface(mUtilities.getFont(getApplicationContext(), 1));


        int buttondrawable = moodHashmap.get("positive_icon"); //default background

        possitive.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));


        // Verify and category popups get the cancel style on their negative button. Other modes
        // get the mood's positive style, except "report", which the switch below changes to
        // cancel.
        if (mode.equals("verify1") || mode.equals("verify2") || mode.equals("verify3") || mode.equals("verify") || mode.equals("category")) {
            negative.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.cancelbutton)));
        } else {
            negative.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
        }

        third.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.cancelbutton)));
        fakeProfileButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
        inappropriatePhotosButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
        abusiveBehaviourButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
        spamButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));
        otherReasonButton.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, buttondrawable)));


        title.setTypeface(mUtilities.getFont(getApplicationContext(), 1));
        footer.setTypeface(mUtilities.getFont(getApplicationContext(), 2));
        possitive.setTypeface(mUtilities.getFont(getApplicationContext(), 1));
        negative.setTypeface(mUtilities.getFont(getApplicationContext(), 1));
        reasonEdit.setTypeface(mUtilities.getFont(getApplicationContext(), 2));


        title.setText(titleText);
        footer.setText(footerText);

        possitive.setText(possitiveText);
        negative.setText(negativeText);

        // Each reason button stores its code and highlights itself, then closes this popup and
        // opens the report popup, skipping the "Next" step.
        fakeProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportreasonButton(v);
                dialog.dismiss();
                showDialog("report", getApplicationContext(), "Please describe the reason you want to report this user", "*Reports are taken into serious consideration, so please be as detailed as possible.", "Report", "Cancel", "", false, true);
            }
        });

        inappropriatePhotosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportreasonButton(v);
                dialog.dismiss();
                showDialog("report", getApplicationContext(), "Please describe the reason you want to report this user", "*Reports are taken into serious consideration, so please be as detailed as possible.", "Report", "Cancel", "", false, true);
            }
        });

        abusiveBehaviourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportreasonButton(v);
                dialog.dismiss();
                showDialog("report", getApplicationContext(), "Please describe the reason you want to report this user", "*Reports are taken into serious consideration, so please be as detailed as possible.", "Report", "Cancel", "", false, true);
            }
        });

        spamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportreasonButton(v);
                dialog.dismiss();
                showDialog("report", getApplicationContext(), "Please describe the reason you want to report this user", "*Reports are taken into serious consideration, so please be as detailed as possible.", "Report", "Cancel", "", false, true);
            }
        });

        otherReasonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportreasonButton(v);
                dialog.dismiss();
                showDialog("report", getApplicationContext(), "Please describe the reason you want to report this user", "*Reports are taken into serious consideration, so please be as detailed as possible.", "Report", "Cancel", "", false, true);
            }
        });


        // The reason text box is only shown for the report popup, which passes editext as true.
        if (editext) {
            reason_layout.setVisibility(View.VISIBLE);
        }

        if (thirdButton) {
            third.setText(thirdButtonText);
            third.setVisibility(View.VISIBLE);
        }

        switch (mode) {
            case "category":
                category_layout.setVisibility(View.VISIBLE);
                break;
            case "report":
                negative.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(getApplicationContext(), 1, R.drawable.cancelbutton)));
                break;
            default:
                break;
        }
        possitive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verify chain is verify1, then verify2 (sets havemet), then verify3 (sets
                // matchprofile), then verify. Each step opens the next popup before closing its
                // own. The "verify" case does nothing, so that popup stays open.
                switch (mode) {
                    case "verify1":
                        showDialog("verify2", ProfileActivity.this, "Have you met her in person ? ", "*By clicking Yes you agree to the Terms & Conditions of Lola.", "Yes", "No", "", false, false);
                        dialog.dismiss();
                        break;
                    case "verify2":
                        havemet = 1;
                        showDialog("verify3", ProfileActivity.this, "Does she match the profile ? ", "*By clicking Yes you agree to the Terms & Conditions of Lola.", "Yes", "No", "", false, false);
                        dialog.dismiss();
                        break;
                    case "verify3":
                        matchprofile = 1;
                        showDialog("verify", ProfileActivity.this, "Do you want to verify her ? ", "*Falsely verifying a user can lead to you getting banned!", "Verify", "Cancel", "", false, false);
                        dialog.dismiss();
                        break;
                    case "verify":
                        break;
                    case "unblock":
                        // Asks the server to delete the block record for this pair of users. The
                        // session uuid is the Authorization header.
                        String URL = getString(R.string.api_url) + "Blockedusers/deleteRecord";
                        JsonObject json = new JsonObject();
                        json.addProperty("fromuserid", currUser.getUserid());
                        json.addProperty("touserid", visitedUser.getUserid());


                        Ion.with(ProfileActivity.this)
                                .load(URL)
                                .setHeader("Authorization", uuid)
                                .setJsonPojoBody(json)
                                .asString()
                                .setCallback(new FutureCallback<String>() {
                                    @Override
                                    public void onCompleted(Exception e, String result) {
                                        Log.d("ProfileActivity", "Unblock User:" + result);
                                        // A non-null result containing "error" leaves the button
                                        // and blocked list unchanged. It and a null result show
                                        // an error message.
                                        if (result != null) {
                                            if (!result.contains("error")) {
                                                mReport.setText("Block user");
                                                if (currUser.getBlocked().contains(visitedUser.getUserid())) {
                                                    currUser.getBlocked().remove(visitedUser.getUserid());
                                                }
                                                showMessage("User unblocked!", "short");
                                            } else {
                                                showMessage("An error occured. Please Try again later.", "long");
                                            }
                                        } else {
                                            showMessage("An error occured. Please Try again later.", "long");
                                        }
                                    }
                                });
                        dialog.dismiss();
                        break;
                    case "blockfirst":
                        //show category dialog
                        dialog.dismiss();
                        showDialog("category", getApplicationContext(), "Please select a reason ", "*This step is optional in order to continue.", "Next", "Cancel", "", false, false);
                        break;
                    case "report":
                        reasonEdit.setClickable(true);
                        // Spaces are removed before counting, so at least 11 other characters are
                        // needed. For example, "too bad guy" becomes "toobadguy", 9 characters,
                        // and is rejected. Tabs and line breaks still count.
                        if (reasonEdit.getText().toString().replace(" ", "").length() <= 10) {
                            showMessage("Please try to be more specific", "short");
                            title.setText("Sorry you have to be more specific with your reason.Please try again");
                        } else {
                            dialog.dismiss();
                            // The category picked earlier is sent as reportReason. If no category
                            // button was pressed, it keeps its previous value, which starts as
                            // null.
                            reportAndBlock = true;
                            reportDesc = reasonEdit.getText().toString();

                            NetworkOperationsService.startReportBlockUser(ProfileActivity.this, reportAndBlock, reportReason, reportDesc,
                                    currUser.getUserid(), visitedUser.getUserid());
                        }
                        break;
                    // "Next" in the category popup goes on to the report popup even when no
                    // category was picked.
                    case "category":
                        dialog.dismiss();
                        showDialog("report", getApplicationContext(), "Please describe the reason you want to report this user", "*Reports are taken into serious consideration, so please be as detailed as possible.", "Report", "Cancel", "", false, true);
                        break;
                    default:
                        break;
                }
            }
        });



        negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (mode) {
                            case "verify1": //cancel the verification process
                                dialog.dismiss();
                                break;
                            case "verify2":
                                havemet = 0;
                                showDialog("verify3", ProfileActivity.this, "Does she match the profile ? ", "By clicking Yes you agree to the Terms & Conditions", "Yes", "No", "", false, false);
                                dialog.dismiss();
                                break;
                            case "verify3":
                                matchprofile = 0;
                                showDialog("verify", ProfileActivity.this, "Do you want to verify her ? ", "Falsely verifying a user can lead to you getting banned", "Verify", "Cancel", "", false, false);
                                dialog.dismiss();
                                break;
                            case "unblock": //dismiss
                                dialog.dismiss();
                                break;
                            // "Only block" sends a block without a report, using category "0" and
                            // no description. reportAndBlock false makes the result handler use
                            // the block-only wording.
                            case "blockfirst":

                                reportAndBlock = false;
                                NetworkOperationsService.startReportBlockUser(ProfileActivity.this, reportAndBlock, "0", null,
                                        currUser.getUserid(), visitedUser.getUserid());
                                dialog.dismiss();
                                break;
                            // Cancelling the report popup only closes it. No block is sent on this
                            // path.
                            case "report":
                                possitive.setVisibility(View.VISIBLE);
                                dialog.dismiss();
                                break;
                            default:


                                dialog.dismiss();
                                break;
                        }

                    }
                });

        // The third button, shown only when requested, always just closes the popup.
        third.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        dialog.show();
    }
    //========================END OF POPUP Functions===============================//

    // Inflate the menu; this adds items to the action bar if it is present.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the activity's menu items to the action bar.
        getMenuInflater().inflate(R.menu.menu_profileactivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Color resource ids keyed by mood name. editProfile uses it for the mood strip's background.
     */
    private HashMap<String, Integer> color;
    private View moodlayout;

    /**
     * Refills the text fields from visitedUser by delegating to editProfile.
     */
    private void setDetails() {
        editProfile();
    }

    /**
     * Turns the visited user's coordinates into "locality, country" with a blocking Geocoder
     * lookup on the calling thread. A null locality gives "somewhere in" plus the country, because
     * String.valueOf(null) is "null". No address gives "somewhere in the world". An IOException
     * leaves the name empty, so the screen shows just "at ".
     */
    private String getLocationCurrName() {
        Geocoder geocoder;
        String LocationName = "";
        List<Address> listAddresses;
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        try {
            listAddresses = geocoder.getFromLocation(visitedUser.getLocation().getLatitude(), visitedUser.getLocation().getLongitude(), 1);

            if (listAddresses != null && listAddresses.size() > 0) {
                if (String.valueOf(listAddresses.get(0).getLocality()).equals("null")) {
                    LocationName = "somewhere in " + listAddresses.get(0).getCountryName();
                } else {
                    LocationName = listAddresses.get(0).getLocality() + ", " + listAddresses.get(0).getCountryName();
                }
            } else {
                LocationName = "somewhere in the world";
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return LocationName;
    }

    /**
     * Fills the profile text fields from visitedUser. It needs color and mood set first, and
     * color.get(mood) must find the mood. The distance comes from mUtilities with " Km" appended.
     */
    private void editProfile() {
        usernameTextView.setText(visitedUser.getUsername());
        ageTextView.setText(visitedUser.getAge());
        heightTextView.setText(visitedUser.getHeight());
        shapeTextView.setText(visitedUser.getShape());
        moodTextView.setText("Feeling " + visitedUser.getMood());

        moodlayout = findViewById(R.id.moodlayout);
        // The mood strip is looked up here on every call rather than with the other views.
        moodlayout.setBackgroundColor(getResources().getColor(color.get(mood)));

        locationTextView.setText("at " + getLocationCurrName());
        kmTextView.setText(mUtilities.getDistance(currUser.getLocation(), visitedUser.getLocation()) + " Km");

    }


    /**
     * Draws the view into a new ARGB_8888 bitmap of the captured size. That format uses 4 bytes
     * per pixel, so 1080 by 1700 takes about 7.3 MB. Calling layout sets the view's bounds to
     * start at 0,0 with that size before drawing.
     */
    private Bitmap getScreenViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.layout(0, 0, mWidth, mHeight);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Shows the full-screen overlay with the image at the given address. Tapping the overlay or
     * pressing back hides it.
     */
    public void setFullScreen(String url) {
        mFullImageLayout.setVisibility(View.VISIBLE);
        mFullImageview.setImageURI(Uri.parse(url));


    }

    @Override
    public void onBackPressed() {
        // Back first closes the full-screen image. Only when it is hidden does back leave the
        // activity.
        if (mFullImageLayout != null && mFullImageLayout.getVisibility() == View.VISIBLE) {
            mFullImageLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
            finish();
        }
    }


    /**
     * Pull-to-refresh reloads only while no profile has loaded. Once one is shown, the spinner
     * stops at once without a request.
     */
    @Override
    public void onRefresh() {
        if (visitedUser == null) {
            NetworkOperationsService.startFindingProfileInfo(this, visitedUserID);
        } else {
            if (mSwipeRefresh_l == null) {
                mSwipeRefresh_l = (CustomSwipeToRefresh) findViewById(R.id.swipe_container_profile);
            }
            mSwipeRefresh_l.setRefreshing(false);
        }
    }

    /**
     * Describes how long ago an ISO-style time string lies, using Joda-Time. Example: 90 seconds
     * gives minutes 1, not above 1, so "Just now". 3 hours gives 180 minutes, above 60, with hours
     * 3, so "3 hours ago". 30 hours gives days 1, so "1 day ago". A time in the future makes every
     * count negative and returns "Just now".
     */
    public static String getTimeDiff(String time) {
        DateTime created = new DateTime(time);
        DateTime now = new DateTime();

        Days days = Days.daysBetween(created, now);
        Hours hours = Hours.hoursBetween(created, now);
        Minutes minutes = Minutes.minutesBetween(created, now);
        Seconds seconds = Seconds.secondsBetween(created, now);
        // The limits are strict: exactly 60 seconds or 60 minutes stays in the lower unit. For
        // example, 61 minutes gives hours 1 and "1 hour ago".
        if (seconds.getSeconds() > 60) {
            if (minutes.getMinutes() > 60) {
                if (hours.getHours() > 24) {
                    if (days.getDays() > 1) {
                        return String.valueOf(Math.abs(days.getDays()) + " days ago");
                    } else {
                        return String.valueOf(Math.abs(days.getDays()) + " day ago");
                    }

                } else {
                    if (hours.getHours() > 1) {
                        return String.valueOf(Math.abs(hours.getHours()) + " hours ago");
                    } else {
                        return String.valueOf(Math.abs(hours.getHours()) + " hour ago");
                    }

                }
            } else {
                if (minutes.getMinutes() > 1) {
                    return String.valueOf(Math.abs(minutes.getMinutes()) + " minutes ago");
                } else {
                    return "Just now";
                }
            }
        } else {
            return "Just now";
        }
    }


}

/*
 * Builds the side navigation drawer: a header with the current user's picture, username, place
 * name and mood, above a list served by DrawerAdapter. The user object comes from Utilities in
 * onCreate, or is rebuilt from the Bundle that onSaveInstanceState filled, and is shared through
 * Singleton; onResume takes it back from Singleton and repaints the header. Tapping the mood bar
 * changes the mood locally, and updateDrawer sends it through NetworkOperationsService once the
 * drawer is closed and the mood differs from the last one sent. The host activity must implement
 * NavigationDrawerCallbacks and call setUp with its DrawerLayout, which wires the action bar
 * toggle that drives opening, closing and the options menu.
 */
package gr.fenlavel.guythegnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import gr.fenlavel.guythegnetwork.Adapters.DrawerAdapter;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.AuthImageDownloader;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.util.HashMap;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Host activity, cast in onAttach and cleared in onDetach; selectItem forwards row taps to it
     * only while it is non-null.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerListView;
    private View mFragmentContainerView;

    /**
     * Index of the last tapped list row; saved under STATE_SELECTED_POSITION and read back in
     * onCreate after a restart.
     */
    private int mCurrentSelectedPosition = 0;
    private boolean mFromSavedInstanceState;
    /**
     * Becomes true the first time the drawer opens and is stored in the default shared preferences
     * under PREF_USER_LEARNED_DRAWER, so it survives app restarts.
     */
    private boolean mUserLearnedDrawer;
    private boolean open = false;

    /**
     * Maps a mood name to a colour resource id. Every mood the header can show must be a key,
     * because unboxing the looked-up Integer in onCreateView, the click handler and onResume
     * throws on a missing key.
     */
    private HashMap<String, Integer> colorHashmap;
    private ImageLoader mImageLoader;

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";
    private static final String PREF_USER_LEARNED_DRAWER = "navigation_drawer_learned";
    /**
     * Profile picture options: cached in memory and on disk, with the upgradeicon placeholder
     * shown while loading and the view cleared first so an older image does not linger.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.upgradeicon)
            .resetViewBeforeLoading(true)
            .build();

    /**
     * Mood picked last in the header; updateDrawer compares it with moodbefore to decide whether
     * the server needs an update.
     */
    private String moodchosen;
    private TextView mood;
    private ImageView profilepic;
    private RelativeLayout settings_layout;
    private ImageView settings_icon;
    private TextView username;
    private TextView drawer_location;
    private ImageView location_icon;
    private TextView location;
    private TextView drawer_kms;

    private Typeface font;

    private DrawerAdapter mAdapter;

    private Utilities mUtilities;
    private Lolas currLola;
    /**
     * Mood last handed to the update service; set from the user in onCreate and again each time an
     * update is started.
     */
    private String moodbefore;

    private Constants con;

    public NavigationDrawerFragment() {
    }

    /**
     * Implemented by the host activity to learn which drawer row was tapped; position is the
     * ListView row index.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    /**
     * Loads the learned-drawer flag, the current user, the shared Constants and the image loader,
     * then restores saved state. It must finish before onCreateView, because the views read
     * currLola, colorHashmap and font set here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mUserLearnedDrawer = sp.getBoolean(PREF_USER_LEARNED_DRAWER, false);
        mUtilities = new Utilities(getActivity().getApplicationContext());

        currLola = mUtilities.getCurrentUser();
        con = Singleton.getInstance(getActivity().getApplicationContext()).getCon();
        // Constants is created once and kept in Singleton, so the colour map lookup below and
        // later screens reuse the same instance.
        if (con==null){
            con = new Constants(getActivity().getApplicationContext());
            Singleton.getInstance(getActivity().getApplicationContext()).setCon(con);
        }
        if (ImageLoader.getInstance() == null){
            // Loader setup: LIFO order so the most recently requested image loads first,
            // MD5-hashed cache file names, and a disk cache of 50 * 1024 * 1024 = 52,428,800
            // bytes.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getActivity().getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .writeDebugLogs()
                    .imageDownloader(new AuthImageDownloader(getActivity().getApplicationContext(), 10000, 10000)) // connectTimeout, readTimeout (10 s each)
                    .build();
            mImageLoader.init(config);
        }
        mImageLoader = ImageLoader.getInstance();
        // After a restart the selected row is always restored; the user is rebuilt from the Bundle
        // only when Utilities returned none.
        if (savedInstanceState != null){
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
            mFromSavedInstanceState = true;
            if (currLola==null){
                Location loc = new Location("");
                // onSaveInstanceState wrote lat and lng with String.valueOf, so they are parsed
                // back with Double.valueOf; for example "37.98" becomes 37.98. A missing key
                // yields null, and parsing it throws.
                double lat = Double.valueOf(savedInstanceState.getString("lat"));
                double lng = Double.valueOf(savedInstanceState.getString("lng"));
                loc.setLatitude(lat);
                loc.setLongitude(lng);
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
                        savedInstanceState.getStringArrayList("restPicNames"));
                currLola.setBlocked(savedInstanceState.getStringArrayList("blocked"));
                // The rebuilt user and a fresh Constants are put into Singleton so onResume and
                // other screens see them.
                Singleton.getInstance(getActivity().getApplicationContext()).setCurrLola(currLola);
                Constants con = new Constants(getActivity().getApplicationContext());
                Singleton.getInstance(getActivity().getApplicationContext()).setCon(con);
            }
        }

        colorHashmap = Singleton.getInstance(getActivity().getApplicationContext()).getCon().getColHashmap();
        
        // Both start equal, so updateDrawer sends nothing until the user changes the mood.
        moodchosen = currLola.getMood();
        moodbefore = moodchosen;
        font = mUtilities.getFont(getActivity().getApplicationContext(),1);
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Lets this fragment contribute to the options menu, which onCreateOptionsMenu and
        // onOptionsItemSelected handle.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        LinearLayout mainLayout = (LinearLayout) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mood = (TextView) mainLayout.findViewById(R.id.navigationDrawer_mood);
        // The label format "Feeling " plus the mood is also what the click handler switches on, so
        // both must keep the same wording.
        mood.setText("Feeling "+currLola.getMood());
        TextView changemood_tv = (TextView) mainLayout.findViewById(R.id.changemood_tv);
        changemood_tv.setTypeface(font);
        changemood_tv.setTypeface(font);
        username = (TextView) mainLayout.findViewById(R.id.nav_username);
        drawer_location = (TextView) mainLayout.findViewById(R.id.drawer_location_text);

        username.setText(currLola.getUsername());
        profilepic = (ImageView) mainLayout.findViewById(R.id.navigationDrawer_profile_pic);
        // The picture name is appended to the fixed media base address; the loader fetches it
        // asynchronously and shows the placeholder from options meanwhile.
        mImageLoader.displayImage("http://media.example/"+currLola.getPicture(), profilepic, options);
        settings_layout = (RelativeLayout)mainLayout.findViewById(R.id.navigationdrawer_settings_layout);

        mood.setTypeface(font);
        username.setTypeface(font);

        mDrawerListView = (ListView) mainLayout.findViewById(R.id.navigationDrawer_listview);
        // Utilities scales the divider bitmap for the screen density before it is wrapped as a
        // drawable.
        mDrawerListView.setDivider(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(
                getActivity(), 1, R.drawable.menudividernew)));
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        mAdapter = new DrawerAdapter(getActivity());
        mDrawerListView.setAdapter(mAdapter);
        // Moves to the remembered row index but leaves it unchecked; selectItem checks a row only
        // on a tap.
        mDrawerListView.setItemChecked(mCurrentSelectedPosition, false);

        // The header colour follows the mood; for example, mood "Curious" gives its colour
        // resource id, which getColor turns into the ARGB value painted.
        int color = colorHashmap.get(currLola.getMood());
        settings_layout.setBackgroundColor(getResources().getColor(color));

        // Tapping the mood bar cycles Friendly -> Curious -> Sexy -> Naughty -> Friendly
        settings_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches on the label text, not on currLola's mood. For example, "Feeling Sexy"
                // sets the mood to "Naughty", repaints the bar and sets moodchosen to "Naughty". A
                // label matching none of the four cases changes nothing.
                switch(mood.getText().toString()){
                    case "Feeling Friendly":
                        currLola.setMood("Curious");
                        mood.setText("Feeling Curious");
                        settings_layout.setBackgroundColor(getResources().getColor(
                                colorHashmap.get(currLola.getMood())));
                        moodchosen = "Curious";
                        break;
                    case "Feeling Curious":
                        currLola.setMood("Sexy");
                        mood.setText("Feeling Sexy");
                        settings_layout.setBackgroundColor(getResources().getColor(
                                colorHashmap.get(currLola.getMood())));
                        moodchosen = "Sexy";
                        break;
                    case "Feeling Sexy":
                        currLola.setMood("Naughty");
                        mood.setText("Feeling Naughty");
                        settings_layout.setBackgroundColor(getResources().getColor(
                                colorHashmap.get(currLola.getMood())));
                        moodchosen = "Naughty";
                        break;
                    case "Feeling Naughty":
                        currLola.setMood("Friendly");
                        mood.setText("Feeling Friendly");
                        settings_layout.setBackgroundColor(getResources().getColor(
                                colorHashmap.get(currLola.getMood())));
                        moodchosen = "Friendly";
                        break;
                    default:
                        break;
                }
                // The changed user goes into Singleton at once, but the server is told only later
                // by updateDrawer; the adapter refresh lets the rows redraw for the new state.
                Singleton.getInstance(getActivity().getApplicationContext()).setCurrLola(currLola);
                mAdapter.notifyDataSetChanged();
            }
        });

        currLola.getLocation();
        drawer_location.setText("at "+currLola.getLocationName());
        drawer_location.setTypeface(font);

        return mainLayout;
    }

    /**
     * Refreshes the list rows, or creates the adapter if onCreateView has not made one yet, then
     * sends any pending mood change.
     */
    public void updateDrawer(){
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }else{
            mAdapter = new DrawerAdapter(getActivity());
        }
        // The mood is sent to the server only when the drawer is closed and moodchosen differs
        // from moodbefore. moodbefore is set in onCreate and once the change is sent.
        if (!isDrawerOpen()&&!moodbefore.equals(moodchosen)) {
            Log.d("NavigationDrawer", "mood will be updated!!");
            // Example: moodbefore is "Friendly", two taps reach "Sexy", and the drawer is closed,
            // so "Sexy" is sent once; moodbefore then becomes "Sexy", so later calls send nothing
            // until the mood changes again.
            NetworkOperationsService.startUserUpdate(getActivity().getApplicationContext(),1,
                    currLola.getUserid(),moodchosen,null,null,null,
                    null,null);
            moodbefore = moodchosen;
        }
    }

    public boolean isDrawerOpen() {
        // Returns false before setUp, since mDrawerLayout is still null; after that, it asks the
        // layout whether the fragment's container view is open.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    /**
     * Called by the host after the fragment sits in its container; fragmentId is that container
     * view's id, which the DrawerLayout treats as the drawer.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerLayout.setDrawerShadow(R.drawable.below_shadow, GravityCompat.START);

        ActionBar actionBar = getActionBar();
        actionBar.setBackgroundDrawable(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(
                getActivity(),1,R.drawable.headerbarbgrnd)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Both callbacks invalidate the options menu, so onCreateOptionsMenu runs again and adds
        // or drops the global menu. The isAdded guard returns early once the fragment is no longer
        // attached, because getActivity would be null.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),drawerLayout,R.drawable.headermenuicon,R.string.navigation_drawer_open,R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu();
            }
            @Override
            public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                // The first opening records the learned flag both in the field and in preferences;
                // apply writes the preference in the background.
                if (!mUserLearnedDrawer){
                    mUserLearnedDrawer = true;

                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    sp.edit().putBoolean(PREF_USER_LEARNED_DRAWER,true).apply();
                }
                getActivity().invalidateOptionsMenu();
            }
        };
        // Posted to the layout's queue, so syncState runs after the current setup pass, once the
        // layout knows whether the drawer is open; the toggle indicator then matches it.
        mDrawerLayout.post((new Runnable() {
            @Override
            public void run(){
                mDrawerToggle.syncState();
            }
        }));
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Marks the row, closes the drawer, then notifies the host in that order. The null checks let
     * this run before setUp, or after onDetach has cleared the callbacks.
     */
    private void selectItem(int position) {
        mCurrentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // An activity that does not implement the interface fails the cast, and the exception
            // is rethrown with a message naming the interface.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Prefers the user held in Singleton, which the mood click handler and other screens
        // update; if none is held, it reloads the user through Utilities.
        if (Singleton.getInstance(getActivity().getApplicationContext()).getCurrLola() != null){
            currLola = Singleton.getInstance(getActivity().getApplicationContext()).getCurrLola();
        }else{
            mUtilities = new Utilities(getActivity().getApplicationContext());
            currLola = mUtilities.getCurrentUser();
            mImageLoader.displayImage("http://media.example/"+currLola.getPicture(), profilepic, options);
        }
        mImageLoader.displayImage("http://media.example/"+currLola.getPicture(), profilepic, options);
        mood.setText("Feeling "+currLola.getMood());
        settings_layout.setBackgroundColor(getResources().getColor(colorHashmap.get(currLola.getMood())));
        // updateDrawer runs last, so a mood changed before the fragment paused is sent now if the
        // drawer is closed.
        updateDrawer();
    }

    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // onDestroy also runs onDetach, so mCallbacks is cleared here as well.
        onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the selected row and the user's fields under the keys onCreate reads back; the
        // location is stored as two decimal strings, and its place name is stored separately.
        savedInstanceState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);

        String lat = String.valueOf(currLola.getLocation().getLatitude());
        String lng = String.valueOf(currLola.getLocation().getLongitude());

        savedInstanceState.putString("username",currLola.getUsername());
        savedInstanceState.putString("userid",currLola.getUserid());
        savedInstanceState.putString("pic",currLola.getPicture());
        savedInstanceState.putString("lat",lat);
        savedInstanceState.putString("lng",lng);
        savedInstanceState.putString("locationName",currLola.getLocationName());
        savedInstanceState.putString("mood",currLola.getMood());
        savedInstanceState.putString("shape",currLola.getShape());
        savedInstanceState.putString("age",currLola.getAge());
        savedInstanceState.putString("birthday",currLola.getBirthday());
        savedInstanceState.putString("height",currLola.getHeight());
        savedInstanceState.putString("verified",currLola.getVerified());
        savedInstanceState.putString("femverified",currLola.getFemverified());
        savedInstanceState.putStringArrayList("blocked",currLola.getBlocked());
        savedInstanceState.putString("thumbName",currLola.getThumbName());
        savedInstanceState.putString("email",currLola.getEmail());
        savedInstanceState.putString("aboutme",currLola.getAboutMe());
        savedInstanceState.putStringArrayList("restPicNames",currLola.getRestPictureNames());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its indicator is redrawn; mDrawerToggle
        // exists only after setUp has run.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The global menu is inflated only while the drawer is open, and the action bar title is
        // hidden then; with the drawer closed, the menu is left to the host.
        if (mDrawerLayout != null && isDrawerOpen()) {
            inflater.inflate(R.menu.global, menu);
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button tap and opens or closes the drawer; any other item
        // falls through to the checks below.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_example) {
            Toast.makeText(getActivity(), "Example action.", Toast.LENGTH_SHORT).show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setBackgroundDrawable(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(
                getActivity(),1,R.drawable.headerbarbgrnd)));
        // Restores standard navigation mode, so no tabs or list navigation show while the drawer's
        // menu is up.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    }

    /**
     * Uses the framework ActionBar of the host activity, which must already be attached when this
     * is called.
     */
    private ActionBar getActionBar() {
        return getActivity().getActionBar();
    }
    
}

package gr.fenlavel.guythegnetwork;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.IASingleton;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.AuthImageDownloader;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The main screen: one content frame showing the map, the grid, the inbox, the favourites or who
 * viewed my profile, beside the navigation drawer. The action bar button switches the map to the
 * grid, and the grid to the list.
 */
public class MainActivity extends Activity implements NavigationDrawerFragment.NavigationDrawerCallbacks {

    private static final String TAG = "MainActivity";
    private static final String SKU = "gr.fenlavel.guythegnetwork.";

    // The in-app records last turned into IASingleton state, so a second MainActivity does not
    // count the same packs twice.
    private static JsonArray inappsParsed;

    private NavigationDrawerFragment mNavigationDrawerFragment;
    private Utilities mUtilities;
    private Lolas currUser;
    private ProgressBar mProgress;
    private View rightChoice;
    private ImageView rightButton;
    private TextView mHeader;
    // "map", "grid" or "other": what the content frame shows
    private String content = "";
    private boolean listShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before the user is read, so the exit path needs no signed-in user.
        if (getIntent().getBooleanExtra("exit", false)) {
            exit();
            return;
        }
        mUtilities = new Utilities(getApplicationContext());
        currUser = mUtilities.getCurrentUser();
        // With no stored user, only Login is started and nothing else is set up.
        if (currUser == null) {
            startActivity(new Intent(this, Login.class));
            finish();
            return;
        }

        // The screens hosted here load pictures through both image libraries.
        if (!ImageLoader.getInstance().isInited()) {
            // Configured once per process and reused by later instances. LIFO loads the most
            // recently requested pictures first, and the disk cache is capped at 50 MB.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .threadPriority(Thread.NORM_PRIORITY - 2)
                    .denyCacheImageMultipleSizesInMemory()
                    .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                    .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .imageDownloader(new AuthImageDownloader(getApplicationContext(), 10000, 10000))
                    .build();
            ImageLoader.getInstance().init(config);
        }
        Fresco.initialize(getApplicationContext());
        // Video calls are offered from API 21 on.
        Singleton.getInstance(getApplicationContext()).setVideoCallAvailable(Build.VERSION.SDK_INT >= 21);

        // Pushes are handled only for the id stored here (GcmIntentService).
        String userid = currUser.getUserid();
        String message = getIntent().getStringExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE");
        // A registration intent carries "registration:<id>". For example, "registration:42" stores
        // "42" instead of the current user's id.
        if ("Registration".equals(getIntent().getAction()) && message != null && message.startsWith("registration:")) {
            userid = message.substring("registration:".length());
        }
        getSharedPreferences("gr.fenlavel.guythegnetwork", MODE_PRIVATE).edit().putString("userid", userid).apply();

        // Runs before the who-viewed check, which reads the flags set here.
        setUpInapps();
        if (hasWhoViewed()) {
            NetworkOperationsService.startSeeingWhoViewedMyProfile(getApplicationContext(), userid);
        }

        //------------------ Setting up actionbar -------------------
        ActionBar mActionBar = getActionBar();
        View mCustomView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        rightChoice = mCustomView.findViewById(R.id.right_choice_actionbar);
        rightButton = (ImageView) mCustomView.findViewById(R.id.right_button_actionbar);
        mHeader = (TextView) mCustomView.findViewById(R.id.textheader);
        rightChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (content.equals("map")) {
                    showContent(new GridFragment(), "grid");
                } else if (content.equals("grid")) {
                    // ListedActivity's "MAP VIEW" finishes it, and the map is shown on return.
                    listShown = true;
                    startActivity(new Intent(MainActivity.this, ListedActivity.class));
                }
            }
        });
        //---------------------------------------------------------------------------------------------

        // A <fragment> inside a content fragment's layout (the map of MapLolaFragment) joins this
        // activity's FragmentManager, where MapLolaFragment looks it up and removes it.
        getLayoutInflater().setFactory2(this);
        setContentView(R.layout.activity_main);
        mProgress = (ProgressBar) findViewById(R.id.main_progressbar);
        mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);
        mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

        // A fragment already in the container means the activity was recreated from saved state.
        // savedInstanceState is therefore not null here, and the saved content is restored instead
        // of adding a second map.
        if (getFragmentManager().findFragmentById(R.id.container) == null) {
            showMap();
        } else {
            content = savedInstanceState.getString("content");
            updateActionBarButton();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // So that later calls to getIntent see this intent.
        setIntent(intent);
        // Sent with CLEAR_TOP by SettingsActivity once the account is deleted.
        if (intent.getBooleanExtra("exit", false)) {
            exit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Events reach this screen only while it is in front. Sticky ones posted meanwhile are
        // delivered on resume.
        EventBus.getDefault().registerSticky(this);
        // Any return from the list, by MAP VIEW or by back, shows the map.
        if (listShown) {
            listShown = false;
            showMap();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate when the container already holds a fragment.
        outState.putString("content", content);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        switch (position) {
            case 0:
                startActivity(new Intent(this, MyProfile.class));
                break;
            case 1:
                // Without who-viewed access, this row opens the upgrades screen instead.
                if (hasWhoViewed()) {
                    showContent(WhoFragment.newInstance(), "other");
                } else {
                    startActivity(new Intent(this, UpgradeActivity.class));
                }
                break;
            case 2:
                showContent(FavoritesFragment.newInstance(), "other");
                break;
            case 3:
                showMap();
                break;
            case 4:
                showContent(MessagesFragment.newInstance(), "other");
                break;
            case 5:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            case 6:
                startActivity(new Intent(this, UpgradeActivity.class));
                break;
        }
    }

    /**
     * The drawer asks for the menu again when it opens or closes: once it is closed, a mood
     * changed on its mood bar goes to the server.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            mNavigationDrawerFragment.updateDrawer();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /* BUS EVENTS */
    public void onEventMainThread(EventsProvider.CommunicationBetweenActivities event) {
        switch (event.message) {
            case "usersLoading":
                mProgress.setVisibility(View.VISIBLE);
                break;
            case "usersLoaded":
                mProgress.setVisibility(View.GONE);
                break;
            case "messagesIN":
                // Removed so it is not delivered again at the next resume.
                EventBus.getDefault().removeStickyEvent(event);
                break;
            case "removeFragment":
                // The inbox got a user's location: the map takes its place and zooms there.
                showMap();
                break;
        }
    }

    /**
     * A profile opened from the grid, the list, the favourites or who viewed me asks for the user's
     * location: the map is shown and handed the location as the sticky event it reads.
     */
    public void onEventMainThread(EventsProvider.ShowLocationMiddleStickyEvent event) {
        // Removed first, so the next resume does not show the map again.
        EventBus.getDefault().removeStickyEvent(event);
        showMap();
        // The grid is gone before it resumes, or it would take the event for itself.
        getFragmentManager().executePendingTransactions();
        EventBus.getDefault().postSticky(new EventsProvider.ShowLocationStickyEvent(event.getUserLocation(), true));
    }

    /**
     * The server's count of unread messages goes to the drawer's Messages row. The sticky events
     * are removed, so an older count is not delivered again on the next resume.
     */
    public void onEventMainThread(EventsProvider.FiftyFirstMessagesFound event) {
        if (event.getResult() == 0 || event.getResult() == 1) {
            // Results 0 and 1 both carry a count.
            Singleton.getInstance(getApplicationContext()).setNewMessages(event.getNewMsgsNo());
        }
        EventBus.getDefault().removeStickyEvent(event);
        mNavigationDrawerFragment.updateDrawer();
    }

    public void onEventMainThread(EventsProvider.FindUserMessages event) {
        if (event.getResult() == 0 || event.getResult() == 1) {
            Singleton.getInstance(getApplicationContext()).setNewMessages(event.getNewMsgs());
        }
        EventBus.getDefault().removeStickyEvent(event);
        mNavigationDrawerFragment.updateDrawer();
    }

    private void showMap() {
        // A second MapLolaFragment would inflate its map while the first one's is still registered.
        if (!content.equals("map")) {
            showContent(new MapLolaFragment(), "map");
        }
    }

    private void showContent(Fragment fragment, String shown) {
        // Set before updateActionBarButton, which reads it.
        content = shown;
        // The grid's own "usersLoaded" ends the loading bar while the grid is shown.
        if (!shown.equals("grid")) {
            mProgress.setVisibility(View.GONE);
        }
        // commit is asynchronous, and replace removes the fragment shown before.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        updateActionBarButton();
    }

    private void updateActionBarButton() {
        if (content.equals("map")) {
            rightChoice.setVisibility(View.VISIBLE);
            mHeader.setText("GRID VIEW");
            rightButton.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(this, 1, R.drawable.grid_actionbar));
        } else if (content.equals("grid")) {
            rightChoice.setVisibility(View.VISIBLE);
            mHeader.setText("LIST VIEW");
            rightButton.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(this, 1, R.drawable.list_actionbar));
        } else {
            // INVISIBLE rather than GONE, so the button keeps its place in the action bar.
            rightChoice.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The account is gone: Login's "finish" action wipes what is left of it.
     */
    private void exit() {
        startActivity(new Intent(this, Login.class).setAction("finish"));
        finish();
    }

    private boolean hasWhoViewed() {
        IASingleton ia = IASingleton.getInstance(getApplicationContext());
        // Who viewed also comes with the unlimited and the premium plus video packages.
        return ia.isWho_viewed_inapp() || ia.isUnlimited_inapp() || ia.isPremium_plus_video_inapp();
    }

    /**
     * Turns the in-app records the server listed at sign-in into IASingleton state. Only "active"
     * records count, and a gift only until its expiration. Dates are "yyyy-MM-dd HH:mm:ss". A
     * purchase is kept under purchases and packages_status ("<sku>_purchased" = its date), a gift
     * under gifts and giftsExpiration; then the product is unlocked.
     */
    private void setUpInapps() {
        JsonArray inapps = Singleton.getInstance(getApplicationContext()).getInAppsJson();
        // Compared by reference: the same array is parsed once per process, while a new array from
        // a new sign-in is parsed again.
        if (inapps == null || inapps == inappsParsed) {
            return;
        }
        inappsParsed = inapps;
        IASingleton ia = IASingleton.getInstance(getApplicationContext());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (JsonElement element : inapps) {
            JsonObject inapp = element.getAsJsonObject();
            // A missing or null status reads as "" and is skipped like any inactive record.
            if (!text(inapp, "status").equals("active")) {
                continue;
            }
            String sku = text(inapp, "packagename");
            String transactionid = text(inapp, "transactionid");
            String expiration = text(inapp, "expiration");
            if (inapp.has("isgift") && inapp.get("isgift").getAsBoolean()) {
                // A gift whose expiration does not parse is kept.
                Date expires = parseDate(format, expiration);
                if (expires != null && expires.before(new Date())) {
                    continue;
                }
                ia.addGifts(sku, transactionid);
                ia.addGiftsExpiration(sku, expiration);
            } else {
                ia.addPurchases(sku, transactionid);
                // A purchase whose date does not parse is still kept and unlocked, but gets no
                // packages_status entry.
                Date purchased = parseDate(format, text(inapp, "date"));
                if (purchased != null) {
                    ia.getPackages_status().put(sku + "_purchased", purchased);
                }
            }
            unlock(ia, sku);
        }
        // Marked set even when no record was active.
        ia.setisSet(true);
    }

    /**
     * Sets the IASingleton flag of a product, or adds a pack of N voice messages (voice.N) or flash
     * photos (sneaks.N) to the voice or flash count under "N". UpgradeActivity uses it too.
     */
    static void unlock(IASingleton ia, String sku) {
        // Accepts the SKU with or without the prefix: "gr.fenlavel.guythegnetwork.voice.25" and
        // "voice.25" both give "voice.25".
        String product = sku.startsWith(SKU) ? sku.substring(SKU.length()) : sku;
        switch (product) {
            case "who.month":
                ia.setWho_viewed_inapp(true);
                break;
            case "voice.unlimited":
                ia.setUnlimited_soundmsgs_inapp(true);
                break;
            case "sneaks.unlimited":
                ia.setUnlimited_flashpics_inapp(true);
                break;
            case "unlimited":
                ia.setUnlimited_inapp(true);
                break;
            case "premiumplusvideo":
                ia.setPremium_plus_video_inapp(true);
                break;
            case "videocall":
                ia.setVideo_inapp(true);
                break;
            default:
                // Only digits may follow the dot; "voice.ten" falls through to the log.
                if (product.matches("voice\\.\\d+")) {
                    addPack(ia.getVoice(), product.substring("voice.".length()));
                } else if (product.matches("sneaks\\.\\d+")) {
                    addPack(ia.getFlash(), product.substring("sneaks.".length()));
                } else {
                    // An unknown product unlocks nothing, though setUpInapps has already kept its
                    // record under purchases or gifts.
                    Log.e(TAG, "unknown in-app product " + sku);
                }
                break;
        }
    }

    private static void addPack(HashMap<String, Integer> packs, String size) {
        // Packs of the same size add up: two voice.10 records leave "10" at 20.
        int left = packs.containsKey(size) ? packs.get(size) : 0;
        packs.put(size, left + Integer.parseInt(size));
    }

    private static String text(JsonObject object, String key) {
        // Missing or JSON-null values read as "", so callers compare strings without null checks.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static Date parseDate(SimpleDateFormat format, String date) {
        try {
            // An empty or malformed date gives null. A new SimpleDateFormat is made per
            // setUpInapps call, as the class is not thread-safe.
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}

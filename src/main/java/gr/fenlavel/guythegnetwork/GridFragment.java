/*
 * Loads the users near the current location into a staggered grid and reloads them on
 * swipe-to-refresh. onCreateView and onRefresh ask NetworkOperationsService to search with the
 * Singleton's location, and the answer comes back as a GridUsersEvent whose handler swaps in a new
 * adapter, stores the list in the Singleton and stops the refresh spinner. A "usersLoading" event
 * before each load and a "usersLoaded" event after each answer let other subscribers follow the
 * load. When a saved state comes back and Utilities finds no current user, onCreate rebuilds the
 * user from the bundle that onSaveInstanceState wrote. The bus is registered in onCreate, dropped
 * in onPause and onDestroy, and registered again in onResume.
 */
package gr.fenlavel.guythegnetwork;

import android.app.Fragment;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.etsy.android.grid.StaggeredGridView;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.Adapters.GridAdapter;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.util.ArrayList;

public class GridFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private StaggeredGridView grid;
    private GridAdapter adapter;
    /**
     * Starts empty; the grid shows nothing until a successful result replaces it.
     */
    private ArrayList<Lolas> nearUsers;
    private SwipeRefreshLayout swipe_layout;
    private Context mContext;
    /**
     * Makes ShowLocationStickyEvent take effect at most once per fragment instance.
     */
    private boolean stickyDelivered = false;
    private Utilities mUtilities;
    private Lolas currUser;
    private View mainLayout;





    public GridFragment() {
        // Posted from the constructor, so every instance, including one the system recreates,
        // announces a load before onCreate runs.
        EventBus.getDefault().post(new EventsProvider.CommunicationBetweenActivities("usersLoading"));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mContext = getActivity().getApplicationContext();
        mUtilities = new Utilities(mContext);
        nearUsers = new ArrayList<Lolas>();

        // The bundle rebuild below happens only when Utilities also has no current user.
        if (currUser == null) {
            currUser = mUtilities.getCurrentUser();
        }
        if (savedInstanceState != null) {
            if (currUser == null) {

                Constants con = new Constants(mContext);
                //--------------------------------------------------------
                Location location = new Location("");
                // The coordinates come back from the strings onSaveInstanceState wrote, for
                // example "37.98" becomes 37.98; the bundle must hold both keys, because
                // Double.valueOf fails on null.
                location.setLatitude(Double.valueOf(savedInstanceState.getString("lat")));
                location.setLongitude(Double.valueOf(savedInstanceState.getString("lng")));
                currUser = new Lolas(
                        savedInstanceState.getString("userid"),
                        savedInstanceState.getString("username"),
                        savedInstanceState.getString("email"),
                        location,
                        savedInstanceState.getString("locationName"),
                        savedInstanceState.getString("mood"),
                        savedInstanceState.getString("aboutme"),
                        savedInstanceState.getString("shape"),
                        savedInstanceState.getString("age"),
                        savedInstanceState.getString("birthday"),
                        savedInstanceState.getString("height"),
                        savedInstanceState.getString("pic"),
                        savedInstanceState.getString("thumbName"),
                        savedInstanceState.getStringArrayList("restPictureNames")
                );
                // These three fields are not constructor arguments, so they are restored through
                // setters.
                currUser.setVerified(savedInstanceState.getString("verified"));
                currUser.setFemVerified(savedInstanceState.getString("femverified"));
                currUser.setBlocked(savedInstanceState.getStringArrayList("blocked"));
                Singleton.getInstance(mContext).setCurrLola(currUser);
                Singleton.getInstance(mContext).setCon(con);
                // Marks the Singleton as refilled from a saved state.
                Singleton.getInstance(mContext).singletonReset = true;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.fragment_grid, container, false);
        grid = (StaggeredGridView) mainLayout.findViewById(R.id.grid_view);
        // Starts on the empty list; the event handler later sets a new adapter holding the
        // results.
        adapter = new GridAdapter(mContext, nearUsers);
        grid.setAdapter(adapter);
        swipe_layout=(SwipeRefreshLayout) mainLayout.findViewById(R.id.swipe_layout_grid);
        swipe_layout.setOnRefreshListener(this);
        swipe_layout.setColorScheme(android.R.color.white,android.R.color.holo_blue_dark, android.R.color.holo_blue_light, android.R.color.holo_blue_bright);

        // The search uses the Singleton's location rather than currUser's, and
        // getUserCurrectLocation must not return null here.
        Location loc = Singleton.getInstance(mContext).getUserCurrectLocation();
        Log.e("Gridnew", "location from Singleton is, latitude " + loc.getLatitude() + ", longitude " + loc.getLongitude());
        // Asynchronous: the service answers with a GridUsersEvent, handled in onEventMainThread.
        NetworkOperationsService.startFindUsersForGrid(mContext, currUser.getUserid(), loc.getLatitude(), loc.getLongitude());



        return mainLayout;
    }


    @Override
    public void onResume() {
        super.onResume();
        // onCreate registered with plain register, so this branch is skipped on the first resume
        // and sticky events are delivered only after onPause has unregistered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }
        // The adapter is null only if onCreateView built none; the grid then starts over with an
        // empty list and a new search, otherwise the current items just redraw.
        if (adapter == null) {
            nearUsers = new ArrayList<Lolas>();
            adapter = new GridAdapter(mContext, nearUsers);
            grid.setAdapter(adapter);
            Location loc = Singleton.getInstance(mContext).getUserCurrectLocation();
            Log.e("Gridnew", "on Resume, location from Singleton is, latitude " + loc.getLatitude() + ", longitude " + loc.getLongitude());
            NetworkOperationsService.startFindUsersForGrid(mContext, currUser.getUserid(), loc.getLatitude(), loc.getLongitude());
        } else
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both onPause and onDestroy unregister, so each checks first and only the first one finds
        // it registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }


    /*
    This is where we receive the result of loading users for the grid
     */
    public void onEventMainThread(gr.fenlavel.guythegnetwork.Services.EventsProvider.GridUsersEvent event) {

        // Recorded before the switch so the spinner check below skips a fragment whose view was
        // never created.
        boolean swipeLayoutPresent = (swipe_layout == null ? false : true);
        // Sent for every result, success or failure.
        EventBus.getDefault().post(new EventsProvider.CommunicationBetweenActivities("usersLoaded"));
        switch (event.getResult()) {

            // everything went ok, users are found and are reloading on grid.
            case 0:
                 // An empty success keeps the previous grid and the Singleton's list and only
                 // shows a hint.
                 if(event.getGridusers().size()==0){
                     Toast.makeText(mContext, "No users were found near this location. Try to navigate to another location!.", Toast.LENGTH_LONG).show();

                     break;
                 }
                nearUsers = event.getGridusers();
                // A new adapter is set rather than notifying the old one, because nearUsers now
                // refers to the event's list.
                adapter = new GridAdapter(mContext, nearUsers);
                grid.setAdapter(adapter);
                // save user list to Singleton
                Singleton.getInstance(mContext).setNearUsers(nearUsers);

                break;

            // Result 1 and any other non-zero result only differ in the message shown.
            case 1:
                Toast.makeText(mContext, "No users were found. Try to refresh the screen.", Toast.LENGTH_LONG).show();

                break;
            default:
                Toast.makeText(mContext, "No users were found. Try to refresh the screen or check your internet connection.", Toast.LENGTH_LONG).show();

                break;


        }
        // Stop swipe refresh
        if(swipeLayoutPresent&&swipe_layout.isRefreshing()){

            swipe_layout.setRefreshing(false);
        }

    }

    public void onEventMainThread(EventsProvider.ShowLocationStickyEvent event) {
        Log.e("Grid Eventbus", "Sticky event received");

        // The flag keeps a redelivered sticky event from acting twice on the same instance.
        if (!stickyDelivered && event.isStickyEnabled()) {

            Log.e("Grid Eventbus", "sending new Sticky event");
            stickyDelivered=true;
            // Removes every sticky event of all types, so subscribers that register sticky later
            // receive none.
            EventBus.getDefault().removeAllStickyEvents();
            Singleton.getInstance(mContext).setCustomUserShown(true);
            Log.e("Grid Eventbus", "Sticky event is now sent");


        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Coordinates are stored as text, for example 37.98 as "37.98", which onCreate parses
        // back; currUser and its location must be non-null here.
        super.onSaveInstanceState(savedInstanceState);
        String lat = String.valueOf(currUser.getLocation().getLatitude());
        String lng = String.valueOf(currUser.getLocation().getLongitude());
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
        savedInstanceState.putString("femverified", currUser.getFemverified());
        savedInstanceState.putStringArrayList("blocked", currUser.getBlocked());
        savedInstanceState.putString("thumbName", currUser.getThumbName());
        savedInstanceState.putString("email", currUser.getEmail());
        savedInstanceState.putString("aboutme", currUser.getAboutMe());
        savedInstanceState.putStringArrayList("restPictureNames", currUser.getRestPictureNames());

    }

    @Override
    public void onRefresh() {
        // Notify that users are loading again
        EventBus.getDefault().post(new EventsProvider.CommunicationBetweenActivities("usersLoading"));
        Location loc = Singleton.getInstance(mContext).getUserCurrectLocation();
        Log.e("Gridnew", "on refresh we request users again, with location " + loc.getLatitude() + ", " + loc.getLongitude());
        NetworkOperationsService.startFindUsersForGrid(mContext, currUser.getUserid(), loc.getLatitude(), loc.getLongitude());
        // show progress bar in the top
        swipe_layout.setRefreshing(true);
    }
}

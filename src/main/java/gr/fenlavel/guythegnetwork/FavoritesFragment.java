/*
 * Shows the signed-in user's favorited users in a list and keeps that list in step with favorite
 * events from the event bus. The list comes from the Singleton's faved users, or from the database
 * when the Singleton has none, and onResume reloads it from the Singleton and redraws. When the
 * fragment is rebuilt from a saved state and Utilities finds no current user, onCreate rebuilds
 * one from the bundle that onSaveInstanceState wrote and publishes it to the Singleton. The bus is
 * registered from onResume to onPause, and the Realm opened in onCreateView is closed in
 * onDestroy.
 */
package gr.fenlavel.guythegnetwork;

import android.app.Fragment;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.Adapters.ListAdapter;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.GPSTracker;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import io.realm.Realm;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FavoritesFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class FavoritesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Read only by onButtonPressed and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    private ListAdapter mAdapter;
    private ListView mListView;
    private TextView mTitle;
    private ImageView mImageTitle;
    private SwipeRefreshLayout swipeLayout;
    private Utilities mUtilities;
    /**
     * The list the adapter shows; the favorite-success handler appends to it in place and then
     * redraws.
     */
    private ArrayList<Lolas> listOfFavorites;
    /**
     * Set in onCreate, then replaced in onCreateView by the Singleton's current user;
     * onSaveInstanceState writes it out field by field.
     */
    private Lolas currUser;
    private View mRootView;
    /**
     * Opened in onCreateView and paired with the close in onDestroy.
     */
    private Realm realm;
    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment FavoritesFragment.
     */

    public static FavoritesFragment newInstance() {
        return new FavoritesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView later uses it for the database fallback, the title
        // font and the title bitmap.
        mUtilities=new Utilities(getActivity().getApplicationContext());
        currUser=mUtilities.getCurrentUser();
        // Only a restored fragment runs the SSL setup and the user rebuild; a fresh one skips this
        // whole block.
        if (savedInstanceState != null) {
            // SSL setup runs only while the Singleton reports it unset; a failure is logged and
            // the restore carries on.
            if (!Singleton.getInstance(getActivity().getApplicationContext()).isSslSet()) {
                try {
                    mUtilities.setUpSSLConn();
                } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException | KeyManagementException e) {
                    e.printStackTrace();
                    Log.e(getClass().getSimpleName(), "Exception:" + e.getMessage());
                }
            }
            // The bundle is used only when Utilities could not supply a current user.
            if(currUser==null) {

                //---------geting current user location---------------
                // The location comes from the GPS tracker, not from the saved "lat" and "lng"
                // strings, so a restored user takes the device's current position.
                GPSTracker gpsTracker = new GPSTracker(getActivity().getApplicationContext());
                Location location = new Location("");
                double lat = gpsTracker.getLatitude();
                double lng = gpsTracker.getLongitude();
                location.setLatitude(lat);
                location.setLongitude(lng);
                //------------------------------------------------------

                currUser = new Lolas (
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
                // onCreateView reads the current user back from the Singleton, so the rebuilt user
                // must be stored there first.
                Singleton.getInstance(getActivity().getApplicationContext()).setCurrLola(currUser);

                // A new Constants is stored in the Singleton together with the rebuilt user.
                Constants con = new Constants(getActivity().getApplicationContext());
                Singleton.getInstance(getActivity().getApplicationContext()).setCon(con);
            }

            }
        }




    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Every value is read from currUser and its location, so both must be non-null when the
        // state is saved; the keys match the ones onCreate reads.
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

    /**
     * A host can receive URIs through this callback; onButtonPressed forwards to it only when one
     * is attached.
     */
    public static interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the messages layout, which supplies the list, the swipe container and the title
        // views found below.
        mRootView=  inflater.inflate(R.layout.fragment_messages, container, false);
        mListView = (ListView) mRootView.findViewById(R.id.fragment_listview);
        swipeLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        // With the gesture disabled, a swipe does not reach onRefresh.
        swipeLayout.setEnabled(false);

        // Checking if user's list is already on Singleton
        listOfFavorites= Singleton.getInstance(getActivity().getApplicationContext()).getFavedUsers();
        // If not, get it from database

        if(listOfFavorites==null){

            listOfFavorites=mUtilities.getFavoritesFromDB();
        }
        // Setting up Title
        mTitle = (TextView) mRootView.findViewById(R.id.fragment_title);
        mTitle.setTypeface(mUtilities.getFont(getActivity().getApplicationContext()), Typeface.BOLD);
        mTitle.setText("Favorites");
        // Setting up title Image
        mImageTitle = (ImageView) mRootView.findViewById(R.id.page_image_title);
        mImageTitle.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getActivity().getApplicationContext(), 1, R.drawable.pages_favorites_icon));
        // From here on currUser is the Singleton's user, whatever onCreate found.
        currUser = Singleton.getInstance(getActivity().getApplicationContext()).getCurrLola();
        realm = Realm.getInstance(getActivity().getApplicationContext());
        // Setting up Adapter and View
        mAdapter = new ListAdapter(getActivity().getApplicationContext(), listOfFavorites, "Favorites");
        mListView.setAdapter(mAdapter);


        return mRootView;
    }

    /**
     * Does nothing when no listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a host it has left.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky also delivers a pending sticky event at once, such as
        // ShowLocationMiddleStickyEvent, on top of later posts.
        EventBus.getDefault().registerSticky(this);
        // The adapter is handed the Singleton's list, which a new sign-in replaces, before it
        // redraws.
        listOfFavorites = Singleton.getInstance(getActivity().getApplicationContext()).getFavedUsers();
        mAdapter.setLolas(listOfFavorites);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events reach this fragment only while it is
        // resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        realm.close();
    }


   
    /**
     * On success, appends the favorited user from the faved users, unless the list shows it
     * already.
     */
    public void onEvent(EventsProvider.FavoriteSuccessEvent event) {

        // Only result 0 changes the list; for example, with event.favorited "42" and a faved user
        // whose id is "42" not yet listed, that user is appended.
        if (event.result == 0) {

            ArrayList<Lolas> favs=Singleton.getInstance(getActivity().getApplicationContext()).getFavedUsers();
            for (Lolas fav:favs){
                if(fav.getUserid().equals(event.favorited) && !listOfFavorites.contains(fav)){
                    listOfFavorites.add(fav);
                    // Stops at the first match, so each event adds at most one user.
                    break;
                }
            }
            // Redraws even when nothing was added.
            mAdapter.notifyDataSetChanged();
        }

    }

    public void onEventMainThread(EventsProvider.ShowLocationMiddleStickyEvent event) {
        Log.e("Grid Eventbus", "Sticky event received");

        // When enabled, every sticky event on the default bus is removed, so later sticky
        // registrations receive none, and the Singleton records that a custom user was shown.
        if (event.isStickyEnabled()) {

            Log.e("Grid Eventbus", "sending new Sticky event");
            EventBus.getDefault().removeAllStickyEvents();
            Singleton.getInstance(getActivity().getApplicationContext()).setCustomUserShown(true);
            Log.e("Grid Eventbus", "Sticky event is now sent");
        }
    }

    public void onEvent(EventsProvider.UnfavoriteSuccessEvent event) {

        if (event.result == 0) {
        }
    }

    @Override
    public void onRefresh() {
        // Only clears the spinner; no data is reloaded here.
        swipeLayout.setRefreshing(false);

    }
}

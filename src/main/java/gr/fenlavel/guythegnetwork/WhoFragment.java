/*
 * Shows the list of users who viewed the current user's profile, taken from a shared Singleton and
 * refreshed by pull-to-refresh. onCreate loads the current user and the cached viewer list, and
 * after a process restart it rebuilds the user from saved state, which onSaveInstanceState writes.
 * onCreateView builds the list, drops viewers whose ids are in the who-blocked-me list, and opens
 * a Realm that onDestroyView closes. A refresh starts a network request whose result comes back as
 * an EventBus event, handled on the main thread between onResume and onPause.
 */
package gr.fenlavel.guythegnetwork;

import android.app.Fragment;
import android.content.Context;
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
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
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

public class WhoFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private OnFragmentInteractionListener mListener;
    private ListView mListView;
    private Context mContext;
    private Utilities mUtilities;
    private SwipeRefreshLayout swipeLayout;
    private TextView mTitle;
    /**
     * Holds the rows the adapter shows; it starts as the Singleton's list and is replaced by the
     * network result on a successful refresh.
     */
    private ArrayList<Lolas> whoViewed;
    private Realm realm;
    private Lolas currUser;
    private ListAdapter mAdapter;
    private View mRootView;
    private ImageView mImageTitle;



    public static WhoFragment newInstance() {
        WhoFragment fragment = new WhoFragment();
        Log.e("Who", "in here 1");
        return fragment;

    }

    public WhoFragment() {
        // Required empty public constructor
        Log.e("Who", "in here 2");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.e("Who", "in here 3");
        // Plain register here, so the first onResume sees the fragment already registered; after
        // onPause unregisters, onResume uses registerSticky and gets pending sticky events.
        EventBus.getDefault().register(this);
        mContext = getActivity().getApplicationContext();
        mUtilities = new Utilities(mContext);
        currUser = mUtilities.getCurrentUser();
        whoViewed = Singleton.getInstance(mContext).getWhoviewed();
        // A non-null bundle means the fragment is being recreated, possibly in a new process where
        // the SSL setup and current user are gone.
        if (savedInstanceState != null) {

            // An SSL setup failure is only logged, and creation goes on without it.
            if (! Singleton.getInstance(mContext).isSslSet()) {

                try {
                    mUtilities.setUpSSLConn();
                } catch (KeyStoreException | IOException | CertificateException |
                        NoSuchAlgorithmException | KeyManagementException e) {
                    e.printStackTrace();
                    Log.e(this.getClass().getSimpleName(), "Exception:"+e.getMessage());
                }
            }

            // The user is rebuilt only when Utilities has none, so an existing user is never
            // overwritten by saved state.
            if (currUser == null) {
                GPSTracker gpsTracker = new GPSTracker(mContext);

                // The location comes from GPSTracker's current reading, not from the saved "lat"
                // and "lng" strings.
                Location location = new Location("");
                double lat = gpsTracker.getLatitude();
                double lng = gpsTracker.getLongitude();
                location.setLatitude(lat);
                location.setLongitude(lng);

                // Each key read here must match a key written in onSaveInstanceState; a missing
                // key yields null for that field.
                currUser = new Lolas(savedInstanceState.getString("userid"),
                        savedInstanceState.getString("username"),
                        savedInstanceState.getString("email"), location,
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
                // Publishing the user and a fresh Constants in the Singleton lets other code find
                // them as after a normal start.
                Singleton.getInstance(mContext).setCurrLola(currUser);
                Constants con = new Constants(mContext);
                Singleton.getInstance(mContext).setCon(con);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needs a non-null currUser with a location, or this throws while saving state.
        String lat = String.valueOf(currUser.getLocation().getLatitude());
        String lng = String.valueOf(currUser.getLocation().getLongitude());
        outState.putString("username", currUser.getUsername());
        outState.putString("userid", currUser.getUserid());
        outState.putString("pic", currUser.getPicture());
        outState.putString("lat", lat);
        outState.putString("lng", lng);
        outState.putString("locationName", currUser.getLocationName());
        outState.putString("mood", currUser.getMood());
        outState.putString("shape", currUser.getShape());
        outState.putString("age", currUser.getAge());
        outState.putString("birthday", currUser.getBirthday());
        outState.putString("height", currUser.getHeight());
        // These extra keys ("lat", "lng", "verified", "femverified", "blocked") are written but
        // not read back by onCreate.
        outState.putString("verified", currUser.getVerified());
        outState.putString("femverified", currUser.getFemverified());
        outState.putStringArrayList("blocked",currUser.getBlocked());
        outState.putString("thumbName", currUser.getThumbName());
        outState.putString("email",currUser.getEmail());
        outState.putString("aboutme",currUser.getAboutMe());
        outState.putStringArrayList("restPictureNames", currUser.getRestPictureNames());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        Log.e("Who", "in here 4");
        mRootView = inflater.inflate(R.layout.fragment_messages, container, false);

        mListView = (ListView) mRootView.findViewById(R.id.fragment_listview);

        // Keeps this instance across configuration changes, so fields such as whoViewed and
        // currUser outlive the view.
        setRetainInstance(true);

        swipeLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setEnabled(true);

        mTitle = (TextView)mRootView.findViewById(R.id.fragment_title);
        mTitle.setTypeface(mUtilities.getFont(mContext), Typeface.BOLD);
        mTitle.setText("Who Viewed My Profile");

        // Opened per view and paired with realm.close() in onDestroyView.
        realm = Realm.getInstance(mContext);

        mImageTitle = (ImageView) mRootView.findViewById(R.id.page_image_title);
        mImageTitle.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext, 1, R.drawable.pages_who_view_icon));

        // Remove users who blocked the current user

        ArrayList<String> blockedLola = Singleton.getInstance(mContext).getWhoBlockedMe();

        // For each blocked id, at most one matching viewer is removed: the break leaves the inner
        // loop right after the removal, before the loop takes another step.
        for (String blockedToRemove : blockedLola) {
            for (Lolas curLola : whoViewed) {
                if (curLola.getUserid().equals(blockedToRemove)) {
                    // Removes from the Singleton's list, so the filtering also affects other users
                    // of that list.
                    Singleton.getInstance(mContext).getWhoviewed().remove(curLola);
                    break;
                }
            }
        }

        // The "WhoViewed" tag tells the shared ListAdapter which kind of list it is showing.
        mAdapter = new ListAdapter(mContext, whoViewed, "WhoViewed");
        mListView.setAdapter(mAdapter);


        return mRootView;
    }

    /**
     * Forwards the uri to the host only while a listener is attached; otherwise the press is
     * dropped.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach stops onButtonPressed from calling into a host that is
        // gone.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers after onPause; registerSticky also delivers any sticky event posted while
        // the fragment was paused.
        if (! EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().registerSticky(this);
        }

        // Each null field is refilled the same way onCreate fills it, so onResume works even if
        // onCreate's values were lost.
        if (mContext == null)
            mContext = getActivity().getApplicationContext();

        if (mUtilities == null)
            mUtilities = new Utilities(mContext);

        if (currUser == null)
            currUser = mUtilities.getCurrentUser();

        if (whoViewed == null)
            whoViewed = Singleton.getInstance(mContext).getWhoviewed();

        Log.e("Who", "in here 5");
        // A new adapter on each resume makes the list show whatever whoViewed holds now, including
        // changes made while paused.
        mAdapter = new ListAdapter(mContext, whoViewed, "WhoViewed");
        mListView.setAdapter(mAdapter);

    }

    @Override
    public void onPause() {
        super.onPause();
        // The check avoids unregistering twice, so results that arrive while paused are not
        // delivered here.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the Realm opened in onCreateView; each new view opens its own instance.
        realm.close();
    }

    @Override
    public void onRefresh() {
        // Only starts the request; the swipe spinner keeps running until a
        // SeeWhoViewedMyProfileSuccess event arrives.
        NetworkOperationsService.startSeeingWhoViewedMyProfile(
                getActivity().getApplicationContext(), currUser.getUserid());
    }

    public void onEventMainThread(EventsProvider.SeeWhoViewedMyProfileSuccess result) {
        // Stops the spinner only if a swipe started it; a result that arrives without a swipe just
        // updates the list.
        if (swipeLayout != null && swipeLayout.isRefreshing())
            swipeLayout.setRefreshing(false);
        // The new list replaces whoViewed outright and is not filtered against the blocked ids,
        // unlike the list built in onCreateView.
        whoViewed = result.getResult();
        mAdapter = new ListAdapter(mContext, whoViewed, "WhoViewed");
        mListView.setAdapter(mAdapter);
    }

    public void onEventMainThread(EventsProvider.ShowLocationMiddleStickyEvent event) {
        Log.e("Grid Eventbus", "Sticky event received");
        // Only an event with the sticky flag set clears sticky events and sets the
        // custom-user-shown flag.
        if (event.isStickyEnabled()) {
            Log.e("Grid Eventbus", "sending new Sticky event");
            // Removes every sticky event on the default bus, not only this type, so the event is
            // handled once and is not redelivered on the next registerSticky.
            EventBus.getDefault().removeAllStickyEvents();
            Singleton.getInstance(getActivity().getApplicationContext()).setCustomUserShown(true);
            Log.e("Grid Eventbus", "Sticky event is now sent");
        }


    }

    /**
     * Implemented by activities that contain this fragment so that
     * interactions in this fragment can be passed to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}

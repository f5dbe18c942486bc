/*
 * Shows the signed-in user's conversations as a list with one row per texted user, each
 * summarising the newest stored message of that conversation. onCreate resolves the current user,
 * from Utilities or rebuilt from a saved Bundle, and onCreateView opens a Realm, queries each
 * conversation and fills the adapter. While resumed, the fragment is registered on EventBus:
 * network-service events rebuild the list from Realm or replace it outright, and a successful
 * delete removes the local messages. Swipe-to-refresh and the context-menu delete only start
 * NetworkOperationsService work, whose results return as those events. currUser must be set in
 * onCreate before onCreateView runs, and the Realm that setMessageList and the handlers query
 * lives from onCreateView to onDestroyView.
 */
package gr.fenlavel.guythegnetwork;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.Adapters.ListMessagesAdapter;
import gr.fenlavel.guythegnetwork.DB.CurrUser;
import gr.fenlavel.guythegnetwork.DB.Messages;
import gr.fenlavel.guythegnetwork.DB.UsersTexted;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Constants;
import gr.fenlavel.guythegnetwork.Utils.GPSTracker;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

public class MessagesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private OnFragmentInteractionListener mListener;

    private View mRootView;
    private ListView mListView;
    private ListMessagesAdapter mAdapter;
    private Utilities mUtilities;
    /**
     * Rows behind the list and the context-menu positions. setMessageList and the FindMessagesFlat
     * handler replace the whole list rather than editing it in place.
     */
    private ArrayList<Message> listOfMessages;
    private TextView mTitle;
    private ImageView mImageTitle;

    /**
     * Profile of the signed-in user. Every Realm query and network request here is keyed on its
     * user id, so it must be non-null from onCreate onward.
     */
    private Lolas currUser;

    private Realm realm;
    /**
     * Realm record for currUser. When it is null, no conversation rows are built.
     */
    private CurrUser user;
    private RealmList<UsersTexted> users;

    private SwipeRefreshLayout swipeLayout;

    /**
     * Each label's array index is also its menu item id, which is how onContextItemSelected maps a
     * selection back to a label.
     */
    private String[] menuItems = {"Delete message", "Cancel"};
    private String senderID;

    /**
     * Set once a FindMessagesFlat result has been applied. It lets a FiftyFirstMessagesFound
     * result of 100 leave that list alone.
     */
    private boolean messagesset = false;

    public static MessagesFragment newInstance() {
        return new MessagesFragment();
    }

    public MessagesFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted sticky, so a subscriber that registers later still receives "messagesIN".
        EventBus.getDefault().postSticky(new EventsProvider.CommunicationBetweenActivities("messagesIN"));
        mUtilities = new Utilities(getActivity().getApplicationContext());
        if (currUser == null)
            currUser = mUtilities.getCurrentUser();
        // The SSL setup runs only while the Singleton reports it unset. Failures are logged and
        // the fragment carries on without it.
        boolean sslset = Singleton.getInstance(getActivity().getApplicationContext()).isSslSet();
        if (!sslset) {
            try {
                mUtilities.setUpSSLConn();
            } catch (KeyStoreException | IOException | CertificateException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
                Log.e(this.getClass().getSimpleName(), "Exception:" + e.getMessage());

            }
        }
        // Restores the user only when Utilities returned none and a saved Bundle exists. The
        // location comes from a fresh GPSTracker reading, not from the "lat" and "lng" strings
        // written in onSaveInstanceState.
        if (savedInstanceState != null && (currUser == null)) {
            Location loc = new Location("");
            GPSTracker gpsTracker = new GPSTracker(getActivity().getApplicationContext());

            double lat = gpsTracker.getLatitude();
            double lng = gpsTracker.getLongitude();
            loc.setLatitude(lat);
            loc.setLongitude(lng);
            currUser = new Lolas(savedInstanceState.getString("userid"), savedInstanceState.getString("username"),
                    savedInstanceState.getString("email"), loc, savedInstanceState.getString("locationName"),
                    savedInstanceState.getString("mood"),
                    savedInstanceState.getString("aboutme"), savedInstanceState.getString("shape"),
                    savedInstanceState.getString("age"), savedInstanceState.getString("birthday"),
                    savedInstanceState.getString("height"),
                    savedInstanceState.getString("pic"), savedInstanceState.getString("thumbName"),
                    savedInstanceState.getStringArrayList("restPictureNames"));
            // Publishes the rebuilt user and a new Constants to the Singleton, so that other
            // components see the same state.
            Singleton.getInstance(getActivity().getApplicationContext()).setCurrLola(currUser);
            Singleton.getInstance(getActivity().getApplicationContext()).setCon(new Constants(getActivity().getApplicationContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Requires currUser and its location to be non-null. Coordinates are stored as strings,
        // for example 37.98 becomes "37.98".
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
        outState.putString("verified", currUser.getVerified());
        outState.putString("femverified", currUser.getFemverified());
        outState.putStringArrayList("blocked", currUser.getBlocked());
        outState.putString("thumbName", currUser.getThumbName());
        outState.putString("email", currUser.getEmail());
        outState.putString("aboutme", currUser.getAboutMe());
        outState.putStringArrayList("restPictureNames", currUser.getRestPictureNames());

    }

    /**
     * The Realm opened in onCreateView is closed with its view; the handlers that use it run only
     * between onResume and onPause, and a new view opens it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onPause normally unregisters already; the check stops a second unregister call when the
        // fragment is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(EventsProvider.ShowLocationStickyEvent event) {
        Log.e("Grid Eventbus", "Sticky event received");
        // Any location sticky event makes this fragment ask its host, through another event, to
        // remove it.
        EventBus.getDefault().post(new EventsProvider.CommunicationBetweenActivities("removeFragment"));
    }

    public void onEventMainThread(EventsProvider.FindMessagesFlat event) {
        Log.e("Flat", "in onEvent flat");
        // Only result 0 replaces the rows. Here the list comes from the event itself, not from
        // Realm. Any other result only clears the sticky event and the spinner.
        if (event.getResult() == 0) {
            messagesset = true;
            listOfMessages = event.getMessagesFlat();
            mAdapter = new ListMessagesAdapter(this.getActivity().getApplicationContext(), listOfMessages, getActivity());
            mListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            Log.e("Flat", "in onEvent flat messageList size is " + event.getMessagesFlat().size());
        }
        // Removing the sticky event stops registerSticky in the next onResume from delivering it
        // again.
        EventBus.getDefault().removeStickyEvent(event);
        if (swipeLayout != null) {
            if (swipeLayout.isRefreshing())
                swipeLayout.setRefreshing(false);
        }

    }

    public void onEventMainThread(EventsProvider.SendMessageEvent event) {
        Log.d("NewMsg", "MessagesFragment was informed!");
        // A sent message changes the newest message of a conversation, so the rows are rebuilt
        // from Realm.
        setMessageList();
    }

    public void onEventMainThread(EventsProvider.FiftyFirstMessagesFound event) {
        Log.d("NewMsg", "MessagesFragment was informed!");
        // Result routing: 0 always rebuilds, 100 rebuilds only if no flat list has been applied, 1
        // is silent, and any other value shows the connection toast. For example, a result of 2
        // shows the toast and leaves the rows as they are.
        if (event.getResult() == 0) {
            setMessageList();
        } else if (event.getResult() == 100) {
            if (!messagesset) setMessageList();
        } else if (event.getResult() != 1) {
            Toast.makeText(getActivity().getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
        }
        EventBus.getDefault().removeStickyEvent(event);
        // swipeLayout is set in onCreateView, and this handler is only registered between onResume
        // and onPause, after the view exists.
        swipeLayout.setRefreshing(false);

    }

    public void onEventMainThread(EventsProvider.FindUserMessages event) {
        Log.d("NewMsg", "MessagesFragment was informed!");
        // 0 rebuilds from Realm, 1 does nothing visible, and any other result shows the connection
        // toast.
        if (event.getResult() == 0) {
            setMessageList();
        } else if (event.getResult() != 1) {
            Toast.makeText(getActivity().getApplicationContext(), "Please check your internet connection!", Toast.LENGTH_SHORT).show();
        }
        EventBus.getDefault().removeStickyEvent(event);
        swipeLayout.setRefreshing(false);

    }

    public void onEventMainThread(EventsProvider.DeleteConversationSuccess event) {
        // The server-side delete has already succeeded, so only the local copy of the conversation
        // is removed here. The rows are not rebuilt in this handler.
        if (event.result == 0) {
            String senderid = event.senderid;

            //delete conversation from messages
            realm.beginTransaction();
            // The grouped query matches both directions between the two ids: messages sent to
            // senderid and messages received from it.
            RealmResults<Messages> msgs = realm.where(Messages.class)
                    .beginGroup()
                    .equalTo("fromuserid", currUser.getUserid())
                    .equalTo("touserid", senderid)
                    .or()
                    .equalTo("fromuserid", senderid)
                    .equalTo("touserid", currUser.getUserid())
                    .endGroup()
                    .findAll();
            if (msgs.size() > 0) {
                // On RealmResults, clear deletes the matched objects from the Realm, which is why
                // it runs inside the transaction opened above.
                msgs.clear();
            }
            realm.commitTransaction();
            Toast.makeText(getActivity().getApplicationContext(), "Conversation deleted!", Toast.LENGTH_SHORT).show();

        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Something went wrong! Please check your internet connection and try again!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mUtilities = new Utilities(getActivity().getApplicationContext());
        mRootView = inflater.inflate(R.layout.fragment_messages, container, false);
        mListView = (ListView) mRootView.findViewById(R.id.fragment_listview);
        swipeLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorScheme(android.R.color.holo_green_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark);
        // Each new view starts with an empty list, filled below from Realm.
        listOfMessages = new ArrayList<>();

        mTitle = (TextView) mRootView.findViewById(R.id.fragment_title);
        mTitle.setTypeface(mUtilities.getFont(getActivity().getApplicationContext()), Typeface.BOLD);
        mTitle.setText("Messages");
        mImageTitle = (ImageView) mRootView.findViewById(R.id.page_image_title);
        mImageTitle.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(getActivity().getApplicationContext(), 1, R.drawable.pages_message_icon));
        // One Realm per view, closed in onDestroyView. The queries below and in setMessageList use
        // it.
        realm = Realm.getInstance(getActivity().getApplicationContext());
        // Depends on onCreate having set currUser; a null currUser fails here.
        user = mUtilities.getCurrentUserFromDB(currUser.getUserid());
        if (user != null) {
            users = user.getUsersTexted();
            // For each texted user, finds every stored message in either direction. A user with no
            // stored messages gets no row.
            for (UsersTexted u : users) {
                RealmResults<Messages> msgs = realm.where(Messages.class)
                        .beginGroup()
                        .equalTo("fromuserid", u.getTextedUserID())
                        .equalTo("touserid", user.getUserid())
                        .or()
                        .equalTo("fromuserid", user.getUserid())
                        .equalTo("touserid", u.getTextedUserID())
                        .endGroup()
                        .findAll();
                Messages ms;
                if (msgs.size() > 0) {
                    // Sorting by msgdate, newest first, puts the latest message at index 0. For
                    // example, dates 10, 30 and 20 give the message dated 30.
                    msgs.sort("msgdate", RealmResults.SORT_ORDER_DESCENDING);
                    ms = msgs.get(0);
                    listOfMessages.add(createNewMessage(u, ms));
                }
            }
        }
        mAdapter = new ListMessagesAdapter(this.getActivity().getApplicationContext(), listOfMessages, getActivity());
        mListView.setAdapter(mAdapter);
        return mRootView;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The second setHeaderTitle call below replaces this title.
        menu.setHeaderTitle(listOfMessages.get(info.position).getSender());
        menu.setHeaderTitle("Message Actions for : " + listOfMessages.get(info.position).getSender());
        // Item id and order both equal the array index: id 0 is "Delete message" and id 1 is
        // "Cancel".
        for (int i = 0; i < menuItems.length; i++) {
            menu.add(0, i, i, menuItems[i]);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        // The position is looked up in listOfMessages. That is the list given to the adapter in
        // onCreateView, setMessageList or the FindMessagesFlat handler.
        String menuItemName = menuItems[menuItemIndex];
        // The selected row's sender id is kept in a field. "Cancel" matches no case and falls
        // through to the superclass.
        senderID = listOfMessages.get(info.position).getSenderID();
        switch (menuItemName) {
            case "Delete message":
                // Only starts the server-side deletion. The local messages are removed when
                // DeleteConversationSuccess arrives with result 0.
                NetworkOperationsService.startDeletingConversation(getActivity().getApplicationContext(), currUser.getUserid(), senderID);

                break;

        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
    }

    /**
     * This rebuilds the adapter with a new list, which listOfMessages then names too. The
     * conversation pair is taken from each UsersTexted entry's own getCurrUser.
     */
    private void setMessageList() {
        // Rows are built into a fresh list, then listOfMessages and the new adapter both point to
        // it, so context-menu positions match what is shown.
        ArrayList<Message> listofmsgs = new ArrayList();
        if (user != null) {
            users = user.getUsersTexted();

            for (UsersTexted u : users) {
                RealmResults<Messages> msgs = realm.where(Messages.class)
                        .beginGroup()
                        .equalTo("fromuserid", u.getTextedUserID())
                        .equalTo("touserid", u.getCurrUser())
                        .or()
                        .equalTo("fromuserid", u.getCurrUser())
                        .equalTo("touserid", u.getTextedUserID())
                        .endGroup()
                        .findAll();
                Messages ms;
                // Conversations without stored messages are skipped, as in onCreateView. Otherwise
                // the newest message after the descending msgdate sort is used.
                if (msgs.size() > 0) {
                    msgs.sort("msgdate", RealmResults.SORT_ORDER_DESCENDING);
                    ms = msgs.get(0);

                    listofmsgs.add(createNewMessage(u, ms));
                }
            }

        }
        listOfMessages = listofmsgs;
        mAdapter = new ListMessagesAdapter(this.getActivity().getApplicationContext(), listofmsgs, getActivity());
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    private Message createNewMessage(UsersTexted textedUser, Messages ms) {
        // A row counts as seen exactly when the message's isread flag is set.
        boolean seen = true;
        if (!ms.getIsread())
            seen = false;
        String msgbody;

        // Types 1 to 7 are summarised. The phrase names the texted user when that user sent the
        // message, and uses "you" otherwise. For example, a type 4 message from the texted user
        // reads "<username> has sent an image". Any other type shows the message body as it is.
        switch (ms.getType()) {
            case 1:
                if (textedUser.getTextedUserID().equals(ms.getFromuserid())) {
                    msgbody = textedUser.getTextedUsername() + " has sent an invitation";
                } else {
                    msgbody = "you have sent an invitation";
                }
                break;
            case 2:
                if (textedUser.getTextedUserID().equals(ms.getFromuserid())) {
                    msgbody = textedUser.getTextedUsername() + " has replied to your invitation";
                } else {
                    msgbody = "you have replied to an invitation";
                }
                break;
            case 3:
                if (textedUser.getTextedUserID().equals(ms.getFromuserid())) {
                    msgbody = textedUser.getTextedUsername() + " has shared her location";
                } else {
                    msgbody = "you have shared your location";
                }
                break;
            case 4:
                if (textedUser.getTextedUserID().equals(ms.getFromuserid())) {
                    msgbody = textedUser.getTextedUsername() + " has sent an image";
                } else {
                    msgbody = "you have sent an image";
                }
                break;
            case 5:
                if (textedUser.getTextedUserID().equals(ms.getFromuserid())) {
                    msgbody = textedUser.getTextedUsername() + " has sent a video message";
                } else {
                    msgbody = "you have sent a video message";
                }
                break;
            case 6:
                if (textedUser.getTextedUserID().equals(ms.getFromuserid())) {
                    msgbody = textedUser.getTextedUsername() + " has sent a voice message";
                } else {
                    msgbody = "you have sent a voice message";
                }
                break;
            case 7:
                if (textedUser.getTextedUserID().equals(ms.getFromuserid())) {
                    msgbody = textedUser.getTextedUsername() + " has sent a flashpic";
                } else {
                    msgbody = "you have sent a flashpic ";
                }
                break;
            default:
                msgbody = ms.getBody();
                break;
        }
        // The row takes its name, id, availability and thumbnail from the UsersTexted entry, and
        // its id, recipient and date from the newest message.
        return new Message(ms.getMsgid(), textedUser.getTextedUsername(), textedUser.getTextedUserID(), textedUser.isAvailable(), ms.getTouserid(),
                msgbody, textedUser.getTextedThumb(), ms.getMsgdate(), seen);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky also delivers any sticky events still pending, such as a FindMessagesFlat
        // result posted while paused.
        EventBus.getDefault().registerSticky(this);
        // This refreshes the current adapter before setMessageList replaces it with a new one.
        mAdapter.notifyDataSetChanged();
        setMessageList();
        // Opening the list resets the Singleton's new-message count to 0 and cancels every
        // notification this app has posted.
        Singleton.getInstance(getActivity().getApplicationContext()).setNewMessages(0);
        NotificationManager notificationManager = (NotificationManager) getActivity().getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with registerSticky in onResume, so the event handlers run only while the fragment
        // is resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    public View getListView() {
        return mListView;
    }

    @Override
    public void onRefresh() {
        // Once the Singleton reports messages loaded, asks for messages after the last stored
        // message id. Otherwise it starts the first-fifty fetch. Either result comes back as an
        // event whose handler stops the spinner.
        if (Singleton.getInstance(getActivity().getApplicationContext()).isMessagesLoaded()) {
            String lastmsg = mUtilities.getLastMsgID(currUser.getUserid());
            NetworkOperationsService.startFindNewMessages(getActivity().getApplicationContext(), currUser.getUserid(), lastmsg, "1000");
        } else {
            NetworkOperationsService.startFindFirstFiftyMsgs(getActivity().getApplicationContext(), currUser.getUserid(), null, "none");
        }


    }

}

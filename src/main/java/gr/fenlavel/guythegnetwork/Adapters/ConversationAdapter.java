/*
 * Feeds chat Message objects into list rows, choosing a sent or received row layout by comparing
 * the current user's username with each message's sender. getView first hides every optional
 * section of the row and then shows only the part that the message type needs: a text with its
 * send state, a remote image, a snap kept in a bitmap cache, a sound panel, an invitation with
 * accept and reject buttons, an invitation reply badge, or a lite-mode Google map. When getView
 * binds the row two from the top or two from the end, it posts a "firstItem" or "lastItem" event
 * on the default EventBus. The constructor configures the process-wide Universal Image Loader
 * instance, which downloads images and snaps. Snap bitmaps are cached by message id in
 * loadedImages and can be read back through getIfLoaded.
 */
package gr.fenlavel.guythegnetwork.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pnikosis.materialishprogress.ProgressWheel;

import de.greenrobot.event.EventBus;

import gr.fenlavel.guythegnetwork.Message;
import gr.fenlavel.guythegnetwork.R;
import gr.fenlavel.guythegnetwork.Services.EventsProvider;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.AuthImageDownloader;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class ConversationAdapter extends ArrayAdapter<String> {
    private LayoutInflater mLayoutInflater;
    private ArrayList<Message> mConversation;
    private DisplayImageOptions options;
    private ImageLoader mImageLoader;
    private Dialog dialog;
    private Typeface font;
    private ArrayList<String> whoIsLoading;
    private Lolas currUser;
    private String mSenderUrl;
    private Context mContext;
    private Utilities mUtilities;
    private GoogleMap gMap;
    private MapView mLiteMap;
    private Activity mActivity;
    private HashMap<String,Integer> moodHashmap;
    private ProgressDialog mProgressDialog;
    private HashMap<Integer, Bitmap> loadedImages;
    /**
     * Holder of the row most recently bound by getView. It is a field, so each getView call
     * overwrites it.
     */
    private ViewHolder vh;
    private static int myGeneratedFrameLayoutId = 10101010;


    /**
     * The list is kept by reference in mConversation, not handed to the ArrayAdapter. getCount,
     * getItem ids and deleteSnap all work on the caller's own list object. The resource id 0
     * passed to super is never inflated, because getView is overridden.
     */
    public ConversationAdapter(Context context, Activity activity,ArrayList<Message> conversation,String senderUrl) {
        super(context, 0);

        // resetViewBeforeLoading clears a recycled ImageView before the new image arrives, so a
        // reused row does not show the previous message's picture. The loading drawable shows
        // meanwhile.
        options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.loading)
                .resetViewBeforeLoading(true)
                .build();

        mContext=context;
        mActivity = activity;
        mSenderUrl=senderUrl;
        Log.d("chatCon", "in");

        mUtilities=new Utilities(mContext);
        font=mUtilities.getFont(mContext,1);


        mConversation = conversation;
        // Maps a snap message id to its downloaded bitmap. It is filled by the snap branch of
        // getView and read there and by getIfLoaded.
        loadedImages=new HashMap<>();

        // Positions, as strings, of snaps whose download is in flight. While the list is
        // non-empty, getView starts no new snap download.
        whoIsLoading = new ArrayList<>();
        currUser=Singleton.getInstance(mContext).getCurrLola();
        moodHashmap=Singleton.getInstance(mContext).getCon().getHashmap(currUser.getMood());
        mLayoutInflater = LayoutInflater.from(context);

        // LIFO processing loads the most recently requested images first, which are the rows just
        // scrolled into view. The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes, and cache
        // file names are MD5 hashes of the image URIs.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .imageDownloader(new AuthImageDownloader(context, 10 * 1000, 10 * 1000)) // connectTimeout (ten secs), readTimeout (ten secs)
                .build();
        // ImageLoader is a process-wide singleton, so every adapter instance shares it with the
        // rest of the app. Universal Image Loader applies only the first init configuration; later
        // init calls are ignored with a warning unless destroy is called first.
        mImageLoader=ImageLoader.getInstance();
        mImageLoader.init(config);
        mProgressDialog = new ProgressDialog(activity);
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    }
    /**
     * Bundle of the row's sub views, stored as the row view's tag. getView looks every field up
     * again on each bind, recycled or not.
     */
    static class ViewHolder
    {
        TextView mMsgTime;
        ImageView mArrow;
        TextView mMessage;
        ImageView mReplyInvitation;
        ImageView mImageMessage;
        TextView mMsgStateText;
        ImageView mMsgStateImage;
        ImageView mUserImage;
        ImageView mOpenSnap;
        LinearLayout mBubbleLayout;
        LinearLayout mInviteLayout;
        LinearLayout mLocationLayout;
        LinearLayout mBeforeReply;
        ImageView acceptInvButton;
        ImageView rejectInvButton;
        RelativeLayout mMainLayout;
        LinearLayout mMessageState;
        FrameLayout mSnapLayout;
        FrameLayout mSoundLayout;
        FrameLayout mReplyLayout;
        ImageView mImage;
        Bitmap mSnap;
        TextView mInvText;
        TextView placeofinv;
        ProgressWheel mWheel;
        TextView purposeofinv;
        TextView dateofinv;
        ProgressBar mProgressbar;
        SimpleDraweeView senderImage;
    }
    /**
     * The row layout follows getItemViewType: 1 gives the sent layout and 0 the received layout.
     * getViewTypeCount returns 2, so ListView only hands back a convertView of the same type, and
     * a recycled view's tag holder belongs to the matching layout.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        vh=new ViewHolder();
        final Message mess = mConversation.get(position);
        if (getItemViewType(position) == 1) {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.conversation_list_row_send, null);
                convertView.setTag(vh);
            } else {
                vh=(ViewHolder) convertView.getTag();
            }

        } else {
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.conversation_row_received, null);
                convertView.setTag(vh);
            } else {
                vh=(ViewHolder) convertView.getTag();
            }
        }
        // Paging triggers fire whenever these positions are bound, including on every rebind. With
        // 20 messages, binding position 2 posts "firstItem" and position 18 posts "lastItem". With
        // 4 messages, position 2 satisfies both checks, and both events are posted.
        if(reachedTopOfList(position))
        {
            loadMoreData(0);
        }
        if(reachedEndOfList(position))
        {
            loadMoreData(1);
        }
        vh.mMessage=(TextView) convertView.findViewById(R.id.conversation_message_text);
        vh.mMsgTime=(TextView)convertView.findViewById(R.id.msg_time);
        vh.mMsgStateText=(TextView)convertView.findViewById(R.id.conversation_sent);
        vh.mImageMessage=(ImageView) convertView.findViewById(R.id.conversation_bubble_image);
        vh.mMsgStateImage=(ImageView)convertView.findViewById(R.id.conversation_check);
        vh.mMainLayout=(RelativeLayout) convertView.findViewById(R.id.conversation_bubble_main_layout);
        vh.mBubbleLayout=(LinearLayout) convertView.findViewById(R.id.conversation_bubble_layout);
        vh.mSoundLayout=(FrameLayout) convertView.findViewById(R.id.sound_layout);
        vh.mReplyLayout=(FrameLayout) convertView.findViewById(R.id.reply_layout);
        vh.mReplyInvitation=(ImageView) convertView.findViewById(R.id.replyied_image);
        vh.mBeforeReply=(LinearLayout) convertView.findViewById(R.id.before_reply_layout);
        vh.mInviteLayout=(LinearLayout) convertView.findViewById(R.id.invitation_layout);
        vh.mLocationLayout=(LinearLayout) convertView.findViewById(R.id.location_layout);
        vh.mMessageState=(LinearLayout) convertView.findViewById(R.id.conversation_message_state);
        vh.mInvText=(TextView)convertView.findViewById(R.id.inv_text);
        vh.dateofinv=(TextView)convertView.findViewById(R.id.timeofinv);
        vh.placeofinv=(TextView)convertView.findViewById(R.id.placeofinv);
        vh.purposeofinv=(TextView)convertView.findViewById(R.id.purposeofiv);
        vh.acceptInvButton=(ImageView)convertView.findViewById(R.id.accept_button);
        vh.rejectInvButton=(ImageView)convertView.findViewById(R.id.reject_button);
        vh.mArrow=(ImageView)convertView.findViewById(R.id.conversation_arrow_image);
        vh.mSnapLayout=(FrameLayout) convertView.findViewById(R.id.conversation_snap_layout);
        vh.mOpenSnap=(ImageView) convertView.findViewById(R.id.sneak_peak_open_image);
        vh.mImage=(ImageView)convertView.findViewById(R.id.snap_image);
        vh.mWheel=(ProgressWheel)convertView.findViewById(R.id.progress_wheel);
        vh.mProgressbar=(ProgressBar) convertView.findViewById(R.id.msg_progressbar);
        final ProgressBar spinner=(ProgressBar) convertView.findViewById(R.id.progressBar);

        // Only the received layout has the sender picture, so senderImage is looked up only for
        // view type 0. The picture URI is built by appending mSenderUrl to a fixed base.
        if(getItemViewType(position)==0) {
            vh.senderImage =(SimpleDraweeView) convertView.findViewById(R.id.bubble_messages_pic);
            Log.e("Genius", "link from adapter is " + mSenderUrl);
            vh.senderImage.setImageURI(Uri.parse("http://media-cdn.example/"+mSenderUrl));

        }
        Log.d("chatAdapter","this is message type  "+mess.getType()+" with position "+position+" message id "+mess.getMessageId());
        // Every optional section is reset here because rows are recycled. Without this, a row that
        // last showed an invitation or a snap would keep those sections when it is bound to a
        // plain text. Each case below turns back on only what it needs.
        vh.mMsgTime.setText(mess.getTime());
        vh.mMessage.setVisibility(View.GONE);
        vh.mSoundLayout.setVisibility(View.GONE);
        vh.mInviteLayout.setVisibility(View.GONE);
        vh.mReplyLayout.setVisibility(View.GONE);
        vh.mBeforeReply.setVisibility(View.GONE);
        vh.mImageMessage.setVisibility(View.GONE);
        vh.mReplyInvitation.setVisibility(View.GONE);
        vh.mSnapLayout.setVisibility(View.GONE);
        vh.mArrow.setVisibility(View.VISIBLE);
        vh.mBubbleLayout.setVisibility(View.VISIBLE);
        vh.mSnap=null;





        // The bubble colour is chosen by sender id, while the layout type above is chosen by
        // username. The two checks are separate comparisons on different fields.
        if(mess.getSenderID().equals(currUser.getUserid())){
            vh.mBubbleLayout.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_message_send));

        }
        else
        {
            vh.mBubbleLayout.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_message_received));
            vh.senderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the sender picture posts a "newActivity" event on the default
                    // EventBus; the adapter does not start anything itself.
                    EventBus.getDefault().post(new EventsProvider.CommunicationBetweenActivities("newActivity"));
                }
            });
        }


        // Matching is by exact string. An unknown type falls to default, so the row shows only the
        // time and an empty bubble with its arrow.
        switch(mess.getType())
        {
            case "text":
                // Send state appears only in the sent layout. A sent message shows the state
                // container with progress and text hidden. A retry message shows the text "
                // retry". Any other case shows the progress bar and sets " sending..".
                if(getItemViewType(position)==1) {
                    vh.mMessageState.setVisibility(View.VISIBLE);
                    if (mess.ismSent()) {
                        vh.mMessageState.setVisibility(View.VISIBLE);
                        vh.mProgressbar.setVisibility(View.GONE);
                        vh.mMsgStateText.setVisibility(View.GONE);
                    } else if (mess.isRetry()) {
                        vh.mMessageState.setVisibility(View.VISIBLE);
                        vh.mMsgStateText.setVisibility(View.VISIBLE);
                        vh.mProgressbar.setVisibility(View.GONE);

                        vh.mMsgStateText.setText(" retry");
                    } else {
                        vh.mMessageState.setVisibility(View.VISIBLE);
                        vh.mProgressbar.setVisibility(View.VISIBLE);
                        vh.mMsgStateText.setText(" sending..");
                    }
                }
                spinner.setVisibility(View.GONE);
                vh.mLocationLayout.setVisibility(View.GONE);
                vh.mMessage.setVisibility(View.VISIBLE);
                vh.mMessage.setTypeface(font);
                vh.mMessage.setText(mess.getMessage());
                break;
            case "image":

                vh.mMessageState.setVisibility(View.GONE);
                vh.mLocationLayout.setVisibility(View.GONE);
                // The minimums are in pixels (170 x 170). They keep the image slot from collapsing
                // before the bitmap arrives.
                vh.mImageMessage.setMinimumHeight(170);
                vh.mImageMessage.setMinimumWidth(170);
                // The first bind downloads through displayImage, which also puts the result into
                // the ImageView. On completion the bitmap is stored on the Message, so later binds
                // of the same message call setImageBitmap and skip the loader. A failed load
                // leaves getImageBt null, so the next bind tries again.
                if(mess.getImageBt()==null) {
                    mImageLoader.displayImage("http://media-cdn.example/" +mess.getUrl(), vh.mImageMessage, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            spinner.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            spinner.setVisibility(View.GONE);
                            mess.setImageBt(loadedImage);

                        }
                    });
                }
                else
                {
                    vh.mImageMessage.setImageBitmap(mess.getImageBt());
                }
                vh.mImageMessage.setVisibility(View.VISIBLE);
                break;
            // A snap row drops the bubble background and arrow. Snaps sent by the current user
            // hide the open icon at first, but once the bitmap is cached the branch below shows
            // the icon whatever the sender.
            case "snap":
                vh.mMessageState.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
                vh.mLocationLayout.setVisibility(View.GONE);
                vh.mSnapLayout.setVisibility(View.VISIBLE);
                vh.mBubbleLayout.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                vh.mArrow.setVisibility(View.GONE);

                Log.e("chatSnap","snap url is " +mess.getUrl()+", position is "+position);




                if(mess.getSenderID().equals(currUser.getUserid())){
                    vh.mOpenSnap.setVisibility(View.GONE);
                }
                // At most one snap download runs at a time. If another is in flight, this bind
                // does nothing more. Example: the snap at position 5 with id 42 is bound with
                // nothing loading, so loading starts and whoIsLoading becomes ["5"]. On completion
                // "5" is removed, 42 maps to the bitmap, and notifyDataSetChanged rebinds the
                // rows. Position 5 then takes the else branch: the open icon shows and the wheel
                // stops.
                if(whoIsLoading.isEmpty()) {
                    if (!loadedImages.containsKey(mess.getMessageId())) {
                        Log.d("chatLoad","will load "+"http://media-cdn.example/" +mess.getUrl());
                        // loadImage fetches the bitmap without attaching it to any view. The
                        // bitmap only reaches the UI through loadedImages and the rebind.
                        mImageLoader.loadImage("http://media-cdn.example/" +mess.getUrl(), options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                Log.d("chatLoad","Loading started "+position);
                                vh.mOpenSnap.setVisibility(View.GONE);

                                whoIsLoading.add(String.valueOf(position));
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                Log.d("chatLoad","Loading failed "+failReason.getType()+" "+position);
                                // ArrayList.remove(Object) compares with String.equals, so the
                                // string value of the position finds the entry added in
                                // onLoadingStarted. A failed or cancelled load frees the single
                                // download slot, and the next bind can retry.
                                whoIsLoading.remove(String.valueOf(position));
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                Log.d("chatLoad","Loading completed "+position);
                                if(whoIsLoading.contains(String.valueOf(position)))
                                    whoIsLoading.remove(String.valueOf(position));
                                loadedImages.put(mess.getMessageId(), loadedImage);
                                notifyDataSetChanged();

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                Log.d("chatLoad","Loading canceled "+position);
                                whoIsLoading.remove(String.valueOf(position));
                            }
                        });
                    } else {
                        vh.mOpenSnap.setVisibility(View.VISIBLE);
                        vh.mWheel.stopSpinning();
                    }


                }
                break;
            // A sound row only reveals the sound layout. Its contents are not bound by this
            // adapter.
            case "sound":
                vh.mMessageState.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
                vh.mLocationLayout.setVisibility(View.GONE);
                vh.mMessage.setVisibility(View.GONE);
                vh.mSoundLayout.setVisibility(View.VISIBLE);
                Log.d("chatVisib"," visibility is  "+vh.mSoundLayout.getVisibility()+vh.mSoundLayout.getVisibility()+vh.mMessage.getVisibility()+vh.mInviteLayout.getVisibility()+vh.mReplyLayout.getVisibility()+vh.mReplyInvitation.getVisibility()+vh.mBeforeReply.getVisibility()+vh.mImageMessage.getVisibility());
                break;
            case "invitation":
                vh.mMessageState.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
                vh.mLocationLayout.setVisibility(View.GONE);
                Log.e("inv", "in invitation with sender " + mess.getSender() + " and body " + mess.getMessage());
                vh.mInviteLayout.setVisibility(View.VISIBLE);

                // The accept and reject section is shown only for invitations received from
                // someone else. For the current user's own invitations it stays hidden from the
                // reset above.
                if (!mess.getSenderID().equals(currUser.getUserid())) {
                     vh.mBeforeReply.setVisibility(View.VISIBLE);


                }
                // The body is split on a literal plus sign (escaped because split takes a regex).
                // Example: "Fri 9pm+Cafe+Coffee" gives the date, place and purpose fields. A body
                // with one plus fills only the date. A body without a plus sets none of the three
                // fields.
                if(mess.getMessage().contains("+")){
                    String[] parts= mess.getMessage().split("\\+");
                    if(parts.length>2) {
                        vh.dateofinv.setText(parts[0]);
                        vh.placeofinv.setText(parts[1]);
                        vh.purposeofinv.setText(parts[2]);
                    }
                    else vh.dateofinv.setText(parts[0]);
                }
                // A reply id of 0 means the invitation is unanswered. Either button hides the
                // section, sends a reply of type "2" carrying "accepted" or "rejected" and the
                // invitation's message id, and then sets the reply id to 1. The rebind requested
                // by notifyDataSetChanged runs on a later layout pass, so the mark is already set
                // and the row takes the else branch. Accept passes the current user's id as the
                // sending id; reject passes the message's receiver.
                if(mess.getmReplyId()==0)
                {
                    Log.e("Inv", "the message replyid was 0 and possiton is " + position);
                    // The buttons hide their own row's controls, not those of the row bound last.
                    final ViewHolder holder = vh;
                    vh.acceptInvButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("INV", "accepted the invitation");
                            holder.mBeforeReply.setVisibility(View.GONE);
                            notifyDataSetChanged();
                            NetworkOperationsService.startSendingMessage(mContext, currUser.getUserid(), mess.getSenderID(), "2", "accepted",0L,0,mess.getMessageId());
                            mess.setmReplyId(1);
                        }
                    });
                    vh.rejectInvButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.e("INV", "rejected the invitation");
                            holder.mBeforeReply.setVisibility(View.GONE);
                            notifyDataSetChanged();

                            NetworkOperationsService.startSendingMessage(mContext, mess.getReceiver(), mess.getSenderID(), "2", "rejected",0L,0,mess.getMessageId());
                            mess.setmReplyId(1);
                        }
                    });
                }
                else
                {
                    vh.mBeforeReply.setVisibility(View.GONE);
                }



                break;
            case "invitationreply":
                vh.mMessageState.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
                vh.mLocationLayout.setVisibility(View.GONE);

                vh.mReplyLayout.setVisibility(View.VISIBLE);
                vh.mReplyInvitation.setVisibility(View.VISIBLE);
                vh.mBubbleLayout.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));
                vh.mArrow.setVisibility(View.GONE);

                // Four badges come from two tests: whether the current user sent the reply, and
                // whether its text equals "accepted". Any other reply text shows a rejected badge.
                if (mess.getSenderID().equals(currUser.getUserid())) {
                    if (mess.getmInvReply().equals("accepted")) {
                        vh.mReplyInvitation.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext,1,R.drawable.invitation_accepted));

                    }
                    else {

                        vh.mReplyInvitation.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext,1,R.drawable.invitation_rejected));
                    }

            } else {
                if (mess.getmInvReply().equals("accepted")) {
                    vh.mReplyInvitation.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext,1,R.drawable.invitation_accepted_received));
                } else {
                    vh.mReplyInvitation.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext,1,R.drawable.invitation_rejected_received));
                }
            }

                break;
            // The body is "latitude,longitude"; for example "37.98,23.72" becomes 37.98 and 23.72.
            // A part that is not a number throws NumberFormatException. A body without a comma
            // throws ArrayIndexOutOfBoundsException on the second index.
            case "location":
                vh.mMessageState.setVisibility(View.GONE);
                spinner.setVisibility(View.GONE);
                vh.mLocationLayout.setVisibility(View.VISIBLE);
                FrameLayout view=(FrameLayout) convertView.findViewById(R.id.map_item);
                // The row's map container gets one frame on its first bind as a location row; each
                // later bind replaces the map fragment inside that frame.
                FrameLayout frame=(FrameLayout) view.getChildAt(0);
                // The fragment transaction below needs a container id. API 17 and later get a
                // unique id from View.generateViewId. Older versions give every such frame the
                // same fixed resource id.
                if (frame == null) {
                    frame=new FrameLayout(mContext);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        frame.setId(View.generateViewId());
                    }
                    else
                    {
                        frame.setId(R.id.frag_id);
                    }
                    // The frame height is 150 dp converted to pixels for the screen. At density
                    // 2.0 it is 300 px, and it spans the full width.
                    int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            150,
                            mContext.getResources().getDisplayMetrics());

                    FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,pixels);
                    frame.setLayoutParams(layoutParams);

                    view.addView(frame);
                }

                // This local options shadows the image loader options field within this case. Lite
                // mode draws a static map image instead of an interactive map.
                GoogleMapOptions options=new GoogleMapOptions();
                options.liteMode(true);
                MapFragment mapFrag=MapFragment.newInstance(options);



                mapFrag.onCreate(null);
                mapFrag.getMapAsync(new MyMapCallback(Double.parseDouble(mess.getMessage().split(",")[0]),Double.parseDouble(mess.getMessage().split(",")[1])));

                // commit is asynchronous, so the fragment is placed in the frame when the
                // activity's FragmentManager runs the transaction. The map draws after that, once
                // MyMapCallback receives it.
                mActivity.getFragmentManager().beginTransaction().replace(frame.getId(), mapFrag).commit();


                break;
            default:
                break;
        }


        return convertView;



    }

    /**
     * Fires exactly at position 2, the third row, not at 0. Each rebind of that row posts the
     * event again.
     */
    private boolean reachedTopOfList(int position) {

        if(position==2)
        {
            return true;
        }
        else
            return false;

    }

    /**
     * True for the second-to-last row. Example: with 10 messages, position 8 matches.
     */
    private boolean reachedEndOfList(int position)
    {

        if (getCount()-2==position) {
            return true;
        }
        else
            return false;
        }

    /**
     * 0 posts "firstItem"; any other value posts "lastItem".
     */
    private void loadMoreData(int top) {

        if(top==0)
        {
            EventBus.getDefault().post(new EventsProvider.CommunicationBetweenActivities("firstItem"));
        }
        else
        {
            EventBus.getDefault().post(new EventsProvider.CommunicationBetweenActivities("lastItem"));
        }

    }

    /**
     * Removes the message from the caller's shared list by index. An out-of-range index throws
     * IndexOutOfBoundsException. The snap bitmap stays in loadedImages under its message id.
     */
    public void deleteSnap(int position)
    {

        Log.d("chatRemove","removing position"+position);
        mConversation.remove(position);
        notifyDataSetChanged();


    }

    /**
     * The message id widens to long. Because hasStableIds returns true, ListView treats these ids
     * as identifying the same message across data changes, which relies on message ids being
     * unique within the list.
     */
    @Override
    public long getItemId(int position) {
        return mConversation.get(position).getMessageId();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    @Override
    public int getViewTypeCount() {

        return 2;
    }



    /**
     * 1 means the current user sent the message and 0 means anyone else. getView picks the sent or
     * received layout from this value.
     */
    @Override
    public int getItemViewType(int position) {
        return (this.currUser.getUsername().equals(mConversation.get(position).getSender())) ?1 : 0 ;
    }

    @Override
    public int getCount() {
        return mConversation.size();
    }

    /**
     * Returns the snap bitmap cached by getView for this message id, or null if that snap has not
     * finished downloading.
     */
    public Bitmap getIfLoaded(int messageId)
    {
        if(loadedImages.containsKey(messageId))
        {
            return loadedImages.get(messageId);
        }
        else
            return null;
    }

    /**
     * Holds one location's coordinates until the map fragment is ready. onMapReady then adds a
     * marker there and animates the camera to that point with zoom 9, bearing 90 and tilt 30.
     */
    public class MyMapCallback implements OnMapReadyCallback {



        Double lat, lng;

        MyMapCallback(Double lat, Double lng)
        {
            this.lat = lat;
            this.lng = lng;
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {

            LatLng location = new LatLng(lat, lng);

            googleMap.addMarker(new MarkerOptions().position(location));

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(location)      // Sets the center of the map to the shared location
                    .zoom(9)                   // Sets the zoom
                    .bearing(90)                // Sets the orientation of the camera to east
                    .tilt(30)                   // Sets the tilt of the camera to 30 degrees
                    .build();                   // Creates a CameraPosition from the builder
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }
    }


}

/*
 * Shows one row per conversation preview and opens or deletes a conversation from a row. The
 * constructor sorts the passed list in place and caches the font, image loader and current user.
 * getView binds each row through a ViewHolder kept in the row's tag, draws unseen messages in pink
 * and loads the sender's picture asynchronously. A tap marks the message seen, may ask the network
 * service for the first messages, and starts ConversationActivity with the sender's id, picture
 * and name. A long press opens showDelete, whose confirm button asks the service to delete the
 * conversation, then removes the row and refreshes the list.
 */
package gr.fenlavel.guythegnetwork.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import gr.fenlavel.guythegnetwork.ConversationActivity;
import gr.fenlavel.guythegnetwork.Message;
import gr.fenlavel.guythegnetwork.R;
import gr.fenlavel.guythegnetwork.Services.NetworkOperationsService;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class ListMessagesAdapter extends ArrayAdapter<String>  {

    /**
     * This is the same list object the caller passed in, so the sort in the constructor and
     * removals in showDelete also change the caller's list.
     */
    ArrayList<Message> messages;
    private HashMap<String, Integer> colorhashMap;
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mLayoutInflater;
    private Utilities mUtilities;
    /**
     * The user id is sent with every network request here, and the mood chooses the delete button
     * icon.
     */
    private Lolas currUser;
    private ImageLoader mImageLoader;
    private Realm realm;
    private Typeface font;
    /**
     * resetViewBeforeLoading clears a recycled image view, so a row never shows the previous
     * sender's picture while the new one loads.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageOnLoading(R.drawable.loading)
            .resetViewBeforeLoading(true)
            .build();
    /**
     * Each showDelete call overwrites this, and the dialog's buttons dismiss whatever it holds.
     */
    private Dialog dialog;

    public ListMessagesAdapter(Context context, ArrayList<Message> listOfMessages, Activity activity){
        // No item list is given, so ArrayAdapter's own store stays empty; getCount and getView
        // read messages instead.
        super(context,0);

        mContext = context;
        messages = listOfMessages;
        mActivity = activity;
        colorhashMap = Singleton.getInstance(mContext).getCon().getColHashmap();
        // Sorting happens only here, so a list passed later to setListOfMessages keeps the order
        // it arrived in.
        Collections.sort(messages, new CustomComparator());
        mUtilities = new Utilities(mContext);
        currUser = mUtilities.getCurrentUser();
        mImageLoader = ImageLoader.getInstance();
        mLayoutInflater = LayoutInflater.from(mContext);
        font = mUtilities.getFont(mContext,1);
    }

    /**
     * Caches a row's child views, so findViewById runs only when a row is first inflated.
     */
    static class ViewHolder{
        TextView mPreviewMessage,mSender,mTime;
        CircleImageView mUserImage;
        ImageView online_iv,reply_iv;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder vh;
        if (convertView == null){
            vh = new ViewHolder();
            convertView= mLayoutInflater.inflate(R.layout.messages_list_row, null);

            vh.mPreviewMessage = (TextView) convertView.findViewById(R.id.messages_preview);
            vh.mSender = (TextView) convertView.findViewById(R.id.messages_username);
            vh.mTime = (TextView) convertView.findViewById(R.id.messages_time);
            vh.mUserImage = (CircleImageView)convertView.findViewById(R.id.bubble_messages_pic);
            vh.online_iv = (ImageView) convertView.findViewById(R.id.list_online_iv);
            vh.reply_iv = (ImageView) convertView.findViewById(R.id.reply_iv);

            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        // Every visual property is set in both branches, because a recycled row keeps whatever the
        // previous position left on it.
        if (messages.get(position).isContactAvailability()){
            vh.online_iv.setVisibility(View.VISIBLE);
        }else{
            vh.online_iv.setVisibility(View.INVISIBLE);
        }
        vh.mPreviewMessage.setTypeface(font);
        vh.mSender.setTypeface(font);
        vh.mTime.setTypeface(font);
        // messages sent by the current user are shown with a reply marker
        if (messages.get(position).getMessage().startsWith("you")){
            vh.reply_iv.setVisibility(View.VISIBLE);
        }else{
            vh.reply_iv.setVisibility(View.INVISIBLE);
        }

        // The image arrives asynchronously; until then the view shows the loading drawable from
        // options.
        mImageLoader.displayImage("http://cdn.example/"+messages.get(position).getProfPic(),vh.mUserImage,options);

        // The seen colors match the ones the click handler sets, so a tapped row already looks
        // read before the list redraws.
        if (!messages.get(position).isSeen()){
            vh.mSender.setTextColor(mContext.getResources().getColor(R.color.mood_pink));
            vh.mPreviewMessage.setTextColor(mContext.getResources().getColor(R.color.mood_pink));
        }else{
            vh.mSender.setTextColor(mContext.getResources().getColor(R.color.white));
            vh.mPreviewMessage.setTextColor(mContext.getResources().getColor(R.color.menu_letters));
        }
        vh.mPreviewMessage.setText(messages.get(position).getMessage());
        vh.mSender.setText(messages.get(position).getSender());
        vh.mTime.setText(messages.get(position).getTime());
        // A new listener is attached on every bind, replacing the one from the row's earlier
        // position; it captures this binding's position and holder.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first messages are requested only while the shared state reports them as not
                // loaded.
                if (!Singleton.getInstance(getContext()).isMessagesLoaded()){
                    NetworkOperationsService.startFindFirstFiftyMsgs(getContext(),currUser.getUserid(),messages.get(position).getSenderID(),"none");
                }

                vh.mPreviewMessage.setTextColor(mContext.getResources().getColor(R.color.menu_letters));
                vh.mSender.setTextColor(mContext.getResources().getColor(R.color.white));
                // This changes the Message in the list, so the next getView for this position
                // draws it with the seen colors.
                messages.get(position).setSeen(true);
                Intent intent = new Intent(mContext,ConversationActivity.class);
                intent.setAction("ListMessagesAdapter");  //setAction of intent
                // EXTRA_MESSAGE carries the sender id, TEMP the profile picture and EXTRA_MESSAGE2
                // the sender name.
                intent.putExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE", messages.get(position).getSenderID());
                intent.putExtra("gr.fenlavel.guythegnetwork.TEMP", messages.get(position).getProfPic());
                intent.putExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE2", messages.get(position).getSender());
                // Android needs this flag to start an activity from a context that may not be an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showDelete(position);
                // Returning true consumes the long press, so the click listener does not fire as
                // well.
                return true;
            }
        });

        return convertView;
    }

    /**
     * Ids are not overridden, so they are plain positions; after a delete or re-sort, the same id
     * can name a different conversation, so they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    public void showDelete(final int position){
        dialog = new Dialog(mActivity,android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        dialog.setContentView(R.layout.custom_popup_delete);

        RelativeLayout layout = (RelativeLayout) dialog.findViewById(R.id.main_popup_layout);

        TextView mTitle = (TextView) dialog.findViewById(R.id.title_text);
        TextView mFooter = (TextView) dialog.findViewById(R.id.footer_text);
        mTitle.setTypeface(mUtilities.getFont(mContext));
        mFooter.setTypeface(mUtilities.getFont(mContext));

        Button positive = (Button) dialog.findViewById(R.id.possitive_button);
        Button negative = (Button) dialog.findViewById(R.id.negative_button);

        // The delete button image depends on the current user's mood.
        int buttondrawable = Singleton.getInstance(mContext).getCon().getHashmap(currUser.getMood()).get("positive_icon");
        positive.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(mContext,1,buttondrawable)));
        negative.setBackground(new BitmapDrawable(mUtilities.downscaleBitmapUsingDensities(mContext,1,R.drawable.cancelbutton)));
        positive.setTypeface(mUtilities.getFont(mContext));
        negative.setTypeface(mUtilities.getFont(mContext));
        positive.setText("Delete conversation");
        negative.setText("Cancel");

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop always finds at least the pressed row, so senderID ends as that row's
                // id; for example, with ids 7 and 9 and position 1, it ends as "9".
                String senderID = "";
                // Takes the id of the pressed row's sender, matched by id so that two senders
                // who share a name are not mixed up.
                for (Message mess : messages){
                    if (mess.getSenderID().equals(messages.get(position).getSenderID())){
                        senderID=mess.getSenderID();
                    }
                }
                Log.d("kestrelDelete","user is "+messages.get(position).getSender()+" and id is"+senderID);
                NetworkOperationsService.startDeletingConversation(mContext,currUser.getUserid(),senderID);
                // Removes by index, using the position captured when the dialog opened.
                messages.remove(position);
                // Redraws the list with getCount one smaller.
                notifyDataSetChanged();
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
     * Returns the live list, not a copy.
     */
    public ArrayList<Message> getListOfMessages(){
        return messages;
    }

    public void setListOfMessages(ArrayList<Message> newList){
        // Neither sorts nor redraws; the new rows appear only after notifyDataSetChanged.
        messages = newList;
    }

}

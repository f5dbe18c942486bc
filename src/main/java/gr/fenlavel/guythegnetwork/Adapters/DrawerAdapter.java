/*
 * Supplies the seven rows of a navigation drawer, each with a fixed title and a downscaled icon,
 * and styles the Messages and Upgrade rows from the current user's mood. The constructor reads the
 * user and two mood lookups from Utilities and the Singleton's getCon(). getView re-reads the mood
 * for rows 4 and 6, so a changed mood shows when those rows redraw. Row 4's title view is kept in
 * messagesView, so updateNoOfMsgs can rewrite the unread count in place without rebuilding the
 * list.
 */
package gr.fenlavel.guythegnetwork.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import gr.fenlavel.guythegnetwork.R;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import io.realm.Realm;

import java.util.HashMap;

public class DrawerAdapter extends ArrayAdapter<String> {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Maps keys such as "menu_message" and "menu_upgrade" to drawable resource ids for the current
	 * mood; it is rebuilt whenever row 4 or 6 is drawn.
	 */
	private HashMap<String,Integer> moodHashmap;
	private Utilities mUtilities;
	private Lolas currUser;
	/**
	 * Raw map from mood name to a colour resource id; values are cast to Integer when read, and a
	 * mood with no entry fails when that value is unboxed.
	 */
	private HashMap color;
	private Realm realm;
	private String  mymood;
	/**
	 * Title view of the Messages row, set only when row 4 is drawn; updateNoOfMsgs writes into it.
	 */
	private TextView messagesView;

	public DrawerAdapter(Context context) {
		super(context, 0);
		realm = Realm.getInstance(context);
		mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mUtilities = new Utilities(mContext);
        currUser = mUtilities.getCurrentUser();
        mymood = currUser.getMood();
        color = Singleton.getInstance(context).getCon().getColHashmap();
		moodHashmap = Singleton.getInstance(context).getCon().getHashmap(mymood);
	}
	
	@Override
	public int getCount(){
		// Fixed at seven, matching the cases handled in getView.
		return 7;
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent){

		final ViewHolder vh;
		Log.d("tzanou", "in adapter");
        if(convertView==null){
            vh = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.drawer_row, null);
            vh.menuIcon = (ImageView) convertView.findViewById(R.id.row_icon);
            vh.refresh = (ImageView) convertView.findViewById(R.id.refresh);
            vh.menuTitle = (TextView) convertView.findViewById(R.id.row_title);
            convertView.setTag(vh);
            // The refresh icon is hidden once at inflation and nothing here shows it, so recycled
            // rows keep it hidden.
            vh.refresh.setVisibility(View.INVISIBLE);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        
        vh.menuTitle.setTypeface(mUtilities.getFont(mContext));
        
        int menuupgrade = 0;
        Singleton.getInstance(mContext).getNewMessages();
        // Grey unless the row below sets the mood colour, which a recycled view may still carry.
        vh.menuTitle.setTextColor(Color.parseColor("#535353"));

		switch (position) {

		case 0:       
			vh.menuTitle.setText("My Profile");
			vh.menuIcon.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext, 1, R.drawable.menu_profile));
		 	break;
		case 1:
			vh.menuTitle.setText("Who viewed my profile");
			vh.menuIcon.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext, 1, R.drawable.menuwhoview));
			break;
		case 2:
			vh.menuTitle.setText("Favorites");
			vh.menuIcon.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext, 1, R.drawable.menufavorites));
			break;
		case 3:
			vh.menuTitle.setText("Guys");
			vh.menuIcon.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext, 1, R.drawable.menu_nearby));
			break;
		case 4:
			// Remembered for updateNoOfMsgs; with recycling, this is whichever view last displayed
			// position 4.
			messagesView = vh.menuTitle;
			mymood = currUser.getMood();
			moodHashmap = Singleton.getInstance(mContext).getCon().getHashmap(mymood);
			int noOfUnread = Singleton.getInstance(mContext).getNewMessages();
			String noOfUnreadString = "";
			// Example: 1 unread gives "1 new Message" and 3 gives "3 new Messages" in the mood
			// colour; 0 shows plain "Messages" in grey with the default icon.
			if(noOfUnread>0){
				int messageDrawable = moodHashmap.get("menu_message");
				if(noOfUnread==1)
					noOfUnreadString = "1 new Message";
				else
					noOfUnreadString = noOfUnread +" new Messages";
				vh.menuTitle.setText(noOfUnreadString);
				vh.menuTitle.setTextColor(mContext.getResources().getColor((Integer) color.get(mymood)));
				vh.menuIcon.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext, 1, messageDrawable));
			}
			else{
				vh.menuTitle.setText("Messages");
				vh.menuTitle.setTextColor(Color.parseColor("#535353"));
				vh.menuIcon.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext, 1, R.drawable.menu_messages));
			}
			break;
		case 5:
			vh.menuTitle.setText("Settings");
			vh.menuIcon.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext, 1, R.drawable.menusettings));
		break;
		case 6:
			// Upgrade is always tinted and given its icon by mood, whatever the unread count.
			mymood = currUser.getMood();
			moodHashmap = Singleton.getInstance(mContext).getCon().getHashmap(mymood);
			menuupgrade = moodHashmap.get("menu_upgrade");
			vh.menuTitle.setText("Upgrade");
			vh.menuTitle.setTextColor(mContext.getResources().getColor((Integer) color.get(mymood)));
			vh.menuIcon.setImageBitmap(mUtilities.downscaleBitmapUsingDensities(mContext, 1, menuupgrade));
		break;

		}
		return convertView;
	}

	static class ViewHolder{
        ImageView menuIcon;
        TextView menuTitle;
        ImageView refresh;
        
    }
	
	/**
	 * Rewrites the Messages title from the Singleton's current count without a redraw, and needs
	 * row 4 drawn first because messagesView is only set there. Every count except 1 takes the
	 * default branch, so 0 reads "0 new Messages" and the row keeps its colour and icon.
	 */
	public void updateNoOfMsgs(){
		int noOfMsgs = Singleton.getInstance(mContext).getNewMessages();
		String msgs = "";
		
		switch (noOfMsgs) {
	    case 1:
	    	msgs = "1 new Message";
	        break;
	    default:
	        msgs = noOfMsgs + " new Messages";
	  }
		messagesView.setText(msgs);
	}
}

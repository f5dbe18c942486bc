/*
 * Binds Lolas users to search-result rows with a circular thumbnail, location, distance from the
 * current user, mood badge, online flag and favourite star, and opens ProfileActivity on tap. The
 * mActivity string, fixed for each adapter, chooses the intent action and how the star is decided;
 * "WhoViewed" also swaps the location line for the view date. Like the grid, it configures the
 * shared ImageLoader and keeps a username-to-userid map, filled by the constructor and by
 * setLolas, which the click handler uses. Each bind also reads the current user, the favourites
 * and the mood lookups from the Singleton.
 */
package gr.fenlavel.guythegnetwork.Adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.hdodenhof.circleimageview.CircleImageView;

import gr.fenlavel.guythegnetwork.ProfileActivity;
import gr.fenlavel.guythegnetwork.R;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.AuthImageDownloader;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ListAdapter extends ArrayAdapter<Lolas>{

	/**
	 * Entries are only ever added, so ids from lists replaced by setLolas remain; a repeated
	 * username maps to the id seen last.
	 */
	private HashMap<String,String> usernameToUserid = new HashMap();
	private Random mRandom;
	Cursor cursor;
	 private boolean exists = false;
	private ArrayList<Lolas> mLolas;
	 private Context mContext;
	 private Typeface font;
	 private Utilities mUtilities;
	 private final LayoutInflater mLayoutInflater;
	 private String mActivity;
	 private ImageLoader mImageLoader;
	  /**
	   * Caches on disk only, unlike the grid's options, and shows the loading image with the view
	   * cleared before each load.
	   */
	  private DisplayImageOptions options = new DisplayImageOptions.Builder()
	  .cacheOnDisk(true)
	  .showImageOnLoading(R.drawable.loading)
	  .resetViewBeforeLoading(true)
	  .build();

	 /**
	  * Activity selects "Favorites", "WhoViewed" or "List" handling, and any other value takes the
	  * default favourite check; it must not be null, because getView switches on it and the click
	  * handler calls equals on it.
	  */
	 public ListAdapter(Context context, ArrayList<Lolas> lolas,String Activity){
		super(context,0);
		mContext = context;
		mLolas = lolas;	
		mLayoutInflater = LayoutInflater.from(context);
		mUtilities = new Utilities(mContext); 
		mActivity = Activity;
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		  .threadPriority(Thread.NORM_PRIORITY - 2)
		  .denyCacheImageMultipleSizesInMemory()
		  .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		  .diskCacheSize(50 * 1024 * 1024) // 50 Mb
		  .tasksProcessingOrder(QueueProcessingType.LIFO)
		  .writeDebugLogs() // Remove for release app
		  .imageDownloader(new AuthImageDownloader(context, 10000, 10000))
		  .build();
		 font = mUtilities.getFont(context,1);
		 mImageLoader = ImageLoader.getInstance();
		 mImageLoader.init(config);
		 
		for(Lolas user : lolas){
			usernameToUserid.put(user.getUsername(), user.getUserid());
		}
	}
	 
	/**
	 * Swaps the backing list and adds its users to the lookup map; null is allowed and makes
	 * getCount return 0. Observers are not notified here, so the rows change only when the caller
	 * triggers a redraw.
	 */
	public void setLolas(ArrayList<Lolas> usersFound){
		 mLolas = usersFound;
		 if(usersFound != null){
			 for(Lolas user : usersFound){
				 usernameToUserid.put(user.getUsername(), user.getUserid());
			 }
		 }
	 }

	@Override
	public int getCount() {
		return mLolas!=null ? mLolas.size() : 0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup parent) {

		final ViewHolder vh;
		Utilities util = new Utilities(mContext);
		String area;
		String viewdate;

		// Mood resources for this row's user, used below for its "mood_circle" badge.
		HashMap<String,Integer> moodHash = Singleton.getInstance(mContext).getCon().getHashmap(mLolas.get(position).getMood());	
		// Favourites from the Singleton, read only by the default branch of the switch below.
		ArrayList<Lolas> favs = Singleton.getInstance(mContext).getFavedUsers();
		
		if (convertview == null) {
			vh = new ViewHolder();
			convertview = mLayoutInflater.inflate(R.layout.custom_search_result, null);
			vh.username = (TextView) convertview.findViewById(R.id.user_found_username);
			vh.location = (TextView) convertview.findViewById(R.id.user_found_location);
			vh.distance = (TextView) convertview.findViewById(R.id.user_found_distance); 
			vh.viewDate = (TextView) convertview.findViewById(R.id.viewdate_tv);
			vh.profpicture = (CircleImageView) convertview.findViewById(R.id.user_found_profilepic);
			vh.moodImage = (ImageView) convertview.findViewById(R.id.user_found_mood);
			vh.favorited = (ImageView) convertview.findViewById(R.id.user_favorite);
			vh.online_iv = (ImageView) convertview.findViewById(R.id.list_online_iv);
			vh.listitem = (LinearLayout) convertview.findViewById(R.id.list_item);
			vh.viewDate_ll = (LinearLayout) convertview.findViewById(R.id.whoviewed_date_row_ll);
			vh.search_location_ll = (LinearLayout) convertview.findViewById(R.id.search_location_ll);
			
			vh.username.setTypeface(font);
			vh.location.setTypeface(font);
			vh.distance.setTypeface(font);
			
			convertview.setTag(vh);
		}else{
			vh = (ViewHolder) convertview.getTag();
		}
		
		 // Set again on each bind; the userid is resolved from the username text at click time, so
		 // it follows the row's current user.
		 vh.listitem.setOnClickListener(new View.OnClickListener(){
	          @Override
	          public void onClick(View v){
	   					        	
	        	String userid = usernameToUserid.get(vh.username.getText().toString());
	        	Bundle extras = new Bundle();   		        	
	          	Intent i = new Intent(mContext, ProfileActivity.class);
	        		if(mActivity.equals("Favorites"))
	        			i.setAction("gr.fenlavel.guythegnetwork.ACTIONSFAVS");
	        		else if(mActivity.equals("WhoViewed"))
	        			i.setAction("gr.fenlavel.guythegnetwork.WHO_VIEWED");	
	        		else
	        			i.setAction("gr.fenlavel.guythegnetwork.ACTIONSLIST");
	                extras.putString("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE", vh.username.getText().toString());
	                extras.putString("gr.fenlavel.guythegnetwork.userid", userid);
	                i.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	              mContext.startActivity(i);
	       }
		 });
		
		if(mLolas.get(position).isAvailable()){
			vh.online_iv.setVisibility(View.VISIBLE);
		}
		else{
			// INVISIBLE rather than GONE keeps the row layout the same whether or not the user is
			// online.
			vh.online_iv.setVisibility(View.INVISIBLE);
		}
			
			
			// Example of the default branch: if the favourites hold ids A and B, a row for B gets
			// the active star and a row for C the inactive one; if no favourites are loaded, the
			// row's own isFavorite flag decides.
			switch(mActivity){
				case "Favorites":
					vh.favorited.setImageBitmap(util.downscaleBitmapUsingDensities(mContext, 1, R.drawable.favorite_active));				
					break;
				case "WhoViewed":
					// These visibility changes are never undone, which holds because every row of
					// a WhoViewed adapter takes this path.
					vh.viewDate_ll.setVisibility(View.VISIBLE);
					vh.search_location_ll.setVisibility(View.INVISIBLE);
					viewdate = mLolas.get(position).getWhoviewedDate();
					String finaldate = turnDatetoNormal(viewdate);
					vh.viewDate.setText(finaldate);
				// WhoViewed has no break and continues here, so its rows also get their star from
				// isFavorite().
				case "List":
					if(mLolas.get(position).isFavorite()){
						vh.favorited.setImageBitmap(util.downscaleBitmapUsingDensities(mContext, 1, R.drawable.favorite_active));
					}
					else{
						vh.favorited.setImageBitmap(util.downscaleBitmapUsingDensities(mContext, 1, R.drawable.favorite_inactive));
					}
					
					break;
				default:
					
					boolean faved = false;
					if(favs!=null && !favs.isEmpty())
					{
						for(Lolas lolaki : favs){		
							if(lolaki.getUserid().equals(mLolas.get(position).getUserid())){
								faved = true;
								break;
							}
						}
					}
					else{
						if(mLolas.get(position).isFavorite()){
							faved = true;
						}
					}
					if(faved)
						vh.favorited.setImageBitmap(util.downscaleBitmapUsingDensities(mContext, 1, R.drawable.favorite_active));
					else
						vh.favorited.setImageBitmap(util.downscaleBitmapUsingDensities(mContext, 1, R.drawable.favorite_inactive));
					break;				
			}
		
			// Distance between the current user's location and this user's, with " Km" appended to
			// whatever getDistance returns.
			vh.distance.setText(mUtilities.getDistance(Singleton.getInstance(mContext).getCurrLola().getLocation(),mLolas.get(position).getLocation()) + " Km");						
			// A stored location name is used as it is; only when it is null is a name looked up
			// from the row's latitude and longitude.
			if (mLolas.get(position).getLocationName() == null){
				area = util.getLocationName(mLolas.get(position).getLocation().getLatitude(),mLolas.get(position).getLocation().getLongitude(),mContext);
			}else{
				area = mLolas.get(position).getLocationName();
			}
			vh.location.setText(area);
			vh.moodImage.setImageDrawable(mContext.getResources().getDrawable(moodHash.get("mood_circle")));
			vh.username.setText(mLolas.get(position).getUsername());
			mImageLoader.displayImage("http://thumbs.example/"+mLolas.get(position).getThumbName(),vh.profpicture, options);
			
		return convertview;		
		
	}
	
	private String turnDatetoNormal(String dategiven){
		// Joda parses the ISO 8601 text into the default time zone, so a string with another
		// offset may print as a different day. The result is day/month/two-digit year, each part
		// zero-padded.
		DateTime dt = new DateTime(dategiven);
		Log.e("WhoDate date got",dt.toString());
		DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yy");
		String finalDate = fmt.print(dt);
		Log.e("WhoDate datefinal",finalDate);
		
		return finalDate;
	}
	
	static class ViewHolder{
        TextView username;
        TextView location;
        TextView distance;
        TextView viewDate;
        ImageView favorited;
        CircleImageView profpicture;
        ImageView moodImage;
        ImageView online_iv;
        LinearLayout listitem;
        LinearLayout viewDate_ll;
        LinearLayout search_location_ll;
    }
}

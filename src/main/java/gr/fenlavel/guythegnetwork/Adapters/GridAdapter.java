/*
 * Binds a list of Lolas users to staggered-grid tiles showing thumbnail, username, mood and online
 * flag, and opens ProfileActivity for the tapped user. The constructor configures the shared
 * ImageLoader singleton and builds a username-to-userid map for the click handler, since a tile
 * only carries the visible username. Each tile's picture height comes from a random ratio cached
 * per position in a static array, so a position keeps its height across redraws and across adapter
 * instances. Thumbnails load asynchronously by thumb name, and the details strip is coloured by
 * the user's mood.
 */
package gr.fenlavel.guythegnetwork.Adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.etsy.android.grid.util.DynamicHeightImageView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import gr.fenlavel.guythegnetwork.ProfileActivity;
import gr.fenlavel.guythegnetwork.R;
import gr.fenlavel.guythegnetwork.Singletons.Singleton;
import gr.fenlavel.guythegnetwork.Utils.AuthImageDownloader;
import gr.fenlavel.guythegnetwork.Utils.Lolas;
import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

public class GridAdapter extends ArrayAdapter<Lolas>{

	private ArrayList<Lolas> lolas;
	/**
	 * Static, so the ratios outlive this adapter and are shared by every GridAdapter; 0.0 marks a
	 * position that has no ratio yet.
	 */
	private static final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();

    private final LayoutInflater mLayoutInflater;
    private Random mRandom;
    /**
     * User ids already bound by getView, kept only to log when the same user is drawn again.
     */
    private HashSet<String> shownUserids = new HashSet();
    /**
     * Built once in the constructor from the guys list; a username that appears twice keeps the
     * later user's id.
     */
    private HashMap<String,String> usernameToUserid = new HashMap();
    private Utilities mUtilities;
    private HashMap<String, Integer> colorHashMap;
    private Typeface font;
    /**
     * Field initialisers run after super(context, 0), so getContext() already returns the
     * constructor's context here.
     */
    private Context mContext = getContext();
    private ImageLoader mImageLoader;
    /**
     * Caches in memory and on disk; the loading drawable is shown and the view is cleared first,
     * so a recycled tile does not keep showing the previous user's picture while the new one
     * loads.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
	  .cacheInMemory(true)
	  .cacheOnDisk(true)
	  .showImageOnLoading(R.drawable.loading)
	  .resetViewBeforeLoading(true)
	  .build();
    
    public GridAdapter(Context context,ArrayList<Lolas> guys) {
    	 super(context, 0);
	     this.mLayoutInflater = LayoutInflater.from(context);
	     this.lolas = guys;
	     mRandom = new Random();
	     mUtilities = new Utilities(context);
	     // LIFO order loads the most recently requested tiles first, which are the ones just
	     // scrolled into view.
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
		colorHashMap = Singleton.getInstance(context).getCon().getColHashmap();
		
		for(Lolas guy : guys){
			usernameToUserid.put(guy.getUsername(), guy.getUserid());
		}
		
		Log.e("Grids","duplicate user?"+guys.size());
	}

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		
		// Reads the list passed to the constructor rather than the ArrayAdapter's own items.
		final Lolas lola = lolas.get(position);
		if(shownUserids.contains(lola.getUserid()))
			Log.e("Grids","duplicate user :O "+lola.getUsername());
		shownUserids.add(lola.getUserid());	
			final ViewHolder vh; 

	    if (convertView == null) {
	        convertView = mLayoutInflater.inflate(R.layout.grid_tile, 
	                parent, false);
	        vh = new ViewHolder();
	        vh.arrow = (ImageView) convertView.findViewById(R.id.tile_arrow);
	        vh.online = (ImageView) convertView.findViewById(R.id.grid_online_iv);
	        vh.location = (TextView) convertView.findViewById(R.id.tile_location);
	    	vh.username = (TextView) convertView.findViewById(R.id.tile_username);
	    	vh.mood = (TextView) convertView.findViewById(R.id.tile_mood);
	        vh.profile_pic = (DynamicHeightImageView) convertView.findViewById(R.id.profike_image_view);
	        vh.details = (RelativeLayout) convertView.findViewById(R.id.details_layout);
	        
	        vh.location.setTypeface(font);
	        vh.username.setTypeface(font);
	        vh.mood.setTypeface(font);
	        
	        convertView.setTag(vh);
	    }
	    else
	    	vh = (ViewHolder) convertView.getTag();
	    
	    if(lola.isAvailable()){
	    	vh.online.setVisibility(View.VISIBLE);
	    }
	    else{
	    	vh.online.setVisibility(View.GONE);
	    }
	    		        
	    // A new listener is set on every bind, replacing the recycled view's old one; it looks up
	    // the userid from the username shown at click time, so it follows the tile's current user.
	    convertView.setOnClickListener(new View.OnClickListener(){
          @Override
          public void onClick(View v){
        	  String userid = usernameToUserid.get(vh.username.getText().toString());
            getContext().startActivity(new Intent(getContext(), ProfileActivity.class)
            		.setAction("gr.fenlavel.guythegnetwork.ACTIONSGRID")
            		.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("gr.fenlavel.guythegnetwork.EXTRA_MESSAGE", vh.username.getText())
                    .putExtra("gr.fenlavel.guythegnetwork.userid", userid));
          }
      });        
	    // Example: a fresh nextDouble of 0.3 becomes 1.2, while 0.7 stays 0.7; that position then
	    // reuses its ratio on later binds.
	    double positionHeight = getPositionRatio(position);
	    vh.profile_pic.setHeightRatio(positionHeight);

	        vh.username.setText(lola.getUsername());
	        vh.mood.setText("feeling "+lola.getMood());
	          // Maps a mood name to a colour resource id; a mood missing from the map makes this
	          // unboxing throw.
	          int color = colorHashMap.get(lola.getMood());
	          vh.details.setBackgroundColor(mContext.getResources().getColor(color));
	          
	          // Asynchronous load keyed by the built URL; the tile shows the loading image until
	          // the thumbnail arrives.
	          mImageLoader.displayImage("http://thumbs.example/"+lola.getThumbName(),vh.profile_pic, options);
	        return convertView;
    }

    // function to load Image
    public static Drawable LoadImageFromWebOperations(String url) {
        // Fetches the whole image with a blocking network call; any exception, whether from a bad
        // URL or a failed read, returns null instead of being thrown, so callers must handle null.
        try {
            InputStream is = (InputStream) new URL(url).getContent();
            Drawable d = Drawable.createFromStream(is, "src name");
            is.close();
            return d;
        } catch (Exception e) {
            return null;
        }
    }
    
	@Override
	public int getCount() {
		return lolas.size();
	}



    private double getPositionRatio(final int position) {
        // 0.0 works as the empty marker because getRandomHeightRatio never returns less than 0.5.
        double ratio = sPositionHeightRatios.get(position, 0.0);
        // if not yet done generate and stash the columns height
        if (ratio == 0) {
            ratio = getRandomHeightRatio();
            sPositionHeightRatios.append(position, ratio);
        }
        return ratio;
    }

    private double getRandomHeightRatio() {
        // nextDouble lies in [0,1); values below 0.5 are shifted by 0.9 into [0.9,1.4) and the
        // rest stay in [0.5,1.0), so the result lies in [0.5,1.4).
        double random = mRandom.nextDouble();
        if (random < 0.5) {
            random += 0.9;
        }
        return random;
    }

    static class ViewHolder{
        ImageView arrow;
        DynamicHeightImageView profile_pic;
        TextView location;
        TextView username;
        TextView mood;
        RelativeLayout details;
        ImageView online;
    }


}

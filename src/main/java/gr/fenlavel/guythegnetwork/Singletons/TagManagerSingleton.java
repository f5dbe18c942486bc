/*
 * Starts Google Tag Manager once per process and exposes its container and data layer.
 * Construction loads the container asynchronously, preferring a saved or network container over
 * the bundled default, and the result callback publishes the ContainerHolder to
 * ContainerHolderSingleton, where getContainer reads it. Right after requesting the load, the
 * constructor also records in Singleton that tag manager initialisation has started, before the
 * callback has run.
 */
package gr.fenlavel.guythegnetwork.Singletons;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import gr.fenlavel.guythegnetwork.Utils.Utilities;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class TagManagerSingleton {
    private static final String CONTAINER_ID = "GTM-XXXXXX";
    private DataLayer mDataLayer;
    private Utilities mUtilities;
    private static TagManagerSingleton mInstance= null;
	private static SharedPreferences mSharedPreferences;
	private SharedPreferences mDefaultSharedPreferences;
	private static volatile Container mContainer;
	private static ContainerHolder mContainerHolder;
	private Context context;
	
	private ArrayList<Integer> limits = new ArrayList<Integer>();
	
	private TagManagerSingleton(Context context) {
		log("ManagerTag", "Singleton custructor");		
		this.mUtilities = new Utilities(context);
		this.context =  context;
		
		
		TagManager tagManager = TagManager.getInstance(context);
		tagManager.setVerboseLoggingEnabled(true); 
		mDataLayer = tagManager.getDataLayer();
		// The raw resource gmtdefault is the bundled container passed as the fallback when no
		// saved or network container is available.
		PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(CONTAINER_ID,
				gr.fenlavel.guythegnetwork.R.raw.gmtdefault);
		// The onResult method will be called as soon as one of the following happens:
		//     1. a saved container is loaded
		//     2. if there is no saved container, a network container is loaded
		//     3. the 2-second timeout occurs 
		pending.setResultCallback(new ResultCallback<ContainerHolder>() {
		    @Override
		    public void onResult(ContainerHolder containerHolder) {
		          // Asks the holder to refresh its container. The holder is stored in both static
		          // fields before the status check, so callers get it even when the status reports
		          // failure.
		          containerHolder.refresh();
		          
		        mContainerHolder = containerHolder;
		        ContainerHolderSingleton.setContainerHolder(containerHolder);

		        mContainer = containerHolder.getContainer();
		        ContainerHolderSingleton.setContainerHolder(containerHolder);
		        
		        if (!containerHolder.getStatus().isSuccess()) {
		        	log("appTag","failure loading container");
		      
		        } else {
		        	  ContainerHolderSingleton.setContainerHolder(containerHolder);
		        }
		    }
		}, 2, TimeUnit.SECONDS);
		
		// This runs as soon as the load has been requested, so the flag means the load was
		// started, not that a container is ready.
		Singleton.getInstance(context).setTagManagerInit(true);
		
}
	
	/**
	 * Created on the first call from that context; later calls return the same object and ignore
	 * the argument, so the container load runs only once until resetTagManager is called.
	 */
	public static TagManagerSingleton getInstance(Context context)
	{
		if(mInstance == null)
		{
			log("ManagerTag", "firsttime instance");
			mInstance = new TagManagerSingleton(context);
		}
		else
		{
			log("ManagerTag", "Already has instance instance");
		}
		
		return mInstance;
	}
	
	public static void log(String tag, String message)
	{
		Log.d("appTagManager", message);
	}

	public void resetTagManager()
	{
		// Only drops the static reference; the next getInstance constructs again and starts
		// another container load, while the static container fields keep their last values.
		mInstance = null;
	}
	
	public Container getContainer()
	{	
		// Reads the holder published by the load callback rather than mContainer, so it throws if
		// called before any holder has been stored.
		return ContainerHolderSingleton.getContainerHolder().getContainer();
	}	

	/**
	 * Fetches the data layer from TagManager on each call instead of using the mDataLayer captured
	 * in the constructor.
	 */
	public DataLayer getDataLayer()
	{
		return TagManager.getInstance(context).getDataLayer();
	}


}

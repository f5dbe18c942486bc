/*
 * Keeps a list of Inapps records read from the inapps array of a Gson JsonObject, lets callers
 * add, remove or re-date entries by package name, and turns the whole object back into JSON with
 * Gson.
 */
package gr.fenlavel.guythegnetwork.Utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;

public class StrawJson {
	
	private ArrayList<Inapps> inapps;
	
	/**
	 * Leaves the list null, so the other methods need setInapps first.
	 */
	public StrawJson(){
	}
	
	public StrawJson(JsonObject json){
		inapps = new ArrayList<Inapps>();
		JsonArray arrayInapps = json.get("inapps").getAsJsonArray();
		if(arrayInapps!=null){
			int inappsLength = arrayInapps.size();
			for(int i = 0; i< inappsLength;i++){
				JsonObject item = arrayInapps.get(i).getAsJsonObject();
				// Array order is kept, and null items are skipped.
				if(item!=null)
					inapps.add(new Inapps(item));
			}
		}

		else{
				JsonObject item = json.get("inapps").getAsJsonObject();
				if(item!=null)
					inapps.add(new Inapps(item));
		}
	}

	public ArrayList<Inapps> getInapps() {
		return inapps;
	}
	
	public void setInapps(ArrayList<Inapps> inapps) {
		this.inapps = inapps;
	}
	
	/**
	 * Gson writes the inapps field, giving output of the form {"inapps":[...]}; with a null list
	 * Gson omits the field.
	 */
	public String getToString(){
		Gson gson = new Gson();
		Log.d("StrawDeserialize", " string is "+gson.toJson(this) );
		return gson.toJson(this);
	}
		
	/**
	 * Appends without looking for an existing entry, so adding a package twice yields two records.
	 */
	public void addNewInapptoJson(String packageName, String date,String transid){
			JsonObject json = new JsonObject();
			json.addProperty("packagename", packageName);
			json.addProperty("date", date);
			json.addProperty("transactionid", transid);
			inapps.add(new Inapps(json));
	}
	
	public void removeInappfromStraw(String packageName){
		// Removes every matching entry; removing through the iterator avoids
		// ConcurrentModificationException during the loop.
		Iterator<Inapps> it = inapps.iterator();
		while(it.hasNext()){
			if(it.next().getPackagename().equals(packageName)){
				it.remove();
			}
		}
	}
	
	public void changeDateofPackage(String packageName, String date){
		// Only the first matching entry is changed because of the break.
		for(Inapps inps:inapps){
			if(inps.getPackagename().equals(packageName)){
				inps.setDate(date);
				Log.e("AppTime","date for package "+packageName+" was requested to change to "+date);
				break;
			}
		}
	}
	
}

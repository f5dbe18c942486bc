package gr.fenlavel.guythegnetwork.Utils;

import com.google.gson.JsonObject;

/**
 * One in-app purchase as cached in preferences; the field names are the JSON keys, so Gson writes
 * it back in the form it was read.
 */
public class Inapps {

	private String packagename;
	private String date;
	private String transactionid;

	/**
	 * Each key must be present and hold a primitive. A missing key gives null from get, and
	 * getAsString then throws.
	 */
	public Inapps(JsonObject json){
		packagename = json.get("packagename").getAsString();
		date = json.get("date").getAsString();
		transactionid = json.get("transactionid").getAsString();
	}

	public String getPackagename() {
		return packagename;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTransactionid() {
		return transactionid;
	}
}

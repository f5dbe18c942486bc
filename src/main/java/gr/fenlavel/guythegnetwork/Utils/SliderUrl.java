package gr.fenlavel.guythegnetwork.Utils;

/**
 * Pairs an int mode with a URL or path for a slider item.
 */
public class SliderUrl {
	
	private int mode;
	private String mUrl;

	public SliderUrl(int md,String path){
		mode=md;
		mUrl=path;
	}
	/**
	 * @return the mode
	 */
	public int getMode() {
		return mode;
	}

	/**
	 * @param mode the mode to set
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	/**
	 * @param url the url to set
	 */
	public void setUrl(String url) {
		this.mUrl = url;
	}
	/**
	 * @return the url
	 */
	public String getUrl() {
		return mUrl;
	}
	
	
	
}

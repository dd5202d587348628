package com.dalvitra.api.adserve;

/**
 * Callbacks for one ad's life cycle. The boolean flags on adShown and adClosed separate displays
 * or closes started by the program from those started by the user.
 */
public interface AdListener {
	/**
	 * Called when no ad is found that can be shown.
	 */
	public abstract void noAdFound();
	/**
	 * Called when the ad assets have been loaded successfully and the ad can be shown.
	 * 
	 * @param ad the ad that was loaded successfully
	 */
	public abstract void adLoadSucceeded(Ad ad);
	/**
	 * Indicates that an ad has been displayed.
	 * 
	 * @param ad the ad that was displayed
	 * @param wasProgDisplayed true if the handler initiated this display 
	 */
	public abstract void adShown(Ad ad, boolean wasProgDisplayed);
	/**
	 * Called when an ad is closed.
	 * 
	 * @param ad the ad that was closed
	 * @param wasProgClosed true if this closing was initiated by the program
	 */
	public abstract void adClosed(Ad ad, boolean wasProgClosed);
	/**
	 * Called when the ad was clicked by the user.
	 */
	public abstract void adClicked();
}

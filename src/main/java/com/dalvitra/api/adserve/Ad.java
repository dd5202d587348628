package com.dalvitra.api.adserve;

import java.io.Serializable;

/**
 * Serializable, so any fields an implementation adds must also be serializable.
 */
public interface Ad extends Serializable {
	/**
	 * Sets the type of this ad to the given value
	 * 
	 * @param type
	 *            the type of the ad
	 */
	public abstract void setType(int type);
	
	/**
	 * @return the type of this ad.
	 */
	public abstract int getType();
}

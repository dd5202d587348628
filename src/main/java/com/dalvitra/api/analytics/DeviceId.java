package com.dalvitra.api.analytics;

/**
 * How the id that Analytics reports the device under was worked out.
 */
public class DeviceId {
	public enum Type {
		OPEN_UDID
	}
}

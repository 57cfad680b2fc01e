package com.im360.ws;

/**
 * Holds shared constants for the web service layer.
 */
public class I3dWs {

	/**
	 * Marker value for an empty longitude/latitude coordinate.
	 */
	public static double LNG_LAT_EMPTY = -9999.0d;
}

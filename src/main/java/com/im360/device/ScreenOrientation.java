/*
 * Device orientations; Config stores one of these by its ordinal.
 */
package com.im360.device;

public enum ScreenOrientation {
	PORTRAIT,
	PORTRAIT_UPSIDE_DOWN,
	LANDSCAPE_RIGHT,
	LANDSCAPE_LEFT
}

/*
 * Holds SDK-wide settings in one native-backed property bag, created lazily by the synchronized
 * instance() accessor. saveDefaultOrientation works out the display's natural orientation from a
 * window and writes it into that shared instance, so it creates the singleton if nothing else has.
 */
package com.im360;

import android.view.Display;
import android.view.Surface;
import android.view.Window;

import com.im360.device.ScreenOrientation;
import com.im360.util.PropertyBag;

public class Config extends PropertyBag{

	private static Config _instance = null;
	public static String sdkVersion = "0.6.0";
	
	/**
	 * Passes a zero handle without ownership to the base constructor, then takes the native
	 * singleton handle from jniGetHandle and marks it owned so finalize will release it.
	 */
	private Config() {
		super(0, false);
		_handle = jniGetHandle();
		_myHandle = true;
		jniInit(_handle);	
	}
	
	public static synchronized Config instance() {
		if (_instance == null)
			_instance = new Config();
		
		return _instance;
	}
	
    protected void finalize() throws Throwable {
    	if (_handle > 0 && _myHandle)
    		jniDestroy(_handle);
    	
    	super.finalize();
    }
	
	public static synchronized void saveDefaultOrientation(Window window) {
	    ScreenOrientation so;
		int width = 0;
		int height = 0;
	    Display display = window.getWindowManager().getDefaultDisplay();

	    // width/height of the device in its natural orientation
	    switch (display.getRotation()) {
	        // A quarter turn swaps the reported axes. For example, a phone that is 1080x1920 in
	        // portrait, rotated 90 degrees, reports 1920x1080, which is swapped back to width 1080
	        // and height 1920.
	        case Surface.ROTATION_90:

		        width = display.getHeight();
		        height = display.getWidth();
	            break;
	        case Surface.ROTATION_270:

		        width = display.getHeight();
		        height = display.getWidth();
	            break;
	        case Surface.ROTATION_0:
	        case Surface.ROTATION_180:

		        width = display.getWidth();
		        height = display.getHeight();
	            break;
	        // An unknown rotation leaves both sides at 0, which falls through to PORTRAIT.
	        default:
	            break;

	    }

	    // Equal sides also count as portrait. The stored value is the enum ordinal: 0 for
	    // PORTRAIT, 3 for LANDSCAPE_LEFT.
	    if (width > height)
	        so = ScreenOrientation.LANDSCAPE_LEFT;
	    else
	        so = ScreenOrientation.PORTRAIT;

	    Config.instance().setInt("info.screenOrientation", so.ordinal());	    		
	}
	
	
	private native void jniInit(long handle);	
	private native long jniGetHandle();
	private native void jniDestroy(long handle);	
}

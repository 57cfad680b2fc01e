/*
 * Wraps a native device-information object as a lazily created singleton. It exposes the 2D screen
 * rotation and a static check of whether a handle refers to such an object.
 */
package com.im360.device;

import android.util.Log;

import com.im360.IObject;

public class DeviceInfo implements IObject{
	
	protected long	_handle = 0;	
	
	private static DeviceInfo _instance = null;
	
	private DeviceInfo() {
		
		// If jniCreate returns 0, the constructor skips both the log line and jniInit, and later
		// calls then pass 0 to native code.
		_handle = jniCreate();
		
		if (_handle == 0)
			return;
	
		Log.i("im360", "DeviceInfo() HANDLE: " + _handle);
		jniInit(_handle);	
	}
	
	public long getNativeHandle() {
		return _handle;
	}
	
	public static synchronized DeviceInfo instance() {
		if (_instance == null) {
			Log.i("im360", "DeviceInfo() new instance ");
			_instance = new DeviceInfo();			
		}

		return _instance;
	}
	
    protected void finalize() throws Throwable {
    	// There is no ownership flag here; any positive handle is destroyed.
    	if (_handle > 0)
    		jniDestroy(_handle);
    	
    	super.finalize();
    }
	
	public static boolean isHandleValid(long handle) {
		return jniIsHandleValid(handle);
	}
	
	public float get2DScreenRotation() {
		Log.i("im360", "DeviceInfo() get screen rotation ");
		return jniGet2DScreenRotation(_handle);
	}
	
	private native long jniCreate();
	private native void jniDestroy(long handle);	
	private native void jniInit(long handle);	
	private native long jniGetHandle();
	
	private static native boolean jniIsHandleValid(long handle);	
	private native float jniGet2DScreenRotation(long handle);
}

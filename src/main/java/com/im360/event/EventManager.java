/*
 * Lazily created singleton wrapping the native event manager's handle. dispatchEvents forwards to
 * the native dispatch call on whichever thread invokes it.
 */
package com.im360.event;

import com.im360.IObject;

public class EventManager implements IObject{

	private long	_handle;
	private static EventManager _instance = null;
	
	private EventManager() {
		_handle = jniGetHandle();
		jniInit(_handle);
	}
	
	public static synchronized EventManager instance() {
		if (_instance == null) {
			_instance = new EventManager();			
		}

		return _instance;
	}

	
	@Override
	protected void finalize() throws Throwable {
    	// No ownership flag is kept; a positive handle is destroyed on finalize.
    	if (_handle > 0)
    		jniDestroy(_handle);
    	
    	super.finalize();
	}

	@Override
	public long getNativeHandle() {
		return _handle;
	}
	
	public void dispatchEvents() {
		jniDispatchEvents(_handle);
	}
	
	// jni methods
	
	private native long jniGetHandle();
	private native void jniInit(long handle);	
	private native void jniDestroy(long handle);	

	private native void jniDispatchEvents(long handle);	
}

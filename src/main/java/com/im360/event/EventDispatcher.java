/*
 * Java side of a native event dispatcher. It either creates and owns a new native dispatcher or
 * wraps an existing handle. It registers and removes listeners by passing their native handles to
 * that dispatcher.
 */
package com.im360.event;

import com.im360.IObject;

public class EventDispatcher implements IObject, IEventDispatcher {
	
	protected long	_handle;	
	protected boolean _myHandle;
	
	public EventDispatcher() {
 		_handle = jniCreate();
 		_myHandle = true;
 		jniInit(_handle);	
	}

    public EventDispatcher(long handle, boolean takeOwnership) {
		_handle = handle;
		_myHandle = takeOwnership;
				
		// A zero handle skips jniInit; Catalog relies on this by passing 0 and setting its own
		// handle afterwards.
		if (_handle == 0)
			return;
		
		jniInit(_handle);
    }
	
    protected void finalize() throws Throwable {
    	if (_handle > 0 && _myHandle)
    		jniDestroy(_handle);
    	
    	super.finalize();
    }
	
    public long getNativeHandle() {
    	return _handle;
    }
	
	@Override
	public void addEventListener(EventListener listener) {

		// A null listener is ignored silently, with no native call.
		if (listener == null)
			return;
		
		jniAddEventListener(_handle, listener.getNativeHandle());
	}

	@Override
	public void removeEventListener(EventListener listener) {

		if (listener == null)
			return;
		
		jniRemoveEventListener(_handle, listener.getNativeHandle());		
	}
	
	// jni methods
	
	private native long jniCreate();
	private native void jniDestroy(long handle);	
	private native void jniInit(long handle);	

	private native void jniAddEventListener(long handle, long listener);		
	private native void jniRemoveEventListener(long handle, long listener);		
}

/*
 * Receives events from native code and hands them to an optional Java IEventResponder. Native
 * callbacks arrive at javaOnEvent with an event handle. A handle that passes CatalogEvent's check
 * is wrapped as a CatalogEvent, and any other handle as a plain Event; either is then routed
 * through onEvent.
 */
package com.im360.event;

import android.util.Log;

import com.im360.IObject;

public class EventListener implements IObject {

	private long	_handle;
	private boolean _myHandle;
	private IEventResponder _eventResponder;

	public EventListener() {
 		_handle = jniCreate();
 		_myHandle = true;
 		jniInit(_handle);	
	}
	
	public EventListener(long handle, boolean takeOwnership) {
		_handle = handle;
		_myHandle = takeOwnership;
				
		if (_handle == 0)
			return;
		
		jniInit(_handle);
	}
	
	public void setEventResponder(IEventResponder eventResponder) {
		_eventResponder = eventResponder;
	}
	
	public IEventResponder getEventResponder() {
		return _eventResponder;
	}

    protected void finalize() throws Throwable {
    	if (_handle > 0 && _myHandle)
    		jniDestroy(_handle);
    	
    	super.finalize();
    }
	
    public long getNativeHandle() {
    	return _handle;
    }

	/**
	 * Events that arrive while no responder is set are dropped. Subclasses can override this
	 * method to handle events themselves.
	 */
	protected void onEvent(Event event) {
		
		if (_eventResponder == null)
			return;
		
		_eventResponder.onEvent(event);
	}	
	
	// called from native code with the handle of the dispatched event
	private void javaOnEvent(long handle) {
		Log.i("im360", "javaOnEvent HANDLE: " + handle + " me: " + _handle);
		
		// Both wrappers take ownership, so the native event is destroyed when the Java wrapper is
		// finalized.
		if (CatalogEvent.isHandleValid(handle))
			onEvent(new CatalogEvent(handle, true));
		else
			onEvent(new Event(handle, true));
	}
	
	private void javaOnEvent(Event event) {	
		onEvent(event);
	}
	
	// jni methods
	
	private native long jniCreate();
	private native void jniDestroy(long handle);	
	private native void jniInit(long handle);	
}

/*
 * Base Java wrapper for a native event. It stores the handle and whether this object owns it, and
 * destroys owned handles in finalize. Subclasses add typed accessors over the same handle.
 */
package com.im360.event;

import com.im360.IObject;

public class Event implements IObject{

	protected long _handle;
	protected boolean _myHandle;
	
	/**
	 * Assumes ownership and does not call jniInit.
	 */
	protected Event(long handle) {
		_handle = handle;
		_myHandle = true;		
	}

    public Event(long handle, boolean takeOwnership) {
		_handle = handle;
		_myHandle = takeOwnership;
				
		// A zero handle is kept but never initialised, and finalize then skips destruction.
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
    
    public void stopPropagation() {
    	jniStopPropagation(_handle);
    }
	
    public int getEventId() {
    	return jniGetEventId(_handle);
    }
    
    public String getMessage() {
    	return jniGetMessage(_handle);
    }

	// jni methods
	
	private native long jniCreate(int point);
	private native void jniDestroy(long handle);	
	private native void jniInit(long handle);	

	private native void jniStopPropagation(long handle);	
	
	private native int jniGetEventId(long handle);
	private native String jniGetMessage(long handle);
	private native long jniGetSender(long handle);
}

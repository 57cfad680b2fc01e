package com.im360.event;

public interface IEventDispatcher {
	
	// handle of the backing native object; callers must not modify it
	long getNativeHandle();
	
	/**
	 * Null listeners are ignored by EventDispatcher.
	 */
	void addEventListener(EventListener listener);
	void removeEventListener(EventListener listener);
	
}

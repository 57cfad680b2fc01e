package com.im360;

/**
 * Implemented by every wrapper around a native object.
 */
public interface IObject {
	
	// handle of the backing native object; callers must not modify it
	long getNativeHandle();
}

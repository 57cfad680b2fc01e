/*
 * Owns one native video-history texture handle: the constructor creates it, init sizes it and
 * returns the native result, and finalize destroys it only when the handle is positive.
 */
package com.im360.texture;

/**
 * Native video texture that keeps a history of frames.
 */
public class VideoHistoryTexture
{
	private long _handle;
	
	public VideoHistoryTexture()
	{
		_handle = jniCreate();
	}
	
	protected void finalize() throws Throwable
	{
		if (_handle > 0)
			jniDestroy(_handle);

		super.finalize();
	}
	
	public long getNativeHandle()
	{
		return _handle;
	}
	
	public boolean init(int width, int height)
	{
		// Passes the width and height unchanged, together with a fixed flags value of 1.
		return jniInit(_handle, 1, width, height);
	}

    private native long jniCreate();
	private native boolean jniInit(long handle, int flags, int width, int height);
    private native void jniDestroy(long handle);
    private static native boolean jniIsHandleValid(long handle);

}

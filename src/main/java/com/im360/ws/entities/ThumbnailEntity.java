/*
 * Wraps a native thumbnail record through a long handle, forwarding width, height, URL and JSON
 * work to native calls; the ownership flag decides whether finalization destroys the native
 * object.
 */
package com.im360.ws.entities;

public class ThumbnailEntity implements IEntity
{
	public ThumbnailEntity()
	{
		_handle = jniCreate();
		_myHandle = true;
		jniInit(_handle);
	}
	/**
	 * Adopts an existing handle without creating a new object; a zero handle skips jniInit.
	 * SourceEntity calls this with ownership set.
	 */
	public ThumbnailEntity(long handle, boolean takeOwnership)
	{
		_handle = handle;
		_myHandle = takeOwnership;
		if (_handle != 0)
			jniInit(_handle);
	}
	
	public void takeOwnership()
	{
		_myHandle = true;
	}
	
	/**
	 * Releases only a positive handle that this wrapper owns.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if (_handle > 0 && _myHandle)
			jniDestroy(_handle);
		super.finalize();
	}
	
	/**
	 * Always returns 0, so every thumbnail yields the same key whatever its contents.
	 */
	@Override
	public long getKey()
	{
		return 0;
	}
	
	@Override
	public void clear()
	{
		jniClear(_handle);
	}
	
	@Override
	public long getNativeHandle()
	{
		return _handle;
	}
	
	public int getThumbnailWidth()
	{
		return jniGetThumbnailWidth(_handle);
	}
	public void setThumbnailWidth(int value)
	{
		jniSetThumbnailWidth(_handle, value);
	}
	
	public int getThumbnailHeight()
	{
		return jniGetThumbnailHeight(_handle);
	}
	public void setThumbnailHeight(int value)
	{
		jniSetThumbnailHeight(_handle, value);
	}
	
	public String getThumbnailUrl()
	{
		return jniGetThumbnailUrl(_handle);
	}
	public void setThumbnailUrl(String value)
	{
		jniSetThumbnailUrl(_handle, value);
	}
	
	@Override
	public String getJson()
	{
		return jniGetJson(_handle);
	}
	
	/**
	 * Parsing writes into the native object, so the getters above read the parsed state.
	 */
	@Override
	public void parseJson(String json)
	{
		jniParseJson(_handle, json);
	}
	
	// Private declarations
	private long _handle;
	private boolean _myHandle;
	
	// Private native interface
	private native long jniCreate();
	private native long jniDestroy(long handle);
	private native void jniInit(long handle);
	private native void jniClear(long handle);
	private native int jniGetThumbnailWidth(long handle);
	private native void jniSetThumbnailWidth(long handle, int value);
	private native int jniGetThumbnailHeight(long handle);
	private native void jniSetThumbnailHeight(long handle, int value);
	private native String jniGetThumbnailUrl(long handle);
	private native void jniSetThumbnailUrl(long handle, String value);
	private native String jniGetJson(long handle);
	private native void jniParseJson(long handle, String json);
}

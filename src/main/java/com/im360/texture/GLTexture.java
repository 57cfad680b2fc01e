package com.im360.texture;

import com.im360.IObject;

/**
 * Class that represents an OpenGL texture.
 * It can create a new one or wrap an existing one.
 */
public class GLTexture implements IObject
{
	private long _handle;
	
	public GLTexture(ITexture.TextureFormat format)
	{
		// The native side receives the enum ordinal, so TextureFormat constants must keep their
		// order.
		_handle = jniCreate(format.ordinal());
	}
	
	/**
	 * The takeOwnership argument is not read; only glHandle and a fixed flags value reach the
	 * native side.
	 */
	public GLTexture(int glHandle, boolean takeOwnership)
	{
		// flags value passed to the native side for wrapping an existing GL texture
		_handle = jniCreateWithGl(glHandle, 8);
	}
	
	protected void finalize() throws Throwable
	{
		// A zero handle means nothing was created, so nothing is destroyed.
		if (_handle > 0)
			jniDestroy(_handle);
		
		super.finalize();
	}
	
	@Override
	public long getNativeHandle()
	{
		return _handle;
	}
	
	public int getGlHandle()
	{
		return jniGetGlHandle(_handle);
	}
	
	public void setWidth(int width)
	{
		jniSetWidth(_handle, width);
	}

	public void setHeight(int height)
	{
		jniSetHeight(_handle, height);
	}
	
	private native long jniCreate(int format);
	private native long jniCreateWithGl(int glHandle, int flags);
	private native int jniDestroy(long handle);
	private native int jniGetGlHandle(long handle);
	private native void jniSetWidth(long handle, int width);
	private native void jniSetHeight(long handle, int height);
	
}

/*
 * Wraps a native player configuration handle and exposes its render configuration type. Release
 * destroys an owned handle and then zeroes it, so a later release or finalize does nothing.
 */
package com.im360.player;

import com.im360.IObject;

public class PlayerConfig implements IObject
{
	public enum RenderConfigType
	{
		RC_DEFAULT,
		RC_OCULUS,
		RC_CARDBOARD
	}
	
	private long _handle = 0;
	private boolean _myHandle = false;
	
	/**
	 * Leaves the handle at zero for subclasses that call init later.
	 */
	protected PlayerConfig()
	{
		
	}
	
	public PlayerConfig(long handle, boolean takeOwnership)
	{
		init(handle, takeOwnership);
	}
	
	protected void init(long handle, boolean takeOwnership)
	{
		_handle = handle;
		_myHandle = takeOwnership;
	}
	
	@Override
	public long getNativeHandle() 
	{
		return _handle;
	}
	
	public void takeOwnership()
	{
		_myHandle = true;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		release();
		super.finalize();
	}
	
	public void release()
	{
		if(_handle != 0 && _myHandle) 
			jniDestroy(_handle);
		
		// Zeroed even when not owned; after this, getters return defaults and setters do nothing.
		_handle = 0;
	}
	
	public RenderConfigType getRenderConfigType()
	{
		if(_handle == 0)
			return RenderConfigType.RC_DEFAULT;
		
		int config = jniGetRenderConfigType(_handle);
		// Matches the native int against the ordinals; an out-of-range value falls back to
		// RC_DEFAULT.
		for(int i=0; i<RenderConfigType.values().length; i++)
		{
			if(config == i)
				return RenderConfigType.values()[i]; 
		}
		
		return RenderConfigType.RC_DEFAULT;
	}
	
	public void setRenderConfigType(RenderConfigType config)
	{
		if(_handle != 0)
			jniSetRenderConfigType(_handle, config.ordinal());
	}
	
	private native void jniDestroy(long handle);
	private native int jniGetRenderConfigType(long handle);
	private native void jniSetRenderConfigType(long handle, int config);

}

/*
 * Wraps a native transform so that position, rotation and scale can be read and set; every
 * accessor forwards the stored handle to a matching native call. Ownership decides cleanup. The
 * no-argument constructor creates a native object and owns it. The handle constructor wraps an
 * existing one and owns it only if asked. Finalize destroys the native object only when this
 * wrapper owns it.
 */
package com.im360.math;

public class Transform 
{
	/**
	 * Native object handle; zero means this wrapper has none.
	 */
	private long _handle = 0;
	/**
	 * When true, finalize destroys the native object.
	 */
	private boolean _myHandle = false;
	
	public Transform()
	{
		_handle = jniCreate();
		_myHandle = true;
	}
	
	public Transform(long handle, boolean takeOwnership) 
	{
		_handle = handle;
		_myHandle = takeOwnership;
		
		// A zero handle skips native initialisation and leaves an empty wrapper.
		if(_handle == 0)
			return;
		
		jniInit(_handle);
	}
	
	public long getNativeHandle()
	{
		return _handle;
	}
	
	/**
	 * After this call, finalize destroys the handle, so at most one wrapper of a given handle
	 * should own it, or the native object is destroyed more than once.
	 */
	public void takeOwnership()
	{
		_myHandle = true;
	}
	
	// -------------------------------------------------------------
	// java core interface
	// -------------------------------------------------------------
	@Override
	protected void finalize()  throws Throwable
	{
		// Only a positive, owned handle is destroyed; a borrowed handle stays alive for its owner.
		if(_handle > 0 && _myHandle) 
			jniDestroy(_handle);
		
		super.finalize();
	}
	
	public float getX()
	{
		return jniGetX(_handle);
	}
	
	public void setX(float x)
	{
		jniSetX(_handle, x);
	}
	
	public float getY()
	{
		return jniGetY(_handle);
	}
	
	public void setY(float y)
	{
		jniSetY(_handle, y);
	}

	
	public float getZ()
	{
		return jniGetZ(_handle);
	}
	
	public void setZ(float z)
	{
		jniSetZ(_handle, z);
	}
	
	/**
	 * Sets all three coordinates in one native call instead of three separate ones.
	 */
	public void setPosition(float x, float y, float z)
	{
		jniSetPosition(_handle, x, y, z);
	}
	
	public float getRotationX()
	{
		return jniGetRotationX(_handle);
	}
	
	public void setRotationX(float rx)
	{
		jniSetRotationX(_handle, rx);
	}
	
	public float getRotationY()
	{
		return jniGetRotationY(_handle);
	}
	
	public void setRotationY(float ry)
	{
		jniSetRotationY(_handle, ry);
	}
	
	public float getRotationZ()
	{
		return jniGetRotationZ(_handle);
	}
	
	public void setRotationZ(float rz)
	{
		jniSetRotationZ(_handle, rz);
	}
	
	/**
	 * Uses the same single-call pattern for the three rotation components; their units come from
	 * the native side.
	 */
	public void setRotation(float rx, float ry, float rz)
	{
		jniSetRotation(_handle, rx, ry, rz);
	}
	
	public float getScaleX()
	{
		return jniGetScaleX(_handle);
	}
	
	public void setScaleX(float sx)
	{
		jniSetScaleX(_handle, sx);
	}
	public float getScaleY()
	{
		return jniGetScaleY(_handle);
	}
	
	public void setScaleY(float sy)
	{
		jniSetScaleY(_handle, sy);
	}
	public float getScaleZ()
	{
		return jniGetScaleZ(_handle);
	}
	
	public void setScaleZ(float sz)
	{
		jniSetScaleZ(_handle, sz);
	}
	
	public void setScale(float sx, float sy, float sz)
	{
		jniSetScale(_handle, sx, sy, sz);
	}
	
	/**
	 * Passes one factor in a single native call, unlike setScale, which takes three.
	 */
	public void setUniformScale(float s)
	{
		jniSetUniformScale(_handle, s);
	}
	
	// -------------------------------------------------------------
	// native interface
	// -------------------------------------------------------------
	private native long jniCreate();
	/**
	 * Finalize ignores the value this returns.
	 */
	private native long jniDestroy(long handle);
	private native void jniInit(long handle);

	private native float jniGetX(long handle);	
	private native void jniSetX(long handle, float x);	

	private native float jniGetY(long handle);
	private native void jniSetY(long handle, float y);

	private native float jniGetZ(long handle);
	private native void jniSetZ(long handle, float z);
	private native void jniSetPosition(long handle, float x, float y, float z);

	private native float jniGetRotationX(long handle);
	private native void jniSetRotationX(long handle, float rx);

	private native float jniGetRotationY(long handle);
	private native void jniSetRotationY(long handle, float ry);

	private native float jniGetRotationZ(long handle);
	private native void jniSetRotationZ(long handle, float rz);
	private native void jniSetRotation(long handle, float rx, float ry, float rz);
	
	private native float jniGetScaleX(long handle);
	private native void jniSetScaleX(long handle, float sx);

	private native float jniGetScaleY(long handle);
	private native void jniSetScaleY(long handle, float sy);

	private native float jniGetScaleZ(long handle);
	private native void jniSetScaleZ(long handle, float sz);
	
	private native void jniSetScale(long handle, float sx, float sy, float sz);
	private native void jniSetUniformScale(long handle, float s);
}

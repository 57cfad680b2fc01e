/*
 * Wraps a native key-value store through a handle that is either created here or passed in. Typed
 * getters and setters forward the key, value or default to native code, and fromFile loads a file
 * into the same store. _myHandle records ownership, and finalize destroys only an owned, positive
 * handle.
 */
package com.im360.util;

import com.im360.IObject;

import java.io.File;

/**
 * Native key-value property store that can be loaded from a file.
 */

public class PropertyBag implements IObject
{
	protected long _handle;
	/**
	 * When false, finalize leaves the handle alive after this object is collected.
	 */
	protected boolean _myHandle;
	
	public PropertyBag()
	{
		_handle = jniCreate();
		_myHandle = true;
		jniInit(_handle);
	}
	
	public PropertyBag(long handle, boolean takeOwnership)
	{
		_handle = handle;
		_myHandle = takeOwnership;
		// A zero handle skips jniInit, yet the object is still built, and later calls pass 0 to
		// native code.
		if (_handle != 0)
		    jniInit(_handle);
	}
	
	protected void finalize() throws Throwable {
		if (_handle > 0 && _myHandle)
		{
			jniDestroy(_handle);
		}		
		super.finalize();
	}
	
	/*
	 * For internal use.
	 */
	@Override
	public long getNativeHandle()
	{
		return _handle;
	}
	
	public String getString(String key)
	{
		// Always passes an empty string as the default, unlike the other getters, which take a
		// default from the caller.
		return jniGetString(_handle, key, "");
	}
	public void setString(String key, String val)
	{
		jniSetString(_handle, key, val);
	}
	public boolean getBool(String key, boolean def) {
		return jniGetBool(_handle, key, def);
	}
	public void setBool(String key, boolean val) {
		jniSetBool(_handle, key, val);
	}
	public int getInt(String key, int def) {
		return jniGetInt(_handle, key, def);
	}
	public void setInt(String key, int val) {
		jniSetInt(_handle, key, val);
	}
	public float getFloat(String key, float def) {
		return jniGetFloat(_handle, key, def);
	}
	public void setFloat(String key, float val) {
		jniSetFloat(_handle, key, val);
	}
	public double getDouble(String key, double def)
	{
		return jniGetDouble(_handle, key, def);
	}
	public void setDouble(String key, double val)
	{
		jniSetDouble(_handle, key, val);
	}
	
	public boolean fromFile(File file)
	{
		// A missing file returns false without calling into the native store.
		if (file.exists() == false) return false;
		return jniFromFile(_handle, file.getAbsolutePath());
	}
	
	
    private native long jniCreate();
	private native void jniDestroy(long handle);
	private native void jniInit(long handle);

    private native boolean jniFromFile(long handle, String pathFile);
	private native java.lang.String jniGetString(long handle, String key, java.lang.String def);
	private native void jniSetString(long handle, String key, String val);
	private native boolean jniGetBool(long handle, String key, boolean def);
	private native void jniSetBool(long handle, String key, boolean val);
	private native int jniGetInt(long handle, String key, int def);
	private native void jniSetInt(long handle, String key, int val);
	private native float jniGetFloat(long handle, String key, float def);
	private native void jniSetFloat(long handle, String key, float val);
	private native double jniGetDouble(long handle, String key, double def);
	private native void jniSetDouble(long handle, String key, double val);
	
}

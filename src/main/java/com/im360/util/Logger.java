/*
 * Wraps the native logger behind one lazily created Java instance. instance() builds it on the
 * first call, and the constructor fetches the native handle and initializes it. Each logging
 * method forwards the tag and message along with that handle. open points the native logger at a
 * file, with overwrite defaulting to true.
 */
package com.im360.util;

import com.im360.IObject;

import java.io.File;

/**
 * Singleton wrapper around the native logger.
 */
public class Logger implements IObject
{
	private long _handle;

	private Logger()
	{
		// The handle comes from jniGetHandle rather than a create call, and jniInit runs on it at
		// once, before any logging method can use it.
		_handle = jniGetHandle();
		jniInit(_handle);
	}
	
	@Override
	public long getNativeHandle()
	{
		return _handle;
	}
	
	private static Logger _instance;
	
	/**
	 * Get Logger instance to work with. Instance is created on first use.
	 * @return instance of the logger
	 */
	public static synchronized Logger instance()
	{
		// synchronized keeps two threads from each building a Logger on the first call.
		if (_instance == null)
		{
			_instance = new Logger();
		}
		return _instance;
	}
	
	protected void finalize() throws Throwable {
		if (_handle > 0)
			jniDestroy(_handle);
		
		super.finalize();
	}
	
	public boolean open(File logFile)
	{
		return open(logFile,true);
	}
	public boolean open(File logFile, boolean overwrite)
	{
		return jniOpen(_handle, logFile.getAbsolutePath(), overwrite);
	}
	public void debug(String logTag, String logMessage)
	{
		jniDebug(_handle, logTag, logMessage);
	}
	public void info(String logTag, String logMessage)
	{
		jniInfo(_handle, logTag, logMessage);
	}
	public void warn(String logTag, String logMessage)
	{
		jniWarn(_handle, logTag, logMessage);
	}
	
	public void error(String logTag, String logMessage)
	{
		jniError(_handle, logTag, logMessage);
	}
	
	private native void jniInit(long handle);
	private native long jniGetHandle();
	private native void jniDestroy(long handle);
	private native boolean jniOpen(long handle, String logFile, boolean overwrite);
	private native void jniDebug(long handle, String tag, String message);
	private native void jniInfo(long handle, String tag, String message);
	private native void jniWarn(long handle, String tag, String message);
	private native void jniError(long handle, String tag, String message);    

}

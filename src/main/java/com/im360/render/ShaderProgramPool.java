/*
 * Holds one process-wide native shader program pool, created lazily on the first instance() call
 * under the class lock and released from finalize. Each public method forwards to native code with
 * the stored handle.
 */
package com.im360.render;

import com.im360.IObject;

public class ShaderProgramPool implements IObject {
	
	private long _handle;
	
	private static ShaderProgramPool _instance;
	
	
	private ShaderProgramPool() {
		// The handle is fetched first and then initialised; finalize destroys it only when it is
		// positive.
		_handle = jniGetHandle();
		jniInit(_handle);
	}
	
	public synchronized static ShaderProgramPool instance() {
		if (null == _instance) {
			_instance = new ShaderProgramPool();
			
		}
		return _instance;
	}
	
	@Override
	protected void finalize() throws Throwable {
		if (_handle > 0) {
			jniDestroy(_handle);
			
		}
		super.finalize();
	}
	
	@Override
	public long getNativeHandle() {
		return _handle;
	}
	
	
	public void setRootPath( String rootPath ) {
		jniSetRootPath(_handle, rootPath);
	}
	
	public void clearAll() {
		jniClearAll(_handle);
	}
	
	
	private native void jniInit(long handle);
	private native void jniDestroy(long handle);
	private native long jniGetHandle();
	private native void jniSetRootPath(long handle, String rootPath);
	private native void jniClearAll(long handle);
	
}

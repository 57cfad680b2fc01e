/*
 * Wraps a native package loader behind a handle, with the same create, adopt and finalize
 * ownership rules as the channel service. It also adds a static cache keyed by a source id string,
 * which passes package handles to native code.
 */
package com.im360.ws;

import com.im360.ws.entities.PackageEntity;

public class Packages {

	private long _handle;
	private boolean _myHandle;

	public Packages() {
		_handle = jniCreate();
		_myHandle = true;

		jniInit(_handle);
	}

	public Packages(long handle, boolean takeOwnership) {
		_handle = handle;
		this._myHandle = takeOwnership;

		if (_handle != 0)
			jniInit(_handle);
	}

	@Override
	protected void finalize() throws Throwable {
		// Frees only a positive handle that this object owns.
		if (_handle > 0 && _myHandle)
			jniDestroy(_handle);

		super.finalize();
	}

	public long getNativeHandle() {
		return _handle;
	}

	public PackageEntity loadPackage(long packageId, int recursionLevel) {
		long handle = jniLoadPackage(_handle, packageId, recursionLevel);
		if (handle == 0)
			return null;

		// The returned entity owns the handle, so its finalizer frees the native package.
		return new PackageEntity(handle, true);
	}

	// STATIC - CACHE

	public static boolean rememberPackage(String sourceId, PackageEntity pkg) {
		// Throws NullPointerException when pkg is null; the boolean result comes straight from
		// native code.
		return jniRememberPackage(sourceId, pkg.getNativeHandle());
	}

	public static boolean recallPackage(String sourceId, PackageEntity pkg) {
		return jniRecallPackage(sourceId, pkg.getNativeHandle());
	}

	/**
	 * Needs only the key string, not a package.
	 */
	public static void forgetPackage(String sourceId) {
		jniForgetPackage(sourceId);
	}

	private native long jniCreate();

	private native long jniDestroy(long handle);

	private native void jniInit(long handle);

	private native long jniLoadPackage(long handle, long packageId, int recursionLevel);

	private static native boolean jniRememberPackage(String sourceId, long packageHandle);

	private static native boolean jniRecallPackage(String sourceId, long packageHandle);

	private static native void jniForgetPackage(String sourceId);
}

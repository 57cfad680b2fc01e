/*
 * Event subtype carrying the outcome of a catalog install: a status code, the source file, the
 * entity id, and whether a package or a video was installed. Each value is read from the native
 * event through its handle.
 */
package com.im360.event;

public class CatalogEvent extends Event {

	public enum EventId {
		
		INSTALL_STATUS
		
	}

	public enum StatusCode {
		
		SUCCESS,
		REJECTED,
		STARTED
		
	}
	
	public enum InstallType {
		
		PACKAGE,
		VIDEO
		
	}

	public CatalogEvent(long handle) {
		super(handle);
	}

    public CatalogEvent(long handle, boolean takeOwnership) {
    	super(handle, takeOwnership);
    }
    
	/**
	 * Static so that EventListener can test a raw handle before deciding to wrap it as a
	 * CatalogEvent.
	 */
	public static boolean isHandleValid(long handle) {
		return jniIsHandleValid(handle);
	}
	
	public CatalogEvent.StatusCode getStatusCode() {
		int code = jniGetStatusCode(_handle);
		
		// Only 0 and 1 are told apart; every other native code, including unknown ones, reads as
		// STARTED.
		if (code == 0)
			return CatalogEvent.StatusCode.SUCCESS;
	
		if (code == 1)
			return CatalogEvent.StatusCode.REJECTED;

		return CatalogEvent.StatusCode.STARTED;
	}
	
	public String getSourceFile() {
		return jniGetSourceFile(_handle);
	}
	
	public long getEntityId() {
		return jniGetEntityId(_handle);
	}
	
	public CatalogEvent.InstallType getInstallType() {
		int type = jniGetInstallType(_handle);
		
		// Any type other than 0 is reported as VIDEO.
		if (type == 0)
			return CatalogEvent.InstallType.PACKAGE;
		
		return CatalogEvent.InstallType.VIDEO;
	}

	// jni methods
	
	private native long jniCreate(int point);
	private native void jniDestroy(long handle);	
	private native void jniInit(long handle);	
		
	private static native boolean jniIsHandleValid(long handle);

	private native int jniGetStatusCode(long handle);
	private native String jniGetSourceFile(long handle);
	private native long jniGetEntityId(long handle);
	private native int jniGetInstallType(long handle);
	
}

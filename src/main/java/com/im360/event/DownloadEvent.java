/*
 * Download event subtype. Its accessors read and write the native event's URL and destination, and
 * read its byte counts and HTTP status. Each call goes straight to native code through the
 * inherited handle.
 */
package com.im360.event;

public class DownloadEvent extends Event {

	public enum EventId {
		
		DOWNLOAD_STARTED,
		DOWNLOAD_COMPLETE,
		DOWNLOAD_FAILED,
		DOWNLOAD_PROGRESS,
		DOWNLOAD_CANCELED,
		DOWNLOAD_PAUSED,
		DOWNLOAD_RESUMED
	}

	/**
	 * The protected one-argument form takes ownership without native initialisation. The public
	 * form lets the caller decide ownership and initialises non-zero handles.
	 */
	protected DownloadEvent(long handle) {
		super(handle);
	}

    public DownloadEvent(long handle, boolean takeOwnership) {
    	super(handle, takeOwnership);
    }
    
    public String getUrl() {
    	return jniGetUrl(_handle);
    }

    public void setUrl(String value) {
    	jniSetUrl(_handle, value);
    }
    
    public String getDestination() {
    	return jniGetDestination(_handle);
    }

    public void setDestination(String value) {
    	jniSetDestination(_handle, value);
    }

    /**
     * Bytes received so far and content length together give progress; for example, 512 of 2048 is
     * 25 percent.
     */
    public long getBytesReceived() {
    	return jniGetBytesReceived(_handle);
    }

    public long getContentLength() {
    	return jniGetContentLength(_handle);
    }

    public int getHttpStatus() {
    	return jniGetHttpStatus(_handle);
    }

	
	// jni methods
	
	private native String jniGetUrl(long handle);	
	private native void jniSetUrl(long handle, String url);
	private native String jniGetDestination(long handle);	
	private native void jniSetDestination(long handle, String destination);
	private native long jniGetBytesReceived(long handle);
	private native long jniGetContentLength(long handle);
	private native int jniGetHttpStatus(long handle);		
}

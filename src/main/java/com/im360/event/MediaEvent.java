/*
 * Media playback event subtype whose only extra data is a URL, which can be read and written on
 * the native event through the inherited handle. EventId lists the media states it can report.
 */
package com.im360.event;

public class MediaEvent extends Event {
	
	public enum EventId {
		MEDIA_LOADED,
		MEDIA_UNLOADED,
		MEDIA_PAUSED,
		MEDIA_PLAYING,
		MEDIA_ENDED,
		MEDIA_ERROR,		
		MEDIA_STALLED,
		MEDIA_STALL_RECOVERED,
		MEDIA_LOAD_INITIATED,
		MEDIA_LOADED_TIMES_CHANGED,
		MEDIA_PLAYBACK_BUFFER_EMPTY_CHANGED,
		MEDIA_READY_TO_PLAY,
		
	}

	protected MediaEvent(long handle) {
		super(handle);
	}

	public MediaEvent(long handle, boolean takeOwnership) {
    	super(handle, takeOwnership);
    }
	
    public String getUrl() {
    	return jniGetUrl(_handle);
    }

    public void setUrl(String value) {
    	jniSetUrl(_handle, value);
    }
	
	
	// jni methods
	
	private native String jniGetUrl(long handle);	
	private native void jniSetUrl(long handle, String url);
}

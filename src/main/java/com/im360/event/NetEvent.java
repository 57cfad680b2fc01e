/*
 * Network request event subtype. It exposes the request URL, which can also be set, plus the
 * response body and the response code. Each value is fetched from the native event on every call.
 */
package com.im360.event;

public class NetEvent extends Event {

	public enum EventId {
		REQUEST_COMPLETED,
		REQUEST_FAILED
	}	

	protected NetEvent(long handle) {
		super(handle);
	}

	public NetEvent(long handle, boolean takeOwnership) {
    	super(handle, takeOwnership);
    }
	
    public String getUrl() {
    	return jniGetUrl(_handle);
    }

    public void setUrl(String value) {
    	jniSetUrl(_handle, value);
    }

    public String getResponse() {
    	return jniGetResponse(_handle);
    }

    public int getResponseCode() {
    	return jniGetResponseCode(_handle);
    }

	
	// jni methods
	
	private native String jniGetUrl(long handle);	
	private native void jniSetUrl(long handle, String url);
	
	private native String jniGetResponse(long handle);
	private native int jniGetResponseCode(long handle);

}

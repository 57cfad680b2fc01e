/*
 * Event carrying a tap's screen position; each coordinate getter returns -1 when the event has no
 * native handle, and otherwise reads the value from native code.
 */
package com.im360.event;

public class TapEvent extends Event
{
	public enum EventId
	{
		Tapped
	}
	
	protected TapEvent(long handle)
	{
		super(handle);
	}
	
	public TapEvent(long handle, boolean takeOwnership) 
	{
		super(handle, takeOwnership);
	}
	
	public float getScreenX()
	{
		if(getNativeHandle() == 0)
			return -1;
		
		return jniGetScreenX(getNativeHandle());
	}
	
	public float getScreenY()
	{
		if(getNativeHandle() == 0)
			return -1;
		
		return jniGetScreenY(getNativeHandle());
	}
	
	private native float jniGetScreenX(long handle);
	private native float jniGetScreenY(long handle);
}

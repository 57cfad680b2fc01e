/*
 * Event for time, duration and buffered-range changes; getTime reads a single float from the
 * native event through the inherited handle.
 */
package com.im360.event;

public class TimeChangeEvent extends Event
{
	public enum EventId
	{
		TIME_CHANGED,
		DURATION_CHANGED,
		BUFFERED_START_TIME_CHANGED,
		BUFFERED_END_TIME_CHANGED
	}
	
	protected TimeChangeEvent(long handle)
	{
		super(handle);
	}
	
	public TimeChangeEvent(long handle, boolean takeOwnership) 
	{
		super(handle, takeOwnership);
	}
	
	public float getTime()
	{
		return jniGetTime(_handle);
	}
	
	private native float jniGetTime(long handle);
}

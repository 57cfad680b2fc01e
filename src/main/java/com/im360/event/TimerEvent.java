/*
 * Event signalling that a timer's interval was reached; it adds no data beyond Event.
 */
package com.im360.event;

public class TimerEvent extends Event
{
	public enum EventId
	{
		INTERVAL_REACHED
	}
	
	protected TimerEvent(long handle)
	{
		super(handle);
	}
	
	public TimerEvent(long handle, boolean takeOwnership) 
	{
		super(handle, takeOwnership);
	}
}

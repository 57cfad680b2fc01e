/*
 * Event tagging frames added to or removed from a time sequence; both constructors only forward to
 * Event.
 */
package com.im360.event;

public class TimeSequenceEvent extends Event
{
	public enum EventId
	{
		FRAME_ADDED,
		FRAME_REMOVED
	}
	
	protected TimeSequenceEvent(long handle)
	{
		super(handle);
	}
	
	public TimeSequenceEvent(long handle, boolean takeOwnership) 
	{
		super(handle, takeOwnership);
	}
}

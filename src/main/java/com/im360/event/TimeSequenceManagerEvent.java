/*
 * Event tagging sequences added to or removed from a manager; both constructors simply forward to
 * Event.
 */
package com.im360.event;

public class TimeSequenceManagerEvent extends Event
{
	public enum EventId
	{
		SEQUENCE_ADDED,
		SEQUENCE_REMOVED
	}
	
	protected TimeSequenceManagerEvent(long handle)
	{
		super(handle);
	}
	
	public TimeSequenceManagerEvent(long handle, boolean takeOwnership) 
	{
		super(handle, takeOwnership);
	}
}

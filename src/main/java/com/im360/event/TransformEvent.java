/*
 * Event reporting position, rotation or scale changes; the constructors only forward the handle to
 * Event.
 */
package com.im360.event;

public class TransformEvent extends Event
{
	public enum EventId
	{
		POSITION_CHANGED,
		ROTATION_CHANGED,
		SCALE_CHANGED
	}
	
	protected TransformEvent(long handle)
	{
		super(handle);
	}
	
	public TransformEvent(long handle, boolean takeOwnership) 
	{
		super(handle, takeOwnership);
	}
}

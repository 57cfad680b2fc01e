/*
 * Screen event subtype that adds only the SCREEN_SET identifier to the base Event.
 */
package com.im360.event;

public class ScreenEvent extends Event {

	public enum EventId {
		
		SCREEN_SET

	}

	protected ScreenEvent(long handle) {
		super(handle);
	}

    public ScreenEvent(long handle, boolean takeOwnership) {
    	super(handle, takeOwnership);
    }
}

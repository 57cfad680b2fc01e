/*
 * Event subtype for node hierarchy and component changes, with no accessors beyond the base Event.
 */
package com.im360.event;

public class NodeEvent extends Event {

	public enum EventId {
		
		ADDED_TO_PARENT,
		REMOVED_FROM_PARENT,
		COMPONENT_ADDED,
		COMPONENT_REMOVED
	}

	protected NodeEvent(long handle) {
		super(handle);
	}

    public NodeEvent(long handle, boolean takeOwnership) {
    	super(handle, takeOwnership);
    }
}

/*
 * Scene event subtype that adds only the SCENE_RESET identifier to the base Event.
 */
package com.im360.event;

public class SceneEvent extends Event {

	public enum EventId {
		
		SCENE_RESET

	}

	protected SceneEvent(long handle) {
		super(handle);
	}

    public SceneEvent(long handle, boolean takeOwnership) {
    	super(handle, takeOwnership);
    }
}

/*
 * Scene manager event subtype for scene activation and deactivation, with no extra accessors.
 */
package com.im360.event;

public class SceneManagerEvent extends Event {

	public enum EventId {
		
		SCENE_ACTIVATED,
		SCENE_DEACTIVATED

	}

	protected SceneManagerEvent(long handle) {
		super(handle);
	}

    public SceneManagerEvent(long handle, boolean takeOwnership) {
    	super(handle, takeOwnership);
    }
}

/*
 * Player event subtype with no accessors of its own; EventId names the scene-manager and snapshot
 * notifications.
 */
package com.im360.event;

public class PlayerEvent extends Event {

	public enum EventId {
		
		SCENE_MANAGER_SET,
		SNAPSHOT_SAVED
	}

	protected PlayerEvent(long handle) {
		super(handle);
	}

    public PlayerEvent(long handle, boolean takeOwnership) {
    	super(handle, takeOwnership);
    }
}

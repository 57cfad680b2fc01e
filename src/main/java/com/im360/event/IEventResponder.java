/*
 * Callback interface that EventListener forwards each delivered event to.
 */
package com.im360.event;

public interface IEventResponder {

	void onEvent(Event event);
	
}

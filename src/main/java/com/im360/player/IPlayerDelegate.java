/*
 * Callbacks that Player fires after native creation and after each rendered frame.
 */
package com.im360.player;

public interface IPlayerDelegate 
{
	void onPlayerInitialized();
	void onPlayerRender();
}

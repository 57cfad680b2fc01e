package com.im360.ws.entities;

/**
 * Levels of detail used when loading entities.
 */
public class EntityLevel {
	/**
	 * No entity data.
	 */
	public static int NONE = 0;

	/**
	 * Only the entity identifier.
	 */
	public static int ID_ONLY = 1;

	/**
	 * Fully loaded entity.
	 */
	public static int FULL = 2;
}

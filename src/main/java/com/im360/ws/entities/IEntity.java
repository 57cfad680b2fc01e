package com.im360.ws.entities;

import com.im360.IObject;

/**
 * Common contract for native-backed entities keyed by a numeric id.
 */
public interface IEntity extends IObject {

	/**
	 * Returns the unique identifier for the entity.
	 */
	public long getKey();

	/**
	 * Removes all data from the existing entity.
	 */
	public void clear();

	/**
	 * Returns the entity as JSON string.
	 */
	public String getJson();

	/**
	 * Parses an entity JSON string and assigns the data to this entity.
	 */
	public void parseJson(String json);
}

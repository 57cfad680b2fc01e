package com.im360.util;

/**
 * Runnable that carries an arbitrary data object.
 */
public abstract class RunnableData implements Runnable
{
	public Object data;
	
	public RunnableData(Object data)
	{
		// The field is public and mutable, so it can be reassigned after construction.
		this.data = data;
	}
	
	public RunnableData() { }
}

/*
 * A ray held as origin and direction arrays; the constructor keeps the given arrays rather than
 * copies.
 */
package com.im360.math;

public class Ray3 
{
	public float[] origin = { 0, 0, 0 };
	public float[] direction = { 0, 0, 0 };
	
	public Ray3()
	{
	}
	
	public Ray3(float[] origin, float[] direction)
	{
		this.origin = origin;
		this.direction = direction;
	}
}

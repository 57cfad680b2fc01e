/*
 * Gesture phase codes that Player sends with its native pan and pinch calls.
 */
package com.im360.input;

public class HumanInput 
{
	public static int STARTED = 1;
	public static int CHANGED = 2;
	public static int ENDED = 3;
}

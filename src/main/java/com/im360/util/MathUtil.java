package com.im360.util;

/**
 * Utility class for small math helpers
 * 
 */
public class MathUtil
{
	/**
	 * Squared distance between two points, which spares the square root when only a comparison
	 * or a ratio is needed.
	 */
	public static double getDistanceSquared(double x0, double y0, double x1, double y1)
	{
		// For example, (0,0) and (3,4) give 9 + 16 = 25, where the distance itself is 5.
		double dx = x1 - x0;
		double dy = y1 - y0;
		return dx * dx + dy * dy;
	}
}

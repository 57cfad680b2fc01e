/*
 * Classifies a file path by asking native code for an integer media code and mapping that code to
 * MediaType.
 */
package com.im360.util;

/**
 * Utility class to help working with media formats
 * 
 */
public class MediaUtil
{
	public static enum MediaType
	{
		UNKNOWN,
		VIDEO,
		IMAGE,
		AUDIO,
		SCENE
	}

	public static MediaType getMediaType(String file)
	{
		int type = jniGetMediaType(file);
		switch (type)
		{
			case 1: return MediaType.VIDEO;
			case 2: return MediaType.IMAGE;
			case 3: return MediaType.AUDIO;
			case 4: return MediaType.SCENE;
			// Codes outside 1 to 4, including 0, fall to UNKNOWN.
			default: return MediaType.UNKNOWN;
		}
	}
	
	private static native int jniGetMediaType(String file);
	
}

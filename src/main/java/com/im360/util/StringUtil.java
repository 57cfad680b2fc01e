package com.im360.util;

import java.io.File;

/**
 * Utility class to work with strings
 * 
 */
public class StringUtil
{
	/**
	 * Gets out of the File its extension
	 * @param file file the extension needs to be extracted from 
	 * @return extension of the file (f.e. file.txt - <b>txt</b>, file.png - <b>png</b>) or null is there is no extension in the name of the file
	 */
	public static String getExtension(File file)
	{
		if (file == null)
			return null;
		
		return getExtension(file.getName());
	}
	

    /**
	 * Gets out of the File's name its extension
	 * @param file name of the file extension need to be extracted from 
	 * @return extension of the file (f.e. file.txt - <b>txt</b>, file.png - <b>png</b>) or null is there is no extension in the name of the file
	 */

	public static String getExtension(String file)
	{
		if (file == null)
			return null;

		int pos = file.lastIndexOf('.');
		// A dot at index 0 gives null, so ".cfg" has no extension; "a.b.c" gives "c", and "file."
		// gives "".
		if (pos <= 0)
			return null;
		
		return file.substring(pos+1);
	}
	
	/**
	 * Replace extension of the file with the one given
	 * @param file name of the file to replace extension of
	 * @param extension extension to use instead of the old one
	 * @return name of the file with the new extension
	 */
    public static String replaceExtension(String file, String extension)
	{
    	// The extension is appended after a dot, e.g. ("a.txt","png") gives "a.png"; a leading-dot
    	// name such as ".cfg" gives ".cfg.png", and a null extension gives "a.null".
    	if (file == null)
    		return null;
    	int pos = file.lastIndexOf('.');
    	String base;
    	if( pos <= 0 )
    	{
    		base = file;
    	}
    	else
    	{	
    		base = file.substring(0, pos);
    	}
    	return base + "." + extension;
	}
    
}

/*
 * Holds string properties behind a lazily built shared instance and exposes them as booleans.
 */
package com.im360.hardware;

import java.util.Properties;

public class Device 
{
	private static Device _instance = null;
	
	public static synchronized Device instance()
	{
		if (_instance == null)
		{
			_instance = new Device();
		}
		
		return _instance;
	}
	
	private Properties _properties;
		
	public Device()
	{
		_properties = new Properties();
	}
		
	/**
	 * A missing or unparsable value reads as false, since parseBoolean accepts only "true" in any
	 * case; any exception also yields false.
	 */
	public boolean getBool(String key)
	{
		boolean result = false;
		
		try
		{
			result = Boolean.parseBoolean(_properties.getProperty(key));
		}
		catch(Exception x)
		{
			result = false;
		}
		
		return result;
	}
	
	public void setBool(String key, boolean value)
	{
		_properties.setProperty(key, Boolean.toString(value));
	}
}

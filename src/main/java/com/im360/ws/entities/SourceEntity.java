/*
 * Wraps a native source record reached through a long handle. Every scalar property read and write
 * goes to a matching native call, while child package, video and thumbnail wrappers are kept in
 * Java-side vectors. A source is either created fresh and owns its native object, or adopted from
 * an existing handle, in which case the constructor also builds child wrappers from the handle
 * arrays the native side returns. The ownership flag decides whether finalization destroys the
 * native object, and JSON output and parsing go straight through the handle, so they reflect
 * native state rather than the Java vectors.
 */
package com.im360.ws.entities;

import java.util.Vector;

public class SourceEntity implements IEntity
{
	/**
	 * Allocates a new native object and owns it, so the finalizer will release it; jniInit runs
	 * before any accessor can be used.
	 */
	public SourceEntity()
	{
		_handle = jniCreate();
		_myHandle = true;
		jniInit(_handle);
	}
	/**
	 * Adopts an existing handle; takeOwnership false leaves its release to whoever else holds it,
	 * and a zero handle skips jniInit. Child arrays are then read and wrapped in the order
	 * packages, videos, thumbnails. An empty array leaves that vector null rather than empty, so
	 * getter callers must check for null: two package handles and no video handles give a
	 * two-element _packages and a null _videos.
	 */
	public SourceEntity(long handle, boolean takeOwnership)
	{
		_handle = handle;
		_myHandle = takeOwnership;
		if (_handle != 0)
			jniInit(_handle);
		long[] handles = jniGetPackages(_handle);
		if (handles.length > 0)
		{
			_packages = new Vector<PackageEntity>();
			for (int i = 0; i < handles.length; i++)
			{
				// Each child wrapper owns its own handle, so its finalizer destroys it
				// independently of this source.
				PackageEntity p = new PackageEntity(handles[i], true);
				p.takeOwnership();
				_packages.add(p);
			}
		}
		handles = jniGetVideos(_handle);
		if (handles.length > 0)
		{
			_videos = new Vector<VideoEntity>();
			for (int i = 0; i < handles.length; i++)
			{
				VideoEntity v = new VideoEntity(handles[i], true);
				v.takeOwnership();
				_videos.add(v);
			}
		}
		handles = jniGetThumbnails(_handle);
		if (handles.length > 0)
		{
			_thumbnails = new Vector<ThumbnailEntity>();
			for (int i = 0; i < handles.length; i++)
			{
				ThumbnailEntity t = new ThumbnailEntity(handles[i], true);
				t.takeOwnership();
				_thumbnails.add(t);
			}
		}
	}
	
	/**
	 * Marks this wrapper as the one that releases the native object; nothing here gives ownership
	 * back.
	 */
	public void takeOwnership()
	{
		_myHandle = true;
	}
	
	/**
	 * Destroys the native object only when the handle is positive and owned; the long returned by
	 * jniDestroy is ignored, and timing depends on garbage collection.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if (_handle > 0 && _myHandle)
			jniDestroy(_handle);
		super.finalize();
	}
	
	@Override
	public void clear()
	{
		jniClear(_handle);
	}
	
	@Override
	public long getNativeHandle()
	{
		return _handle;
	}
	
	/**
	 * The key is the source id read from native state, so it changes whenever setSourceId or
	 * parseJson changes that id.
	 */
	@Override
	public long getKey()
	{
		return getSourceId();
	}
	
	public long getSourceId()
	{
		return jniGetSourceId(_handle);
	}
	public void setSourceId(long id)
	{
		jniSetSourceId(_handle, id);
	}
	
	public String getSourceName()
	{
		return jniGetSourceName(_handle);
	}
	public void setSourceName(String value)
	{
		jniSetSourceName(_handle, value);
	}
	
	public String getSourceDescription()
	{
		return jniGetSourceDescription(_handle);
	}
	public void setSourceDescription(String value)
	{
		jniSetSourceDescription(_handle, value);
	}
	
	public String getSourceKeywords()
	{
		return jniGetSourceKeywords(_handle);
	}
	public void setSourceKeywords(String value)
	{
		jniSetSourceKeywords(_handle, value);
	}
	
	public String getSourceAddress()
	{
		return jniGetSourceAddress(_handle);
	}
	public void setSourceAddress(String value)
	{
		jniSetSourceAddress(_handle, value);
	}
	
	public String getSourceCity()
	{
		return jniGetSourceCity(_handle);
	}
	public void setSourceCity(String value)
	{
		jniSetSourceCity(_handle, value);
	}
	
	public String getSourceState()
	{
		return jniGetSourceState(_handle);
	}
	public void setSourceState(String value)
	{
		jniSetSourceState(_handle, value);
	}
	
	public String getSourceZip()
	{
		return jniGetSourceZip(_handle);
	}
	public void setSourceZip(String value)
	{
		jniSetSourceZip(_handle, value);
	}
	
	public String getSourceCountry()
	{
		return jniGetSourceCountry(_handle);
	}
	public void setSourceCountry(String value)
	{
		jniSetSourceCountry(_handle, value);
	}
	
	public double getSourceLatitude()
	{
		return jniGetSourceLatitude(_handle);
	}
	public void setSourceLatitude(double value)
	{
		jniSetSourceLatitude(_handle, value);
	}
	
	public double getSourceLongitude()
	{
		return jniGetSourceLongitude(_handle);
	}
	public void setSourceLongitude(double value)
	{
		jniSetSourceLongitude(_handle, value);
	}
	
	public float getSourceFramesFps()
	{
		return jniGetSourceFramesFps(_handle);
	}
	public void setSourceFramesFps(float value)
	{
		jniSetSourceFramesFps(_handle, value);
	}
	
	public float getSourceCameraOffsetHeading()
	{
		return jniGetSourceCameraOffsetHeading(_handle);
	}
	public void setSourceCameraOffsetHeading(float value)
	{
		jniSetSourceCameraOffsetHeading(_handle, value);
	}
	
	public String getSourceDateAdded()
	{
		return jniGetSourceDateAdded(_handle);
	}
	public void setSourceDateAdded(String value)
	{
		jniSetSourceDateAdded(_handle, value);
	}
	
	public String getSourceDateUpdated()
	{
		return jniGetSourceDateUpdated(_handle);
	}
	public void setSourceDateUpdated(String value)
	{
		jniSetSourceDateUpdated(_handle, value);
	}
	
	/**
	 * Returns the Java-side vector itself, which is null when the native side reported no packages
	 * at construction.
	 */
	public Vector<PackageEntity> getPackages()
	{
		return _packages;
	}
	/**
	 * Only replaces the Java field; nothing here passes the vector to the native object, so
	 * getJson will not reflect it.
	 */
	public void setPackages(Vector<PackageEntity> packages)
	{
		_packages = packages;
	}
	
	public Vector<VideoEntity> getVideos()
	{
		return _videos;
	}
	public void setVideos(Vector<VideoEntity> videos)
	{
		_videos = videos;
	}
	
	public Vector<ThumbnailEntity> getThumbnails()
	{
		return _thumbnails;
	}
	public void setThumbnails(Vector<ThumbnailEntity> thumbs)
	{
		_thumbnails = thumbs;
	}
	
	/**
	 * Serialization is produced by the native side from the handle's current state.
	 */
	@Override
	public String getJson()
	{
		return jniGetJson(_handle);
	}
	
	/**
	 * Parsing writes into the native object; the child vectors built by the constructor are not
	 * rebuilt here.
	 */
	@Override
	public void parseJson(String json)
	{
		jniParseJson(_handle, json);
	}
	
	// Private declarations
	private long _handle;
	/**
	 * True when finalization must destroy the native object.
	 */
	private boolean _myHandle;
	/**
	 * Stays null until the adopting constructor finds at least one package handle or setPackages
	 * assigns it.
	 */
	private Vector<PackageEntity> _packages;
	private Vector<VideoEntity> _videos;
	private Vector<ThumbnailEntity> _thumbnails;
	
	// Private native interface
	private native long jniCreate();
	private native long jniDestroy(long handle);
	private native void jniInit(long handle);
	private native void jniClear(long handle);
	private native long jniGetSourceId(long handle);
	private native void jniSetSourceId(long handle, long id);
	private native String jniGetSourceName(long handle);
	private native void jniSetSourceName(long handle, String value);
	private native String jniGetSourceDescription(long handle);
	private native void jniSetSourceDescription(long handle, String value);
	private native String jniGetSourceKeywords(long handle);
	private native void jniSetSourceKeywords(long handle, String value);
	private native String jniGetSourceAddress(long handle);
	private native void jniSetSourceAddress(long handle, String value);
	private native String jniGetSourceCity(long handle);
	private native void jniSetSourceCity(long handle, String value);
	private native String jniGetSourceState(long handle);
	private native void jniSetSourceState(long handle, String value);
	private native String jniGetSourceZip(long handle);
	private native void jniSetSourceZip(long handle, String value);
	private native String jniGetSourceCountry(long handle);
	private native void jniSetSourceCountry(long handle, String value);
	private native double jniGetSourceLatitude(long handle);
	private native void jniSetSourceLatitude(long handle, double value);
	private native double jniGetSourceLongitude(long handle);
	private native void jniSetSourceLongitude(long handle, double value);
	private native float jniGetSourceFramesFps(long handle);
	private native void jniSetSourceFramesFps(long handle, float value);
	private native float jniGetSourceCameraOffsetHeading(long handle);
	private native void jniSetSourceCameraOffsetHeading(long handle, float value);
	private native String jniGetSourceDateAdded(long handle);
	private native void jniSetSourceDateAdded(long handle, String value);
	private native String jniGetSourceDateUpdated(long handle);
	private native void jniSetSourceDateUpdated(long handle, String value);
	private native long[] jniGetPackages(long handle);
	private native long[] jniGetVideos(long handle);
	private native long[] jniGetThumbnails(long handle);
	private native String jniGetJson(long handle);
	private native void jniParseJson(long handle, String json);
}

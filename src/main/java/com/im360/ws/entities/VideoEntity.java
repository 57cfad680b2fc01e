/*
 * Wraps a native video record through a long handle. Every property, from ids and file details to
 * stream, audio, thumbnail, URL and place fields, is read and written by a native call with no
 * Java-side copy, so values always come from the native object's current state. A video is created
 * fresh and owned, or adopted from an existing handle, as SourceEntity does for each video handle
 * its native side lists. The ownership flag decides whether finalization destroys the native
 * object, and JSON output and parsing also go through the handle.
 */
package com.im360.ws.entities;

public class VideoEntity implements IEntity
{
	/**
	 * Allocates and owns a new native object, then runs jniInit on it before any accessor is
	 * called.
	 */
	public VideoEntity()
	{
		_handle = jniCreate();
		_myHandle = true;
		jniInit(_handle);
	}
	/**
	 * Adopts a handle; a zero handle is stored but jniInit is skipped, and every later accessor
	 * still passes that zero to its native call.
	 */
	public VideoEntity(long handle, boolean takeOwnership)
	{
		_handle = handle;
		_myHandle = takeOwnership;
		if (_handle != 0)
			jniInit(_handle);
	}
	
	/**
	 * Once set, ownership cannot be dropped from Java, and finalization will then destroy a
	 * positive handle.
	 */
	public void takeOwnership()
	{
		_myHandle = true;
	}
	
	/**
	 * Only a positive, owned handle is destroyed; a zero or unowned handle is left alone, and the
	 * result of jniDestroy is ignored.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		if (_handle > 0 && _myHandle)
			jniDestroy(_handle);
		super.finalize();
	}
	
	/**
	 * Delegates to the native clear on the same handle; the handle and ownership flag stay as they
	 * are.
	 */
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
	 * The key is the video id, not the source id, so two videos of one source have different keys
	 * as long as their video ids differ.
	 */
	@Override
	public long getKey()
	{
		return getVideoId();
	}
	
	/**
	 * The source id is a separate native field from the video id; setting it does not change
	 * getKey.
	 */
	public long getSourceId()
	{
		return jniGetSourceId(_handle);
	}
	public void setSourceId(long id)
	{
		jniSetSourceId(_handle, id);
	}
	
	/**
	 * Read fresh from native state on each call, so setVideoId or parseJson changes what getKey
	 * returns.
	 */
	public long getVideoId()
	{
		return jniGetVideoId(_handle);
	}
	public void setVideoId(long id)
	{
		jniSetVideoId(_handle, id);
	}
	
	public String getVideoName()
	{
		return jniGetVideoName(_handle);
	}
	public void setVideoName(String value)
	{
		jniSetVideoName(_handle, value);
	}
	
	public String getVideoPath()
	{
		return jniGetVideoPath(_handle);
	}
	public void setVideoPath(String value)
	{
		jniSetVideoPath(_handle, value);
	}
	
	public String getVideoFile()
	{
		return jniGetVideoFile(_handle);
	}
	public void setVideoFile(String value)
	{
		jniSetVideoFile(_handle, value);
	}
	
	/**
	 * File size crosses the boundary as a long, so a value such as 3000000000, beyond the int
	 * range, fits on the Java side.
	 */
	public long getVideoFilesize()
	{
		return jniGetVideoFilesize(_handle);
	}
	public void setVideoFilesize(long value)
	{
		jniSetVideoFilesize(_handle, value);
	}
	
	public String getVideoFormat()
	{
		return jniGetVideoFormat(_handle);
	}
	public void setVideoFormat(String value)
	{
		jniSetVideoFormat(_handle, value);
	}
	
	/**
	 * Width, height and audio channels are ints, while video bitrate, audio bitrate and audio
	 * frequency are longs.
	 */
	public int getVideoWidth()
	{
		return jniGetVideoWidth(_handle);
	}
	public void setVideoWidth(int value)
	{
		jniSetVideoWidth(_handle, value);
	}
	
	public int getVideoHeight()
	{
		return jniGetVideoHeight(_handle);
	}
	public void setVideoHeight(int value)
	{
		jniSetVideoHeight(_handle, value);
	}
	
	public long getVideoBitrate()
	{
		return jniGetVideoBitrate(_handle);
	}
	public void setVideoBitrate(long value)
	{
		jniSetVideoBitrate(_handle, value);
	}
	
	public String getVideoCodec()
	{
		return jniGetVideoCodec(_handle);
	}
	public void setVideoCodec(String value)
	{
		jniSetVideoCodec(_handle, value);
	}
	
	/**
	 * Frame rate and duration are floats, so a value like 29.97 keeps its fraction.
	 */
	public float getVideoFps()
	{
		return jniGetVideoFps(_handle);
	}
	public void setVideoFps(float value)
	{
		jniSetVideoFps(_handle, value);
	}
	
	public float getVideoDuration()
	{
		return jniGetVideoDuration(_handle);
	}
	public void setVideoDuration(float value)
	{
		jniSetVideoDuration(_handle, value);
	}
	
	public int getVideoAudioChannels()
	{
		return jniGetVideoAudioChannels(_handle);
	}
	public void setVideoAudioChannels(int value)
	{
		jniSetVideoAudioChannels(_handle, value);
	}
	
	public long getVideoAudioBitrate()
	{
		return jniGetVideoAudioBitrate(_handle);
	}
	public void setVideoAudioBitrate(long value)
	{
		jniSetVideoAudioBitrate(_handle, value);
	}
	
	public long getVideoAudioFrequency()
	{
		return jniGetVideoAudioFrequency(_handle);
	}
	public void setVideoAudioFrequency(long value)
	{
		jniSetVideoAudioFrequency(_handle, value);
	}
	
	public String getVideoAudioCodec()
	{
		return jniGetVideoAudioCodec(_handle);
	}
	public void setVideoAudioCodec(String value)
	{
		jniSetVideoAudioCodec(_handle, value);
	}
	
	/**
	 * The plain and 2x thumbnail values are separate native fields from the thumbnail URL pair
	 * further down.
	 */
	public String getVideoThumb()
	{
		return jniGetVideoThumb(_handle);
	}
	public void setVideoThumb(String value)
	{
		jniSetVideoThumb(_handle, value);
	}
	
	public String getVideoThumb2x()
	{
		return jniGetVideoThumb2x(_handle);
	}
	public void setVideoThumb2x(String value)
	{
		jniSetVideoThumb2x(_handle, value);
	}
	
	public String getVideoKeywords()
	{
		return jniGetVideoKeywords(_handle);
	}
	public void setVideoKeywords(String value)
	{
		jniSetVideoKeywords(_handle, value);
	}
	
	public String getVideoDescription()
	{
		return jniGetVideoDescription(_handle);
	}
	public void setVideoDescription(String value)
	{
		jniSetVideoDescription(_handle, value);
	}
	
	public String getVideoUrl()
	{
		return jniGetVideoUrl(_handle);
	}
	public void setVideoUrl(String value)
	{
		jniSetVideoUrl(_handle, value);
	}
	
	public String getVideoExternalUrl()
	{
		return jniGetVideoExternalUrl(_handle);
	}
	public void setVideoExternalUrl(String value)
	{
		jniSetVideoExternalUrl(_handle, value);
	}
	
	public String getVideoMetaComment()
	{
		return jniGetVideoMetaComment(_handle);
	}
	public void setVideoMetaComment(String value)
	{
		jniSetVideoMetaComment(_handle, value);
	}
	
	/**
	 * Stored apart from getVideoThumb and getVideoThumb2x; nothing in Java derives one from the
	 * other.
	 */
	public String getVideoThumbUrl()
	{
		return jniGetVideoThumbUrl(_handle);
	}
	public void setVideoThumbUrl(String value)
	{
		jniSetVideoThumbUrl(_handle, value);
	}
	
	public String getVideoThumb2xUrl()
	{
		return jniGetVideoThumb2xUrl(_handle);
	}
	public void setVideoThumb2xUrl(String value)
	{
		jniSetVideoThumb2xUrl(_handle, value);
	}
	
	/**
	 * City, state, zip and country are plain strings passed through without any check in Java.
	 */
	public String getVideoCity()
	{
		return jniGetVideoCity(_handle);
	}
	public void setVideoCity(String value)
	{
		jniSetVideoCity(_handle, value);
	}
	
	public String getVideoState()
	{
		return jniGetVideoState(_handle);
	}
	public void setVideoState(String value)
	{
		jniSetVideoState(_handle, value);
	}
	
	public String getVideoZip()
	{
		return jniGetVideoZip(_handle);
	}
	public void setVideoZip(String value)
	{
		jniSetVideoZip(_handle, value);
	}
	
	public String getVideoCountry()
	{
		return jniGetVideoCountry(_handle);
	}
	public void setVideoCountry(String value)
	{
		jniSetVideoCountry(_handle, value);
	}
	
	/**
	 * Latitude and longitude are doubles with no range check in Java; any value is handed to the
	 * native side.
	 */
	public double getVideoLatitude()
	{
		return jniGetVideoLatitude(_handle);
	}
	public void setVideoLatitude(double value)
	{
		jniSetVideoLatitude(_handle, value);
	}
	
	public double getVideoLongitude()
	{
		return jniGetVideoLongitude(_handle);
	}
	public void setVideoLongitude(double value)
	{
		jniSetVideoLongitude(_handle, value);
	}
	
	/**
	 * Dates are exchanged as strings; no parsing or format check happens in Java.
	 */
	public String getVideoDateAdded()
	{
		return jniGetVideoDateAdded(_handle);
	}
	public void setVideoDateAdded(String value)
	{
		jniSetVideoDateAdded(_handle, value);
	}
	
	public String getVideoDateUpdated()
	{
		return jniGetVideoDateUpdated(_handle);
	}
	public void setVideoDateUpdated(String value)
	{
		jniSetVideoDateUpdated(_handle, value);
	}
	
	/**
	 * Serialization is produced by the native side from the handle's current fields.
	 */
	@Override
	public String getJson()
	{
		return jniGetJson(_handle);
	}
	
	/**
	 * Parsing writes into the native object on this handle, and the getters read from that same
	 * object, so later reads see whatever the native parse stored.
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
	
	// Private native interface
	private native long jniCreate();
	private native long jniDestroy(long handle);
	private native void jniInit(long handle);
	private native void jniClear(long handle);
	private native long jniGetSourceId(long handle);
	private native void jniSetSourceId(long handle, long id);
	private native long jniGetVideoId(long handle);
	private native void jniSetVideoId(long handle, long id);
	private native String jniGetVideoName(long handle);
	private native void jniSetVideoName(long handle, String value);
	private native String jniGetVideoPath(long handle);
	private native void jniSetVideoPath(long handle, String value);
	private native String jniGetVideoFile(long handle);
	private native void jniSetVideoFile(long handle, String value);
	private native long jniGetVideoFilesize(long handle);
	private native void jniSetVideoFilesize(long handle, long value);
	private native String jniGetVideoFormat(long handle);
	private native void jniSetVideoFormat(long handle, String value);
	private native int jniGetVideoWidth(long handle);
	private native void jniSetVideoWidth(long handle, int value);
	private native int jniGetVideoHeight(long handle);
	private native void jniSetVideoHeight(long handle, int value);
	private native long jniGetVideoBitrate(long handle);
	private native void jniSetVideoBitrate(long handle, long value);
	private native String jniGetVideoCodec(long handle);
	private native void jniSetVideoCodec(long handle, String value);
	private native float jniGetVideoFps(long handle);
	private native void jniSetVideoFps(long handle, float value);
	private native float jniGetVideoDuration(long handle);
	private native void jniSetVideoDuration(long handle, float value);
	private native int jniGetVideoAudioChannels(long handle);
	private native void jniSetVideoAudioChannels(long handle, int value);
	private native long jniGetVideoAudioBitrate(long handle);
	private native void jniSetVideoAudioBitrate(long handle, long value);
	private native long jniGetVideoAudioFrequency(long handle);
	private native void jniSetVideoAudioFrequency(long handle, long value);
	private native String jniGetVideoAudioCodec(long handle);
	private native void jniSetVideoAudioCodec(long handle, String value);
	private native String jniGetVideoThumb(long handle);
	private native void jniSetVideoThumb(long handle, String value);
	private native String jniGetVideoThumb2x(long handle);
	private native void jniSetVideoThumb2x(long handle, String value);
	private native String jniGetVideoKeywords(long handle);
	private native void jniSetVideoKeywords(long handle, String value);
	private native String jniGetVideoDescription(long handle);
	private native void jniSetVideoDescription(long handle, String value);
	private native String jniGetVideoMetaComment(long handle);
	private native void jniSetVideoMetaComment(long handle, String value);
	private native String jniGetVideoUrl(long handle);
	private native void jniSetVideoUrl(long handle, String value);
	private native String jniGetVideoExternalUrl(long handle);
	private native void jniSetVideoExternalUrl(long handle, String value);
	private native String jniGetVideoThumbUrl(long handle);
	private native void jniSetVideoThumbUrl(long handle, String value);
	private native String jniGetVideoThumb2xUrl(long handle);
	private native void jniSetVideoThumb2xUrl(long handle, String value);
	private native String jniGetVideoCity(long handle);
	private native void jniSetVideoCity(long handle, String value);
	private native String jniGetVideoState(long handle);
	private native void jniSetVideoState(long handle, String value);
	private native String jniGetVideoZip(long handle);
	private native void jniSetVideoZip(long handle, String value);
	private native String jniGetVideoCountry(long handle);
	private native void jniSetVideoCountry(long handle, String value);
	private native double jniGetVideoLatitude(long handle);
	private native void jniSetVideoLatitude(long handle, double value);
	private native double jniGetVideoLongitude(long handle);
	private native void jniSetVideoLongitude(long handle, double value);
	private native String jniGetVideoDateAdded(long handle);
	private native void jniSetVideoDateAdded(long handle, String value);
	private native String jniGetVideoDateUpdated(long handle);
	private native void jniSetVideoDateUpdated(long handle, String value);
	private native String jniGetJson(long handle);
	private native void jniParseJson(long handle, String json);
}

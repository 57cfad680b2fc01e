/*
 * Wraps one native channel record. Scalar fields such as id, name, flags, dates, parent id and
 * thumbnail url are read and written straight through the native handle, while child channels,
 * sources, packages and videos are held in Java vectors. The handle constructor fills those
 * vectors once, by asking native code for each kind of child handle and wrapping each one in an
 * owning entity. A child ChannelEntity does the same in its own constructor, so a whole subtree is
 * wrapped eagerly. After that, the vectors and the native record are kept apart: the vector
 * setters change only Java fields, and clear and parseJson change only native data.
 */
package com.im360.ws.entities;

import java.util.Vector;

public class ChannelEntity implements IEntity {

	/**
	 * Native record address. Zero means none, and every accessor passes it on unchecked.
	 */
	private long _handle;
	/**
	 * Decides whether finalize frees the native record. takeOwnership can only set it to true.
	 */
	private boolean _myHandle;

	/**
	 * Stays null unless the handle constructor finds at least one child; an empty native list
	 * leaves it null.
	 */
	private Vector<ChannelEntity> _channels;
	private Vector<SourceEntity> _sources;
	private Vector<PackageEntity> _packages;
	private Vector<VideoEntity> _videos;

	public ChannelEntity() {
		// Creates a native record but does not call jniInit, and leaves all child vectors null.
		_handle = jniCreate();
		this._myHandle = true;
	}

	public ChannelEntity(long handle, boolean takeOwnership) {
		_handle = handle;
		this._myHandle = takeOwnership;

		// A zero handle leaves the entity empty: no init, no child lookups, and all vectors null.
		if (_handle == 0)
			return;

		jniInit(_handle);

		// channels
		long[] handles = jniGetChannels(_handle);
		if (handles.length > 0) {
			this._channels = new Vector<ChannelEntity>();
			for (int i = 0; i < handles.length; i++) {
				// Recursion happens here: each child reads its own children, so the depth follows
				// whatever the native tree holds.
				ChannelEntity e = new ChannelEntity(handles[i], true);
				e.takeOwnership();
				this._channels.add(e);
			}
		}

		// sources
		handles = jniGetSources(_handle);
		if (handles.length > 0) {
			this._sources = new Vector<SourceEntity>();
			for (int i = 0; i < handles.length; i++) {
				SourceEntity e = new SourceEntity(handles[i], true);
				e.takeOwnership();
				this._sources.add(e);
			}
		}

		// packages
		handles = jniGetPackages(_handle);
		if (handles.length > 0) {
			this._packages = new Vector<PackageEntity>();
			for (int i = 0; i < handles.length; i++) {
				PackageEntity e = new PackageEntity(handles[i], true);
				e.takeOwnership();
				this._packages.add(e);
			}
		}

		// videos
		handles = jniGetVideos(_handle);
		if (handles.length > 0) {
			this._videos = new Vector<VideoEntity>();
			for (int i = 0; i < handles.length; i++) {
				VideoEntity e = new VideoEntity(handles[i], true);
				e.takeOwnership();
				this._videos.add(e);
			}
		}
	}

	@Override
	public long getNativeHandle() {
		return _handle;
	}

	public void takeOwnership() {
		this._myHandle = true;
	}

	@Override
	protected void finalize() throws Throwable {
		// Frees only a positive handle that this object owns. Children are separate objects, each
		// freed by its own finalizer.
		if (_handle > 0 && _myHandle)
			jniDestroy(_handle);

		super.finalize();
	}

	@Override
	public void clear() {
		// Changes only the native record; the child vectors keep their entities.
		jniClear(_handle);
	}

	@Override
	public long getKey() {
		// The key is the native channel id, so it changes after setChannelId.
		return getChannelId();
	}

	public long getChannelId() {
		return jniGetChannelId(_handle);
	}

	public void setChannelId(long channelId) {
		jniSetChannelId(_handle, channelId);
	}

	public String getChannelName() {
		return jniGetChannelName(_handle);
	}

	public void setChannelName(String channelName) {
		jniSetChannelName(_handle, channelName);
	}

	public boolean getChannelActive() {
		return jniGetChannelActive(_handle);
	}

	public void setChannelActive(boolean active) {
		jniSetChannelActive(_handle, active);
	}

	public boolean getChannelPublic() {
		return jniGetChannelPublic(_handle);
	}

	public void setChannelPublic(boolean channelPublic) {
		jniSetChannelPublic(_handle, channelPublic);
	}

	public String getChannelDateAdded() {
		return jniGetChannelDateAdded(_handle);
	}

	public void setChannelDateAdded(String dateAdded) {
		jniSetChannelDateAdded(_handle, dateAdded);
	}

	public String getChannelDateUpdated() {
		return jniGetChannelDateUpdated(_handle);
	}

	public void setChannelDateUpdated(String dateUpdated) {
		jniSetChannelDateUpdated(_handle, dateUpdated);
	}

	public long getChannelParentId() {
		return jniGetChannelParentId(_handle);
	}

	public void setChannelParentId(long parentChannelId) {
		jniSetChannelParentId(_handle, parentChannelId);
	}

	public String getChannelThumbUrl() {
		return jniGetChannelThumbUrl(_handle);
	}

	public void setChannelThumbUrl(String thumbUrl) {
		jniSetChannelThumbUrl(_handle, thumbUrl);
	}

	public Vector<ChannelEntity> getChannels() {
		return _channels;
	}

	public void setChannels(Vector<ChannelEntity> channels) {
		// Replaces the Java vector only; nothing is written to the native record.
		this._channels = channels;
	}

	public Vector<SourceEntity> getSources() {
		return _sources;
	}

	public void setSources(Vector<SourceEntity> sources) {
		this._sources = sources;
	}

	public Vector<PackageEntity> getPackages() {
		return _packages;
	}

	public void setPackages(Vector<PackageEntity> packages) {
		this._packages = packages;
	}

	public Vector<VideoEntity> getVideos() {
		return _videos;
	}

	public void setVideos(Vector<VideoEntity> videos) {
		this._videos = videos;
	}

	@Override
	public String getJson() {
		// Native code builds the JSON from the native record; vectors set through the setters are
		// not passed in.
		return jniGetJson(_handle);
	}

	@Override
	public void parseJson(String json) {
		// Updates only the native record; the child vectors built at construction are not rebuilt.
		jniParseJson(_handle, json);
	}

	private native long jniCreate();

	private native long jniDestroy(long handle);

	private native void jniInit(long handle);

	private native void jniClear(long handle);

	private native long jniGetChannelId(long handle);

	private native void jniSetChannelId(long handle, long channelId);

	private native String jniGetChannelName(long handle);

	private native void jniSetChannelName(long handle, String channelName);

	private native boolean jniGetChannelActive(long handle);

	private native void jniSetChannelActive(long handle, boolean active);

	private native boolean jniGetChannelPublic(long handle);

	private native void jniSetChannelPublic(long handle, boolean channelPublic);

	private native String jniGetChannelDateAdded(long handle);

	private native void jniSetChannelDateAdded(long handle, String dateAdded);

	private native String jniGetChannelDateUpdated(long handle);

	private native void jniSetChannelDateUpdated(long handle, String dateUpdated);

	private native long jniGetChannelParentId(long handle);

	private native void jniSetChannelParentId(long handle, long channelParentId);

	private native String jniGetChannelThumbUrl(long handle);

	private native void jniSetChannelThumbUrl(long handle, String channelThumbUrl);

	private native long[] jniGetChannels(long handle);

	private native long[] jniGetSources(long handle);

	private native long[] jniGetPackages(long handle);

	private native long[] jniGetVideos(long handle);

	private native String jniGetJson(long handle);

	private native void jniParseJson(long handle, String json);
}

/*
 * Wraps a native channel service behind a handle. The no-argument constructor creates and
 * initialises its own native object, while the second constructor adopts an existing handle. Each
 * query passes the handle to a native call and wraps the channel handles it returns in
 * ChannelEntity objects that own them, so their finalizers free the native data.
 * getLastResponseCode reads the status that native code reports for the handle.
 */
package com.im360.ws;

import com.im360.IObject;
import com.im360.ws.entities.ChannelEntity;

import java.util.Vector;

public class Channels implements IObject {

	private long _handle;
	/**
	 * When true, finalize destroys the native object. Only the constructors set it.
	 */
	private boolean _myHandle;

	public Channels() {
		_handle = jniCreate();
		this._myHandle = true;

		jniInit(_handle);
	}

	public Channels(long handle, boolean takeOwnership) {
		_handle = handle;
		this._myHandle = takeOwnership;

		// A zero handle is stored but not initialised, so later calls pass zero to native code.
		if (_handle != 0)
			jniInit(_handle);
	}

	@Override
	protected void finalize() throws Throwable {
		// Only a positive, owned handle is destroyed; a borrowed one is left to its owner.
		if (_handle > 0 && _myHandle)
			jniDestroy(_handle);

		super.finalize();
	}

	@Override
	public long getNativeHandle() {
		return _handle;
	}

	public int getLastResponseCode() {
		return jniGetLastResponseCode(_handle);
	}

	public Vector<ChannelEntity> getChannelList(boolean asTreeRoot) {
		// Passes 0 as the recursion level.
		return getChannelList(asTreeRoot, 0);
	}

	public Vector<ChannelEntity> getChannelList(boolean asTreeRoot, int recursionLevel) {
		long[] handles = jniGetChannelList(_handle, asTreeRoot, recursionLevel);
		// An empty native result gives null, not an empty vector, so callers must check for null.
		if (handles.length == 0)
			return null;

		Vector<ChannelEntity> list = new Vector<ChannelEntity>();
		for (int i = 0; i < handles.length; i++) {
			ChannelEntity e = new ChannelEntity(handles[i], true);
			e.takeOwnership();
			list.add(e);
		}

		return list;
	}

	public ChannelEntity loadChannel(long channelId, int videoAmount, int thumbAmount) {
		return loadChannel(channelId, videoAmount, thumbAmount, 0);
	}

	public ChannelEntity loadChannel(long channelId, int videoAmount, int thumbAmount, int recursionLevel) {
		// A zero handle from native code means nothing was loaded and becomes null.
		long handle = jniLoadChannel(_handle, channelId, videoAmount, thumbAmount, recursionLevel);
		if (handle == 0)
			return null;

		ChannelEntity chan = new ChannelEntity(handle, true);
		chan.takeOwnership();
		return chan;
	}

	private native long jniCreate();

	private native long jniDestroy(long handle);

	private native void jniInit(long handle);

	private native int jniGetLastResponseCode(long handle);

	private native long[] jniGetChannelList(long handle, boolean asTreeRoot, int recursionLevel);

	private native long jniLoadChannel(long handle, long channelId, int videoAmount, int thumbAmount, int recursionLevel);
}

/*
 * Static entry points that load sources and channels from native code, either by one id string or
 * by a single list string such as sourceIdCsv, which is passed to native code as is. A single load
 * returns null for a zero handle, and a list load returns null for an empty array. Otherwise each
 * handle is wrapped in an entity that owns it and is freed by that entity's finalizer. Overloads
 * without a recursion level pass 0.
 */
package com.im360.ws;

import com.im360.ws.entities.ChannelEntity;
import com.im360.ws.entities.SourceEntity;

import java.util.Vector;

public class Ws360 {

	public static SourceEntity loadSource(String sourceId) {
		return loadSource(sourceId, 0);
	}

	public static SourceEntity loadSource(String sourceId, int recursionLevel) {
		long handle = jniLoadSource(sourceId, recursionLevel);
		// Zero means nothing was loaded.
		if (handle == 0)
			return null;

		SourceEntity e = new SourceEntity(handle, true);
		e.takeOwnership();
		return e;
	}

	public static Vector<SourceEntity> loadSources(String sourceIdCsv) {
		return loadSources(sourceIdCsv, 0);
	}

	public static Vector<SourceEntity> loadSources(String sourceIdCsv, int recursionLevel) {
		long[] handles = jniLoadSources(sourceIdCsv, recursionLevel);
		// An empty array returns null rather than an empty vector.
		if (handles.length == 0)
			return null;

		Vector<SourceEntity> list = new Vector<SourceEntity>();
		for (int i = 0; i < handles.length; i++) {
			// The result keeps the order of the native array, one entity per handle.
			SourceEntity source = new SourceEntity(handles[i], true);
			source.takeOwnership();
			list.add(source);
		}

		return list;
	}

	public static ChannelEntity loadChannel(String channelId) {
		return loadChannel(channelId, 0);
	}

	public static ChannelEntity loadChannel(String channelId, int recursionLevel) {
		// Same rule as loadSource: a zero handle becomes null, and any other handle becomes an
		// owning entity.
		long handle = jniLoadChannel(channelId, recursionLevel);
		if (handle == 0)
			return null;

		ChannelEntity e = new ChannelEntity(handle, true);
		e.takeOwnership();
		return e;
	}

	public static Vector<ChannelEntity> loadChannels(String channelIdCsv) {
		return loadChannels(channelIdCsv, 0);
	}

	public static Vector<ChannelEntity> loadChannels(String channelIdCsv, int recursionLevel) {
		long[] handles = jniLoadChannels(channelIdCsv, recursionLevel);
		// As with sources, an empty array gives null.
		if (handles.length == 0)
			return null;

		Vector<ChannelEntity> list = new Vector<ChannelEntity>();
		for (int i = 0; i < handles.length; i++) {
			ChannelEntity channel = new ChannelEntity(handles[i], true);
			channel.takeOwnership();
			list.add(channel);
		}

		return list;
	}

	private native static long jniLoadSource(String sourceId, int recursionLevel);

	private native static long[] jniLoadSources(String sourceIdCsv, int recursionLevel);

	private native static long jniLoadChannel(String channelId, int recursionLevel);

	private native static long[] jniLoadChannels(String channelIdCsv, int recursionLevel);
}

/*
 * Exposes the native content catalog of channels, packages and videos as a process-wide singleton
 * that is also an event dispatcher. Listeners added to it attach to the same native handle that
 * the catalog calls use. Each public method forwards _handle, plus plain ids or entity handles, to
 * a JNI call. Integer results are mapped to ResultCode, and returned native handles are wrapped as
 * ChannelEntity, PackageEntity or VideoEntity. A missing single entity comes back as null, and an
 * empty list also comes back as null rather than as an empty Vector.
 */
package com.im360.catalog;

import com.im360.event.EventDispatcher;
import com.im360.ws.entities.ChannelEntity;
import com.im360.ws.entities.PackageEntity;
import com.im360.ws.entities.VideoEntity;

import java.util.Vector;

public class Catalog extends EventDispatcher {

	/**
	 * Declared in the same order as the native integer codes, so for 0 to 8 each constant's
	 * ordinal equals the code that toResultCode maps to it.
	 */
	public static enum ResultCode {		
 		SUCCESS, 				
		ERROR_ALREADY_INSTALLED,
		ERROR_INVALID_LICENSE,  
		ERROR_INVALID_PACKAGE,  
		ERROR_PACKAGE_NOT_FOUND,
		ERROR_SOURCE_NOT_FOUND, 
		ERROR_ENTITY_NOT_FOUND, 
		ERROR_INVALID_ENTITY,   
		ERROR_FAILED,
		CODE_UNKNOWN
	}		
	
	private static Catalog _instance = null;

	/**
	 * The base constructor receives handle 0, so it skips its own jniInit. The catalog then takes
	 * the native singleton handle, owns it, and initialises it once here.
	 */
	private Catalog() {
		super(0, true);
		_handle = jniGetHandle();
		_myHandle = true;
		jniInit(_handle);
	}
	
	/**
	 * The dispatcher's add and remove listener calls use this same handle.
	 */
	public long getNativeHandle() {
		return _handle;
	}

	public static synchronized Catalog instance() {
		if (_instance == null)
			_instance = new Catalog();
		
		return _instance;
	}
	
    protected void finalize() throws Throwable {
    	if (_handle > 0 && _myHandle)
    		jniDestroy(_handle);
    	
    	super.finalize();
    }
	
	/**
	 * Returns the native integer result unchanged rather than converting it through toResultCode.
	 */
	public int cancelInstall(String identifier) {
		return jniCancelInstall(_handle, identifier);
	}
	
	private ResultCode toResultCode (int resultCode) {
		
		// Codes 0 to 8 map one to one. Anything else, such as -1 or 9, becomes CODE_UNKNOWN
		// instead of throwing.
		switch(resultCode) {
		
			case  0: return ResultCode.SUCCESS;
			case  1: return ResultCode.ERROR_ALREADY_INSTALLED;
			case  2: return ResultCode.ERROR_INVALID_LICENSE;  
			case  3: return ResultCode.ERROR_INVALID_PACKAGE;  
			case  4: return ResultCode.ERROR_PACKAGE_NOT_FOUND;
			case  5: return ResultCode.ERROR_SOURCE_NOT_FOUND; 
			case  6: return ResultCode.ERROR_ENTITY_NOT_FOUND; 
			case  7: return ResultCode.ERROR_INVALID_ENTITY;   
			case  8: return ResultCode.ERROR_FAILED;
			default: return ResultCode.CODE_UNKNOWN;
		}
	}

	// channel methods
	
	public ResultCode installChannel(ChannelEntity channel) {
				
		// A null entity is answered here with ERROR_INVALID_ENTITY and never reaches native code.
		if (channel == null)
			return ResultCode.ERROR_INVALID_ENTITY;
		
		return toResultCode(jniInstallChannel(_handle, channel.getNativeHandle()));	
	}
	
	public ChannelEntity getChannel(long channelId, int childDepth, int packageDepth, int videoDepth) {
		
		// The three depth arguments are forwarded unchanged as the native max child, package and
		// video depths.
		long ce = jniGetChannel(_handle, channelId, childDepth, packageDepth, videoDepth);
		
		// A zero handle means native code found no channel, so the caller gets null instead of a
		// wrapper.
		if (ce == 0) 
			return null;
			
		return new ChannelEntity(ce, true);
	}
	
	// package methods
		
	public ResultCode installPackage(String identifier, PackageEntity pack) {
		
		if (pack == null)
			return ResultCode.ERROR_INVALID_ENTITY;
		
		// Only the entity is null-checked; identifier is forwarded as given, null included.
		return toResultCode(jniInstallPackage(_handle, identifier, pack.getNativeHandle()));	
	}
		
	public ResultCode deletePackage(long id) {
		// The id goes straight to native code, and its integer answer is mapped through
		// toResultCode.
		return toResultCode(jniDeletePackage(_handle, id));	
	}
	
	public ResultCode deletePackagesInChannel(ChannelEntity channel) {
		
		if (channel == null)
			return ResultCode.ERROR_INVALID_ENTITY;
		
		// Passes the channel's native handle, not an id, so the channel must already be a
		// native-backed entity.
		return toResultCode(jniDeletePackagesInChannel(_handle, channel.getNativeHandle()));	
	}
	
	public boolean isPackageInstalled(long id) {
		return jniIsPackageInstalled(_handle, id);	
	}
	
	public PackageEntity getPackage(long id) {
		
		long pe = jniGetPackage(_handle, id);
		
		if (pe == 0) 
			return null;
			
		return new PackageEntity(pe, true);
	}
	
	public Vector<ChannelEntity> getPackageChannels(long packageId, boolean includeParentChannels) {
		
		// includeParentChannels is forwarded for native code to apply; each returned handle is
		// wrapped as its own ChannelEntity.
		long[] handles = jniGetPackageChannels(_handle, packageId, includeParentChannels);

		// No handles yields null, so callers must null-check before iterating.
		if (handles.length == 0)
			return null;
		
		Vector<ChannelEntity> channels = new Vector<ChannelEntity>();
		
		for (int i = 0; i < handles.length; i++) {
			ChannelEntity channel = new ChannelEntity(handles[i], true);
			channels.add(channel);
		}
		
		return channels;		
	}

	public Vector<PackageEntity> getPackages() {
		
		long[] handles = jniGetPackages(_handle);
		
		if (handles.length == 0)
			return null;
		
		Vector<PackageEntity> packages = new Vector<PackageEntity>();
		
		for (int i = 0; i < handles.length; i++) {
			PackageEntity pack = new PackageEntity(handles[i], true);
			// takeOwnership is called on each wrapper right after construction and before it is
			// added to the result.
			pack.takeOwnership();
			packages.add(pack);
		}
		
		return packages;
	}
	
	public Vector<PackageEntity> getChannelPackages(long id) {
		
		// Same wrapping as getPackages, restricted to the package handles native code returns for
		// channel id.
		long[] handles = jniGetChannelPackages(_handle, id);
		
		if (handles.length == 0)
			return null;
		
		Vector<PackageEntity> packages = new Vector<PackageEntity>();
		
		for (int i = 0; i < handles.length; i++) {
			PackageEntity pack = new PackageEntity(handles[i], true);
			pack.takeOwnership();
			packages.add(pack);
		}
		
		return packages;
	}
	
	public long getInstalledPackageCount() {		
		// Read from native code on each call, as a long.
		return jniGetInstalledPackageCount(_handle);
	}
	
	// video methods
	
	public ResultCode installVideo(String identifier, VideoEntity video) {
		
		// A null video is rejected with ERROR_INVALID_ENTITY before any native call.
		if (video == null)
			return ResultCode.ERROR_INVALID_ENTITY;
		
		return toResultCode(jniInstallVideo(_handle, identifier, video.getNativeHandle()));	
	}
	
	public ResultCode deleteVideo(long id) {
		return toResultCode(jniDeleteVideo(_handle, id));	
	}

	public ResultCode deleteVideosInChannel(ChannelEntity channel) {
		
		if (channel == null)
			return ResultCode.ERROR_INVALID_ENTITY;
		
		// Uses the channel's native handle, the same way deletePackagesInChannel does.
		return toResultCode(jniDeleteVideosInChannel(_handle, channel.getNativeHandle()));	
	}

	public boolean isVideoInstalled(long id) {
		return jniIsVideoInstalled(_handle, id);	
	}
	
	public VideoEntity getVideo(long id) {
		
		// Zero from native code means no such video and becomes null.
		long ve = jniGetVideo(_handle, id);
		
		if (ve == 0) 
			return null;
			
		return new VideoEntity(ve, true);
	}
	
	public Vector<ChannelEntity> getVideoChannels(long videoId, boolean includeParentChannels) {
		
		long[] handles = jniGetVideoChannels(_handle, videoId, includeParentChannels);

		// An empty handle array gives null here as well.
		if (handles.length == 0)
			return null;
		
		Vector<ChannelEntity> channels = new Vector<ChannelEntity>();
		
		for (int i = 0; i < handles.length; i++) {
			ChannelEntity channel = new ChannelEntity(handles[i], true);
			// Each channel wrapper gets takeOwnership before being added, as the package and video
			// list methods do.
			channel.takeOwnership();
			channels.add(channel);
		}
		
		return channels;		
	}
	
	public Vector<VideoEntity> getVideos() {
		
		long[] handles = jniGetVideos(_handle);
		
		// An empty catalog gives null rather than an empty Vector.
		if (handles.length == 0)
			return null;
	
		Vector<VideoEntity> videos = new Vector<VideoEntity>();
		
		for (int i = 0; i < handles.length; i++) {
			VideoEntity video = new VideoEntity(handles[i], true);
			video.takeOwnership();
			videos.add(video);
		}
		
		return videos;
	}
	
	public Vector<VideoEntity> getChannelVideos(long id) {
		
		// Same wrapping and takeOwnership as getVideos, restricted to the handles native code
		// returns for channel id.
		long[] handles = jniGetChannelVideos(_handle, id);
		
		if (handles.length == 0)
			return null;
	
		Vector<VideoEntity> videos = new Vector<VideoEntity>();
		
		for (int i = 0; i < handles.length; i++) {
			VideoEntity video = new VideoEntity(handles[i], true);
			video.takeOwnership();
			videos.add(video);
		}
		
		return videos;
	}

	public long getInstalledVideoCount() {		
		return jniGetInstalledVideoCount(_handle);
	}
	
	// jni methods
	
	private native void jniInit(long handle);
	private native long jniGetHandle();
	private native void jniDestroy(long handle);
	private native int jniCancelInstall(long handle, String identifier);	

	private native int jniInstallChannel(long handle, long channel);

	private native long jniGetChannel(long handle, long id, int maxChildDepth, int maxPackageDepth, int maxVideoDepth);

	private native int  jniInstallPackage(long handle, String identifier, long pack);
	private native int  jniDeletePackage(long handle, long id);
	private native int  jniDeletePackagesInChannel(long handle, long channel);

	private native boolean jniIsPackageInstalled(long handle, long id);
	private native long jniGetPackage(long handle, long id);
	
	private native long[] jniGetPackages(long handle);	
	private native long[] jniGetChannelPackages(long handle, long channelId);
	private native long[] jniGetPackageChannels(long handle, long packageId, boolean includeParentChannels);
	
	private native long jniGetInstalledPackageCount(long handle);
	
	private native int jniInstallVideo(long handle, String identifier, long video);
	private native int jniDeleteVideo(long handle, long id);
	private native int jniDeleteVideosInChannel(long handle, long channel);
	
	private native boolean jniIsVideoInstalled(long handle, long id);
	private native long jniGetVideo(long handle, long id);	
	
	private native long[] jniGetVideos(long handle);
	private native long[] jniGetChannelVideos(long handle, long id);
	private native long[] jniGetVideoChannels(long handle, long videoId, boolean includeParentChannels);
	
	private native long jniGetInstalledVideoCount(long handle);

}

/*
 * Node subclass for a native scene, holding a Camera wrapper for its camera and an EventDispatcher
 * for listeners. init replaces Node.init, so even the Node constructor's call lands here and
 * builds both from the handle. release destroys an owned scene once and zeroes the handle. After
 * that, getIsActive and fromFile return false and the setters skip native code.
 */
package com.im360.scene;

import com.im360.event.EventDispatcher;
import com.im360.event.EventListener;
import com.im360.event.IEventDispatcher;

public class Scene extends Node implements IEventDispatcher {
	
	/**
	 * Null until init runs with a non-zero handle or setCamera is called.
	 */
	private Camera _camera;
	private EventDispatcher _eventDispatcher;
	
	protected Scene() {
		super(0, false);
		// With no handle yet, the dispatcher starts without one and the camera stays null until a
		// subclass calls init.
		_eventDispatcher = new EventDispatcher();
	}
	
	public Scene( long handle, boolean takeOwnership ) {
		super( handle, takeOwnership );
		_eventDispatcher = new EventDispatcher(handle, takeOwnership);
		init(handle, takeOwnership);
	}
	
	protected void init( long handle, boolean takeOwnership) {
		_handle = handle;
		_myHandle = takeOwnership;
		
		if (handle == 0) return;
		// The scene's own handle dispatches its events, also for a scene made by a subclass.
		_eventDispatcher = new EventDispatcher(handle, false);
		// The camera wrapper is marked as owning the handle the native scene returns.
		_camera = new Camera( jniGetCamera( _handle ), true );
	}
	
	public long getNativeHandle() {
		return _handle;
	}
	
	public void takeOwnership() {
		_myHandle = true;
	}
	
	@Override
	protected void finalize() throws Throwable {
		this.release();
		// Node.finalize then sees the zeroed handle and does not destroy again.
		super.finalize();
	}
	
	public void release() {
		if ( _handle != 0 && _myHandle ) {
			this.jniDestroy( _handle );
		}
		_handle = 0;
	}
	
	
	public Camera getCamera() {
		return _camera;
	}
	
	public void setCamera(Camera camera) {
		// The Java reference is kept even when the handle is zero; only the native call is
		// skipped.
		_camera = camera;
		if ( _handle != 0 ) {
			jniSetCamera(_handle, camera.getNativeHandle());
		}
	}
	
	public Node getRoot() {
		return null;
	}
	
	public void setIsActive(boolean active) {
		if ( _handle != 0 ) {
			jniSetIsActive( _handle , active);
		}
	}
	
	public boolean getIsActive() {
		if ( _handle == 0 ) {
			return false;
		}
		return jniGetIsActive( _handle );
	}

	public boolean fromFile(String fn) {
		if ( _handle == 0 ) {
			return false;
		}
		return jniFromFile( _handle , fn );
	}
	
	// IEventDispatcher 
	public void addEventListener(EventListener listener) {
		_eventDispatcher.addEventListener(listener);
	}
	public void removeEventListener(EventListener listener) {
		_eventDispatcher.removeEventListener(listener);
	}
	
	protected native void jniDestroy( long sceneHandle );
	private native boolean jniGetIsActive( long sceneHandle );
	private native void jniSetIsActive( long sceneHandle , boolean isActive);
	private native long jniGetCamera( long sceneHandle );
	private native void jniSetCamera( long sceneHandle, long cameraHandle);

	private native boolean jniFromFile( long sceneHandle , String fn );
}

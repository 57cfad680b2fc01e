/*
 * Wraps a native camera node and forwards the field of view and its minimum and maximum range to
 * native code through the handle.
 */
package com.im360.scene;

public class Camera extends Node {

	public Camera() {
		// Node's constructor gets a zero handle and skips native setup; init then stores the new
		// camera's handle, marks it owned and runs the native init.
		super(0, false);
		this.init(jniCreate(), true);
	}
	
	/**
	 * Finalize destroys the handle only when takeOwnership is true.
	 */
	Camera(long handle, boolean takeOwnership) {
		// Scene uses this to wrap the camera it reads from the native scene.
		super(handle, takeOwnership);
	}

	public float getFov() {
		return jniGetFov( this.getNativeHandle() );
	}

	public void setFov( float fov ) {
		jniSetFov( this.getNativeHandle() , fov );
	}
	
	public float getFovRangeMin() {
		return jniGetFovRangeMin( this.getNativeHandle() );
	}

	public void setFovRangeMin( float fovRange ) {
		jniSetFovRangeMin( this.getNativeHandle() , fovRange );
	}

	public float getFovRangeMax() {
		return jniGetFovRangeMax( this.getNativeHandle() );
	}

	public void setFovRangeMax( float fovRange ) {
		jniSetFovRangeMax( this.getNativeHandle() , fovRange );
	}

	private native long jniCreate();
	private native float jniGetFov( long cameraHandle );
	private native void jniSetFov( long cameraHandle , float fov );
	private native float jniGetFovRangeMin( long cameraHandle );
	private native void jniSetFovRangeMin( long cameraHandle , float fovRange );
	private native float jniGetFovRangeMax( long cameraHandle );
	private native void jniSetFovRangeMax( long cameraHandle , float fovRange );
}

/*
 * Wraps a native plane model node that can be built empty, from a width and height, or from a
 * texture URL with position, scale, projection mode and creation flags, and reads or resizes its
 * dimensions. The public constructors store their handle through Node.init, with ownership taken
 * from the argument or set to false.
 */
package com.im360.scene;

public class PlaneNode extends SimpleModelNode {
	
	/**
	 * Bit flag for the creationFlags argument of the texture constructor.
	 */
	public final static int CF_DISABLE_DEPTH_TEST = (1<<0);
	
	public PlaneNode(float width, float height, boolean takeOwnership) {
		// The implicit SimpleModelNode chain left the handle at zero; init now records the new
		// plane and runs Node's native init.
		this.init( jniCreateWithDimensions( width, height ), takeOwnership );
	}
	
	public PlaneNode(long handle, boolean takeOwnership) {
		this.init( handle, takeOwnership);
	}
	
	public PlaneNode() {
		this.init(this.jniCreate(), false);		
	}
	
	public PlaneNode(String url, float[] vec3Rel, float scale, ProjectionMode mode, int creationFlags)
	{
		// The projection mode travels as its ordinal, for example PROJECTION_SCREEN as 2.
		this.init( jniCreateWithTexture(url, vec3Rel, scale, mode.ordinal(), creationFlags), false);
	}
	
	@Override
	protected void finalize() throws Throwable {
		// Runs before Node.finalize; zeroing the handle keeps it from destroying the plane again.
		if ( _handle > 0 && _myHandle ) {
			this.jniDestroy( _handle );
			_handle = 0;
		}
		super.finalize();
	}
	
	protected PlaneNode(long handle) {
		_handle = handle;
		_myHandle = true;
	}
	private native long jniCreate();
	private native long jniCreateWithDimensions( float width, float height );
	private native long jniCreateWithTexture(String url, float[] vec3Rel, float scale, int projectionMode, int creationFlags);
	
	private native void jniInit(long handle);
	private native void jniDestroy( long modelNodeHandle );

	public boolean getTextureAspectEnabled() {
		return jniGetTextureAspectEnabled( _handle );
	}

	public void setTextureAspectEnabled( boolean enabled ) {
		jniSetTextureAspectEnabled( _handle , enabled );
	}

	public float getWidth() {
		return jniGetWidth( _handle );
	}

	public float getHeight() {
		return jniGetHeight( _handle );
	}

	public void setSize( float width , float height ) {
		jniSetSize( _handle , width, height );
	}
	
	private native boolean jniGetTextureAspectEnabled( long handle );
	private native void jniSetTextureAspectEnabled( long handle , boolean enabled );
	
	private native float jniGetWidth( long handle );
	private native float jniGetHeight( long handle );
	private native void jniSetSize( long handle , float width , float height );
}

/*
 * Java wrapper around a native scene-graph node: _handle addresses it and _myHandle decides
 * whether finalize destroys it. Constructors go through init, which Scene overrides, while parent
 * and child links live only in native code.
 */
package com.im360.scene;

import com.im360.IObject;
import com.im360.math.Transform;

public class Node extends Transform implements IObject {

	public enum ProjectionMode {
		PROJECTION_NORMAL,
		PROJECTION_VIEWPLANE,
		PROJECTION_SCREEN
	}
	
	protected long _handle;
	/**
	 * True when this object owns the native node; set by init, Node(long) or takeOwnership.
	 */
	protected boolean _myHandle;
	
	public Node() {
		init(jniCreate(), true);
	}
	
	Node(long handle, boolean takeOwnership) {
		this.init(handle, takeOwnership); 
	}
	
	Node( long handle ) {
		_handle = handle;
		_myHandle = true;
	}

	protected void init(long handle, boolean takeOwnership) {
		_handle = handle;
		_myHandle = takeOwnership;
		// A zero handle is recorded but not initialised natively, which lets subclasses pass zero
		// to super and call init later with a real handle.
		if (handle == 0) return;
		jniInit(_handle);
	}

	public long getNativeHandle() {
		return _handle;
	}

	public void takeOwnership() {
		_myHandle = true;
	}

	public void addChild(Node child, int atPos) {
		this.jniAddChild(_handle, child.getNativeHandle(), atPos);
	}
	
	public void removeChild(Node child) {
		this.jniRemoveChild(_handle, child.getNativeHandle());
	}
	
	public void removeFromParent() {
		this.jniRemoveFromParent(_handle);
	}

	@Override
	protected void finalize() throws Throwable {
		// Zero or unowned handles are left alone, so wrapping a node owned elsewhere does not
		// destroy it.
		if ( _handle > 0 && _myHandle ) {
			this.jniDestroy( _handle );
		}
		super.finalize();
	}

	private native long jniCreate();
	private native long jniDestroy( long nodeHandle );
	private native void jniInit(long handle);
	private native long jniGetTransform(long handle);
	private native void jniAddChild(long parentHandle, long childHandle, int atPos);
	private native void jniRemoveChild(long parentHandle, long childHandle);
	private native void jniRemoveFromParent(long childHandle);
}

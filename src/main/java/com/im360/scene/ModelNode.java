/*
 * Wraps a native model node and renders it through the handle.
 */
package com.im360.scene;

public class ModelNode extends Node {
	
	public ModelNode() {
		super(0, false);
		// Created with ownership false, so Node.finalize leaves this native node alive.
		init(this.jniCreate(), false);
	}
	
	public ModelNode(long handle, boolean takeOwnership) {
		super(0, false);
		this.init(this.jniCreate(), takeOwnership);
	}
	
	protected ModelNode( long handle ) {
		super(0, false);
		// Stores the handle and marks it owned without calling init, so no native init runs.
		_handle = handle;
		_myHandle = true;
	}	
	
	public void render() {
		this.jniRender(_handle);
	}
	
	private native long jniCreate();
	private native void jniRender(long handle);
}

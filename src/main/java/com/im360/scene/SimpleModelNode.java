/*
 * Adds nothing to ModelNode; the no-argument constructor passes zero to its protected handle
 * constructor.
 */
package com.im360.scene;

public class SimpleModelNode extends ModelNode {
	
	public SimpleModelNode() {
		super(0);
	}

	public SimpleModelNode(long handle, boolean takeOwnership) {
		super(handle, takeOwnership);
	}
}

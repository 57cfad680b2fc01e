/*
 * Declares no members beyond those it inherits from IObject.
 */
package com.im360.scene;

import com.im360.IObject;

public interface IScene extends IObject {
	
}

package com.im360.scene.vr_browser;

import android.content.Context;

import com.im360.scene.BasicScene;

/**
 * The Scene Object is the root/container object for all the virtual reality content (f.e., background videos and Graphic2D.Image views). 
 */
public class VRScene extends BasicScene
{

	public VRScene(Context context)
	{
		super(context);
		// The scene that BasicScene made gives way to this one's own: it is destroyed, and this
		// object owns the handle it creates, then runs the scene's native setup on that handle.
		jniDestroy(getNativeHandle());
		init(jniCreate(), true);
		jniInit(getNativeHandle());				
		setIsActive(true);
	}
	
	public VRScene(Context context, long handle, boolean takeOwnership)
	{
		super(context,handle,takeOwnership);
		init(handle, takeOwnership);
		jniInit(getNativeHandle());				
	}
	
    private native long jniCreate();
    private native void jniInit(long handle);
	
	
}

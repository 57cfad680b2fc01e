/*
 * Sets up an OpenGL ES 2.0 view drawn by its own GLVideoViewRenderer, and hands callers that
 * renderer's VideoHistoryTexture.
 */
package com.im360.texture;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

/**
 * View that displays a VideoHistoryTexture.
 */
public class GLVideoView extends GLSurfaceView
{
	private GLVideoViewRenderer _renderer;
	
	public GLVideoView(Context context)
	{
		super(context);
		Log.d("im360", "GLVideoView constructor.");
		_renderer = new GLVideoViewRenderer();
		setDebugFlags(DEBUG_LOG_GL_CALLS);
		// GLSurfaceView needs the client version set before setRenderer starts rendering.
		setEGLContextClientVersion(2);
		setRenderer(_renderer);
	}
	
	public VideoHistoryTexture getTexture()
	{
		return _renderer.getTexture();
	}
}

/*
 * Drives a VideoHistoryTexture from GLSurfaceView callbacks. The constructor creates the texture.
 * Each surface size change reinitialises it to the new width and height. Each frame only clears
 * the colour and depth buffers.
 */
package com.im360.texture;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of a GLVideoView; it owns the VideoHistoryTexture that the view shows.
 */
public class GLVideoViewRenderer implements GLSurfaceView.Renderer
{
	private VideoHistoryTexture _texture;
	
	public GLVideoViewRenderer()
	{
		_texture = new VideoHistoryTexture();
	}
	
	public VideoHistoryTexture getTexture()
	{
		return _texture;
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		// Called again on every resize, so the texture is re-sized to each new surface.
		_texture.init(width, height);
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
	}
}

package com.im360.player;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class IM360View extends GLSurfaceView implements GLSurfaceView.Renderer
{
	private enum DrawAction
	{
		DRAW,
		PAUSE,
		RESUME,
		STOP,
		DISABLED
	}
	
	// The context in which this view is running.
	private Context _context = null;
	
	// The player that this view will render.
	private Player _player = null;
	
	// State variables for pausing, resuming and stoping rendering.
	private DrawAction _drawAction = DrawAction.DISABLED;
	
	// Lock the GL rendering thread notifies once a pause, resume or stop request has been handled.
	private Object _stopLock = new Object();
	
	public IM360View(Context context) 
	{
		super(context);
		constructInit(context);
	}
    
	public IM360View(Context context, AttributeSet attr) 
	{
		super(context, attr);
		constructInit(context);
	}
	
	private void constructInit(Context context)
	{
		_context = context;
		
		// check if the system supports OpenGL ES 3.0
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();		        
		// reqGlEsVersion packs major and minor versions, so 0x30000 means ES 3.0.
		final boolean supportsEs3 = configurationInfo.reqGlEsVersion >= 0x30000;
		
		if (supportsEs3)
		{
			// request an OpenGL ES 3.0 compatible context
			setEGLContextClientVersion(3);
		}
		else
		{
			Log.d("im360", "GL ES 3.0 not available. Using 2.0");		
			setEGLContextClientVersion(2);
		}		
		
		//initialize the rgba, d, s bit depth of the frame buffer
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		
		//has to be called to notify us of the surface creation
		setRenderer(this);
		
		_player = new Player(context);
	}
	
	public Player getPlayer()
	{
		return _player;
	}   
	
	@SuppressLint("ClickableViewAccessibility")
	@Override public boolean onTouchEvent(MotionEvent e) 
	{ 
		if(_player != null)
			return _player.handleTouchEvent(e);
		
		return super.onTouchEvent(e);
	}
		
	@Override
	public void onDrawFrame(GL10 gl) 
	{
		if(_drawAction == DrawAction.DRAW)
			_player.render();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{		
		// creates the native player if needed, then resizes it
		_player.resize(width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{		
		// A new surface turns drawing on and asks the native side to restore its GL resources.
		_drawAction = DrawAction.DRAW;
		_player.restoreResoures();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Rendering is stopped before the player is told to pause.
		pause();
	}
	
	// Called external to the GL rendering thread to request it to pause.
	public void pause()
	{
		synchronized(_stopLock)
		{
			queueEvent(new Runnable() {
				public void run() {
					doPause();
				}});
			
			// Wait for the GL thread to stop.
			try
			{
				_stopLock.wait();
			}
			catch(Exception ex) {}
		}
	}
	
	// Called internal to the GL rendering thread to stop rendering. 
	private void doPause()
	{
		_drawAction = DrawAction.DISABLED;
		_player.pause();
		
		synchronized(_stopLock)
		{
			_stopLock.notifyAll();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		resume();
	}
	
	// Called external to the GL rendering thread to request it to resume.
	public void resume()
	{
		synchronized(_stopLock)
		{
			queueEvent(new Runnable() {
				public void run() {
					doResume();
				}});
			
			// Wait for the GL thread to start rendering again.
			try
			{
				_stopLock.wait();
			}
			catch(Exception x) {}
		}
	}

	// Called internal to the GL rendering thread to start rendering again. 
	private void doResume()
	{
		_player.resume();
		_drawAction = DrawAction.DRAW;
		
		synchronized(_stopLock)
		{
			_stopLock.notifyAll();
		}
	}
	
	// Stops the GLSurfaceView from rendering.
	public void stop()
	{
		// Tell the GL rendering thread to stop drawing.
		_drawAction = DrawAction.DISABLED;
		
		// Create a draw command for the GL thread.
		synchronized(_stopLock)
		{
			queueEvent(new Runnable() {
				public void run() {
					doStop();
				}});
			
			// Wait for the GL thread.
			try
			{
				_stopLock.wait();
			}
			catch(Exception x) {}
		}
	}
	
	// Called internal to the GL rendering thread to destroy the player. 
	private void doStop()
	{
		_player.destroy();
		
		synchronized(_stopLock)
		{
			_stopLock.notifyAll();
		}
	}
}

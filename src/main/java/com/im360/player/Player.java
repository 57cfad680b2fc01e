package com.im360.player;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.im360.IObject;
import com.im360.input.HumanInput;
import com.im360.render.ShaderProgramPool;
import com.im360.scene.BasicScene;
import com.im360.scene.Scene;
import com.im360.util.MathUtil;
import com.im360.ws.entities.IEntity;
import com.im360.ws.entities.PackageEntity;
import com.im360.ws.entities.VideoEntity;

/**
 * Wraps a native player whose instance is created lazily on the first render, renderEye or resize
 * call. Many other methods check the handle and do nothing, or return a default, until then.
 * Android touch events are turned into native pan, pinch and tap gestures using the touch-tracking
 * fields. Destroy releases the current scene, the native player and all pooled shader programs.
 * Each getScene and getConfig call returns a fresh owning wrapper.
 */
public class Player implements IObject
{
	/**
	 * The ordinals are the ints exchanged with native code; COUNT is not a mode, and getViewMode
	 * never returns it.
	 */
	public enum ViewMode
	{
		STANDARD,
		SIDE_BY_SIDE_3D,
		TOP_BOTTOM_3D,
		ANAGLYPH_3D,
		OCULUS_RIFT,
		COUNT
	}
	
	// State variables
	long _handle = 0;
	float _lastX = 0;
	float _lastY = 0;
	/**
	 * True once a move has started a pan, so STARTED is sent only once per drag.
	 */
	boolean _isPanning = false;
	/**
	 * Squared finger distance at the start of a pinch; it stays zero until the first pinch, which
	 * blocks the pinch-move branch and a division by zero.
	 */
	float _initialDistance = 0;
	boolean _isZooming = false;
	/**
	 * Wall-clock milliseconds at ACTION_DOWN, used to time a tap that follows a pan.
	 */
	long _timeOnDown = 0;
	/**
	 * Counts down events since the last single-finger ACTION_UP; a tap needs exactly one.
	 */
	int _touchCount = 0;
	
	// Parameters for construction
	Context _context = null;
	
	// Player delegate
	IPlayerDelegate _delegate;
	
	public Player(Context context)
	{
		super();
		_context= context;
	}
	
	/**
	 * Creates and initialises the native player, then tells the delegate; callers reach this only
	 * while the handle is zero.
	 */
	private void createNativeInstance()
	{
		_handle = jniCreate();
		jniInit(_handle);
		
		if(_delegate != null)
			_delegate.onPlayerInitialized();
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		// Destroy zeroes the handle, so a player that was already destroyed is not destroyed again
		// here.
		if(_handle != 0) 
			jniDestroy(_handle);
		
		_delegate = null;
		
		super.finalize();
	}
	
	@Override 
	public long getNativeHandle()
	{
		return _handle;
	}
	
	public PlayerConfig getConfig()
	{
		if(_handle == 0)
			return null;
	
		// The wrapper takes ownership, so the native config is destroyed when that wrapper is
		// released or finalized.
		return new PlayerConfig(jniGetConfig(_handle), true);
	}
	
	public void setPlayerDelegate(IPlayerDelegate delegate)
	{
		_delegate = delegate;
	}
	
	public IPlayerDelegate getPlayerDelegate()
	{
		return _delegate;
	}
	
	public void pause()
	{
		if(_handle != 0)
			jniSetActive(_handle, false);
	}
	
	public void resume()
	{
		if(_handle != 0)
			jniSetActive(_handle, true);
	}
	
	/**
	 * Reads the scene before jniDestroy because getScene needs a live handle; the shader pool is
	 * cleared even when there was no native player.
	 */
	public void destroy()
	{
		if(_handle != 0) 
		{
			Scene scene = getScene();
			
			if(scene instanceof BasicScene)
			{
				((BasicScene)scene).clearMediaEvents();
			}
			
			if(scene != null)
				scene.release();
			
			jniDestroy(_handle);
			_handle = 0;
		}
		
		ShaderProgramPool.instance().clearAll();
	}
	
	public void setViewMode(ViewMode mode)
	{
		if(_handle != 0) 
			jniSetViewMode(_handle, mode.ordinal());
	}
	
	public ViewMode getViewMode()
	{
		if(_handle == 0)
			return ViewMode.STANDARD;
		
		// Native ints 0 to 4 map to modes, and any other value falls back to STANDARD.
		int mode = jniGetViewMode(_handle);
		
		if(mode == 0)
			return ViewMode.STANDARD;
		else if(mode == 1)
			return ViewMode.SIDE_BY_SIDE_3D;
		else if(mode == 2)
			return ViewMode.TOP_BOTTOM_3D;
		else if(mode == 3)
			return ViewMode.ANAGLYPH_3D;
		else if(mode == 4)
			return ViewMode.OCULUS_RIFT;
		
		return ViewMode.STANDARD;
	}
	
	/**
	 * Builds a new owning wrapper on each call, choosing BasicScene when the native scene passes
	 * its handle check.
	 */
	public synchronized Scene getScene()
	{
		if(_handle == 0) 
			return null;
		
		long sceneHandle = jniGetScene(_handle);
		
		if(sceneHandle == 0)
			return null;
		
		if(BasicScene.isHandleValid(sceneHandle))
		{
			return new BasicScene(_context, sceneHandle, true);
		}
		else
		{
			return new Scene(sceneHandle, true);
		}
	}
	
	public void setScene(Scene scene)
	{
		if(_handle != 0) 
			jniSetScene(_handle, scene.getNativeHandle());
	}
	
	public boolean loadMedia(String url)
	{
		return jniLoadMedia(_handle, url);
	}
	
	/**
	 * Dispatches on the entity type; null or any other type returns false without a native call.
	 */
	public boolean loadMedia(IEntity entity)
	{
		if(entity instanceof PackageEntity)
		{
			return loadPackage((PackageEntity) entity);
		}
		else if(entity instanceof VideoEntity)
		{
			return loadVideo((VideoEntity)entity);
		}
		
		return false;
	}
	
	public boolean loadPackage(PackageEntity pkg)
	{
		return jniLoadPackage(_handle, pkg.getNativeHandle());
	}
	
	public boolean loadVideo(VideoEntity vid)
	{
		
		if(vid == null)
			return false;
		
		if(_handle == 0)
			return false;
	
		return jniLoadVideo(_handle, vid.getNativeHandle());
	}
	
	/**
	 * sourceId is unboxed for the native call, so it must not be null.
	 */
	public boolean loadSourceById(Long sourceId)
	{
		if(_handle == 0)
			return false;
		
		return jniLoadSourceById(_handle, sourceId);
	}
	
	public boolean handleKeyEvent(KeyEvent event)
	{
		return jniHandleKeyEvent(_handle, event.getDeviceId(), event.getAction(), event.getFlags(), event.getKeyCode(), event.getModifiers(), event.getMetaState());
	}
	
	/**
	 * Three or more pointers, two-pointer events other than a pointer-down or a later move, and
	 * unmatched single-finger events all return false.
	 */
	public boolean handleTouchEvent(MotionEvent e)
	{
		float currentX, currentY;
		boolean result = false;
		
		int action = e.getAction();
		
		// Counts every finger that goes down until the next single-finger up resets the count.
		if(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN)
		{
			_touchCount++;
		}
		
		if(e.getPointerCount() == 2)
		{
			// ACTION_POINTER_2_DOWN is ACTION_POINTER_DOWN for the second pointer, since getAction
			// keeps the pointer index.
			if(action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) 
			{
				_initialDistance = (float)MathUtil.getDistanceSquared(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
				result = jniPinch(_handle, HumanInput.STARTED, 0);
				
				// Set zooming state.
				_isZooming = true;
				_isPanning = false;
				return true;
			}
			else if(action == MotionEvent.ACTION_MOVE && _initialDistance > 0)
			{
				float distance2 = (float)MathUtil.getDistanceSquared(e.getX(0), e.getY(0), e.getX(1), e.getY(1));
				// Equals distance2 / _initialDistance. For example, fingers 100 px apart and then
				// 200 px apart give 10000 and 40000, so the scale is 4.
				float scale = 1.0f + (distance2 - _initialDistance) / _initialDistance;
				
				result = jniPinch(_handle, HumanInput.CHANGED, scale);
				return true;
			}
		}
		else if(e.getPointerCount() == 1)
		{
			// Update pinch state.
			if(_isZooming)
			{
				_isZooming = false;
				_lastX = e.getX(0);
				_lastY = -e.getY(0);
			}
			
			// Update panning.
			currentX = e.getX();
			// Y is negated so that dragging up increases it.
			currentY = -e.getY();
			
			if(action == MotionEvent.ACTION_DOWN)
			{
				_timeOnDown = System.currentTimeMillis();
				_lastX = currentX;
				_lastY = currentY;
				
				result = true;
			}
			else if (action == MotionEvent.ACTION_MOVE && (currentX != _lastX || currentY != _lastY))
			{
				
				// The first move of a drag sends STARTED before CHANGED, both with the previous
				// point.
				if(!_isPanning)
					result = jniPan(_handle, HumanInput.STARTED, currentX, currentY, _lastX, _lastY);
				
				result = jniPan(_handle, HumanInput.CHANGED, currentX, currentY, _lastX, _lastY);
				_isPanning = true;
				
				result = true;
			}
			else if(action == MotionEvent.ACTION_UP)
			{	
				boolean doTap = (_touchCount == 1);
				
				if(_isPanning)
				{
					_isPanning = false;
					result = jniPan(_handle, HumanInput.ENDED, currentX, currentY, _lastX, _lastY);
					
					// After a pan, a tap still needs the finger to have been down for under 200
					// ms; a down at 1000 and an up at 1150 qualify.
					doTap = (_touchCount == 1 && System.currentTimeMillis() - _timeOnDown < 200);
				}
				
				if(doTap)
				{
					// Negating currentY again hands the native tap the raw screen Y.
					result = jniTap(_handle, 1, currentX, -currentY);
				}
				
				result = true;
				_touchCount = 0;
			}
			
			// Saved after every single-finger event, so the next move compares against this one.
			_lastX = currentX;
			_lastY = currentY;
		}
		
		return result;
	}
	
	public boolean toFile(String fileName)
	{
		return jniToFile(_handle, fileName);
	}
	
	/**
	 * The first call only creates the native player and renders nothing in that frame; later calls
	 * render and then notify the delegate.
	 */
	public void render()
	{
		if(_handle != 0)
		{
			jniRender(_handle);
			
			if(_delegate != null)
				_delegate.onPlayerRender();
		}
		else
			createNativeInstance();
	}
	
	/**
	 * Uses the same lazy creation as render, but without a delegate callback.
	 */
	public void renderEye(int eye, float jViewMatrix[], float jProjectionMatrix[])
	{
		if(_handle != 0)
			jniRenderEye(_handle, eye, jViewMatrix, jProjectionMatrix);
		else
			createNativeInstance();
	}
	
	public void resize(int width, int height)
	{
		// Creates the native player first so that the resize always has a handle.
		if(_handle == 0)
			createNativeInstance();
		
		// Now we can call resize.
		jniResize(_handle, width, height);
	}
	
	protected void restoreResoures()
	{		
		if(_handle != 0)
			jniRestoreResources(_handle);
	}
	
	private native long jniCreate();
	private native long jniDestroy(long handle);
	private native long jniInit(long handle);
	private native long jniGetConfig(long handle);
	private native void jniRender(long handle);
	private native void jniResize(long handle, int width, int height);
	private native long jniGetScene(long handle);
	private native void jniSetScene(long handle, long scene);
	private native boolean jniLoadMedia(long handle, String url);
	private native boolean jniLoadPackage(long handle, long pkg);
	private native boolean jniLoadVideo(long handle, long vid);
	private native boolean jniLoadSourceById(long handle, long sourceId);
	private native boolean jniPan(long handle, int status, float x, float y, float previousX, float previousY);
	private native boolean jniPinch(long handle, int status, float scale);
	private native boolean jniTap(long handle, int id, float x, float y);
	private native boolean jniHandleKeyEvent(long handle, int id, int action, int flags, int keyCode, int modifiers, int metaState);
	private native void jniRestoreResources(long handle);
	private native void jniSetActive(long handle, boolean active);
	private native void jniSetViewMode(long handle, int mode);
	private native int jniGetViewMode(long handle);
	private native boolean jniToFile(long handle, String filePath);
	private native boolean jniRenderEye(long handle, int eye, float jViewMatrix[], float jProjectionMatrix[]);
}

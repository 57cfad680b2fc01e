/*
 * Wraps a native scene that shows a video or image and steers its view from device motion.
 * Construction creates or adopts the native scene, registers for gravity and rotation-vector
 * sensors where the device has them, and reads the screen orientation from Config. Gravity events
 * only update a cached vector. Each rotation-vector event becomes a 4x4 matrix that goes to native
 * code with that vector and the orientation. The deprecated MediaPlayer callbacks reach the scene
 * only after registerMediaEvents hooks it onto the native player, and are then forwarded to
 * whichever listeners were set; release unhooks sensors and media callbacks before the native
 * scene goes away.
 */
package com.im360.scene;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.util.Log;

import com.im360.Config;
import com.im360.device.ScreenOrientation;
import com.im360.math.Ray3;
import com.im360.video.AndroidNativeVideo;

public class BasicScene extends Scene implements SensorEventListener, 
												 OnBufferingUpdateListener, 
												 OnCompletionListener, 
												 OnErrorListener, 
												 OnInfoListener, 
												 OnPreparedListener, 
												 OnSeekCompleteListener {
	private final static String _TAG = "BasicScene";

	/**
	 * Bit flags for setLookFlags, combined with OR; for example LM_FINGER | LM_MOTION gives 1 | 4
	 * = 5.
	 */
	public static int LM_FINGER			  = (1 << 0),
					  LM_GRAVITY		  = (1 << 1), 
					  LM_MOTION			  = (1 << 2), 
					  LM_HOLD_AND_DRAG	  = (1 << 3);
    
    public enum LogoPosition {
    	BOTTOM,
    	TOP,
    	WATERMARK,
    	NONE
    }

    
    // member data
    private Context			_context;

    // sensors
    private SensorManager 	_sensorManager;
    private Sensor 			_gravitySensor;
    private Sensor 			_rotationSensor;
    private Sensor 			_orientationSensor;
    /**
     * Last gravity vector, negated from the sensor reading; initSensors resets it to (0, -1, 0),
     * so rotation events sent before the first gravity event still carry a downward vector.
     */
    private float 			_gx, _gy, _gz;
    /**
     * Set by updateScreenOrientation; its ordinal is sent with each rotation matrix.
     */
    private ScreenOrientation _screenOrientation = ScreenOrientation.PORTRAIT;
    
	/**
	 * Targets for the deprecated media callbacks; while one is null, its callback does nothing or
	 * returns false.
	 */
	private OnBufferingUpdateListener 	_bufferingListener = null;
	private OnCompletionListener 		_completionListener = null; 
	private OnErrorListener 			_errorListener = null;
	private OnInfoListener 				_infoListener = null;
	private OnPreparedListener			_preparedListener = null;
	private OnSeekCompleteListener 		_seekListener = null;
	
	public BasicScene(Context context) {
		_context = context;
		// The implicit Scene() constructor left the handle at zero, so this init is what stores
		// the new scene as owned and builds its camera wrapper; jniInit then runs on the same
		// handle.
		long handle = jniCreate();
		this.init(handle, true);
		jniInit(getNativeHandle());
		
		// initSensors runs again inside setIsActive(true), which also tells native code whether
		// motion input is on.
		initSensors();
		setIsActive(true);
		updateScreenOrientation();
	}

	/**
	 * Wraps an existing native scene; finalize destroys it only when takeOwnership is true.
	 */
	public BasicScene(Context context, long handle, boolean takeOwnership) {
		super(handle, takeOwnership);
		_context = context;
		this.init(handle, takeOwnership);
		
		jniInit(getNativeHandle());
		initSensors();
		setIsActive(true);
		updateScreenOrientation();
		
	}
	
    @Override
	protected void finalize() throws Throwable {
    	Log.d(_TAG, "~BasicScene.finalize");
    	// release runs a second time from Scene.finalize; by then the handle is zero, so the media
    	// step returns early and no native destroy is repeated.
    	this.release();
		super.finalize();
	}
	
    public void release() {
    	Log.d(_TAG, "~release");
    	releaseSensors();
		// Must come before super.release, which zeroes the handle that clearMediaEvents needs to
		// reach the player.
		clearMediaEvents();
		super.release();
	}
	
	public static boolean isHandleValid( long handle ) {
		return jniIsHandleValid(handle);
	}

	public boolean loadVideo(String videoUrl, String sdCardPath){
		return jniLoadVideo(getNativeHandle(), videoUrl, sdCardPath);
	}

	public boolean loadImage(String imageUrl) {
		return jniLoadImage(getNativeHandle(), imageUrl);
	}
	
	public boolean getPaused() {
		return jniGetPaused(getNativeHandle());
	}

	public void setPaused(boolean paused) {
		jniSetPaused(getNativeHandle(), paused);
	}

	public void setLoopEnabled(boolean enabled) {
		jniSetLoopEnabled(getNativeHandle(), enabled);
	}

	public boolean getLoopEnabled() {
		return jniGetLoopEnabled(getNativeHandle());
	}

	public float getTime() {
		return jniGetTime( getNativeHandle() );
	}

	public void setTime( float time ) {
		jniSetTime( getNativeHandle(), time );
	}

	public float getDuration() {
		return jniGetDuration( getNativeHandle() );
	}

	public void setLogoPosition( LogoPosition pos ) {
		jniSetLogoPosition(getNativeHandle(), pos.ordinal() );
	}

	public LogoPosition getLogoPosition() {
		// Maps the native index back by ordinal: 1 gives TOP, and any index outside 0 to 3, such
		// as 7 or -1, gives NONE.
		int posIndex = jniGetLogoPosition( getNativeHandle() );
		for (int i=0; i<LogoPosition.values().length; ++i) {
			if ( posIndex == i ) {
				return LogoPosition.values()[i];
			}
		}
		return LogoPosition.NONE;
	}					

	public void setLookFlags( int flags) {
		jniSetLookFlags( getNativeHandle(), flags );
	}

	public int getLookFlags() {
		return jniGetLookFlags( getNativeHandle() );
	}
	
	@Override
	public void setIsActive(boolean active) {
    	Log.d("libim360", "scene, setting active: " + active);
    	if (active) {
    		initSensors();
    		// Motion is reported enabled only when a SensorManager was obtained.
    		jniSetUserMotionEnabled(getNativeHandle(), _sensorManager != null);
    	}
    	else {
        	releaseSensors();
    		jniSetUserMotionEnabled(getNativeHandle(), false);
    	}
    	super.setIsActive(active);
    }
    
	/**
	 * Unlike setIsActive, this changes only the Java sensor listeners and leaves the native motion
	 * flag as it was.
	 */
	public void setMotionProviderEnabled(boolean enabled) {
		if (enabled) {
			initSensors();
		}
		else {
			releaseSensors();
		}
	}

	/**
	 * True exactly when initSensors has run since the last releaseSensors.
	 */
	public boolean getMotionProviderEnabled() {
		if (null != _sensorManager) {
			return true;
		}
		return false;
	}

	/**
	 * Looks each sensor up once per manager and registers this object at game rate; a device
	 * without one of them simply gets no events of that kind.
	 */
	private void initSensors() {
		if (_sensorManager == null) {
			_sensorManager = (SensorManager) _context.getSystemService(Context.SENSOR_SERVICE);
		}
		if (_gravitySensor == null) {
			_gravitySensor = _sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
		}
		if (_rotationSensor == null) {
			_rotationSensor = _sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		}
		_gx = 0.0f;
		_gy = -1.0f;
		_gz = 0.0f;

		if (_gravitySensor != null) {
			_sensorManager.registerListener(this, _gravitySensor, SensorManager.SENSOR_DELAY_GAME);
		}
		if (_rotationSensor != null) {
			_sensorManager.registerListener(this, _rotationSensor, SensorManager.SENSOR_DELAY_GAME);
		}

		if (_orientationSensor != null) {
			_sensorManager.registerListener(this, _orientationSensor, SensorManager.SENSOR_DELAY_UI);
		}
	}
	/**
	 * Unregisters this listener from every sensor and drops all cached references, so the next
	 * initSensors fetches the manager and sensors afresh.
	 */
	private void releaseSensors() {
		if (_sensorManager != null) {
			_sensorManager.unregisterListener(this);
		}
		_sensorManager = null;
		_gravitySensor = null;
		_rotationSensor = null;
		_orientationSensor = null;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nothing
	}

	public void onSensorChanged(SensorEvent event) {
		// Events that arrive after release, when the handle is zero, are dropped.
		if (getNativeHandle() == 0) {
			return;
		}
		
		if (event.sensor == _gravitySensor) {
			// The sign is flipped on each axis: a reading of (0, 9.8, 0) is stored as (0, -9.8,
			// 0).
			_gx = -event.values[0];
			_gy = -event.values[1];
			_gz = -event.values[2];
		}
		else if (event.sensor == _orientationSensor) {
			// orientation events are ignored
		}
		else if (event.sensor == _rotationSensor) {
			// A 16-element array makes getRotationMatrixFromVector fill a 4x4 matrix rather than a
			// 3x3 one.
			float R[] = new float[16];
			SensorManager.getRotationMatrixFromVector(R, event.values);
			
			// Each rotation event sends the matrix together with the latest gravity vector and the
			// orientation index.
			jniSetMotionDataMatrix(getNativeHandle(), _screenOrientation.ordinal(), R, _gx, _gy, _gz);
		}
	}
	
	private void updateScreenOrientation() {
		// Config must hold a valid ScreenOrientation ordinal; an absent key gives PORTRAIT, and a
		// number outside the enum's range makes the array index below throw.
		int newOrientation = Config.instance().getInt( "info.screenOrientation", ScreenOrientation.PORTRAIT.ordinal() );
		
		_screenOrientation = ScreenOrientation.values()[ newOrientation ];
		
		Log.d(_TAG, "updateScreenOrientation: " + _screenOrientation );
	}

	// OnBufferingUpdateListener
    @Deprecated
	public void setOnBufferingUpdateListener(android.media.MediaPlayer.OnBufferingUpdateListener listener) {
		// The setters only store the target; callbacks arrive only after registerMediaEvents has
		// made this scene the player's listener.
		_bufferingListener = listener;
	}

    @Deprecated
    @Override
	public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
		if (null != _bufferingListener) {
			_bufferingListener.onBufferingUpdate(mp, percent);
		}
	}

    
    // OnCompletionListener
    @Deprecated
	public void setOnCompletionListener(android.media.MediaPlayer.OnCompletionListener listener) {
		_completionListener = listener;
	}

    @Deprecated
    @Override
	public void onCompletion(android.media.MediaPlayer mp) {
		if (null != _completionListener) {
			_completionListener.onCompletion(mp);
		}
	}

    
    // OnErrorListener
    @Deprecated
	public void setOnErrorListener(android.media.MediaPlayer.OnErrorListener listener) {
		_errorListener = listener;
	}

    @Deprecated
    @Override
	public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
		if (null != _errorListener) {
			return _errorListener.onError(mp, what, extra);
		}
		// Without a target the error is reported as unhandled, which per MediaPlayer makes the
		// player go on to its completion listener.
		return false;
	}

    
    // OnInfoListener
    @Deprecated
	public void setOnInfoListener(android.media.MediaPlayer.OnInfoListener listener) {
		_infoListener = listener;
	}

    @Deprecated
    @Override 
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (null != _infoListener) {
			return _infoListener.onInfo(mp, what, extra);
		}
		// Without a target the info event is reported as not handled.
		return false;
	}

    
    // OnPreparedListener
    @Deprecated
	public void setOnPreparedListener(android.media.MediaPlayer.OnPreparedListener listener) {
		_preparedListener = listener;
	}

    @Deprecated
	@Override
	public void onPrepared(MediaPlayer mp) {
		if (null != _preparedListener) {
			_preparedListener.onPrepared(mp);
		}
	}

	// OnSeekCompleteListener
    @Deprecated
	public void setOnSeekCompleteListener(android.media.MediaPlayer.OnSeekCompleteListener listener) {
		_seekListener = listener;
	}

    @Deprecated
    @Override
	public void onSeekComplete(android.media.MediaPlayer mp) {
		if (null != _seekListener) {
			_seekListener.onSeekComplete(mp);
		}
	}

	/**
	 * Builds the screen from metadata
	 */
	public void buildScreenFromMeta(String metadata) {
		jniBuildScreenFromMeta(getNativeHandle(), metadata);
	}
	
	@Deprecated
	public boolean registerMediaEvents() {
		if (getNativeHandle() == 0) {
			return false;
		}
		// The native object is cast to AndroidNativeVideo; a null result returns false and changes
		// nothing.
		AndroidNativeVideo video = (AndroidNativeVideo) jniGetMediaPlayer(getNativeHandle());
		if (null == video) {
			return false;
		}
		// This scene becomes all six listeners at once, replacing any the player had before.
		video.setOnBufferingUpdateListener(this);
		video.setOnCompletionListener(this);
		video.setOnErrorListener(this);
		video.setOnInfoListener(this);
		video.setOnPreparedListener(this);
		video.setOnSeekCompleteListener(this);
		return true;
	}

	@Deprecated
	public boolean clearMediaEvents() {
		if (getNativeHandle() == 0) {
			return false;
		}
		AndroidNativeVideo video = (AndroidNativeVideo) jniGetMediaPlayer(getNativeHandle());
		if (null == video) {
			return false;
		}
		// Detaching the scene stops the player from calling back into it after release.
		video.setOnBufferingUpdateListener(null);
		video.setOnCompletionListener(null);
		video.setOnErrorListener(null);
		video.setOnInfoListener(null);
		video.setOnPreparedListener(null);
		video.setOnSeekCompleteListener(null);
		return true;
	}
	
	
	public Ray3 getRayFromScreen( float x, float y ) {
		if (getNativeHandle() == 0) {
			// A zero handle means the scene was released; null comes back instead of a ray.
			return null;
		}
		
		// The native result packs six floats: origin x, y, z followed by direction x, y, z.
		float[] rayDV = jniGetRayFromScreen(_handle, x, y);
		float[] origin = new float[]{ rayDV[0], rayDV[1], rayDV[2] };
		float[] dir = new float[]{ rayDV[3], rayDV[4], rayDV[5] };
		
		return new Ray3( origin, dir );
	}
	
	
	public Node hitTest( Ray3 ray ) {
		// Packs the ray in the same six-float layout that getRayFromScreen unpacks.
		float[] originDir = new float[]{ ray.origin[0], ray.origin[1], ray.origin[2], ray.direction[0], ray.direction[1], ray.direction[2] };
		return jniHitTest( _handle, originDir );
	}
	
	
	private native long jniCreate();
	private native void jniInit(long handle);

	private native static boolean jniIsHandleValid( long handle );
	private native boolean jniLoadVideo(long handle, String videoUrl, String sdCardPath);
	private native boolean jniLoadImage(long handle, String imageUrl);

	private native boolean jniGetPaused(long handle);
	private native void jniSetPaused(long handle, boolean paused);
	private native float jniGetTime(long handle);
	private native void jniSetTime(long handle, float time);
	private native float jniGetDuration(long handle);
	private native boolean jniGetLoopEnabled(long handle);
	private native void jniSetLoopEnabled(long handle, boolean loop);

	private native void jniSetUserMotionEnabled(long handle, boolean enable);
	private native boolean jniGetUserMotionEnabled(long handle);
	private native void jniSetMotionData(long handle, float yaw, float pitch, float roll, float gx, float gy, float gz);
	private native void jniSetMotionDataQuat(long handle, float x, float y, float z, float w, float gx, float gy, float gz);
	private native void jniSetMotionDataMatrix(long handle, int orientation, float[] m, float gx, float gy, float gz);
	private native boolean jniSetMediaTexture(long handle, long texId);
	private native void jniSetScreenTextureTransform(long handle, float[] matrix);

	private native void jniBuildScreenFromMeta(long handle, String metadata);

	// presentation related
	private native void jniSetLogoPosition(long handle, int posIndex);
	private native int jniGetLogoPosition(long handle);
	private native void jniSetLookFlags(long handle, int flags);
	private native int jniGetLookFlags(long handle);
	
	private native float[] jniGetRayFromScreen(long handle, float x, float y);
	private native Node jniHitTest(long handle, float[] originDir);
	
	// deprecated

	@Deprecated
	private native Object jniGetMediaPlayer(long handle);
}

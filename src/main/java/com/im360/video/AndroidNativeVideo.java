/*
 * Wraps an Android MediaPlayer so a native engine can play video into an OpenGL texture and
 * receive playback events through JNI calls keyed by a native handle. loadVideo builds the player,
 * picks a data source and starts preparation; onPrepared then marks it ready and applies any seek
 * queued before that. Frames go to a SurfaceTexture made on the texture id the native side
 * supplies; onFrameAvailable only counts them. update, which calls updateTexImage and so must run
 * on the thread owning that GL context, latches the counted frames and reports load, play state,
 * duration and time changes. After clearNativeHandle, no JNI calls are made.
 */
package com.im360.video;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.graphics.SurfaceTexture.OnFrameAvailableListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.opengl.Matrix;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.im360.video.IMediaListener.PlayState;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/**
 * Implements every MediaPlayer callback itself, so each event is handled here first and then
 * handed to any listener set through the setOn...Listener methods below.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class AndroidNativeVideo
    implements
    OnBufferingUpdateListener,
    OnCompletionListener,
    MediaPlayer.OnErrorListener,
    OnInfoListener,
    OnPreparedListener,
    OnSeekCompleteListener,
    OnFrameAvailableListener
{
  /**
   * Passed back to each JNI call; zero means detached, and every JNI call in this class sits
   * behind a nonzero check of it.
   */
  private long                    _nativeHandle        = 0;
  private MediaPlayer             _player              = null;
  private Surface                 _surface             = null;
  private SurfaceTexture          _surfaceTexture      = null;
  private String                  _url                 = null;
  private boolean                 _isActive            = true;
  private float[]                 _textureMatrix       = new float[16];
  /**
   * True prepares with prepareAsync, and readiness arrives later through onPrepared; false blocks
   * inside loadVideo until prepared.
   */
  private boolean                 _loadAsync           = true;
  private boolean                 _isPrepared          = false;
  /**
   * Seconds to seek to once prepared, or -1 for none; onPrepared applies only values above zero.
   */
  private float                   _seekWhenPrepared    = -1.0f;
  /**
   * Incremented on the frame callback thread, hence volatile; the gap to _updateTexImageCompare is
   * the number of frames not yet latched.
   */
  private volatile int            _updateTexImageCounter = 0;
  /**
   * Frames already latched by update. Example: counter 5 and compare 3 make the next update call
   * updateTexImage twice.
   */
  private int                     _updateTexImageCompare = 0;
  private boolean                 _loopEnabled         = false;
  /**
   * Last time and duration in seconds sent to native code; update sends a new value only when it
   * differs from these.
   */
  private float                   _time = 0;
  private float                   _duration = 0;
  /**
   * Last play state reported; update compares the player's isPlaying against it to emit only
   * transitions.
   */
  private PlayState               _state;
  /**
   * Makes jniOnMediaLoaded fire once per load; release resets it.
   */
  private boolean                 _firedLoaded = false;
  
  // listener(s)
  private OnBufferingUpdateListener _bufferingListener = null;
  /**
   * Optional listeners run after this class's own handling of the same event; null skips them.
   */
  private OnCompletionListener _completionListener = null;
  private OnErrorListener _errorListener       = null;
  private OnInfoListener _infoListener        = null;
  private OnPreparedListener _preparedListener    = null;
  private OnSeekCompleteListener _seekListener       = null;

  /**
   * No player or surface exists yet, so release here only sets the defaults: identity matrix, zero
   * time and duration, PAUSED state.
   */
  public AndroidNativeVideo(long nativeHandle)
  {
    Log.d("libim360", "AndroidNativeVideo::AndroidNativeVideo(), nativeHandle: " + nativeHandle + ", on thread: " + Thread.currentThread().getId());
    _nativeHandle = nativeHandle;
    release();
  }

  /**
   * Frees the player and surface if they are still held when the object is collected.
   */
  @Override
  protected void finalize() throws Throwable
  {
    Log.d("libim360", "AndroidNativeVideo::finalize ~AndroidNativeVideo(), nativeHandle: " + _nativeHandle + ", on thread: " + Thread.currentThread().getId());
    release();
    super.finalize();
  }

  // detaches from the native side; no further native callbacks are made
  public void clearNativeHandle()
  {
    Log.d("libim360", "video4::clearNativeHandle");
    _nativeHandle = 0;
  }

  /**
   * Listeners are cleared before stop and release so no callback reaches this object mid-teardown;
   * then the surface is dropped and cached state reset so a later load starts fresh. The native
   * handle and _url are kept.
   */
  public void release()
  {
    Log.d("libim360", "~video4::release");
    if (_player != null)
    {
      _player.setOnBufferingUpdateListener(null);
      _player.setOnCompletionListener(null);
      _player.setOnErrorListener(null);
      _player.setOnInfoListener(null);
      _player.setOnPreparedListener(null);
      _player.setOnSeekCompleteListener(null);
      _player.setOnVideoSizeChangedListener(null);
      
      _player.stop();
      _player.release();
      _player = null;
    }

    releaseSurface();
    // Identity so getTransformMatrix gives a no-op transform until the first frame is latched.
    Matrix.setIdentityM(_textureMatrix, 0);
    _isPrepared = false;
    _seekWhenPrepared = -1.0f;
    _time = 0;
    _duration = 0;
    _state = PlayState.PAUSED;
    _firedLoaded = false;
  }

  public MediaPlayer getMediaPlayer()
  {
    return _player;
  }

  /**
   * Returns true once preparation has started (async) or finished (sync); any exception reports
   * LOAD_FAILED to native code, releases everything and returns false.
   */
  public boolean loadVideo(String url, String textureMode)
  {
    Log.d("libim360", "video4::loadVideo: " + url);
    // Discards any previous player and surface before building a new one.
    release();
    
    _player = new MediaPlayer();
    _player.setOnBufferingUpdateListener(this);
    _player.setOnCompletionListener(this);
    _player.setOnErrorListener(this);
    _player.setOnInfoListener(this);
    _player.setOnPreparedListener(this);
    _player.setOnSeekCompleteListener(this);

    _url = url;
    FileInputStream fin = null;
    try
    {
      boolean isIm360Video = false;
      long offset = 0;
      long length = 0;
      // The url is tried as a local path first; if nothing exists there it goes to setDataSource
      // unchanged, as a network location would.
      File file = new File(url);
      if (file.exists())
      {
	offset = 0;
	length = file.length();
	
        fin = new FileInputStream(file.getAbsolutePath());
	String signature = "im360-video";
	byte[] bytes = signature.getBytes();
	// Reads exactly as many bytes as the signature holds to compare them.
	byte[] fileChunk = new byte[11];
	fin.read(fileChunk, 0, 11);

	// files starting with the signature carry a 708 byte header before the video data
	if (Arrays.equals(bytes, fileChunk))
	{
	  isIm360Video = true;
	  // Example: a 10,000-byte file plays from byte 708 with length 9,292.
	  length = file.length() - 708;
	  offset = 708;	
	}
	
	if (isIm360Video && offset > 0)
	{
          // The descriptor form lets the player read only the region after the header.
          _player.setDataSource(fin.getFD(), offset, length);
        }
	else
	{
          _player.setDataSource(url);
	}
      }
      else
      {
        _player.setDataSource(url);
      }  
      
      // An exception before this point goes to the catch below, which closes the stream.
      if (fin != null)
      {
	// The player keeps its own reference to the descriptor, so the stream can be closed once
	// setDataSource returns.
	fin.close();
      }
      
      if (_loadAsync)
      {
        _player.prepareAsync();
      }
      else
      {
        _player.prepare();
        // A blocking prepare does not call onPrepared here, so readiness is set directly.
        _isPrepared = true;
      }
    } 
    catch (Exception x)
    {
      Log.d("libim360", "load video error: " + x.toString());
      if (fin != null)
      {
        try { fin.close(); } catch (Exception e) {}
      }
      
      if (_nativeHandle != 0)
      {
	jniOnMediaError(_nativeHandle, ErrorCode.LOAD_FAILED.ordinal(), "failed to load video.");
      }
      
      release(); // clear this video player instance.
      return false;
    }
    
    Log.d("libim360", "video loaded");
    return true;
  }
  
  /**
   * True from a load until release; it does not mean the player is prepared.
   */
  boolean isLoaded()
  {
    return _player != null;
  }

  String getUrl()
  {
    return _url;
  }

  public int getVideoWidth()
  {
    if (_player == null)
      return 0;
    
    return _player.getVideoWidth();
  }

  public int getVideoHeight()
  {
    if (_player == null)
      return 0;

    return _player.getVideoHeight();
  }

  /**
   * Cached value refreshed by update, so it stays 0 until update runs after preparation.
   */
  public float getDuration()
  {
    return _duration;
  }

  public float getTime()
  {
    return _time;
  }

  /**
   * Before preparation the request is only stored, even with no player, and release clears it.
   * After that it seeks in milliseconds: 12.5 s becomes 12500.
   */
  public void setTime(float seconds)
  {
    if (!_isPrepared)
    {
      _seekWhenPrepared = seconds;
      return;
    }
    
    if (_player == null)
    {
      return;
    }
    
    _player.seekTo((int)(seconds * 1000));
  }

  public void play()
  {
    setPaused(false);
  }

  /**
   * Reports false when nothing is loaded or not yet prepared, so false does not imply playback.
   */
  public boolean getPaused()
  {
    if (_player == null || !_isPrepared)
      return false;

    return !_player.isPlaying();
  }

  /**
   * Does nothing until prepared, so play before onPrepared is dropped, not queued; player state
   * exceptions are logged and swallowed.
   */
  public void setPaused(boolean paused)
  {
    Log.d("libim360", "AndroidNativeVideo::setPaused: " + paused);
    if (_player == null || !_isPrepared)
      return;
    
    try
    {
      if (paused)
      {
        _player.pause();
      }
      else
      {
        _player.start();
      }
    }
    catch (Exception x)
    {
      Log.e("libim360", "exception in AndroidNativeVideo::setPaused() : " + x.toString());
    }
  }

  public void stepForward()
  {
  }

  void setLoopEnabled(boolean isEnabled)
  {
    _loopEnabled = isEnabled;
  }
  
  boolean getLoopEnabled()
  {
    return _loopEnabled;
  }
  
  long getFramesDecoded()
  {
    return 0;
  }
  
  int getCapabilities()
  {
    return 0;
  }

  /**
   * Pauses and frees the surface; resume restarts playback and rebuilds the surface on the native
   * texture.
   */
  public void suspend()
  {
    Log.d("libim360", "video4::suspend");
    setActive(false);
  }
  
  public void resume()
  {
    Log.d("libim360", "video4::resume");
    setActive(true);
  }

  public void setActive(boolean value)
  {
    Log.d("libim360", "video4::setActive: " + value);
    setPaused(!value);

    if (value)
    {
      restoreSurface();
    }
    else
    {
      releaseSurface();
    }
  }

  /**
   * Returns the live array, which update overwrites in place, so callers see each new transform.
   */
  public float[] getTransformMatrix()
  {
    return _textureMatrix;
  }

  public void update()
  {
    if (_player == null || _nativeHandle == 0)
      return;
    
    try
    {
      // The surface is built lazily once native code reports a positive texture id.
      if (_surfaceTexture == null)
      {
	int textureGLHandle = jniGetTextureGLHandle(_nativeHandle);
	if (textureGLHandle > 0)
        {
	  Log.d("libim360", "AndroidNative::update _surfaceTexture null..  restoreSurface()");
	  restoreSurface();
	}
      } 
      
      if (_surfaceTexture != null && _updateTexImageCompare != _updateTexImageCounter)
      {
    	// The counter is reread on each pass, so frames arriving during the loop are latched too;
    	// the matrix ends up matching the newest frame.
    	while (_updateTexImageCompare != _updateTexImageCounter)
    	{
    	  _surfaceTexture.updateTexImage();
    	  _surfaceTexture.getTransformMatrix(_textureMatrix);
    	  ++_updateTexImageCompare;
    	}
      }
      
      if (_isPrepared)
      {
        // Load is reported from update, not onPrepared, so native code hears it on the update
        // thread.
        if (!_firedLoaded)
        {
          jniOnMediaLoaded(_nativeHandle, _url);
          _firedLoaded = true;
        }
        
        boolean isPlaying = _player.isPlaying();

        // Emits PLAYING or PAUSED only when the player's state differs from the last one reported.
        if (_state != PlayState.PLAYING && isPlaying)
            onMediaPlayStateChanged(PlayState.PLAYING);

        if (_state == PlayState.PLAYING && !isPlaying)
              onMediaPlayStateChanged(PlayState.PAUSED);

        // Milliseconds to seconds: 61500 becomes 61.5.
        float time = (float) _player.getCurrentPosition() / 1000;
        float duration = (float) _player.getDuration() / 1000;
        
        if (_duration != duration)
        {
          _duration = duration;
          if (_nativeHandle != 0)
          {
            jniOnMediaDurationChange(_nativeHandle, duration);
          }
        }
    	
        if (_time != time) 
        {
          if (_nativeHandle != 0)
          {
            jniOnMediaTimeChange(_nativeHandle, time);
          }
    	_time = time;
        }
      }
    }
    catch (Exception x)
    {
      // releaseSurface runs first because restoreSurface acts only when no texture exists.
      Log.e("libim360", "exception in AndroidNative::update() : " + x.toString());
      releaseSurface();
      restoreSurface();
    }
  }

  /**
   * Acts only with no current texture and a nonzero handle: wraps the native GL texture id,
   * registers for frames and hands the Surface to the player.
   */
  private void restoreSurface()
  {
    Log.d("libim360", "AndroidNative::restoreSurface, _surfaceTexture: " + _surfaceTexture);
    if (_surfaceTexture == null && _nativeHandle != 0)
    {
      _surfaceTexture = new SurfaceTexture(jniGetTextureGLHandle(_nativeHandle));
      {
	_surfaceTexture.setOnFrameAvailableListener(this);
	_surface = new Surface(_surfaceTexture);
	if (_surface == null)
	{
	  return;
	}
      }
	
      try
      {
	_player.setSurface(_surface);
      }
      catch (Exception x)
      {
	Log.e("libim360", "exception in AndroidNative::restoreSurface() : " + x.toString());
      }
    }
  }
  
  /**
   * The player is detached first so it stops rendering before the surface and texture are
   * released.
   */
  private void releaseSurface()
  {
    Log.d("libim360", "AndroidNative::releaseSurface");
    if (_player != null)
    {
      Log.d("libim360", "_player.setSurface(null)");
      _player.setSurface(null);
    }
    
    if (_surface != null)
    {
      Log.d("libim360", " releasing surface");
      _surface.release();
      _surface = null;
    }
    if (_surfaceTexture != null)
    {
      Log.d("libim360", " releasing surface texture");
      _surfaceTexture.release();
      _surfaceTexture = null;
    }
  }

  /**
   * listener callbacks:
   */
  @Override
  public void onBufferingUpdate(MediaPlayer mp, int percent)
  {
    // With a 200 s duration and percent 40, native code gets the range 0 to 80 s; before update
    // caches a duration the end is 0.
    if (_nativeHandle != 0)
    {
      // percent is 0-100, so the buffered end is that share of the duration
      jniOnMediaLoadedTimesChange(_nativeHandle, 0, getDuration() * percent / 100);
    }
    
    if (_bufferingListener != null)
    {
      _bufferingListener.onBufferingUpdate(mp, percent);
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp)
  {
    // Reports PAUSED then ENDED in that order; with looping it seeks to 0 and restarts, and the
    // next update reports PLAYING.
    onMediaPlayStateChanged(PlayState.PAUSED);
    onMediaPlayStateChanged(PlayState.ENDED);
    if (_loopEnabled)
    {
      _player.seekTo(0);
      _player.start();
    }
    
    if (_completionListener != null)
    {
      _completionListener.onCompletion(mp);
    }
  }

  /**
   * Maps the error kind to a message and sends it as LOAD_FAILED, the only code. Returning false,
   * as happens with no listener, makes MediaPlayer call onCompletion next.
   */
  @Override
  public boolean onError(MediaPlayer mp, int what, int extra)
  {
    String errorDesc = null;
    switch (what)
    {
      case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
	errorDesc = "Not valid for progressive playback.";
	break;
      case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
	errorDesc = "Timed out.";
	break;
      case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
  	errorDesc = "Server no longer available.";
  	break;
      case MediaPlayer.MEDIA_ERROR_IO:
	errorDesc = "File or network related operation errors.";
	break;
      case MediaPlayer.MEDIA_ERROR_MALFORMED:
	errorDesc = "Bitstream is not conforming to the related coding standard or file spec.";
	break;
      case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
	errorDesc = "Unsupported bitstream.";
	break;
      default:
        // Unlisted kinds keep both raw codes in the message.
        errorDesc = "unknown error: " + what + ":" + extra;
        break;
    }
    
    if (_nativeHandle != 0)
    {
      jniOnMediaError(_nativeHandle, ErrorCode.LOAD_FAILED.ordinal(), errorDesc);
    }

    if (_errorListener != null)
    {
      return _errorListener.onError(mp, what, extra);
    }
    
    return false;
  }

  @Override
  public boolean onInfo(MediaPlayer mp, int info, int extra)
  {
    if (_infoListener != null)
    {
      return _infoListener.onInfo(mp, info, extra);
    }
    
    return false;
  }

  @Override
  public void onPrepared(MediaPlayer mp)
  {
    _isPrepared = true;
    // _isPrepared is already true here, so setTime seeks instead of queueing again.
    if (_seekWhenPrepared > 0)
    {
      setTime(_seekWhenPrepared);
      _seekWhenPrepared = -1.0f;
    }
    
    if (_preparedListener != null)
    {
      _preparedListener.onPrepared(mp);
    }
    
    Log.d("libim360", "video is prepared");
  }

  @Override
  public void onSeekComplete(MediaPlayer mp)
  {
    if (_seekListener != null)
    {
      _seekListener.onSeekComplete(mp);
    }
  }

  /**
   * May run off the GL thread, so it only counts the frame and leaves updateTexImage to update.
   */
  @Override
  public void onFrameAvailable(SurfaceTexture surfaceTexture)
  {
    ++_updateTexImageCounter;
  }
  
  private void onMediaPlayStateChanged(PlayState value)
  {
    // Stored before notifying, so update compares later player states against it.
    _state = value;
    if (_nativeHandle != 0)
    {
      jniOnMediaPlayStateChange(_nativeHandle, _state.ordinal());
    }
  }

  public interface OnTextureChangeListener
  {
    void onTextureChange();
  }

  // "forwarding" of listener assignments. Each underlying class can have listeners set but internally this class needs all of them
  public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
  {
    _bufferingListener = listener;
  }

  public void setOnCompletionListener(OnCompletionListener listener)
  {
    _completionListener = listener;
  }
  
  public void setOnErrorListener(OnErrorListener listener)
  {
    _errorListener = listener;
  }
  
  public void setOnInfoListener(OnInfoListener listener)
  {
    _infoListener = listener;
  }
  
  public void setOnPreparedListener(OnPreparedListener listener)
  {
    _preparedListener = listener;
  }

  public void setOnSeekCompleteListener(OnSeekCompleteListener listener)
  {
    _seekListener = listener;
  }

  // native functions:
  private native void jniDestroy(long nativeHandle);
  /**
   * Each takes the handle first so native code can route it; jniGetTextureGLHandle's result counts
   * as ready only when positive.
   */
  private native void jniOnMediaLoaded(long nativeHandle, String url);
  private native void jniOnMediaTimeChange(long nativeHandle, float time);
  private native void jniOnMediaDurationChange(long nativeHandle, float duration);
  private native void jniOnMediaLoadedTimesChange(long nativeHandle, float start, float end);
  private native void jniOnMediaFormatChange(long nativeHandle, int format);
  private native void jniOnMediaPlayStateChange(long nativeHandle, int state);
  private native void jniOnMediaError(long nativeHandle, int error, String message);
  private native void jniOnMediaFrame(long nativeHandle);
  private native void jniOnMediaMetaData(long nativeHandle, String type, String data);

  /**
   * @return int - texture handle of the video decoding surface texture.
   */
  private native int  jniGetTextureGLHandle(long nativeHandle);
};

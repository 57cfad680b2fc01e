package com.im360.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.im360.event.Event;
import com.im360.event.EventListener;
import com.im360.event.EventManager;
import com.im360.event.IEventResponder;
import com.im360.event.MediaEvent;
import com.im360.event.TimeChangeEvent;
import com.im360.player.IM360View;
import com.im360.player.IPlayerDelegate;
import com.im360.scene.BasicScene;
import com.im360.util.LibraryUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;

/**
 * A small app that uses the library: an Activity that starts it, shows an IM360View, listens on
 * the player's scene and plays the video file named on the command line. main() runs it under
 * Robolectric, the Android host, and does only the host's part: the GL thread's callbacks, the
 * media player's duration (the host decodes nothing), the clock, and the app's frame loop.
 * Usage: PlayVideoExample <video file> <duration in seconds>
 */
public class PlayVideoExample
{
	/**
	 * The app the example runs. It starts the library in onCreate and waits for the player's
	 * callback before it listens and loads. It sets _ended on the end of the media or on an error,
	 * and Host's frame loop stops on that flag.
	 */
	public static class VideoActivity extends Activity implements IPlayerDelegate, IEventResponder
	{
		IM360View _view;
		boolean _ended = false;
		private EventListener _listener;
		
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// The library is set up before the view is made, in the same order PlayerTest uses.
			LibraryUtil.initData(this, "im360");
			_view = new IM360View(this);
			_view.getPlayer().setPlayerDelegate(this);
			setContentView(_view);
		}
		
		@Override
		public void onPlayerInitialized()
		{
			_listener = new EventListener();
			_listener.setEventResponder(this);
			// This runs from the GL callbacks that Host makes after onCreate. The scene is read
			// here, once the player has reported itself initialized.
			_view.getPlayer().getScene().addEventListener(_listener);
			System.out.println("load " + System.getProperty("example.video") + ": "
					+ _view.getPlayer().loadMedia(System.getProperty("example.video")));
		}
		
		@Override
		public void onPlayerRender()
		{
		}
		
		@Override
		public void onEvent(Event event)
		{
			String name = event.getMessage();
			// Time and duration events carry a time rather than a url. They are printed and never
			// set _ended.
			if (name.contains("TIME") || name.contains("DURATION"))
			{
				System.out.println(name + " time=" + new TimeChangeEvent(event.getNativeHandle(), false).getTime());
				return;
			}
			
			// Errors are told by event id, not by message, so an error sets _ended whatever its
			// message.
			boolean error = event.getEventId() == MediaEvent.EventId.MEDIA_ERROR.ordinal();
			System.out.println((error ? "MEDIA_ERROR " : "") + name + " url=" + new MediaEvent(event.getNativeHandle(), false).getUrl());
			if (name.equals("MEDIA_LOADED"))
				((BasicScene) _view.getPlayer().getScene()).setPaused(false);
			// The |= keeps _ended true once an end or an error has been seen.
			_ended |= name.equals("MEDIA_ENDED") || error;
		}
	}
	
	@RunWith(RobolectricTestRunner.class)
	public static class Host
	{
		@Test
		public void play()
		{
			final float duration = Float.parseFloat(System.getProperty("example.duration"));
			// the host's media player knows only a file that is there or a url with a scheme
			final String video = System.getProperty("example.video");
			final boolean there = new File(video).exists() || video.contains("://");
			// MediaInfo takes milliseconds, so 12.5 s becomes 12500. A source that is not there
			// gets no info at all.
			ShadowMediaPlayer.setMediaInfoProvider(source -> there ? new ShadowMediaPlayer.MediaInfo((int) (duration * 1000), 0) : null);
			VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
			
			// the GL thread's callbacks, then a frame every 500 ms of the host's clock
			activity._view.onSurfaceCreated(null, null);
			activity._view.onSurfaceChanged(null, 1280, 720);
			// There are two frames per host second, and the loop allows the duration plus 2 s. For
			// 10 s that is at most 24 frames, fewer once _ended is set.
			for (int frame = 0; !activity._ended && frame < (duration + 2) * 2; frame++)
			{
				// Advancing the main looper by 500 ms moves the host's clock and runs the work
				// posted to it.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				activity._view.onDrawFrame(null);
				// Events queued during the frame reach onEvent only here.
				EventManager.instance().dispatchEvents();
			}
			
			BasicScene scene = (BasicScene) activity._view.getPlayer().getScene();
			// The run prints what it reached and asserts nothing, so it fails only on an
			// exception.
			System.out.println("reached time=" + scene.getTime() + " duration=" + scene.getDuration());
		}
	}
	
	/**
	 * args[0] is the video and args[1] the duration in seconds. Fewer arguments throw before
	 * anything runs. The exit code is 0 only when the run succeeds.
	 */
	public static void main(String[] args)
	{
		// The values go through system properties because JUnit constructs Host itself, with no
		// arguments.
		System.setProperty("example.video", args[0]);
		System.setProperty("example.duration", args[1]);
		Result result = JUnitCore.runClasses(Host.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}
}

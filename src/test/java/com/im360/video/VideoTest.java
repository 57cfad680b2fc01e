/*
 * Robolectric tests that drive an IM360View through video, image, scene, entity and source
 * loading, and check the media events that follow. Setup writes a fake clip and makes the shadow
 * media player report a 10000 ms duration for three sources only. It also registers a listener
 * that records each event as text. Each test then changes state and calls frame, which advances
 * the host clock, draws one frame, dispatches queued events and returns what was recorded. Event
 * order and content are compared exactly, so each assertion covers all events from that frame.
 */
package com.im360.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.im360.Config;
import com.im360.event.Event;
import com.im360.event.EventListener;
import com.im360.event.EventManager;
import com.im360.event.IEventResponder;
import com.im360.event.MediaEvent;
import com.im360.event.TimeChangeEvent;
import com.im360.player.IM360View;
import com.im360.player.Player;
import com.im360.scene.BasicScene;
import com.im360.util.LibraryUtil;
import com.im360.ws.entities.PackageEntity;
import com.im360.ws.entities.VideoEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	private IM360View _view;
	private Player _player;
	private BasicScene _scene;
	private File _folder, _clip;
	/**
	 * Recorded events in arrival order, drained by frame so that each call returns only its own
	 * frame's events.
	 */
	private final List<String> _events = new ArrayList<String>();

	@Before
	public void showView() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LibraryUtil.initData(activity, "im360test");
		_folder = Files.createTempDirectory("media").toFile();
		_clip = new File(_folder, "clip.mp4");
		// The clip holds plain text, so whether a source loads depends only on the media info
		// provider below.
		Files.writeString(_clip.toPath(), "not decoded by the host");
		// File descriptor sources are named by their offset, so the provider can recognize a
		// descriptor source at offset 708.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd@" + offset);
		// The clip path, the descriptor at offset 708 and the live stream URL get 10000 ms of
		// media info; any other source gets none, and the error test shows such a file failing to
		// load.
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(DataSource.toDataSource(_clip.getPath()))
				|| source.equals(DataSource.toDataSource("fd@708")) || source.equals(DataSource.toDataSource("http://host/live.m3u8")) ? new ShadowMediaPlayer.MediaInfo(10000, 0) : null);
		_view = new IM360View(activity);
		_view.onSurfaceCreated(null, null);
		// The surface is created and sized by hand at 640 by 480, which the hit test later aims at
		// the center of.
		_view.onSurfaceChanged(null, 640, 480);
		_player = _view.getPlayer();
		_scene = (BasicScene) _player.getScene();
		EventListener listener = new EventListener();
		listener.setEventResponder(new IEventResponder() {
			public void onEvent(Event event) {
				long h = event.getNativeHandle();
				String m = event.getMessage();
				// Assumes event ids are ordinals of MediaEvent.EventId.
				MediaEvent.EventId id = MediaEvent.EventId.values()[event.getEventId()];
				// Time and duration events are recorded as message plus seconds, for example
				// DURATION_CHANGED 10.0 for the 10000 ms clip; others as id and URL, with the
				// message added for errors.
				_events.add(m.contains("TIME") || m.contains("DURATION") ? m + " " + new TimeChangeEvent(h, false).getTime()
						: id + (id == MediaEvent.EventId.MEDIA_ERROR ? " " + m : "") + " " + new MediaEvent(h, false).getUrl());
			}
		});
		_scene.addEventListener(listener);
	}

	// the host's clock moves on, then the app draws a frame and dispatches its events
	private List<String> frame(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		_view.onDrawFrame(null);
		EventManager.instance().dispatchEvents();
		// Copy, then clear, so the returned list stays fixed and the next frame starts empty.
		List<String> seen = new ArrayList<String>(_events);
		_events.clear();
		return seen;
	}

	@Test
	public void videoLoadsPlaysPausesSeeksAndLoops() {
		// The leading space matches how the listener joins the event id and its URL.
		String url = " " + _clip.getPath();
		// Registration fails before any media is loaded and succeeds after.
		assertFalse(_scene.registerMediaEvents());
		assertTrue(_player.loadMedia(_clip.getPath()));
		final int[] prepared = { 0 };
		assertTrue(_scene.registerMediaEvents());
		// The listener is set after the load yet fires once, on the first frame.
		_scene.setOnPreparedListener(mp -> prepared[0]++);
		assertEquals(List.of("MEDIA_LOADED" + url, "DURATION_CHANGED 10.0"), frame(0));
		assertEquals(1, prepared[0]);
		assertEquals(10, _scene.getDuration(), 0);
		_scene.setPaused(false);
		// Playing for 2000 ms moves the time to 2.0 seconds.
		assertEquals(List.of("MEDIA_PLAYING" + url, "TIME_CHANGED 2.0"), frame(2000));
		assertFalse(_scene.getPaused());
		_scene.setPaused(true);
		assertEquals(List.of("MEDIA_PAUSED" + url), frame(0));
		_scene.setTime(5);
		assertEquals(List.of("TIME_CHANGED 5.0"), frame(0));
		assertEquals(5, _scene.getTime(), 0);

		// Player resume and pause change the scene's paused flag at once, without a frame.
		_player.resume();
		assertFalse(_scene.getPaused());
		_player.pause();
		assertTrue(_scene.getPaused());
		_scene.setLoopEnabled(true);
		assertTrue(_scene.getLoopEnabled());
		_scene.setPaused(false);
		assertEquals(List.of("MEDIA_PLAYING" + url), frame(0));
		// From 5 s, 6000 ms runs past the 10 s end: the clip pauses, ends, restarts because
		// looping is on, and reports 1.0 s, the 1000 ms past the end.
		assertEquals(List.of("MEDIA_PAUSED" + url, "MEDIA_ENDED" + url, "MEDIA_PLAYING" + url, "TIME_CHANGED 1.0"), frame(6000));
	}

	@Test
	public void hostErrorsAndBufferingBecomeEvents() {
		File bad = new File(_folder, "bad.mp4");
		assertFalse(_player.loadMedia(bad.getPath()));
		assertEquals(List.of("MEDIA_ERROR failed to load video. " + bad.getPath()), frame(0));

		// Loading succeeds even though the URL has no media info.
		assertTrue(_scene.loadVideo("http://host/none.mp4", _clip.getPath()));
		frame(0);
		// The scene's video object is reached by reflection with the scene's native handle, so
		// that buffering callbacks can be sent to it directly.
		AndroidNativeVideo video = ReflectionHelpers.callInstanceMethod(_scene, "jniGetMediaPlayer",
				ClassParameter.from(long.class, _scene.getNativeHandle()));
		// 50 percent of the 10 s clip gives a buffered end of 5.0 s, and the start is reported as
		// 0.0.
		video.onBufferingUpdate(video.getMediaPlayer(), 50);
		assertEquals(List.of("BUFFERED_START_TIME_CHANGED 0.0", "BUFFERED_END_TIME_CHANGED 5.0"), frame(0));
		// At 80 percent only the end moves, to 8.0; the unchanged start is not reported again.
		video.onBufferingUpdate(video.getMediaPlayer(), 80);
		assertEquals(List.of("BUFFERED_END_TIME_CHANGED 8.0"), frame(0));
		// a new clip reports its whole buffered range
		assertTrue(_player.loadMedia(_clip.getPath()));
		frame(0);
		video.onBufferingUpdate(video.getMediaPlayer(), 50);
		assertEquals(List.of("BUFFERED_START_TIME_CHANGED 0.0", "BUFFERED_END_TIME_CHANGED 5.0"), frame(0));
	}

	@Test
	public void im360VideoPlaysFromItsHeaderOn() throws Exception {
		File file = new File(_folder, "tour.mp4");
		byte[] bytes = new byte[1000];
		// Only the first 11 bytes hold the header text; the other 989 stay zero.
		System.arraycopy("im360-video".getBytes(), 0, bytes, 0, 11);
		Files.write(file.toPath(), bytes);
		assertTrue(_player.loadMedia(file.getPath()));
		assertEquals(List.of("MEDIA_LOADED " + file.getPath(), "DURATION_CHANGED 10.0"), frame(0));
	}

	@Test
	public void mediaLoadsByTypeAndFromEntities() throws Exception {
		File image = new File(_folder, "a.png"), scene = new File(_folder, "scene.json");
		Files.writeString(image.toPath(), "png");
		Files.writeString(scene.toPath(), "{\"planes\":[{\"z\":-4}]}");
		// An image file, a remote image and a scene JSON file load; a missing image, an audio file
		// and a text file do not.
		assertTrue(_player.loadMedia(image.getPath()));
		assertTrue(_player.loadMedia("http://host/b.jpg"));
		assertFalse(_player.loadMedia(new File(_folder, "missing.png").getPath()));
		assertTrue(_player.loadMedia(scene.getPath()));
		assertFalse(_player.loadMedia(new File(_folder, "a.mp3").getPath()));
		assertFalse(_player.loadMedia(new File(_folder, "a.txt").getPath()));

		VideoEntity video = new VideoEntity();
		// The path ends in a slash because path and file name are joined into the clip path that
		// the event reports.
		video.setVideoPath(_folder.getPath() + "/");
		video.setVideoFile("clip.mp4");
		assertTrue(_player.loadMedia(video));
		assertEquals("MEDIA_LOADED " + _clip.getPath(), frame(0).get(0));
		// an image replaces the video
		assertTrue(_player.loadMedia("file://" + image.getPath()));
		// Once the image has replaced the video, the duration reads 0.
		assertEquals(0, _scene.getDuration(), 0);
		assertFalse(_player.loadMedia("file://" + _folder.getPath() + "/missing.png"));
		// The live URL has media info, so the entity loads from it.
		video.setVideoUrl("http://host/live.m3u8");
		assertTrue(_player.loadMedia(video));

		PackageEntity pkg = new PackageEntity();
		pkg.setPackageFile(scene.getPath());
		pkg.setPackageUrl("http://host/none.txt");
		assertTrue(_player.loadMedia(pkg));
		// the next package's planes replace this one's
		Files.writeString(scene.toPath(), "{\"planes\":[{\"z\":4}]}");
		assertTrue(_player.loadMedia(pkg));
		// With the only plane moved to z 4, the ray through the view's center, 320 by 240, hits
		// nothing.
		assertNull(_scene.hitTest(_scene.getRayFromScreen(320, 240)));
		pkg.setPackageFile(new File(_folder, "gone.json").getPath());
		// A package whose file is gone fails to load.
		assertFalse(_player.loadPackage(pkg));

		File content = new File(_folder, "content");
		new File(content, "sources").mkdirs();
		Files.writeString(new File(content, "sources/11.json").toPath(),
				"{\"sourceId\":11,\"videos\":[{\"videoUrl\":\"" + _clip.getPath() + "\"},{\"videoUrl\":\"x.mp4\"}]}");
		Files.writeString(new File(content, "sources/12.json").toPath(), "{\"sourceId\":12}");
		// The service URL is a plain folder path, so source ids resolve to files under its sources
		// folder.
		Config.instance().setString("ws.im360.url", content.getPath());
		// Source 11 loads its first video, the clip; source 12 has no videos and source 13 has no
		// file, so both fail.
		assertTrue(_player.loadSourceById(11L));
		assertEquals("MEDIA_LOADED " + _clip.getPath(), frame(0).get(0));
		assertFalse(_player.loadSourceById(12L));
		assertFalse(_player.loadSourceById(13L));
	}
}

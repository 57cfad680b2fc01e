/*
 * Drives an IM360View and its Player under Robolectric by calling the renderer callbacks from the
 * test thread. It checks the player's lifecycle, camera control by touch and keys, tap events,
 * scene swapping and frame snapshots. Setup attaches a delegate that counts initialisation and
 * render callbacks, then runs one create, one resize to 640 x 480 and one draw, so each test
 * starts at one init and one render. Camera direction is read back as the scene's ray through the
 * viewport centre.
 */
package com.im360.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import com.im360.event.Event;
import com.im360.event.EventListener;
import com.im360.event.EventManager;
import com.im360.event.IEventResponder;
import com.im360.event.TapEvent;
import com.im360.math.Ray3;
import com.im360.scene.BasicScene;
import com.im360.scene.Camera;
import com.im360.util.LibraryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	private Activity _activity;
	private IM360View _view;
	/**
	 * Counts of delegate callbacks, raised only by the delegate installed in setup.
	 */
	private int _initialized, _rendered;

	@Before
	public void showView() {
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		LibraryUtil.initData(_activity, "im360test");
		_view = new IM360View(_activity);
		_view.getPlayer().setPlayerDelegate(new IPlayerDelegate() {
			public void onPlayerInitialized() {
				_initialized++;
			}

			public void onPlayerRender() {
				_rendered++;
			}
		});
		// the GL thread's callbacks, as the host would make them
		_view.onSurfaceCreated(null, null);
		_view.onSurfaceChanged(null, 640, 480);
		_view.onDrawFrame(null);
	}

	/**
	 * Builds a MotionEvent from flat x, y pairs, one pointer per pair with ids 0, 1 and so on; for
	 * example (100, 240, 300, 240) gives two pointers.
	 */
	private static MotionEvent touch(int action, float... xy) {
		int n = xy.length / 2;
		PointerProperties[] properties = new PointerProperties[n];
		PointerCoords[] coords = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			properties[i] = new PointerProperties();
			properties[i].id = i;
			coords[i] = new PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Ray direction through the centre of the 640 x 480 viewport, which is where the camera looks.
	 */
	private float[] centreDirection() {
		Ray3 ray = ((BasicScene) _view.getPlayer().getScene()).getRayFromScreen(320, 240);
		return ray.direction;
	}

	@Test
	public void viewDrivesThePlayerThroughItsLife() throws Exception {
		Player player = _view.getPlayer();
		assertEquals(1, _initialized);
		assertEquals(1, _rendered);
		_view.onDrawFrame(null);
		_view.onDrawFrame(null);
		// Each further draw renders once more, so two extra frames bring the count to 3.
		assertEquals(3, _rendered);
		assertTrue(player.getScene() instanceof BasicScene);

		// each call returns once the GL thread has acted on it
		_view.onPause();
		// While paused, a draw does not render.
		_view.onDrawFrame(null);
		assertEquals(3, _rendered);
		_view.onResume();
		_view.onDrawFrame(null);
		assertEquals(4, _rendered);
		_view.stop();
		// stop releases the native player, leaving its handle 0; a later draw does not initialise
		// it again.
		assertEquals(0, player.getNativeHandle());
		_view.onDrawFrame(null);
		assertEquals(1, _initialized);
	}

	@Test
	public void panPinchAndKeysTurnAndZoomTheCamera() {
		Player player = _view.getPlayer();
		Camera camera = player.getScene().getCamera();
		// A touch down followed by two moves pans the camera by the finger's travel.
		assertTrue(player.handleTouchEvent(touch(MotionEvent.ACTION_DOWN, 320, 240)));
		assertTrue(player.handleTouchEvent(touch(MotionEvent.ACTION_MOVE, 336, 240)));
		assertTrue(player.handleTouchEvent(touch(MotionEvent.ACTION_MOVE, 336, 208)));
		player.handleTouchEvent(touch(MotionEvent.ACTION_UP, 336, 208));
		// 16 px right and 32 px up at 60 / 480 degrees a pixel: the content follows, yaw 2, pitch -4
		float[] d = centreDirection();
		double yaw = Math.toRadians(2), pitch = Math.toRadians(-4);
		// Expected components for yaw 2 and pitch -4 with -Z forward: (-sin yaw cos pitch, sin
		// pitch, -cos yaw cos pitch).
		assertEquals(-Math.sin(yaw) * Math.cos(pitch), d[0], 1e-5);
		assertEquals(Math.sin(pitch), d[1], 1e-5);
		assertEquals(-Math.cos(yaw) * Math.cos(pitch), d[2], 1e-5);

		player.handleTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 240));
		// The second finger goes down at x 300, 200 px from the first, which is the pinch's
		// starting distance.
		player.handleTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 240, 300, 240));
		// The spread becomes 200 times sqrt(1.2), a distance ratio of sqrt(1.2), and the test
		// expects the fov to fall from 60 to 60 / 1.2 = 50.
		player.handleTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 240, 300 + 200 * ((float) Math.sqrt(1.2) - 1), 240));
		assertEquals(50, camera.getFov(), 1e-3);
		// Spreading to 500 px pushes the fov well below the camera's 30 minimum, so it clamps at
		// 30.
		player.handleTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 240, 600, 240));
		assertEquals(30, camera.getFov(), 0);
		// Closing the fingers to 1 px drives the fov past 90, so it clamps at the maximum.
		player.handleTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 240, 101, 240));
		assertEquals(90, camera.getFov(), 0);

		camera.setFov(60);
		// DPAD left is consumed on both down and up, while an unrelated key is not.
		assertTrue(player.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
		assertTrue(player.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT)));
		assertFalse(player.handleKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// One left press moves the yaw from 2 to 7, a 5 degree step, and leaves the pitch at -4.
		assertEquals(-Math.sin(Math.toRadians(7)) * Math.cos(pitch), centreDirection()[0], 1e-5);

		((BasicScene) player.getScene()).setLookFlags(BasicScene.LM_MOTION);
		player.handleTouchEvent(touch(MotionEvent.ACTION_DOWN, 320, 240));
		player.handleTouchEvent(touch(MotionEvent.ACTION_MOVE, 400, 240));
		assertEquals(-Math.sin(Math.toRadians(7)) * Math.cos(pitch), centreDirection()[0], 1e-5);
	}

	@Test
	public void tapRaisesATapEventOnTheScene() {
		final List<String> taps = new ArrayList<String>();
		EventListener listener = new EventListener();
		listener.setEventResponder(new IEventResponder() {
			public void onEvent(Event event) {
				// The tap position is read by laying a TapEvent over the delivered event's handle.
				TapEvent tap = new TapEvent(event.getNativeHandle(), false);
				taps.add(event.getMessage() + " " + event.getEventId() + " " + tap.getScreenX() + " " + tap.getScreenY());
			}
		});
		_view.getPlayer().getScene().addEventListener(listener);
		// A down and up at the same point count as a tap at (100, 200).
		_view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		_view.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
		// a pinch ends without a tap
		_view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 200));
		_view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 200, 300, 200));
		_view.onTouchEvent(touch(MotionEvent.ACTION_UP, 100, 200));
		EventManager.instance().dispatchEvents();
		// Only the first gesture produced a tap, carrying event id 0.
		assertEquals(List.of("Tapped 0 100.0 200.0"), taps);

		BasicScene scene = new BasicScene(_activity);
		scene.addEventListener(listener);
		// After the new scene is set on the player, taps are raised on that scene and reach the
		// listener added to it.
		_view.getPlayer().setScene(scene);
		_view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 6));
		_view.onTouchEvent(touch(MotionEvent.ACTION_UP, 5, 6));
		EventManager.instance().dispatchEvents();
		assertEquals(List.of("Tapped 0 100.0 200.0", "Tapped 0 5.0 6.0"), taps);
	}

	@Test
	public void viewModeRenderConfigAndSnapshot() throws Exception {
		Player player = _view.getPlayer();
		player.setViewMode(Player.ViewMode.SIDE_BY_SIDE_3D);
		assertEquals(Player.ViewMode.SIDE_BY_SIDE_3D, player.getViewMode());
		player.getConfig().setRenderConfigType(PlayerConfig.RenderConfigType.RC_CARDBOARD);
		assertEquals(PlayerConfig.RenderConfigType.RC_CARDBOARD, player.getConfig().getRenderConfigType());
		BasicScene other = new BasicScene(_activity);
		player.setScene(other);
		// The player holds the same native scene that was passed in.
		assertEquals(other.getNativeHandle(), player.getScene().getNativeHandle());
		// the new scene's rays come through this player's 640 x 480 viewport
		double x = Math.tan(Math.toRadians(30)) * 4 / 3;
		// With a 60 degree vertical fov at 4:3, the right edge lies tan 30 times 4/3, about 0.770,
		// to the side for a unit forward step; normalised, that gives an x of about 0.610.
		assertEquals(x / Math.sqrt(x * x + 1), other.getRayFromScreen(640, 240).direction[0], 1e-5);

		File snapshot = File.createTempFile("frame", ".ppm");
		// The frame is written as binary PPM: a 15-byte text header followed by 3 bytes per pixel,
		// 640 x 480 x 3 = 921600 bytes.
		assertTrue(player.toFile(snapshot.getPath()));
		byte[] bytes = Files.readAllBytes(snapshot.toPath());
		String header = "P6\n640 480\n255\n";
		assertEquals(header, new String(bytes, 0, header.length(), "US-ASCII"));
		assertEquals(header.length() + 640 * 480 * 3, bytes.length);
		// An unwritable path makes toFile return false rather than throw.
		assertFalse(player.toFile("/proc/none/frame.ppm"));
	}
}

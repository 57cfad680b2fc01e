/*
 * Checks native GL texture naming and VideoHistoryTexture sizing, including a GLVideoView's
 * texture and its renderer driven with null GL arguments. It also checks DeviceInfo's rotation for
 * each screen orientation and its handle check, and MediaUtil's classification of paths by
 * extension. Native libraries are loaded before each test.
 */
package com.im360.texture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.im360.Config;
import com.im360.device.DeviceInfo;
import com.im360.device.ScreenOrientation;
import com.im360.util.LibraryUtil;
import com.im360.util.MediaUtil;
import com.im360.util.MediaUtil.MediaType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureTest {

	@Before
	public void loadLibs() {
		LibraryUtil.loadLibs();
	}

	@Test
	public void texturesTakeGlNamesAndGlVideoViewHasOne() {
		int first = new GLTexture(ITexture.TextureFormat.TF_1_RGBA8888).getGlHandle();
		assertTrue(first > 0);
		// New textures take consecutive GL names, so the second one is the first plus 1.
		assertEquals(first + 1, new GLTexture(ITexture.TextureFormat.TF_1_RGB565).getGlHandle());
		// Wrapping an existing GL name keeps it unchanged.
		assertEquals(77, new GLTexture(77, false).getGlHandle());
		VideoHistoryTexture history = new VideoHistoryTexture();
		// A zero width makes init fail.
		assertFalse(history.init(0, 16));
		assertTrue(history.init(16, 16));

		GLVideoView view = new GLVideoView(Robolectric.buildActivity(Activity.class).setup().get());
		// GLVideoView returns the same texture object on every call.
		assertSame(view.getTexture(), view.getTexture());
		GLVideoViewRenderer renderer = new GLVideoViewRenderer();
		// A null GL10 is fine here, since the renderer works through the static GLES20 calls and
		// never uses that argument.
		renderer.onSurfaceChanged(null, 320, 240);
		renderer.onDrawFrame(null);
	}

	@Test
	public void deviceInfoGivesTheScreenRotation() {
		DeviceInfo info = DeviceInfo.instance();
		// Expected rotations indexed by ScreenOrientation ordinal: the enum's order maps to 0,
		// 180, 90 and 270 degrees.
		int[] degrees = { 0, 180, 90, 270 };
		for (ScreenOrientation o : ScreenOrientation.values()) {
			Config.instance().setInt("info.screenOrientation", o.ordinal());
			assertEquals(degrees[o.ordinal()], info.get2DScreenRotation(), 0);
		}
		assertTrue(DeviceInfo.isHandleValid(info.getNativeHandle()));
		// The check tells a DeviceInfo handle apart from another object's handle, here Config's.
		assertFalse(DeviceInfo.isHandleValid(Config.instance().getNativeHandle()));
		assertFalse(DeviceInfo.isHandleValid(0));
	}

	@Test
	public void mediaTypesByExtension() {
		// Matching ignores case and uses only the extension.
		assertEquals(MediaType.VIDEO, MediaUtil.getMediaType("/sdcard/a.MP4"));
		assertEquals(MediaType.VIDEO, MediaUtil.getMediaType("b.webm"));
		assertEquals(MediaType.IMAGE, MediaUtil.getMediaType("c.Jpeg"));
		assertEquals(MediaType.AUDIO, MediaUtil.getMediaType("d.ogg"));
		assertEquals(MediaType.SCENE, MediaUtil.getMediaType("scene.json"));
		assertEquals(MediaType.UNKNOWN, MediaUtil.getMediaType("e.txt"));
		// The extension must be on the last path element: a directory named with .mp4 does not
		// count, nor does a bare name without a dot.
		assertEquals(MediaType.UNKNOWN, MediaUtil.getMediaType("dir.mp4/file"));
		assertEquals(MediaType.UNKNOWN, MediaUtil.getMediaType("mp4"));
		// A null path gives UNKNOWN rather than throwing.
		assertEquals(MediaType.UNKNOWN, MediaUtil.getMediaType(null));
	}
}

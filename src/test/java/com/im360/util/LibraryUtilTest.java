/*
 * Checks library setup and utilities under Robolectric. initData on an activity loads a cfg file
 * from external storage, fills Config info keys, writes a log and unpacks assets. The tests also
 * cover PropertyBag typed values, defaults and cfg parsing, Logger overwrite and append, the
 * default screen orientation from the display, and the display size in meters.
 */
package com.im360.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.Surface;

import com.im360.Config;
import com.im360.device.ScreenOrientation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class LibraryUtilTest {

	@Test
	public void initDataSetsUpTheLibraryOnAnActivity() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File publicDir = new File(Environment.getExternalStorageDirectory(), "im360test/public");
		publicDir.mkdirs();
		// The settings file must exist before initData reads it; its comment and blank lines are
		// skipped and only player.fov is taken.
		Files.writeString(new File(publicDir, "marble360.cfg").toPath(), "# test settings\n\nplayer.fov = 75\n");

		LibraryUtil.initData(activity, "im360test");

		Config config = Config.instance();
		assertEquals(75, config.getInt("player.fov", 0));
		assertEquals("1.0-test", config.getString("info.appVersion"));
		assertEquals("android 35", config.getString("info.systemVersion"));
		// Screen width is stored as the larger of the two dimensions.
		assertTrue(config.getInt("info.screenWidth", 0) >= config.getInt("info.screenHeight", 0));
		// The common web-service parameters join the app version and the unique identifier.
		assertEquals("v=1.0-test&udid=" + config.getString("info.uniqueIdentifier"), config.getString("ws.im360.commonParams"));
		String log = Files.readString(new File(publicDir, "im360.log").toPath());
		assertTrue(log, log.contains("INFO im360: appVersion: 1.0-test"));
		File asset = new File(config.getString("paths.assets"), "welcome.txt");
		// Assets are unpacked under the app's private files directory.
		assertTrue(config.getString("paths.assets").startsWith(activity.getFilesDir().getAbsolutePath()));
		assertEquals("welcome = im360\n", Files.readString(asset.toPath()));
	}

	@Test
	public void settingsKeepEachTypeWithDefaults() throws Exception {
		LibraryUtil.loadLibs();
		PropertyBag bag = new PropertyBag();
		bag.setString("s", "text");
		bag.setBool("b", true);
		bag.setInt("i", -7);
		bag.setFloat("f", 1.5f);
		bag.setDouble("d", 0.1);
		assertEquals("text", bag.getString("s"));
		assertTrue(bag.getBool("b", false));
		assertEquals(-7, bag.getInt("i", 0));
		assertEquals(1.5f, bag.getFloat("f", 0), 0);
		assertEquals(0.1, bag.getDouble("d", 0), 0);
		// Missing keys give the caller's default, or an empty string for strings.
		assertEquals("", bag.getString("missing"));
		assertTrue(bag.getBool("missing", true));
		assertEquals(3, bag.getInt("missing", 3));
		assertEquals(2.5, bag.getDouble("missing", 2.5), 0);
		// Values set on a separate bag do not leak into Config.
		assertEquals("", Config.instance().getString("s"));

		File cfg = File.createTempFile("settings", ".cfg");
		// Keys and values are trimmed with inner spaces kept, so the value becomes "a b", and
		// lines starting with # are not stored.
		Files.writeString(cfg.toPath(), "# comment = no\n\n  name =  a b  \nflag=true\ncount = 12\nratio = 0.25\n");
		assertTrue(bag.fromFile(cfg));
		assertEquals("a b", bag.getString("name"));
		assertTrue(bag.getBool("flag", false));
		assertEquals(12, bag.getInt("count", 0));
		assertEquals(0.25, bag.getDouble("ratio", 0), 0);
		assertEquals("", bag.getString("# comment"));
		assertFalse(bag.fromFile(new File(cfg.getPath() + ".missing")));
		cfg.setReadable(false);
		// Whether loading succeeds depends on whether the platform still allows the read, so the
		// expected result follows canRead.
		assertEquals(cfg.canRead(), bag.fromFile(cfg));
	}

	@Test
	public void logOverwritesOrAppends() throws Exception {
		LibraryUtil.loadLibs();
		File log = new File(Files.createTempDirectory("log").toFile(), "a/b/test.log");
		Logger logger = Logger.instance();
		// open creates the missing parent directories a and b.
		assertTrue(logger.open(log));
		logger.debug("t", "one");
		logger.info("t", "two");
		// Reopening with false appends, so all four lines remain, each written as "LEVEL tag:
		// message".
		assertTrue(logger.open(log, false));
		logger.warn("t", "three");
		logger.error("t", "four");
		assertEquals("DEBUG t: one\nINFO t: two\nWARN t: three\nERROR t: four\n", Files.readString(log.toPath()));
		// Reopening with true starts the file over.
		assertTrue(logger.open(log, true));
		logger.info("t", "again");
		assertEquals("INFO t: again\n", Files.readString(log.toPath()));
		// A path that cannot be created makes open fail.
		assertFalse(logger.open(new File("/proc/none/x.log")));
	}

	@Test
	public void defaultOrientationFollowsTheNaturalDisplay() {
		LibraryUtil.loadLibs();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The default display yields PORTRAIT.
		Config.saveDefaultOrientation(activity.getWindow());
		assertEquals(ScreenOrientation.PORTRAIT.ordinal(), Config.instance().getInt("info.screenOrientation", -1));
		ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
		display.setWidth(1280);
		display.setHeight(720);
		// A 1280 x 720 display at rotation 0 gives LANDSCAPE_LEFT.
		Config.saveDefaultOrientation(activity.getWindow());
		assertEquals(ScreenOrientation.LANDSCAPE_LEFT.ordinal(), Config.instance().getInt("info.screenOrientation", -1));
		display.setRotation(Surface.ROTATION_90);
		// The same display rotated 90 degrees is portrait in its natural position, so the
		// orientation returns to PORTRAIT.
		Config.saveDefaultOrientation(activity.getWindow());
		assertEquals(ScreenOrientation.PORTRAIT.ordinal(), Config.instance().getInt("info.screenOrientation", -1));
	}

	@Test
	public void displaySizeInMeters() {
		// At mdpi, 160 dpi, 320 x 480 dp are 2 x 3 inches; at 0.0254 m an inch that gives 0.0508 x
		// 0.0762 m.
		RuntimeEnvironment.setQualifiers("w320dp-h480dp-mdpi");
		LibraryUtil.PointF size = LibraryUtil.getDisplaySizeInMeters(RuntimeEnvironment.getApplication());
		assertEquals(320 / 160f * 0.0254f, size.x, 1e-5);
		assertEquals(480 / 160f * 0.0254f, size.y, 1e-5);
	}
}

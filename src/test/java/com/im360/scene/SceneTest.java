/*
 * Checks BasicScene camera control from the rotation-vector sensor for different screen
 * orientations and look modes. It also covers rays cast from screen points, hit tests against
 * plane nodes, loading planes from a JSON file, and basic node, plane, camera and scene
 * properties. Each test starts from a fresh Player sized 640 x 480, whose default scene looks down
 * -Z and supplies the rays.
 */
package com.im360.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.im360.Config;
import com.im360.device.ScreenOrientation;
import com.im360.math.Ray3;
import com.im360.player.Player;
import com.im360.scene.vr_browser.VRScene;
import com.im360.util.LibraryUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	private Activity _activity;
	private Player _player;

	@Before
	public void makePlayer() {
		_activity = Robolectric.buildActivity(Activity.class).setup().get();
		LibraryUtil.initData(_activity, "im360test");
		_player = new Player(_activity);
		_player.resize(640, 480);
	}

	/**
	 * Compares each component of a ray's direction to within 1e-4.
	 */
	private static void assertDirection(Ray3 ray, double x, double y, double z) {
		assertEquals(x, ray.direction[0], 1e-4);
		assertEquals(y, ray.direction[1], 1e-4);
		assertEquals(z, ray.direction[2], 1e-4);
	}

	@Test
	public void motionSensorTurnsTheCameraForTheScreenOrientation() {
		SensorManager sensors = (SensorManager) _activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		// Registers a fake rotation-vector sensor so samples can be pushed to whichever listener
		// the scene registered.
		shadowOf(sensors).addSensor(rotation);
		// the device held upright, its back to the east
		float[] east = { 0.5f, -0.5f, -0.5f, 0.5f };

		Config.instance().setInt("info.screenOrientation", ScreenOrientation.PORTRAIT.ordinal());
		BasicScene scene = (BasicScene) _player.getScene();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(east).build());
		// In portrait, this sample turns the centre ray to +X, and the ray through the top edge
		// tilts upward.
		assertDirection(scene.getRayFromScreen(320, 240), 1, 0, 0);
		assertTrue(scene.getRayFromScreen(320, 0).direction[1] > 0.4);

		scene.setMotionProviderEnabled(false);
		Config.instance().setInt("info.screenOrientation", ScreenOrientation.LANDSCAPE_RIGHT.ordinal());
		scene = (BasicScene) _player.getScene();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(east).build());
		// After motion is disabled and landscape right is set, the centre still looks along +X,
		// and the top-edge ray is level.
		assertDirection(scene.getRayFromScreen(320, 240), 1, 0, 0);
		assertEquals(0, scene.getRayFromScreen(320, 0).direction[1], 1e-4);

		scene.setLookFlags(BasicScene.LM_FINGER);
		// In finger-only look mode, an identity rotation sample leaves the view at +X.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[] { 0, 0, 0, 1 }).build());
		assertDirection(scene.getRayFromScreen(320, 240), 1, 0, 0);

		VRScene vr = new VRScene(_activity);
		_player.setScene(vr);
		// A VRScene set on the player follows the same sensor sample.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(east).build());
		assertDirection(vr.getRayFromScreen(320, 240), 1, 0, 0);
	}

	@Test
	public void raysFromTheScreenHitTheNearestPlane() {
		BasicScene scene = (BasicScene) _player.getScene();
		Ray3 centre = scene.getRayFromScreen(320, 240);
		assertDirection(centre, 0, 0, -1);
		Ray3 corner = scene.getRayFromScreen(640, 0);
		// For the top-right corner, with t = tan 30, about 0.577, the unnormalised ray is (4t/3,
		// t, -1). Its length n is about 1.388.
		double t = Math.tan(Math.toRadians(30)), n = Math.sqrt(t * t * 16 / 9 + t * t + 1);
		assertDirection(corner, t * 4 / 3 / n, t / n, -1 / n);

		// Two planes sit on the view axis at z -10 and -5; the number after the position becomes
		// the plane's width and height, here 2.
		PlaneNode far = new PlaneNode("far.png", new float[] { 0, 0, -10 }, 2, Node.ProjectionMode.PROJECTION_NORMAL, 0);
		PlaneNode near = new PlaneNode("near.png", new float[] { 0, 0, -5 }, 2, Node.ProjectionMode.PROJECTION_NORMAL, 0);
		scene.addChild(far, 0);
		scene.addChild(near, 0);
		// hitTest returns the nearest plane along the ray, here near at distance 5.
		assertEquals(near.getNativeHandle(), scene.hitTest(centre).getNativeHandle());
		assertEquals(2, ((PlaneNode) scene.hitTest(centre)).getWidth(), 0);
		// The corner ray passes beside planes only 2 wide, and a ray pointing to +Z faces away
		// from both.
		assertNull(scene.hitTest(corner));
		assertNull(scene.hitTest(new Ray3(new float[] { 0, 0, 0 }, new float[] { 0, 0, 1 })));
		// Moving near behind far makes far the nearest hit.
		near.setZ(-20);
		assertEquals(far.getNativeHandle(), scene.hitTest(centre).getNativeHandle());
		near.removeFromParent();
		Node group = new Node();
		group.addChild(far, 0);
		// Adding far to a group that is not in the scene takes it out of the scene, so nothing is
		// hit; attaching the group makes its nested child hittable again.
		assertNull(scene.hitTest(centre));
		scene.addChild(group, 0);
		assertEquals(far.getNativeHandle(), scene.hitTest(centre).getNativeHandle());
	}

	@Test
	public void fromFileAddsPlanes() throws Exception {
		BasicScene scene = (BasicScene) _player.getScene();
		File file = File.createTempFile("scene", ".json");
		// One plane 4 units ahead with scale 3, which the loaded plane reports as its height.
		Files.writeString(file.toPath(), "{\"planes\":[{\"url\":\"a.png\",\"x\":0,\"y\":0,\"z\":-4,\"scale\":3}]}");
		assertTrue(scene.fromFile(file.getPath()));
		PlaneNode plane = (PlaneNode) scene.hitTest(scene.getRayFromScreen(320, 240));
		assertEquals(3, plane.getHeight(), 0);
		// A missing file or text that is not JSON fails, while a planes value that is an object
		// instead of an array still loads.
		assertFalse(scene.fromFile(file.getPath() + ".missing"));
		Files.writeString(file.toPath(), "planes");
		assertFalse(scene.fromFile(file.getPath()));
		Files.writeString(file.toPath(), "{\"planes\":{}}");
		assertTrue(scene.fromFile(file.getPath()));
	}

	@Test
	public void nodesKeepTransformsAndPlanesTheirSize() {
		Node node = new Node();
		assertEquals(1, node.getScaleY(), 0);
		// setUniformScale sets all three axes to the same value.
		node.setUniformScale(2);
		assertEquals(2, node.getScaleX(), 0);
		assertEquals(2, node.getScaleZ(), 0);
		node.setPosition(1, 2, 3);
		node.setRotationY(45);
		assertEquals(2, node.getY(), 0);
		assertEquals(45, node.getRotationY(), 0);

		PlaneNode plane = new PlaneNode(4, 3, true);
		assertEquals(4, plane.getWidth(), 0);
		plane.setSize(5, 6);
		assertEquals(6, plane.getHeight(), 0);
		// Texture aspect starts off for this plane until it is set.
		assertFalse(plane.getTextureAspectEnabled());
		plane.setTextureAspectEnabled(true);
		assertTrue(plane.getTextureAspectEnabled());

		Camera camera = new Camera();
		// A new camera starts at 60 within a 30 to 90 range, which are the bounds the pinch
		// gesture clamps to.
		assertEquals(60, camera.getFov(), 0);
		assertEquals(30, camera.getFovRangeMin(), 0);
		assertEquals(90, camera.getFovRangeMax(), 0);

		BasicScene scene = new BasicScene(_activity);
		assertTrue(scene.getIsActive());
		scene.setLogoPosition(BasicScene.LogoPosition.WATERMARK);
		assertEquals(BasicScene.LogoPosition.WATERMARK, scene.getLogoPosition());
		// release makes the scene inactive.
		scene.release();
		assertFalse(scene.getIsActive());
	}
}

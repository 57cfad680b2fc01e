/*
 * Checks that Device flags read false until set and then follow each set, and that Device.instance
 * returns one shared object.
 */
package com.im360.hardware;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeviceTest {

	@Test
	public void flagsAreFalseUntilSet() {
		Device device = new Device();
		assertFalse(device.getBool("gyro"));
		device.setBool("gyro", true);
		assertTrue(device.getBool("gyro"));
		device.setBool("gyro", false);
		assertFalse(device.getBool("gyro"));
		assertSame(Device.instance(), Device.instance());
	}
}

/*
 * The tests build string devices through a SyteniaImpl with a fixed id and check how putString and
 * readString treat indices at and past the end. The same calls are run against a device of fixed
 * size and against one that grows. A successful write also marks the device as fired on its
 * Sytenia.
 */
package org.sytenia.robot.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringDeviceImplTest {

	private final SyteniaImpl sytenia = new SyteniaImpl("Test", 0) {
		@Override
		public String getId() {
			return "test";
		}
	};

	@Test
	public void fixedSizeRejectsAnIndexPastItsEnd() {
		// In this call the fifth argument, 2, sets a size of two: index 1 is accepted, index 2 is
		// refused, and reading index 2 gives "".
		StringDeviceImpl device = (StringDeviceImpl)sytenia.addDevice(0, 1, "Fixed", 6, 2, "a", 0, 0);
		assertFalse(device.putString(2, "x"));
		assertTrue(device.putString(1, "x"));
		assertEquals("a", device.readString(0));
		assertEquals("x", device.readString(1));
		assertEquals("", device.readString(2));
		assertTrue(sytenia.isFired(device));
	}

	@Test
	public void growableGrowsAndFillsTheGapWithItsInitialValue() {
		// Passing -1 instead of 2 gives the growable device, which starts empty, so readString()
		// gives "" rather than the initial value "i".
		StringDeviceImpl device = (StringDeviceImpl)sytenia.addDevice(0, 1, "Growable", 6, -1, "i", 0, 0);
		assertEquals("", device.readString());
		assertTrue(device.putString(2, "x"));
		String[] data = new String[4];
		// The count returned is the data length, 3, not the array's 4 slots.
		assertEquals(3, device.readString(data));
		assertEquals("i", data[0]);
		assertEquals("i", data[1]);
		assertEquals("x", data[2]);
		// A whole array replaces the data at its own length.
		assertTrue(device.putString(new String[] {"p"}));
		assertEquals("", device.readString(1));
	}

}

package org.sytenia.robot.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytenia.robot.Device;
import org.sytenia.robot.Sytenia;

/**
 * SyteniaImpl holds the devices of one part of a robot, keyed by their ids. Sensors (kind 0)
 * and events (kind 3) are sensory devices; effectors (kind 1) and commands (kind 2) are
 * motoring devices.
 */
public abstract class SyteniaImpl implements Sytenia {

	private final Object dataLock = new Object();
	private final Object fireLock = new Object();
	private final Map<Integer, DeviceImpl> devices = new HashMap<Integer, DeviceImpl>();
	private final List<DeviceImpl> sensoryDevices = new ArrayList<DeviceImpl>();
	private final List<DeviceImpl> motoringDevices = new ArrayList<DeviceImpl>();

	/**
	 * @param name
	 *          The name of the sytenia
	 * @param mask
	 *          The id of its first device
	 */
	protected SyteniaImpl(String name, int mask) {
	}

	/**
	 * Adds a device of data type 4 (int), 5 (float) or 6 (string). A negative dataSize makes a
	 * string device that grows on demand; min and max bound the written numbers.
	 */
	protected Device addDevice(int kind, int id, String name, int dataType, int dataSize,
			Object initialValue, float min, float max) {
		DeviceImpl device;
		if (dataType == 6) {
			device = new StringDeviceImpl(this, id, name, dataSize, initialValue, dataLock, fireLock) {};
		}
		else {
			device = new NumberDeviceImpl(this, id, name, dataSize, initialValue, min, max, fireLock);
		}
		devices.put(id, device);
		if (kind == 0 || kind == 3)
			sensoryDevices.add(device);
		else
			motoringDevices.add(device);
		return device;
	}

	DeviceImpl getDevice(int id) {
		return devices.get(id);
	}

	protected void put(Device device, int value) {
		put(device, 0, value);
	}

	protected void put(Device device, int index, int value) {
		((NumberDeviceImpl)device).put(index, value);
	}

	/**
	 * True when the device was written since the last state update of its kind.
	 */
	protected boolean isFired(Device device) {
		return ((DeviceImpl)device).isFired();
	}

	/**
	 * Called once the sensory packet at timestamp is decoded; no listener is registered here.
	 */
	protected void notifySensoryDeviceDataChanged(long timestamp) {
	}

	/**
	 * Called once the motoring packet at timestamp is encoded; no listener is registered here.
	 */
	protected void notifyMotoringDeviceDataChanged(long timestamp) {
	}

	protected void updateSensoryDeviceState() {
		for (DeviceImpl device : sensoryDevices)
			device.clearFired();
	}

	protected void updateMotoringDeviceState() {
		for (DeviceImpl device : motoringDevices)
			device.clearFired();
	}

	/**
	 * Releases what the sytenia holds; it holds nothing of its own.
	 */
	protected void dispose() {
	}

}

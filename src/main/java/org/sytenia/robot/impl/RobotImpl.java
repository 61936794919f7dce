/*
 * Device lookups ask the sytenias in the order they were added, and the first one holding the id
 * answers. The notify, update and dispose calls go to every sytenia in that same order.
 */
package org.sytenia.robot.impl;

import java.util.ArrayList;
import java.util.List;

import org.sytenia.robot.Robot;
import org.sytenia.robot.Sytenia;

/**
 * RobotImpl reads and writes a device by its id across the robot's sytenias, and hands each
 * state update and dispose on to them.
 */
public abstract class RobotImpl implements Robot {

	private final List<SyteniaImpl> sytenias = new ArrayList<SyteniaImpl>();
	/**
	 * The robot's position among several robots; the one-name constructor sets zero.
	 */
	private final int index;

	protected RobotImpl(String name) {
		this(name, 0);
	}

	protected RobotImpl(String name, int index) {
		this.index = index;
	}

	protected void addSytenia(Sytenia sytenia) {
		// The cast means that only SyteniaImpl subclasses can be added; any other Sytenia throws
		// ClassCastException.
		sytenias.add((SyteniaImpl)sytenia);
	}

	public int getIndex() {
		return index;
	}

	private DeviceImpl getDevice(int deviceId) {
		for (SyteniaImpl sytenia : sytenias) {
			DeviceImpl device = sytenia.getDevice(deviceId);
			// If two sytenias share a device id, the earlier-added one wins and the later one's
			// device is unreachable here.
			if (device != null) return device;
		}
		return null;
	}

	public int read(int deviceId) {
		DeviceImpl device = getDevice(deviceId);
		return device == null ? 0 : device.read();
	}

	public boolean write(int deviceId, int value) {
		DeviceImpl device = getDevice(deviceId);
		// For a number device, putData clamps and fires, so writing 200 to a wheel bounded
		// -100..100 stores 100 and still returns true.
		return device != null && device.putData(value);
	}

	public void dispose() {
		for (SyteniaImpl sytenia : sytenias)
			sytenia.dispose();
	}

	protected void notifySensoryDeviceDataChanged(long timestamp) {
		for (SyteniaImpl sytenia : sytenias)
			sytenia.notifySensoryDeviceDataChanged(timestamp);
	}

	protected void updateSensoryDeviceState() {
		for (SyteniaImpl sytenia : sytenias)
			sytenia.updateSensoryDeviceState();
	}

	protected void notifyMotoringDeviceDataChanged(long timestamp) {
		for (SyteniaImpl sytenia : sytenias)
			sytenia.notifyMotoringDeviceDataChanged(timestamp);
	}

	protected void updateMotoringDeviceState() {
		for (SyteniaImpl sytenia : sytenias)
			sytenia.updateMotoringDeviceState();
	}

}

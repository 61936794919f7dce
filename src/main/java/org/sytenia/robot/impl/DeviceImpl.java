package org.sytenia.robot.impl;

import org.sytenia.robot.Device;

/**
 * DeviceImpl is the base of a sytenia's devices. A write fires the device, and the sytenia's
 * state update clears that mark.
 */
abstract class DeviceImpl implements Device {

	/** -&gt;=0: the fixed data size; &lt;0: the data grows on demand */
	final int dataSize;

	/** The initial data value (or value[]) */
	final Object initialValue;

	private final Object fireLock;
	private boolean fired;

	DeviceImpl(SyteniaImpl parent, int id, String name, int dataSize, Object initialValue, Object fireLock) {
		this.dataSize = dataSize;
		this.initialValue = initialValue;
		this.fireLock = fireLock;
	}

	void fire() {
		synchronized (fireLock) {
			fired = true;
		}
	}

	boolean isFired() {
		synchronized (fireLock) {
			return fired;
		}
	}

	void clearFired() {
		synchronized (fireLock) {
			fired = false;
		}
	}

	abstract Object getData();

	abstract boolean putData(Object data);

	boolean putString(String data) {
		return false;
	}

	boolean putString(int index, String data) {
		return false;
	}

	boolean putString(String[] data) {
		return false;
	}

	public int read() {
		return 0;
	}

	public float readFloat() {
		return 0;
	}

	public String readString() {
		return "";
	}

	public String readString(int index) {
		return "";
	}

	public int readString(String[] data) {
		return 0;
	}

}

package org.sytenia.robot.impl;

import java.util.Arrays;

/**
 * The int (data type 4) and float (data type 5) devices. A written value is kept within
 * min..max.
 */
final class NumberDeviceImpl extends DeviceImpl {

	private final float min;
	private final float max;
	private final float[] data;

	NumberDeviceImpl(SyteniaImpl parent, int id, String name, int dataSize, Object initialValue,
			float min, float max, Object fireLock) {
		super(parent, id, name, dataSize, initialValue, fireLock);
		this.min = min;
		this.max = max;
		data = new float[dataSize];
		if (initialValue instanceof Number) {
			Arrays.fill(data, clamp(((Number)initialValue).floatValue()));
		}
	}

	private float clamp(float value) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Writes one value and fires the device; false for an index outside the data.
	 */
	boolean put(int index, float value) {
		if (index < 0 || index >= data.length) return false;
		data[index] = clamp(value);
		fire();
		return true;
	}

	@Override
	float[] getData() {
		return data.clone();
	}

	@Override
	boolean putData(Object data) {
		return data instanceof Number && put(0, ((Number)data).floatValue());
	}

	@Override
	public int read() {
		return (int)data[0];
	}

	@Override
	public float readFloat() {
		return data[0];
	}

}

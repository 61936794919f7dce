package org.sytenia.robot;

/**
 * A robot made of sytenias, whose devices are read and written by their ids.
 */
public interface Robot {

	String getId();

	int getIndex();

	void setController(Controller controller);

	/**
	 * Returns the first value of the device, or 0 when the robot has no such device.
	 */
	int read(int deviceId);

	/**
	 * Writes the first value of the device; false when the robot has no such device or it does
	 * not take the value.
	 */
	boolean write(int deviceId, int value);

}

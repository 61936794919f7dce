package org.sytenia.robot;

/**
 * A sensor, effector, command or event of a sytenia. Each form answers what the device's data
 * type holds; the other forms give 0 or "".
 */
public interface Device {

	int read();

	float readFloat();

	String readString();

	String readString(int index);

	/**
	 * Copies the values into data and returns how many were copied.
	 */
	int readString(String[] data);

}

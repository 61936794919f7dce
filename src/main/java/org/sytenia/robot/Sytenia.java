package org.sytenia.robot;

/**
 * One part of a robot, holding its devices.
 */
public interface Sytenia {

	String getId();

}

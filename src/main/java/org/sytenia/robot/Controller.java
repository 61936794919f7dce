package org.sytenia.robot;

/**
 * The user code that a robot runs once for each sensory packet it receives.
 */
public interface Controller {

	void execute(Robot robot);

}

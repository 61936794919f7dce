/*
 * Static gate shared by all robots. canRun turns true once registerRobot has been called as often
 * as waitUntilReady asked, or on the first call when no positive count was set. For example,
 * waitUntilReady(2) opens it at the second robot.
 */
package sytenia.core;

public final class RobotManager {

    private static int count = 0;
    private static int numberOfRobots = 0;
    private static volatile boolean canRun = false;

    public static void waitUntilReady(int value) {
        numberOfRobots = value;
    }

    public static boolean canRun() {
        return canRun;
    }

    public static void registerRobot() {
        count++;
        if (numberOfRobots <= 0 || count == numberOfRobots) {
            canRun = true;
        }
    }
}

/*
 * Runs the smoothed-proximity theremin on two Hamsters for ten seconds. It gives each robot its
 * own anonymous controller, which turns that robot's left proximity reading into a note, and
 * disposes both at the end.
 */
package examples.sytenia.hamster;

import org.sytenia.robot.Controller;
import org.sytenia.robot.Robot;

import sytenia.hamster.Hamster;

public class Example09_DualThereminSound {
    private static final int NUM_ROBOTS = 2;
    /**
     * Each controller updates only its own field, so the two robots' smoothing stays independent;
     * both start at 0.0.
     */
    private double note1, note2;

    public void start() {
        // Called with the robot count before either Hamster is constructed.
        Hamster.waitUntilReady(NUM_ROBOTS);
        Hamster hamster1 = new Hamster();
        Hamster hamster2 = new Hamster();

        hamster1.setController(new Controller() {
            public void execute(Robot robot) {
                int value = robot.read(Hamster.LEFT_PROXIMITY);
                if (value < 10) {
                    value = 0;
                }
                // Same 90/10 smoothing as the single theremin, so a steady reading of 50 moves the
                // note from 0 to 5, then 9.5.
                note1 = (note1 * 9.0 + value) / 10;
                robot.write(Hamster.NOTE, (int) note1);
            }
        });

        hamster2.setController(new Controller() {
            public void execute(Robot robot) {
                int value = robot.read(Hamster.LEFT_PROXIMITY);
                if (value < 10) {
                    value = 0;
                }
                note2 = (note2 * 9.0 + value) / 10;
                robot.write(Hamster.NOTE, (int) note2);
            }
        });

        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
        }

        // Both robots are disposed only after the shared ten-second sleep.
        hamster1.dispose();
        hamster2.dispose();
    }

    public static void main(String[] args) {
        Example09_DualThereminSound theremin = new Example09_DualThereminSound();
        theremin.start();
    }
}

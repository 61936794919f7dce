/*
 * Drives four Hamsters in step through ten rounds of forward, backward and spin, half a second per
 * phase, then disposes them all.
 */
package examples.sytenia.hamster;

import sytenia.hamster.Hamster;

public class Example10_MutipleBasicMovement {
    public static void main(String[] args) {
        final int NUM_ROBOTS = 4;
        Hamster[] hamsters = new Hamster[NUM_ROBOTS];

        // Called with the robot count before the array is filled.
        Hamster.waitUntilReady(NUM_ROBOTS);

        for (int i = 0; i < NUM_ROBOTS; i++) {
            hamsters[i] = new Hamster();
        }

        // Each phase writes the same speeds to every robot before one shared wait, so all robots
        // run the phase together. As a result, each round lasts 1.5 seconds regardless of the
        // robot count.
        for (int i = 0; i < 10; i++) {
            for (Hamster hamster : hamsters) {
                hamster.write(Hamster.LEFT_WHEEL, 50);
                hamster.write(Hamster.RIGHT_WHEEL, 50);
            }
            wait(500);

            for (Hamster hamster : hamsters) {
                hamster.write(Hamster.LEFT_WHEEL, -50);
                hamster.write(Hamster.RIGHT_WHEEL, -50);
            }
            wait(500);

            for (Hamster hamster : hamsters) {
                hamster.write(Hamster.LEFT_WHEEL, -50);
                hamster.write(Hamster.RIGHT_WHEEL, 50);
            }
            wait(500);
        }

        // Every robot in the array is disposed once the ten rounds end.
        for (Hamster hamster : hamsters) {
            hamster.dispose();
        }
    }

    private static void wait(int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
        }
    }
}

/*
 * Drives one Hamster through ten rounds of forward, backward and spin, each phase holding wheel
 * speed 50 for half a second, then disposes it.
 */
package examples.sytenia.hamster;

import sytenia.hamster.Hamster;

public class Example04_BasicMovement {
    public static void main(String[] args) {
        Hamster hamster = new Hamster();
        for (int i = 0; i < 10; i++) {
            hamster.write(Hamster.LEFT_WHEEL, 50);
            hamster.write(Hamster.RIGHT_WHEEL, 50);
            wait(500);
            hamster.write(Hamster.LEFT_WHEEL, -50);
            hamster.write(Hamster.RIGHT_WHEEL, -50);
            wait(500);
            // Opposite wheel signs, left -50 and right 50, turn the robot in place rather than
            // move it.
            hamster.write(Hamster.LEFT_WHEEL, -50);
            hamster.write(Hamster.RIGHT_WHEEL, 50);
            wait(500);
        }
        hamster.dispose();
    }

    private static void wait(int millisec) {
        try {
            // Sleeps until 'millisec' milliseconds elapsed.
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
        }
    }
}

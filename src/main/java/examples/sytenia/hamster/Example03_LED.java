/*
 * Sets one Hamster's left LED red and right LED green, waits half a second, turns both off and
 * disposes the robot.
 */
package examples.sytenia.hamster;

import sytenia.hamster.Hamster;

public class Example03_LED {
    public static void main(String[] args) {
        Hamster hamster = new Hamster();

        hamster.write(Hamster.LEFT_LED, Hamster.LED_RED);
        hamster.write(Hamster.RIGHT_LED, Hamster.LED_GREEN);
        wait(500);
        hamster.write(Hamster.LEFT_LED, Hamster.LED_OFF);
        hamster.write(Hamster.RIGHT_LED, Hamster.LED_OFF);

        hamster.dispose();
    }

    /**
     * Interruption is ignored; the wait just ends early.
     */
    private static void wait(int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
        }
    }
}

/*
 * Ramps both wheels of one Hamster from 0 up to 49, one step every 20 ms. It holds for half a
 * second, then ramps from 50 back down to 0 so the wheels end stopped before the robot is
 * disposed.
 */
package examples.sytenia.hamster;

import sytenia.hamster.Hamster;

public class Example02_Acceleration {

    public static void main(String[] args) {
        Hamster hamster = new Hamster();

        // accelerate both wheels
        for (int i = 0; i < 50; i++) {
            hamster.write(Hamster.LEFT_WHEEL, i);
            hamster.write(Hamster.RIGHT_WHEEL, i);
            wait(20);
        }
        wait(500);

        // decelerate both wheels
        for (int i = 50; i >= 0; i--) {
            hamster.write(Hamster.LEFT_WHEEL, i);
            hamster.write(Hamster.RIGHT_WHEEL, i);
            wait(20);
        }

        hamster.dispose();
    }

    /**
     * Interruption is swallowed, so an interrupted sleep simply returns early.
     */
    private static void wait(int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
        }
    }
}

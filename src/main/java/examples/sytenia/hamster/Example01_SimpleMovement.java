/*
 * Drives one robot forward for 500 ms, then backward for 500 ms, then stops both wheels and
 * releases it; each move writes both wheel speeds before a single pause.
 */
package examples.sytenia.hamster;

import sytenia.hamster.Hamster;

public class Example01_SimpleMovement {
    public static void main(String[] args) {
        Hamster hamster = new Hamster();
        hamster.write(Hamster.LEFT_WHEEL, 50);
        hamster.write(Hamster.RIGHT_WHEEL, 50);
        wait(500);
        // Negating both speeds reverses the direction at the same 50 magnitude.
        hamster.write(Hamster.LEFT_WHEEL, -50);
        hamster.write(Hamster.RIGHT_WHEEL, -50);
        wait(500);
        // Both wheels are set to 0 before dispose.
        hamster.write(Hamster.LEFT_WHEEL, 0);
        hamster.write(Hamster.RIGHT_WHEEL, 0);
        hamster.dispose();
    }

    /**
     * Pauses the current thread; an interrupt ends the pause early and is ignored.
     */
    private static void wait(int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
        }
    }
}

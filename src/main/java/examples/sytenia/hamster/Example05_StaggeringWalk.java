/*
 * Backs one Hamster up continuously while polling its acceleration reading. Each time the reading
 * leaves the range -2000 to 2000, it drives forward for 250 ms, spins for 500 ms and counts down,
 * stopping after ten such events.
 */
package examples.sytenia.hamster;

import sytenia.hamster.Hamster;

public class Example05_StaggeringWalk {

    public static void main(String[] args) {
        Hamster hamster = new Hamster();
        int count = 10;

        while (count > 0) {
            // move the robot backward
            hamster.write(Hamster.LEFT_WHEEL, -100);
            hamster.write(Hamster.RIGHT_WHEEL, -100);

            // The loop has no wait between reads, so it polls repeatedly; readings of exactly 2000
            // or -2000 do not count as an event.
            int accelerationX = hamster.read(Hamster.ACCELERATION);

            if (accelerationX > 2000 || accelerationX < -2000) {
                // move the robot forward
                hamster.write(Hamster.LEFT_WHEEL, 100);
                hamster.write(Hamster.RIGHT_WHEEL, 100);
                wait(250);
                // turn the robot
                hamster.write(Hamster.LEFT_WHEEL, -50);
                hamster.write(Hamster.RIGHT_WHEEL, 50);
                wait(500);

                count--;
            }
        }

        hamster.dispose();
    }

    private static void wait(int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
        }
    }
}

/*
 * Uses one controller instance for four Hamsters for ten seconds, then disposes them. Execute
 * keeps no fields and acts only on the robot it is passed, so each robot follows using its own
 * proximity readings.
 */
package examples.sytenia.hamster;

import org.sytenia.robot.Controller;
import org.sytenia.robot.Robot;

import sytenia.hamster.Hamster;

public class Example11_MultipleHandFollower implements Controller {
    private static final int NUM_ROBOTS = 4;

    public void start() {
        Hamster[] hamsters = new Hamster[NUM_ROBOTS];

        // Called with the robot count before any Hamster is constructed.
        Hamster.waitUntilReady(NUM_ROBOTS);

        for (int i = 0; i < NUM_ROBOTS; i++) {
            hamsters[i] = new Hamster();
            hamsters[i].setController(this);
        }
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
        }
        for (Hamster hamster : hamsters) {
            hamster.dispose();
        }
    }

    public void execute(Robot robot) {
        int leftProximity = robot.read(Hamster.LEFT_PROXIMITY);
        if (leftProximity > 15) {
            // Same speed rule per side, (40 - reading) * 4: a reading of 30 gives 40 and 50 gives
            // -40; 15 or below stops the wheel.
            robot.write(Hamster.LEFT_WHEEL, (40 - leftProximity) * 4);
        } else {
            robot.write(Hamster.LEFT_WHEEL, 0);
        }

        int rightProximity = robot.read(Hamster.RIGHT_PROXIMITY);
        if (rightProximity > 15) {
            robot.write(Hamster.RIGHT_WHEEL, (40 - rightProximity) * 4);
        } else {
            robot.write(Hamster.RIGHT_WHEEL, 0);
        }
    }

    public static void main(String[] args) {
        Example11_MultipleHandFollower follower = new Example11_MultipleHandFollower();
        follower.start();
    }
}

/*
 * Acts as controller for one Hamster for ten seconds, driving each wheel from the proximity
 * reading on its own side.
 */
package examples.sytenia.hamster;

import org.sytenia.robot.Controller;
import org.sytenia.robot.Robot;

import sytenia.hamster.Hamster;

public class Example08_SimpleHandFollower implements Controller {
    public void start() {
        Hamster hamster = new Hamster();
        hamster.setController(this);
        try {
            Thread.sleep(10000);
        } catch (InterruptedException e) {
        }
        hamster.dispose();
    }

    public void execute(Robot robot) {
        // read left and right proximity values
        int leftProximity = robot.read(Hamster.LEFT_PROXIMITY);
        int rightProximity = robot.read(Hamster.RIGHT_PROXIMITY);

        // set left wheel speed
        if (leftProximity > 15) {
            // Speed falls as the reading rises: a reading of 20 gives (40 - 20) * 4 = 80, 40 gives
            // 0, and above 40 the wheel turns backward, so the robot settles where the reading is
            // 40; readings of 15 or less stop the wheel.
            robot.write(Hamster.LEFT_WHEEL, (40 - leftProximity) * 4);
        } else {
            robot.write(Hamster.LEFT_WHEEL, 0);
        }

        // set right wheel speed
        if (rightProximity > 15) {
            robot.write(Hamster.RIGHT_WHEEL, (40 - rightProximity) * 4);
        } else {
            robot.write(Hamster.RIGHT_WHEEL, 0);
        }
    }

    public static void main(String[] args) {
        Example08_SimpleHandFollower follower = new Example08_SimpleHandFollower();
        follower.start();
    }
}

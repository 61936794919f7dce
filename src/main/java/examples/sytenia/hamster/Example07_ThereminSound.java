/*
 * Registers itself as controller of one Hamster for ten seconds, then disposes it; execute turns
 * the left proximity reading into a smoothed note.
 */
package examples.sytenia.hamster;

import org.sytenia.robot.Controller;
import org.sytenia.robot.Robot;

import sytenia.hamster.Hamster;

public class Example07_ThereminSound implements Controller {
    private double note;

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
        // read left front proximity value
        int value = robot.read(Hamster.LEFT_PROXIMITY);
        // ignore values less than 10
        if (value < 10) {
            // Readings below 10 count as silence and pull the note toward 0.
            value = 0;
        }
        // smoothing sensor values
        note = (note * 9.0 + value) / 10;
        // emit sound
        robot.write(Hamster.NOTE, (int) note);
    }

    public static void main(String[] args) {
        Example07_ThereminSound theremin = new Example07_ThereminSound();
        theremin.start();
    }
}

package examples.sytenia.hamster;

import sytenia.hamster.Hamster;

public class Example03_LED {
    public static void main(String[] args) {
        Hamster hamster = new Hamster();

        // 4194310: left LED, 4194311: right LED
        hamster.write(4194310, 4);
        // Both LEDs keep these values for 500 ms.
        hamster.write(4194311, 2);
        wait(500);
        // Zero both LEDs before releasing the robot.
        hamster.write(4194310, 0);
        hamster.write(4194311, 0);

        hamster.dispose();
    }

    private static void wait(int millisec) {
        try {
            Thread.sleep(millisec);
        } catch (InterruptedException e) {
        }
    }
}

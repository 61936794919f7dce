package examples.sytenia.hamster;

import sytenia.hamster.Hamster;

public class Example01_SimpleMovement {
    public static void main(String[] args) {
        Hamster hamster = new Hamster();
        // 4194304: left wheel, 4194305: right wheel
        hamster.write(4194304, 50);
        hamster.write(4194305, 50);
        wait(500);
        hamster.write(4194304, -50);
        hamster.write(4194305, -50);
        wait(500);
        hamster.write(4194304, 0);
        hamster.write(4194305, 0);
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

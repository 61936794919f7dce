package sytenia.hamster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class HamsterTest {

    @Test
    public void controllerWaitsUntilTheReadyCountOfRobotsIsCreated() throws Exception {
        try (HamsterBridge bridge = new HamsterBridge(1, "0 left_proximity 30")) {
            AtomicInteger runs = new AtomicInteger();
            Hamster.waitUntilReady(2);
            Hamster hamster = new Hamster();
            hamster.setController(robot -> runs.incrementAndGet());
            Thread.sleep(300);
            // Packets were decoded, and yet the controller did not run.
            assertEquals(30, hamster.read(Hamster.LEFT_PROXIMITY));
            assertEquals(0, runs.get());

            // A BLE robot has no connector here, but it is the second robot created.
            Hamster second = new Hamster(Hamster.BLE);
            Thread.sleep(300);
            assertTrue(runs.get() > 0);
            hamster.dispose();
            second.dispose();
        }
    }
}

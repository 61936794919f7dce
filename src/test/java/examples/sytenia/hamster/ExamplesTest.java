/*
 * Each test starts an example's main in its own JVM while a HamsterBridge with the given robot
 * count and settings is open. It then checks the example's printed messages and the bridge's own
 * output. Example collects the process output, and assertInOrder checks that texts appear in
 * sequence. Most tests also check the bridge output after the example has exited.
 */
package examples.sytenia.hamster;

import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

import sytenia.hamster.HamsterBridge;

/**
 * Starts each example from its main, as a user does, while the stand-in bridge runs.
 */
public class ExamplesTest {

    private static final class Example {
        private final Process process;
        /**
         * The methods of StringBuffer are synchronized. await reads this buffer before the process
         * has finished, as the off-and-on test does.
         */
        private final StringBuffer output = new StringBuffer();

        Example(Class<?> main) throws IOException {
            // The child runs on the current JVM's java binary and class path, and its stderr is
            // merged into stdout so error messages land in the same captured output.
            process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                    System.getProperty("java.class.path"), main.getName()).redirectErrorStream(true).start();
            HamsterBridge.collect(process.getInputStream(), output);
        }

        boolean await(String text, int from) {
            return HamsterBridge.await(output, text, from);
        }

        String finish() throws InterruptedException {
            // This blocks until the example exits on its own; there is no timeout.
            process.waitFor();
            return output.toString();
        }
    }

    private static String run(Class<?> main) throws Exception {
        return new Example(main).finish();
    }

    /**
     * Asserts that the texts stand in the output in this order.
     */
    private static void assertInOrder(String output, String... texts) {
        int from = 0;
        for (String text : texts) {
            int at = output.indexOf(text, from);
            assertTrue("'" + text + "' in order in:\n" + output, at >= 0);
            // Each search starts after the end of the previous match. So a text listed twice must
            // appear twice, and matches never overlap.
            from = at + text.length();
        }
    }

    private static void assertConnectedAndDisposed(String output, int robots) {
        for (int i = 0; i < robots; i++) {
            // Each robot is checked from the start of the output separately, so different robots'
            // messages may interleave. Robot i is expected on /dev/ttyUSBi.
            assertInOrder(output, "Hamster[" + i + "] Connected: /dev/ttyUSB" + i, "Hamster[" + i + "] Disposed");
        }
    }

    @Test
    public void simpleMovementGoesForwardBackwardAndStops() throws Exception {
        // try-with-resources closes the bridge even when an assertion fails.
        try (HamsterBridge bridge = new HamsterBridge(1)) {
            assertConnectedAndDisposed(run(Example01_SimpleMovement.class), 1);
            // The test waits for the bridge to record the port closing before reading its output,
            // so that the last wheel values sent are expected to be there.
            assertTrue(bridge.await("port closed", 0));
            assertInOrder(bridge.output(), "wheels 50, 50", "wheels -50, -50", "wheels 0, 0", "port closed");
        }
    }

    @Test
    public void ledsAreSetThenZeroedBeforeRelease() throws Exception {
        try (HamsterBridge bridge = new HamsterBridge(1)) {
            assertConnectedAndDisposed(run(Example03_LED.class), 1);
            assertTrue(bridge.await("port closed", 0));
            assertInOrder(bridge.output(), "leds 4, 2", "leds 0, 0", "port closed");
        }
    }

    @Test
    public void staggeringWalkTurnsOnStrongAcceleration() throws Exception {
        try (HamsterBridge bridge = new HamsterBridge(1, "0 acceleration_x 3000")) {
            assertConnectedAndDisposed(run(Example05_StaggeringWalk.class), 1);
            assertInOrder(bridge.output(), "wheels 100, 100", "wheels -50, 50");
        }
    }

    @Test
    public void thereminNoteFollowsProximity() throws Exception {
        try (HamsterBridge bridge = new HamsterBridge(1, "0 left_proximity 50")) {
            assertConnectedAndDisposed(run(Example07_ThereminSound.class), 1);
            assertInOrder(bridge.output(), "note 5", "note 9", "note 49");
        }
    }

    @Test
    public void handFollowerDrivesWheelsFromProximity() throws Exception {
        try (HamsterBridge bridge = new HamsterBridge(1, "0 left_proximity 30", "0 right_proximity 50")) {
            assertConnectedAndDisposed(run(Example08_SimpleHandFollower.class), 1);
            // 40, -40 follows the hand-follower rule in Example12: (40 - 30) * 4 = 40 and (40 -
            // 50) * 4 = -40.
            assertInOrder(bridge.output(), "wheels 40, -40");
        }
    }

    @Test
    public void dualThereminPlaysEachRobotsOwnNote() throws Exception {
        try (HamsterBridge bridge = new HamsterBridge(2, "0 left_proximity 50", "1 left_proximity 20")) {
            assertConnectedAndDisposed(run(Example09_DualThereminSound.class), 2);
            assertInOrder(bridge.output(), "robot 0: note 49");
            assertInOrder(bridge.output(), "robot 1: note 19");
            // Robot 1 has proximity 20 and is expected to play note 19; this also checks that note
            // 20 never appears for it.
            assertTrue(!bridge.output().contains("robot 1: note 20"));
        }
    }

    @Test
    public void fourRobotsMoveTogether() throws Exception {
        try (HamsterBridge bridge = new HamsterBridge(4)) {
            assertConnectedAndDisposed(run(Example10_MutipleBasicMovement.class), 4);
            for (int i = 0; i < 4; i++) {
                // Each robot's three wheel settings are checked in order, independently of the
                // other robots.
                assertInOrder(bridge.output(), "robot " + i + ": wheels 50, 50", "robot " + i + ": wheels -50, -50",
                        "robot " + i + ": wheels -50, 50");
            }
        }
    }

    @Test
    public void fourHandFollowersEachFollowTheirOwnHand() throws Exception {
        try (HamsterBridge bridge = new HamsterBridge(4, "0 left_proximity 30", "1 right_proximity 20",
                "2 left_proximity 50", "3 left_proximity 10")) {
            assertConnectedAndDisposed(run(Example11_MultipleHandFollower.class), 4);
            // By the same rule, robot 0 gives (40 - 30) * 4 = 40 and robot 1 gives (40 - 20) * 4 =
            // 80. Robot 2 gives (40 - 50) * 4 = -40.
            assertInOrder(bridge.output(), "robot 0: wheels 40, 0");
            assertInOrder(bridge.output(), "robot 1: wheels 0, 80");
            assertInOrder(bridge.output(), "robot 2: wheels -40, 0");
            // (?s) lets .* span lines, and the lookahead matches any robot 3 wheels line that does
            // not read 0, 0. Robot 3's proximity of 10 is not above 15, so it must only ever
            // report stopped wheels.
            assertTrue(!bridge.output().matches("(?s).*robot 3: wheels (?!0, 0).*"));
        }
    }

    @Test
    public void connectionFollowsTheRobotSwitchedOffAndOn() throws Exception {
        // Robot 0 starts off, so the example should report Not connected first and then follow
        // each on and off sent to the bridge.
        try (HamsterBridge bridge = new HamsterBridge(1, "0 off")) {
            Example example = new Example(Example08_SimpleHandFollower.class);
            assertTrue(example.await("Hamster[0] Not connected", 0));
            bridge.send("0 on");
            assertTrue(example.await("Hamster[0] Connected: /dev/ttyUSB0", 0));
            bridge.send("0 off");
            assertTrue(example.await("Hamster[0] Connection lost", 0));
            // The next wait searches from this index, so the first Connected message cannot
            // satisfy it.
            int lost = example.output.indexOf("Connection lost");
            bridge.send("0 on");
            assertTrue(example.await("Hamster[0] Connected: /dev/ttyUSB0", lost));
            assertInOrder(example.finish(), "Connection lost", "Connected", "Hamster[0] Disposed");
        }
    }

    @Test
    public void noBridgeIsReported() throws Exception {
        // No HamsterBridge is open here. The example must still report that no bridge is available
        // and then dispose.
        assertInOrder(run(Example01_SimpleMovement.class), "Hamster[0] No available USB to BLE bridge",
                "Hamster[0] Disposed");
    }
}

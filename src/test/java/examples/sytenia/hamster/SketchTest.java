/*
 * A TestSketch runs in this JVM against a bridge with proximities 30 and 50. The test checks the
 * wheels the sketch drives and the reset packet sent before the port closes.
 */
package examples.sytenia.hamster;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sytenia.hamster.HamsterBridge;

public class SketchTest {

    @Test
    public void sketchDrivesTheRobotAndDisposesItWhenClosed() throws Exception {
        StringBuffer printed = TestSketch.captureOutput();
        try (HamsterBridge bridge = new HamsterBridge(1, "0 left_proximity 30", "0 right_proximity 50")) {
            TestSketch sketch = new TestSketch();
            sketch.setup();
            assertTrue(printed.indexOf("Hamster Connected: /dev/ttyUSB0") >= 0);
            sketch.callPre();
            // By the rule in execute, (40 - 30) * 4 = 40 and (40 - 50) * 4 = -40.
            assertTrue(bridge.await("wheels 40, -40", 0));
            assertTrue(HamsterBridge.await(printed, "Hand follower running", 0));

            // Closing sends the reset packet, then closes the port.
            int closing = bridge.output().length();
            sketch.callDispose();
            // Searching from closing means that only a reset sent after dispose can satisfy the
            // wait.
            assertTrue(bridge.await("wheels 0, 0", closing));
            assertTrue(bridge.await("port closed", closing));
        }
    }
}

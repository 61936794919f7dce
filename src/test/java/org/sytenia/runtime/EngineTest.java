/*
 * The test drives two example sketches against a bridge process whose two robots start switched
 * off, watching System.out for the sketch's running message. It checks that nothing runs while no
 * robot is connected. Once one robot connects, Engine.waitUntilReady keeps blocking until the
 * second one does too. Engine.waitUntil is then shown to poll its condition until it holds.
 */
package org.sytenia.runtime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import examples.sytenia.hamster.TestSketch;
import sytenia.hamster.HamsterBridge;

public class EngineTest {

	@Test
	public void controlWaitsForAConnectionThenForAllAfterWaitUntilReady() throws Exception {
		// Capturing starts before any sketch exists, so no printed message can be missed.
		StringBuffer printed = TestSketch.captureOutput();
		try (HamsterBridge bridge = new HamsterBridge(2, "0 off", "1 off")) {
			TestSketch sketch = new TestSketch();
			sketch.setup();
			new TestSketch().setup();
			sketch.callPre();
			Thread.sleep(300);
			assertFalse(printed.toString().contains("Hand follower running"));

			// waitUntilReady blocks, so it runs on its own thread while this one switches the
			// robots on.
			Thread waiting = new Thread(Engine::waitUntilReady);
			waiting.start();
			bridge.send("0 on");
			assertTrue(bridge.await("robot 0: wheels", 0));
			Thread.sleep(300);
			// One robot is connected, but waitUntilReady waits for the other one too.
			assertTrue(waiting.isAlive());
			assertFalse(printed.toString().contains("Hand follower running"));

			bridge.send("1 on");
			// The timeout makes a hang fail the test instead of stopping it.
			waiting.join(5000);
			assertFalse(waiting.isAlive());
			assertTrue(HamsterBridge.await(printed, "Hand follower running", 0));

			AtomicInteger tests = new AtomicInteger();
			// The condition turns true only on its third call, so waitUntil has to ask at least
			// three times.
			Engine.waitUntil(() -> tests.incrementAndGet() == 3);
			assertTrue(tests.get() >= 3);
		}
	}

}

/*
 * The tests open a SerialConnector against a bridge process with one robot and check the result
 * code open returns. A robot that answers gives RESULT_FOUND with its address, one that is off
 * gives RESULT_NOT_CONNECTED while the port stays usable, and no bridge gives
 * RESULT_NOT_AVAILABLE.
 */
package org.sytenia.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import sytenia.hamster.HamsterBridge;

public class SerialConnectorTest {

	@Test
	public void foundWhenTheRobotAnswers() throws Exception {
		try (HamsterBridge bridge = new HamsterBridge(1)) {
			SerialConnector connector = new SerialConnector("Hamster ");
			assertEquals(Connector.RESULT_FOUND, connector.open(null));
			assertEquals("00A0B0C0D000", connector.getAddress());
			assertTrue(connector.read() != null);
			connector.close();
			// The bridge prints when its port is closed, which shows close reached it.
			assertTrue(bridge.await("port closed", 0));
		}
	}

	@Test
	public void notConnectedWhileTheRobotIsOffThenPackets() throws Exception {
		try (HamsterBridge bridge = new HamsterBridge(1, "0 off")) {
			SerialConnector connector = new SerialConnector("Hamster ");
			assertEquals(Connector.RESULT_NOT_CONNECTED, connector.open(null));
			// The port stays open, so the robot's packets arrive once it is on.
			bridge.send("0 on");
			String packet = null;
			// Polls up to 100 times, 10 ms apart, so the robot has about a second to send a full
			// 54-character packet.
			for (int i = 0; i < 100 && (packet == null || packet.length() != 54); i++) {
				Thread.sleep(10);
				packet = connector.read();
			}
			assertEquals(54, packet.length());
			connector.close();
		}
	}

	@Test
	public void notAvailableWithoutABridge() {
		// No bridge process runs in this test, so there is no port to find.
		assertEquals(Connector.RESULT_NOT_AVAILABLE, new SerialConnector("Hamster ").open(null));
	}

}

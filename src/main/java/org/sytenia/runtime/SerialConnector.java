package org.sytenia.runtime;

import jssc.SerialPort;
import processing.core.PApplet;
import sytenia.core.Serial;

/**
 * Reaches a robot through the USB-to-BLE bridge on a serial port: the first listed port whose
 * bridge answers is kept.
 */
public class SerialConnector extends Connector {

	private static final int CR = 13;
	private static final int VALID_PACKET_LENGTH = 54;
	private static final int RETRY = 10;

	private Serial serial;
	private String address = "000000000000";
	private boolean connected;

	public SerialConnector(String tag) {
		super(tag);
	}

	@Override
	protected int open(PApplet parent) {
		for (String portName : Serial.list()) {
			Serial serial = null;
			try {
				serial = new Serial(portName, SerialPort.BAUDRATE_115200);
				serial.port.setFlowControlMode(SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
				serial.clear();
				int result = checkPort(serial);
				if (result == RESULT_FOUND) {
					printMessage("Connected: " + portName);
				}
				else if (result == RESULT_NOT_CONNECTED) {
					printError("Not connected");
				}
				else {
					serial.dispose();
					continue;
				}
				// The port stays open while the robot is off, so it can come on later.
				this.serial = serial;
				return result;
			}
			catch (Exception e) {
				if (serial != null) serial.dispose();
			}
		}
		printError("No available USB to BLE bridge");
		return RESULT_NOT_AVAILABLE;
	}

	private int checkPort(Serial serial) {
		// Drop the packet which might be broken first
		readPacket(serial, null);
		String packet1 = readPacket(serial, null);
		String packet2 = readPacket(serial, null);
		if (packet2 != null) {
			if (packet2.length() == VALID_PACKET_LENGTH) {
				return checkConnection(serial);
			}
			else if (packet1 != null && packet2.length() == 2) {
				return RESULT_NOT_CONNECTED;
			}
		}
		return RESULT_NOT_AVAILABLE;
	}

	private int checkConnection(Serial serial) {
		for (int i = 0; i < RETRY; ++i) {
			try {
				serial.write("FF\r");
			}
			catch (Exception e) {}

			// The reply is "FF,Hamster,04,<version>,<address>".
			String packet = readPacket(serial, "FF");
			if (packet != null) {
				String[] info = packet.trim().split(",");
				if (info.length >= 5 && "Hamster".equals(info[1]) && "04".equals(info[2])) {
					setAddress(info[4]);
					connected = true;
					return RESULT_FOUND;
				}
				return RESULT_NOT_AVAILABLE;
			}
		}
		return RESULT_NOT_AVAILABLE;
	}

	/**
	 * Makes up to RETRY reads, 10 ms apart, for a packet that starts with startByte (any packet
	 * when it is null).
	 */
	private String readPacket(Serial serial, String startByte) {
		for (int i = 0; i < RETRY; i++) {
			try {
				Thread.sleep(10);
				String data = serial.readStringUntil(CR);
				if (data != null && (startByte == null || data.startsWith(startByte)))
					return data;
			}
			catch (Exception e) {}
		}
		return null;
	}

	@Override
	protected void close() {
		if (serial != null) {
			serial.dispose();
			serial = null;
		}
		connected = false;
	}

	@Override
	protected boolean isConnected() {
		return connected;
	}

	@Override
	protected String getAddress() {
		return address;
	}

	@Override
	protected void setAddress(String address) {
		this.address = address;
	}

	@Override
	protected String read() {
		if (serial == null) return null;
		try {
			return serial.readStringUntil(CR);
		}
		catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void write(String packet) {
		if (serial == null) return;
		try {
			serial.write(packet);
		}
		catch (Exception e) {}
	}

}

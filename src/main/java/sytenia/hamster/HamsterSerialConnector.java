/*
 * Serial link for the Hamster. It opens at 115200 baud with RTS/CTS flow control in both
 * directions and reads CR-terminated packets of 54 characters. It identifies the robot by sending
 * an FF request and parsing the comma-separated reply.
 */
package sytenia.hamster;

import jssc.SerialPort;

import sytenia.core.Serial;
import sytenia.core.SerialConnector;

final class HamsterSerialConnector extends SerialConnector {
    private final int id;

    private static final int CR = 13;
    private static final int VALID_PACKET_LENGTH = 54;
    private static final int RETRY = 10;

    HamsterSerialConnector(int id) {
        super(VALID_PACKET_LENGTH, CR);
        this.id = id;
    }

    @Override
    public void open() {
        open(SerialPort.BAUDRATE_115200, SerialPort.FLOWCONTROL_RTSCTS_IN | SerialPort.FLOWCONTROL_RTSCTS_OUT);
    }

    @Override
    protected boolean checkPort(Serial serial) {
        // Drop the packet which might be broken first
        readPacket(serial, null);
        String packet1 = readPacket(serial, null);

        // Read another packet
        String packet2 = readPacket(serial, null);
        if (packet2 != null) {
            if (packet2.length() == VALID_PACKET_LENGTH) {
                return checkConnection(serial);
            } else if (packet1 != null && packet2.length() == 2) {
                showError("Not connected");
                return true;
            }
        }

        return false;
    }

    @Override
    protected boolean checkConnection(Serial serial) {
        // Only the first reply starting with FF decides: fields 1 and 2 must match and field 4
        // becomes the address. A mismatching reply ends the loop at once; only missing replies use
        // further retries.
        for (int i = 0; i < RETRY; ++i) {
            try {
                serial.write("FF\r");
            } catch (Exception e) {
            }

            String packet = readPacket(serial, "FF");
            if (packet != null) {
                packet = packet.trim();
                String[] info = packet.split(",");
                if (info != null && info.length >= 5 && "Hamster".equals(info[1]) && "04".equals(info[2])) {
                    setAddress(info[4]);
                    setConnectionState(2);
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    protected void showError(String message) {
        System.err.println("Hamster[" + id + "] " + message);
    }
}

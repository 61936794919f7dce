/*
 * Base for serial-port links that read fixed-length packets ending in a delimiter byte. open
 * probes each port with the subclass's checkPort. read then accepts only packets of exactly
 * packetLength and drives the connection state. setConnectionState forwards that state to the
 * listener together with the chosen port's name. The subclass handshake in checkConnection sets
 * the address and marks the link connected for the first time.
 */
package sytenia.core;

import jssc.SerialPort;

public abstract class SerialConnector implements Connector {

    private Serial serial;
    private final int packetLength;
    private final int delimiter;
    /**
     * Sent in each encoded packet until the handshake replaces it through setAddress.
     */
    private String address = "000000000000";
    private String portName = "";
    private boolean found;
    private long timestamp;
    private boolean connected;
    private ConnectionStateChangedListener connectionStateChangedListener;

    private static final int RETRY = 10;
    /**
     * In nanoseconds: 100 ms without a valid packet while connected counts as a lost connection.
     */
    private static final int TIMEOUT = 100000000;

    protected SerialConnector(int packetLength, int delimiter) {
        this.packetLength = packetLength;
        this.delimiter = delimiter;
    }

    /**
     * Tries every listed port in order and keeps the first one that checkPort accepts. A port that
     * throws is closed and skipped. If none passes, serial stays null, so write and read do nothing.
     */
    protected void open(int baudrate, int flowcontrol) {
        String[] portNames = Serial.list();
        for (int i = 0, len = portNames.length; i < len; i++) {
            Serial serial = null;
            try {
                serial = new Serial(portNames[i], baudrate);
                SerialPort port = serial.port;
                port.setFlowControlMode(flowcontrol);
                serial.clear();
                // Set before checkPort, so a state change raised during the probe reports this
                // port's name.
                portName = portNames[i];
                if (checkPort(serial)) {
                    this.serial = serial;
                    return;
                } else {
                    port.closePort();
                }
            } catch (Exception e) {
                if (serial != null) {
                    serial.dispose();
                }
            }
        }
        showError("No available USB to BLE bridge");
    }

    @Override
    public void close() {
        if (serial != null) {
            serial.dispose();
            serial = null;
        }
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public String getAddress() {
        return address;
    }

    protected void setAddress(String address) {
        this.address = address;
    }

    // state 2: connected, 3: connection lost
    protected void setConnectionState(int state) {
        connected = state == 2;
        // found latches at the first connection. Until then listener calls are held back, so a
        // loss before any connection is never reported.
        if (!found && connected) {
            found = true;
        }
        if (found && connectionStateChangedListener != null) {
            connectionStateChangedListener.onConnectionStateChanged(state, portName);
        }
    }

    @Override
    public void setConnectionStateChangedListener(ConnectionStateChangedListener connectionStateChangedListener) {
        this.connectionStateChangedListener = connectionStateChangedListener;
    }

    protected abstract void showError(String message);

    protected abstract boolean checkPort(Serial serial);

    protected abstract boolean checkConnection(Serial serial);

    /**
     * Makes up to RETRY attempts, sleeping 10 ms before each, so it gives up after about 100 ms.
     * With a startByte, the packet's first two characters must equal it. A packet shorter than two
     * characters throws inside the try and counts as a miss.
     */
    protected String readPacket(Serial serial, String startByte) {
        for (int i = 0; i < RETRY; i++) {
            try {
                Thread.sleep(10);
                String data;
                if ((data = serial.readStringUntil(delimiter)) == null)
                    continue;
                if (startByte == null)
                    return data;
                if (data.substring(0, 2).equals(startByte))
                    return data;
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public void write(String data) {
        if (serial == null) {
            return;
        }
        try {
            serial.write(data);
        } catch (Exception e) {
        }
    }

    @Override
    public String read() {
        if (serial == null) {
            return null;
        }
        try {
            String packet = serial.readStringUntil(delimiter);
            if (packet != null && packet.length() == packetLength) {
                // Before the first connection, a valid packet runs the subclass handshake instead.
                // After that, a valid packet following a loss marks the link connected again.
                if (!found) {
                    checkConnection(serial);
                } else if (!connected) {
                    setConnectionState(2);
                }
                // Any valid packet restarts the miss timer.
                timestamp = 0;
                return packet;
            } else if (connected) {
                long t = System.nanoTime();
                if (timestamp == 0) {
                    timestamp = t;
                } else if ((t - timestamp) > TIMEOUT) {
                    setConnectionState(3);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

}

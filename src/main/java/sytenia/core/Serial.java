package sytenia.core;

import jssc.SerialPort;
import jssc.SerialPortException;
import jssc.SerialPortList;

/**
 * A serial port on jssc. What arrives is kept until a whole line up to a delimiter can be
 * handed out.
 */
public class Serial {

    public final SerialPort port;
    private final StringBuilder buffer = new StringBuilder();

    /**
     * Opens the port at the given baud rate, 8 data bits, 1 stop bit and no parity.
     */
    public Serial(String portName, int baudrate) throws SerialPortException {
        port = new SerialPort(portName);
        port.openPort();
        try {
            port.setParams(baudrate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
        } catch (SerialPortException e) {
            port.closePort();
            throw e;
        }
    }

    public static String[] list() {
        return SerialPortList.getPortNames();
    }

    /**
     * Drops what has arrived and not been read.
     */
    public void clear() throws SerialPortException {
        port.purgePort(SerialPort.PURGE_RXCLEAR);
        buffer.setLength(0);
    }

    /**
     * Returns the text up to and including the delimiter, or null while no delimiter has arrived.
     */
    public String readStringUntil(int delimiter) throws SerialPortException {
        String data = port.readString();
        if (data != null) {
            buffer.append(data);
        }
        int end = buffer.indexOf(String.valueOf((char) delimiter)) + 1;
        if (end <= 0) {
            return null;
        }
        String line = buffer.substring(0, end);
        buffer.delete(0, end);
        return line;
    }

    public void write(String data) throws SerialPortException {
        port.writeString(data);
    }

    public void dispose() {
        try {
            port.closePort();
        } catch (SerialPortException e) {
        }
    }
}

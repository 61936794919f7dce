/*
 * Link to one robot: open and close it, and exchange packet strings through write and read.
 */
package sytenia.core;

public interface Connector {
    void open();

    void close();

    boolean isConnected();

    String getAddress();

    void setConnectionStateChangedListener(ConnectionStateChangedListener listener);

    void write(String data);

    String read();
}

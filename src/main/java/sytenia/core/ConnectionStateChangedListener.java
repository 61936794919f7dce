/*
 * Callback for connection changes: 2 means connected, 3 means lost.
 */
package sytenia.core;

public interface ConnectionStateChangedListener {
    void onConnectionStateChanged(int state, String portName);
}

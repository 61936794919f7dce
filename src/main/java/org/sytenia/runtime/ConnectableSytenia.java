/*
 * Links a sytenia to a device through a Connector and keeps it talking on a background daemon
 * thread. connect counts the sytenia in the shared ConnectionChecker, starts ConnectionThread and
 * opens the connector. When a device is found, connect blocks until the first packet decodes or
 * the sytenia is disposed. Every 10 ms the thread reads a packet, decodes it and answers it with
 * an encoded motoring packet. dispose stops the thread, which sends a reset packet and then closes
 * the connector.
 */
package org.sytenia.runtime;

import processing.core.PApplet;
import sytenia.core.AbstractSytenia;

public abstract class ConnectableSytenia extends AbstractSytenia {

	private ConnectionThread thread;
	private boolean disposed;
	
	protected ConnectableSytenia(String name, int uid, int size) {
		super(name, uid);
	}

	boolean isDisposed() {
		return disposed;
	}
	
	protected void connect(PApplet applet, Connector connector) {
		if (connector == null) return;
		
		// register with the connection checker
		ConnectionChecker connectionChecker = Engine.getConnectionChecker();
		// The sytenia is counted before open, so waitUntilReady also waits for this sytenia's
		// outcome.
		connectionChecker.registerRequired();

		// create connection thread
		ConnectionThread thread = new ConnectionThread(connectionChecker, connector);
		thread.setDaemon(true);
		thread.start();
		this.thread = thread;
				
		// connect
		int result = connector.open(applet);
		
		// waiting
		if (result == Connector.RESULT_FOUND) {
			// Polls every 10 ms until the thread decodes its first packet; a dispose also breaks
			// out of the wait.
			while (!thread.isReady()) {
				if (disposed) break;
				try {
					Thread.sleep(10);
				}
				catch (InterruptedException e) {}
			}
		}
		else if (result == Connector.RESULT_NOT_AVAILABLE) {
			connectionChecker.registerChecked(false);
		}
	}
	
	protected abstract void reset();

	protected abstract void connect(PApplet applet);
	
	protected abstract void dump();
	
	protected abstract boolean decodeSensoryPacket(String packet);
	
	protected abstract String encodeMotoringPacket(String address);
	
	protected abstract void requestMotoringData();
	
	@Override
	protected void dispose() {
		if (disposed) return;
		// Setting the flag first makes a second dispose return at once, and it ends a wait still
		// running in connect.
		disposed = true;
		
		ConnectionThread thread = this.thread;
		this.thread = null;
		if (thread == null) {
			return;
		}
		
		thread.cancel();
	}
	
	private final class ConnectionThread extends Thread {

		private final ConnectionChecker connectionChecker;
		private Connector connector;
		private volatile boolean ready;
		private volatile boolean stopped = false;
		
		ConnectionThread(ConnectionChecker connectionChecker, Connector connector) {
			this.connectionChecker = connectionChecker;
			this.connector = connector;
		}
		
		@Override
		public void run() {
			for (;;) {
				if (stopped || isInterrupted())
					break;
				if (receive(connector)) {
					// A stop that arrives during receive skips the send, so no motoring packet
					// follows the reset packet sent by cancel.
					if (stopped) return;
					send(connector);
				}
				if (stopped)
					break;
				try {
					Thread.sleep(10);
				}
				catch (InterruptedException ex) {
					break;
				}
			}
		}
		
		boolean isReady() {
			return ready;
		}
		
		private boolean receive(Connector connector) {
			if (connector == null) return false;

			// parsing
			String packet = connector.read();
			if (packet == null) return false;
			long timestamp = System.nanoTime();
			boolean parsed = decodeSensoryPacket(packet);
			if (parsed) {
				// Only the first decoded packet sets ready and counts a successful check; that
				// releases connect and lets Engine's canRun pass.
				if (!ready) {
					ready = true;
					connectionChecker.registerChecked(true);
				}
				notifySensoryDeviceDataChanged(timestamp);
			}
			// Returns true even when decoding fails, so every packet read gets a motoring reply;
			// only parsed packets notify listeners.
			return true;
		}
		
		private void send(Connector connector) {
			if (connector == null) return;

			// encode
			String packet = encodeMotoringPacket(connector.getAddress());
			
			// send
			connector.write(packet);
		}
		
		/**
		 * Runs on the disposing thread. Nulling the connector field makes later loop passes read
		 * nothing. This thread then sends the packet that reset builds and closes the connector
		 * after a 10 ms pause.
		 */
		void cancel() {
			stopped = true;
			interrupt();
			
			// send the reset packet before closing
			Connector connector = this.connector;
			this.connector = null;
			if (connector != null) {
				reset();
				send(connector);
				
				try {
					Thread.sleep(10);
				}
				catch (InterruptedException e) {}
				connector.close();
			}
		}
		
	}

}

package org.sytenia.runtime;

final class ConnectionChecker {

	private int required;
	private int checked;
	private boolean connected;
	
	synchronized void registerRequired() {
		required++;
	}
	
	/**
	 * connected latches true once any sytenia succeeds. Failures only add to the count.
	 */
	synchronized void registerChecked(boolean connected) {
		checked++;
		if (connected) {
			this.connected = true;
		}
	}
	
	synchronized boolean isAllChecked() {
		// This is also true when nothing is required, since 0 >= 0.
		if (checked >= required)
			return true;
		return false;
	}
	
	synchronized boolean hasConnection() {
		return connected;
	}
	
}

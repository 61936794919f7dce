/*
 * Abstract string-packet transport for a ConnectableSytenia: open returns one of the result codes,
 * read and write move one packet at a time, and console messages carry the tag as a prefix.
 */
package org.sytenia.runtime;

import processing.core.PApplet;

abstract class Connector {

	private final String tag;
	
	/**
	 * Results of open. With FOUND, ConnectableSytenia waits for readiness. With NOT_AVAILABLE, it
	 * records a failed check.
	 */
	protected static final int RESULT_FOUND  = 1;
	protected static final int RESULT_NOT_CONNECTED  = 2;
	protected static final int RESULT_NOT_AVAILABLE  = 3;
	
	Connector(String tag) {
		this.tag = tag;
	}
	
	protected void printMessage(String text) {
		// The tag is joined to the text as is, so any separator must be part of the tag or the
		// text.
		System.out.println(tag + text);
	}
	
	protected void printError(String text) {
		System.err.println(tag + text);
	}
	
	protected abstract int open(PApplet parent);
	
	protected abstract void close();
	
	protected abstract boolean isConnected();
	
	protected abstract String getAddress();
	
	protected abstract void setAddress(String address);
	
	protected abstract String read();
	
	protected abstract void write(String packet);
	
}

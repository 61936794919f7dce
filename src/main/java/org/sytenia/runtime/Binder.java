/*
 * Hooks Engine into the sketch lifecycle: each pre call asks Engine to start, which acts only
 * once, and dispose disposes all registered robots.
 */
package org.sytenia.runtime;

import processing.core.PApplet;

public final class Binder {

	private final PApplet applet;
	private final Engine engine;
	
	public Binder(PApplet applet, Engine engine) {
		this.applet = applet;
		this.engine = engine;
		
		applet.registerMethod("pre", this);
		applet.registerMethod("dispose", this);
	}
	
	public void pre() {
		engine.start(applet);
	}
	
	public void dispose() {
		engine.disposeAll();
	}
	
}

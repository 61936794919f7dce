/*
 * Builds a robot whose model comes from a subclass, and drives each ConnectableSytenia in that
 * model for Engine. The constructor binds Engine to the sketch, lets createModel add sytenias,
 * connects each tracked one, and then registers the robot. From then on, Engine's runtime thread
 * calls requestMotoringData and dump, and both pass the call to every tracked sytenia.
 */
package org.sytenia.runtime;

import java.util.ArrayList;
import java.util.List;

import org.sytenia.robot.Sytenia;
import org.sytenia.robot.impl.RobotImpl;

import processing.core.PApplet;

public abstract class AbstractRobot extends RobotImpl {

	private final List<ConnectableSytenia> roboids = new ArrayList<ConnectableSytenia>();
	
	protected AbstractRobot(PApplet parent, String name, int index) {
		super(name, index);
		Engine.setup(parent);
		// createModel must run before connect, because connect only walks the sytenias added to
		// the list by then.
		createModel();
		connect(parent);
		Engine.registerRobot(this);
	}
	
	protected abstract void createModel();
	
	@Override
	protected void addSytenia(Sytenia sytenia) {
		super.addSytenia(sytenia);

		// Only ConnectableSytenia instances are tracked, each once, so connect, requestMotoringData
		// and dump reach each at most once.
		if (!(sytenia instanceof ConnectableSytenia))
			return;
		if (roboids.contains(sytenia))
			return;
		
		roboids.add((ConnectableSytenia)sytenia);
	}

	private void connect(PApplet parent) {
		for (ConnectableSytenia sytenia : roboids) {
			sytenia.connect(parent);
		}
	}
	
	@Override
	protected void updateSensoryDeviceState() {
		super.updateSensoryDeviceState();
	}
	
	@Override
	protected void updateMotoringDeviceState() {
		super.updateMotoringDeviceState();
	}

	@Override
	protected void notifyMotoringDeviceDataChanged(long timestamp) {
		super.notifyMotoringDeviceDataChanged(timestamp);
	}
	
	void requestMotoringData() {
		for (ConnectableSytenia sytenia : roboids) {
			sytenia.requestMotoringData();
		}
	}

	void dump() {
		for (ConnectableSytenia sytenia : roboids) {
			if (sytenia.isDisposed()) continue;
			sytenia.dump();
		}
	}

	/**
	 * The exception is swallowed, so an interrupt just ends the pause early.
	 */
	protected void wait(int millisec) {
		try {
			Thread.sleep(millisec);
		}
		catch (Exception e) {}
	}
	
}

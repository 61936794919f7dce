/*
 * Runs robot sketches through one shared instance. The first robot binds it to the PApplet, and
 * the first pre call uses reflection to look up optional public run, repeat and execute methods. A
 * runtime thread ticks at about 50 Hz: it updates sensory state, tests any pending waitUntil
 * condition, calls execute and exchanges motoring data for every registered robot. A control
 * thread starts only when run or repeat exists; it waits for canRun, calls run once, then loops on
 * repeat. waitUntilReady and waitUntil block their caller by polling state that the runtime and
 * connection threads update.
 */
package org.sytenia.runtime;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.sytenia.core.Condition;

import processing.core.PApplet;

public class Engine {

	private final List<AbstractRobot> robots = new ArrayList<AbstractRobot>();
	private final ConnectionChecker connectionChecker = new ConnectionChecker();
	private final ConditionTester conditionTester = new ConditionTester();
	private final Object threadLock = new Object();
	private Thread runtimeThread;
	private Thread controlThread;
	private Method run;
	private Method repeat;
	private Method execute;
	private Binder binder;
	private volatile boolean ready;
	private boolean startFlag;
	private volatile boolean waitUntilReadyFlag;

	/**
	 * Static helpers all go through this instance, so robots, sytenias and the sketch share one
	 * checker and one tester.
	 */
	private static final Engine INSTANCE = new Engine();

	protected Engine() {}
	
	static void setup(PApplet applet) {
		INSTANCE.bind(applet);
	}
	
	private void bind(PApplet applet) {
		if (binder == null) {
			binder = new Binder(applet, this);
		}
	}
	
	static void registerRobot(AbstractRobot robot) {
		INSTANCE.robots.add(robot);
	}
	
	void start(PApplet applet) {
		if (!startFlag) {
			startFlag = true;
			
			// check methods
			if (run == null) {
				try {
					// getMethod finds only public methods, inherited ones included; when lookup
					// fails the field stays null and that step is skipped.
					run = applet.getClass().getMethod("run");
				}
				catch (Exception e) {}
			}
			if (repeat == null) {
				try {
					repeat = applet.getClass().getMethod("repeat");
				}
				catch (Exception e) {}
			}
			if (execute == null) {
				try {
					execute = applet.getClass().getMethod("execute");
				}
				catch (Exception e) {}
			}
			
			// start runtime and control threads
			synchronized (threadLock) {
				if (runtimeThread == null) {
					runtimeThread = new RuntimeThread(applet);
					runtimeThread.setDaemon(true);
					runtimeThread.start();
				}
				// With neither run nor repeat, no control thread is made and user code runs only
				// through execute on the runtime thread.
				if (controlThread == null && (run != null || repeat != null)) {
					controlThread = new ControlThread(applet);
					controlThread.setDaemon(true);
					controlThread.start();
				}
			}
		}
	}
	
	void disposeAll() {
		int N = robots.size();
		for (int i=0; i<N; i++) {
			robots.get(i).dispose();
		}
	}
	
	static ConnectionChecker getConnectionChecker() {
		return INSTANCE.connectionChecker;
	}

	protected static void waitUntilReady() {
		INSTANCE.sleepUntilReady();
	}
	
	private void sleepUntilReady() {
		// The flag makes canRun also wait for every required sytenia. Without it, one connection is
		// enough.
		waitUntilReadyFlag = true;
		// Ends once as many checks as registrations have arrived, whether they succeeded or
		// failed. For example, one sytenia found and one not available gives 2 of 2, so ready is
		// set, but canRun still needs a success.
		while (!connectionChecker.isAllChecked()) {
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {}
		}
		ready = true;
	}

	protected static void waitUntil(Condition condition) {
		if (condition == null) return;
		ConditionTester conditionTester = INSTANCE.conditionTester;
		// setCondition clears result before storing the condition, so a true left from an earlier
		// wait cannot end this one.
		conditionTester.setCondition(condition);
		while (!conditionTester.getResult()) {
			try {
				Thread.sleep(10);
			}
			catch (InterruptedException e) {}
		}
		// Clearing the condition stops the runtime thread from testing it on later ticks.
		conditionTester.setCondition(null);
	}

	boolean canRun() {
		// Before waitUntilReady is called, one successful connection is enough; after it, every
		// registered sytenia must also have been checked.
		if (waitUntilReadyFlag && !ready) {
			return false;
		}
		if (!connectionChecker.hasConnection()) {
			return false;
		}
		return true;
	}

	private static final class RuntimeThread extends Thread {

		private final PApplet applet;
		
		RuntimeThread(PApplet applet) {
			this.applet = applet;
		}
		
		@Override
		public void run() {
			List<AbstractRobot> robots = INSTANCE.robots;
			ConditionTester conditionTester = INSTANCE.conditionTester;
			Method execute = INSTANCE.execute;
			
			long time = System.currentTimeMillis();
			for (;;) {
				long currentTime = System.currentTimeMillis();
				// time advances 20 ms per tick and is polled every 5 ms. A late tick leaves
				// currentTime ahead, so ticks run back to back until the schedule catches up:
				// starting at t, the next tick waits for a time past t+20.
				if (currentTime > time) {
					// The size is read once per tick, so a robot registered during a tick is first
					// served on the next one.
					int N = robots.size();
					// update sensory device state
					for (int i=0; i<N; i++) {
						robots.get(i).updateSensoryDeviceState();
					}
					// test condition
					conditionTester.test();
					// execute user code
					if (execute != null) {
						try {
							execute.invoke(applet);
						}
						catch (Exception e) {
							// A failing execute is reported and not called again.
							e.printStackTrace();
							execute = null;
						}
					}
					// request motoring data
					for (int i=0; i<N; i++) {
						robots.get(i).requestMotoringData();
					}
					// dump
					for (int i=0; i<N; i++) {
						robots.get(i).dump();
					}
					// notify data changed events
					long timestamp = System.nanoTime();
					for (int i=0; i<N; i++) {
						robots.get(i).notifyMotoringDeviceDataChanged(timestamp);
					}
					// update motoring device state
					for (int i=0; i<N; i++) {
						robots.get(i).updateMotoringDeviceState();
					}
					time += 20; // 50Hz
				}
				try {
					Thread.sleep(5);
				}
				catch (InterruptedException e) {
					// An interrupt is the only way this loop ends.
					break;
				}
			}
		}
		
	}

	private static final class ControlThread extends Thread {

		private final PApplet applet;
		
		ControlThread(PApplet applet) {
			this.applet = applet;
		}
		
		@Override
		public void run() {
			Method run = INSTANCE.run;
			Method repeat = INSTANCE.repeat;
			
			if (!(run == null && repeat == null)) {
				// wait until the roboids are connected
				while (!INSTANCE.canRun()) {
					try {
						Thread.sleep(10);
					}
					catch (Exception e) {}
				}
				// run
				if (run != null) {
					try {
						run.invoke(applet);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				// repeat
				if (repeat != null) {
					// repeat runs until it fails or the daemon thread ends with the JVM.
					for (;;) {
						try {
							// Each call is followed by a 10 ms pause; an exception from the
							// invocation or the sleep is printed and stops the loop.
							repeat.invoke(applet);
							Thread.sleep(10);
						}
						catch (Exception e) {
							e.printStackTrace();
							break;
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Passes a condition between a waiting caller and the runtime thread; both fields are
	 * volatile, so values written by one thread are seen by the other.
	 */
	private static final class ConditionTester {

		private volatile Condition condition;
		private volatile boolean result;
		
		void setCondition(Condition condition) {
			result = false;
			this.condition = condition;
		}
		
		boolean getResult() {
			return result;
		}
		
		void test() {
			Condition condition = this.condition;
			if (condition != null) {
				// result changes only while a condition is set; with none, the last value is kept
				// until setCondition clears it.
				result = condition.test();
			}
		}
		
	}

}

/*
 * Base for robots whose input and output run on a background daemon thread. init builds the model,
 * then starts a loop that calls decode about every 10 ms. When decode reports a new packet, the
 * loop publishes sensor data, runs the controller if RobotManager allows it, encodes outputs and
 * publishes motor data. dispose encodes once more before the base release.
 */
package sytenia.core;

import org.sytenia.robot.Controller;
import org.sytenia.robot.impl.RobotImpl;

public abstract class AbstractRobot extends RobotImpl {

    private final int index;
    private Controller controller;

    protected AbstractRobot(String name, int index) {
        super(name);
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Subclasses call this themselves. createModel runs before the thread starts, so decode and
     * encode find the model already built.
     */
    protected void init() {
        createModel();
        Thread thread = new RobotThread();
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void setController(Controller controller) {
        this.controller = controller;
    }

    /**
     * Sends the outputs written since the last cycle, so they reach the robot before it is released.
     */
    public void dispose() {
        encode();
        super.dispose();
    }

    protected abstract void createModel();

    protected abstract void encode();

    protected abstract boolean decode();

    private final class RobotThread extends Thread {
        @Override
        public void run() {
            while (true) {
                if (decode()) {
                    notifySensoryDeviceDataChanged(System.nanoTime());
                    updateSensoryDeviceState();
                    // The controller is null until setController is called. Before RobotManager
                    // reports ready, packets are still decoded and outputs still sent, but the
                    // controller is skipped.
                    if (controller != null && RobotManager.canRun()) {
                        controller.execute(AbstractRobot.this);
                    }
                    encode();

                    notifyMotoringDeviceDataChanged(System.nanoTime());
                    updateMotoringDeviceState();
                }

                try {
                    // An interrupt only cuts the pause short. The loop has no exit, and as a
                    // daemon the thread does not keep the JVM alive.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}

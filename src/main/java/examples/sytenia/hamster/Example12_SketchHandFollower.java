package examples.sytenia.hamster;

import org.sytenia.robot.Controller;
import org.sytenia.robot.Device;
import org.sytenia.runtime.AbstractRobot;
import org.sytenia.runtime.ConnectableSytenia;
import org.sytenia.runtime.SerialConnector;

import processing.core.PApplet;
import sytenia.core.HexUtil;
import sytenia.hamster.Hamster;

/**
 * A Processing sketch whose robot is driven by the runtime: execute() runs at 50 Hz and run()
 * once the robot is connected. Closing the window disposes the robot.
 */
public class Example12_SketchHandFollower extends PApplet {

    private HandFollowerRobot robot;

    public void setup() {
        robot = new HandFollowerRobot(this);
    }

    public void draw() {
        background(0);
    }

    public void run() {
        System.out.println("Hand follower running");
    }

    public void execute() {
        // Same rule as Example08: above 15, speed is (40 - proximity) * 4; otherwise the wheel stops.
        int leftProximity = robot.read(Hamster.LEFT_PROXIMITY);
        int rightProximity = robot.read(Hamster.RIGHT_PROXIMITY);
        robot.write(Hamster.LEFT_WHEEL, leftProximity > 15 ? (40 - leftProximity) * 4 : 0);
        robot.write(Hamster.RIGHT_WHEEL, rightProximity > 15 ? (40 - rightProximity) * 4 : 0);
    }

    public static void main(String[] args) {
        PApplet.main(Example12_SketchHandFollower.class);
    }

    static final class HandFollowerRobot extends AbstractRobot {

        HandFollowerRobot(PApplet parent) {
            super(parent, "Hamster", 0);
        }

        @Override
        protected void createModel() {
            HandFollowerSytenia sytenia = new HandFollowerSytenia();
            sytenia.createModel();
            addSytenia(sytenia);
        }

        @Override
        public String getId() {
            return "examples.hamster.handfollower";
        }

        /**
         * The runtime calls the sketch's execute() instead of a controller.
         */
        @Override
        public void setController(Controller controller) {
        }
    }

    /**
     * The part of the Hamster that the sketch uses: its wheels and proximity sensors.
     */
    static final class HandFollowerSytenia extends ConnectableSytenia {

        private Device leftWheelDevice;
        private Device rightWheelDevice;
        private Device leftProximityDevice;
        private Device rightProximityDevice;

        HandFollowerSytenia() {
            super("Hamster", Hamster.LEFT_WHEEL, 4);
        }

        @Override
        public String getId() {
            return "examples.hamster.handfollower.wheels";
        }

        @Override
        protected void createModel() {
            leftWheelDevice = addDevice(1, Hamster.LEFT_WHEEL, "LeftWheel", 4, 1, 0, -100, 100);
            rightWheelDevice = addDevice(1, Hamster.RIGHT_WHEEL, "RightWheel", 4, 1, 0, -100, 100);
            leftProximityDevice = addDevice(0, Hamster.LEFT_PROXIMITY, "LeftProximity", 4, 1, 0, 0, 255);
            rightProximityDevice = addDevice(0, Hamster.RIGHT_PROXIMITY, "RightProximity", 4, 1, 0, 0, 255);
        }

        @Override
        protected void connect(PApplet applet) {
            connect(applet, new SerialConnector("Hamster "));
        }

        @Override
        protected void reset() {
            put(leftWheelDevice, 0);
            put(rightWheelDevice, 0);
        }

        @Override
        protected void dump() {
        }

        @Override
        protected void requestMotoringData() {
        }

        @Override
        protected boolean decodeSensoryPacket(String packet) {
            if (packet.length() != 54) {
                return false;
            }
            put(leftProximityDevice, HexUtil.hexToValue(packet, 8, 10));
            put(rightProximityDevice, HexUtil.hexToValue(packet, 10, 12));
            return true;
        }

        /**
         * The Hamster's motoring frame with the wheels set and the other outputs at their
         * defaults: LEDs, buzzer and note off, line tracer speed 4, proximity config 2, band width 3.
         */
        @Override
        protected String encodeMotoringPacket(String address) {
            StringBuilder sb = new StringBuilder("000010");
            HexUtil.valueToHex(sb, leftWheelDevice.read(), 1);
            HexUtil.valueToHex(sb, rightWheelDevice.read(), 1);
            sb.append("000000000000040203000000000000-");
            sb.append(address);
            sb.append("\r");
            return sb.toString();
        }
    }
}

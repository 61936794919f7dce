/*
 * The tests check how HamsterSytenia turns written device values into a motoring frame and sensor
 * frames back into readable values, with no port or robot thread. TestRobot wires one
 * HamsterSytenia into a RobotImpl and pairs each encode or decode with the state update the robot
 * thread would do after it. The first test pins a whole frame and the line tracer flag, the second
 * checks sensor values read back from two frames, and the third uses reflection to check when the
 * line tracer state device is marked fired.
 */
package sytenia.hamster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.sytenia.robot.Controller;
import org.sytenia.robot.Device;
import org.sytenia.robot.impl.RobotImpl;
import org.sytenia.robot.impl.SyteniaImpl;

public class HamsterSyteniaTest {

    /**
     * Joins a HamsterSytenia to a robot and runs it as the robot thread does, without a port.
     */
    private static final class TestRobot extends RobotImpl {
        /**
         * The model has to be built before addSytenia, which runs in the constructor.
         */
        private final HamsterSytenia sytenia = new HamsterSytenia();

        TestRobot() {
            super("Hamster");
            sytenia.createModel();
            addSytenia(sytenia);
        }

        String encode() {
            // The text given here ends up after the "-" in the frame, just before the closing
            // "\r".
            String frame = sytenia.encode("0123456789AB");
            // Runs after encoding, as the robot thread would once a frame has been sent.
            updateMotoringDeviceState();
            return frame;
        }

        void decode(String frame) {
            sytenia.decode(frame);
            updateSensoryDeviceState();
        }

        @Override
        public String getId() {
            return Hamster.ID;
        }

        @Override
        public void setController(Controller controller) {
        }
    }

    @Test
    public void motoringFrameCarriesWhatIsWrittenWithinRange() {
        TestRobot robot = new TestRobot();
        robot.write(Hamster.TOPOLOGY, Hamster.TOPOLOGY_STAR);
        robot.write(Hamster.LEFT_WHEEL, -50);
        robot.write(Hamster.RIGHT_WHEEL, 150);
        robot.write(Hamster.LEFT_LED, Hamster.LED_RED);
        robot.write(Hamster.RIGHT_LED, 9);
        robot.write(Hamster.BUZZER, 440);
        robot.write(Hamster.NOTE, 100);
        robot.write(Hamster.LINE_TRACER_MODE, Hamster.LINE_TRACER_MODE_BLACK_BOTH_SENSORS);
        robot.write(Hamster.LINE_TRACER_SPEED, 5);
        robot.write(Hamster.CONFIG_PROXIMITY, 4);
        robot.write(Hamster.CONFIG_GRAVITY, 2);
        robot.write(Hamster.CONFIG_BAND_WIDTH, 3);
        robot.write(Hamster.IO_MODE_A, Hamster.IO_MODE_SERVO);
        robot.write(Hamster.IO_MODE_B, Hamster.IO_MODE_PWM);
        robot.write(Hamster.OUTPUT_A, 200);
        robot.write(Hamster.OUTPUT_B, 300);

        // -50 is CE; 150, LED 9 and note 100 are held at 100, 7 and 88; the buzzer is 440.00 Hz.
        assertEquals("020010CE64040700ABE0589D042389C8FF000000-0123456789AB\r", robot.encode());
        // The line tracer flag flips once per mode write, not once per frame.
        assertEquals("9D", robot.encode().substring(22, 24));
        robot.write(Hamster.LINE_TRACER_MODE, Hamster.LINE_TRACER_MODE_BLACK_BOTH_SENSORS);
        // Writing the same mode again flips it to 1D, which differs from 9D only by 0x80.
        assertEquals("1D", robot.encode().substring(22, 24));
    }

    @Test
    public void sensorFrameIsReadBack() {
        TestRobot robot = new TestRobot();
        // The frame is built from three parts so the middle six characters can be swapped out for
        // the second frame.
        robot.decode("000000C81E320A14FFF001008000" + "0003E8" + "05060C-0123456789AB\r");
        assertEquals(-55, robot.read(Hamster.SIGNAL_STRENGTH));
        assertEquals(30, robot.read(Hamster.LEFT_PROXIMITY));
        assertEquals(50, robot.read(Hamster.RIGHT_PROXIMITY));
        assertEquals(10, robot.read(Hamster.LEFT_FLOOR));
        assertEquals(20, robot.read(Hamster.RIGHT_FLOOR));
        assertEquals(-16, robot.read(Hamster.ACCELERATION));
        // With selector 00, the last four characters of the middle part, 03E8, are 1000.
        assertEquals(1000, robot.read(Hamster.LIGHT));
        assertEquals(5, robot.read(Hamster.INPUT_A));
        assertEquals(6, robot.read(Hamster.INPUT_B));
        assertEquals(12, robot.read(Hamster.LINE_TRACER_STATE));

        // A non-zero selector carries temperature (half units from 24.5) and battery instead.
        robot.decode("000000C81E320A14FFF001008000" + "010ABE" + "05060C-0123456789AB\r");
        assertEquals(29, robot.read(Hamster.TEMPERATURE));
        assertEquals(51, robot.read(Hamster.BATTERY));
        // The second frame carries no light value, so the first frame's 1000 is kept.
        assertEquals(1000, robot.read(Hamster.LIGHT));
    }

    @Test
    public void lineTracerStateFiresOnlyWhenItChanges() throws Exception {
        TestRobot robot = new TestRobot();
        // The state device and isFired are not public, so reflection reaches them.
        Field field = HamsterSytenia.class.getDeclaredField("lineTracerStateDevice");
        field.setAccessible(true);
        Device state = (Device) field.get(robot.sytenia);
        Method isFired = SyteniaImpl.class.getDeclaredMethod("isFired", Device.class);
        isFired.setAccessible(true);

        // The first decode sets the state to 0C and does the robot's sensory update.
        robot.decode("000000C81E320A14FFF001008000" + "0003E8" + "05060C-0123456789AB\r");
        robot.sytenia.decode("000000C81E320A14FFF001008000" + "0003E8" + "05060C-0123456789AB\r");
        // The repeat carries the same 0C, so the device is not fired.
        assertFalse((Boolean) isFired.invoke(robot.sytenia, state));
        // Only the last byte changes, 0C to 0D, and that change is enough to fire it.
        robot.sytenia.decode("000000C81E320A14FFF001008000" + "0003E8" + "05060D-0123456789AB\r");
        assertTrue((Boolean) isFired.invoke(robot.sytenia, state));
    }
}

/*
 * Device model of the Hamster and its packet codec. createModel registers every device and keeps a
 * field for each. encode reads the output devices and packs them into a hex string ending with the
 * robot's address and a carriage return. decode parses a received packet into the sensor devices.
 * Across calls decode also keeps battery state: first a running mean, then the most frequent
 * reading of each 100-packet window.
 */
package sytenia.hamster;

import org.sytenia.robot.Device;

import sytenia.core.AbstractSytenia;
import sytenia.core.HexUtil;

final class HamsterSytenia extends AbstractSytenia {
    private Device leftWheelDevice;
    private Device rightWheelDevice;
    private Device buzzerDevice;
    private Device outputADevice;
    private Device outputBDevice;
    private Device topologyDevice;
    private Device leftLedDevice;
    private Device rightLedDevice;
    private Device noteDevice;
    private Device lineTracerModeDevice;
    private Device lineTracerSpeedDevice;
    private Device ioModeADevice;
    private Device ioModeBDevice;
    private Device configProximityDevice;
    private Device configGravityDevice;
    private Device configBandWidthDevice;
    private Device signalStrengthDevice;
    private Device leftProximityDevice;
    private Device rightProximityDevice;
    private Device leftFloorDevice;
    private Device rightFloorDevice;
    private Device accelerationDevice;
    private Device lightDevice;
    private Device temperatureDevice;
    private Device batteryDevice;
    private Device inputADevice;
    private Device inputBDevice;
    private Device lineTracerStateDevice;
    private int wheelBalance;
    /**
     * Bit 7 is toggled each time the mode device fires, and it keeps its value between encode
     * calls.
     */
    private int lineTracerFlag;
    /**
     * Starts at -1. A state is put only when it differs from the last one.
     */
    private int lineTracerState = -1;
    private int battery;
    private int batterySum;
    /**
     * Histogram of raw battery readings with one bin per value 0..255. It is cleared when the
     * winning bin is taken.
     */
    private int[] batteryData = new int[256];
    private int batteryCount;
    /**
     * True until the first histogram window closes. Meanwhile battery is the running mean of all
     * readings.
     */
    private boolean batteryInitial = true;

    protected HamsterSytenia() {
        super("Hamster", Hamster.LEFT_WHEEL);
    }

    @Override
    public String getId() {
        return Hamster.ID;
    }

    @Override
    protected void createModel() {
        leftWheelDevice = addDevice(1, Hamster.LEFT_WHEEL, "LeftWheel", 4, 1, 0, -100, 100);
        rightWheelDevice = addDevice(1, Hamster.RIGHT_WHEEL, "RightWheel", 4, 1, 0, -100, 100);
        buzzerDevice = addDevice(1, Hamster.BUZZER, "Buzzer", 5, 1, 0, 0, 167772.16f);
        outputADevice = addDevice(1, Hamster.OUTPUT_A, "OutputA", 4, 1, 0, 0, 255);
        outputBDevice = addDevice(1, Hamster.OUTPUT_B, "OutputB", 4, 1, 0, 0, 255);

        topologyDevice = addDevice(2, Hamster.TOPOLOGY, "Topology", 4, 1, 0, 0, 15);
        leftLedDevice = addDevice(2, Hamster.LEFT_LED, "LeftLed", 4, 1, 0, 0, 7);
        rightLedDevice = addDevice(2, Hamster.RIGHT_LED, "RightLed", 4, 1, 0, 0, 7);
        noteDevice = addDevice(2, Hamster.NOTE, "Note", 4, 1, 0, 0, 88);
        lineTracerModeDevice = addDevice(2, Hamster.LINE_TRACER_MODE, "LineTracerMode", 4, 1, 0, 0, 15);
        lineTracerSpeedDevice = addDevice(2, Hamster.LINE_TRACER_SPEED, "LineTracerSpeed", 4, 1, 4, 0, 7);
        ioModeADevice = addDevice(2, Hamster.IO_MODE_A, "IoModeA", 4, 1, 0, 0, 15);
        ioModeBDevice = addDevice(2, Hamster.IO_MODE_B, "IoModeB", 4, 1, 0, 0, 15);
        configProximityDevice = addDevice(2, Hamster.CONFIG_PROXIMITY, "ConfigProximity", 4, 1, 2, 1, 7);
        configGravityDevice = addDevice(2, Hamster.CONFIG_GRAVITY, "ConfigGravity", 4, 1, 0, 0, 3);
        configBandWidthDevice = addDevice(2, Hamster.CONFIG_BAND_WIDTH, "ConfigBandWidth", 4, 1, 3, 1, 8);

        signalStrengthDevice = addDevice(0, Hamster.SIGNAL_STRENGTH, "SignalStrength", 4, 1, 0, -128, 0);
        leftProximityDevice = addDevice(0, Hamster.LEFT_PROXIMITY, "LeftProximity", 4, 1, 0, 0, 255);
        rightProximityDevice = addDevice(0, Hamster.RIGHT_PROXIMITY, "RightProximity", 4, 1, 0, 0, 255);
        leftFloorDevice = addDevice(0, Hamster.LEFT_FLOOR, "LeftFloor", 4, 1, 0, 0, 255);
        rightFloorDevice = addDevice(0, Hamster.RIGHT_FLOOR, "RightFloor", 4, 1, 0, 0, 255);
        accelerationDevice = addDevice(0, Hamster.ACCELERATION, "Acceleration", 4, 3, 0, -32768, 32767);
        lightDevice = addDevice(0, Hamster.LIGHT, "Light", 4, 1, 0, 0, 65535);
        temperatureDevice = addDevice(0, Hamster.TEMPERATURE, "Temperature", 4, 1, 0, -40, 88);
        batteryDevice = addDevice(0, Hamster.BATTERY, "Battery", 4, 1, 0, 0, 100);
        inputADevice = addDevice(0, Hamster.INPUT_A, "inputA", 4, 1, 0, 0, 255);
        inputBDevice = addDevice(0, Hamster.INPUT_B, "inputB", 4, 1, 0, 0, 255);

        lineTracerStateDevice = addDevice(3, Hamster.LINE_TRACER_STATE, "LineTracerState", 4, 1, 0, 0, 255);
    }

    String encode(String address) {
        StringBuilder sb = new StringBuilder();

        // Topology is masked to its low four bits.
        HexUtil.valueToHex(sb, topologyDevice.read() & 0xF, 1);
        sb.append("0010");

        HexUtil.valueToHex(sb, leftWheelDevice.read(), 1);
        HexUtil.valueToHex(sb, rightWheelDevice.read(), 1);
        HexUtil.valueToHex(sb, leftLedDevice.read(), 1);
        HexUtil.valueToHex(sb, rightLedDevice.read(), 1);
        // The buzzer float is scaled by 100 and truncated, e.g. 440.5 becomes 44050.
        HexUtil.valueToHex(sb, (int) (buzzerDevice.readFloat() * 100), 3);
        HexUtil.valueToHex(sb, noteDevice.read(), 1);

        // Bit 7 flips each time the mode device fires, so the byte changes even when the same mode
        // and speed are written again.
        if (isFired(lineTracerModeDevice)) lineTracerFlag ^= 0x80;
        // Mode goes in bits 3..6 and speed in bits 0..2: mode 3 and speed 5 give 29 (0x1D), or
        // 0x9D with the flag set.
        int temp = (lineTracerModeDevice.read() & 0x0F) << 3;
        temp |= lineTracerSpeedDevice.read() & 0x07;
        temp |= lineTracerFlag;
        HexUtil.valueToHex(sb, temp, 1);

        HexUtil.valueToHex(sb, configProximityDevice.read(), 1);

        // Gravity fills the high nibble and band width the low one, e.g. 2 and 3 give 0x23. The
        // I/O modes below are packed the same way, A high and B low.
        temp = (configGravityDevice.read() & 0x0F) << 4;
        temp |= configBandWidthDevice.read() & 0x0F;
        HexUtil.valueToHex(sb, temp, 1);

        temp = (ioModeADevice.read() & 0x0F) << 4;
        temp |= ioModeBDevice.read() & 0x0F;
        HexUtil.valueToHex(sb, temp, 1);
        HexUtil.valueToHex(sb, outputADevice.read(), 1);
        HexUtil.valueToHex(sb, outputBDevice.read(), 1);

        HexUtil.valueToHex(sb, wheelBalance, 1);
        sb.append("0000-");

        sb.append(address);
        // The carriage return is the delimiter that HamsterSerialConnector reads up to.
        sb.append("\r");
        return sb.toString();
    }

    void decode(String packet) {
        if (packet == null) return;

        int value = HexUtil.hexToValue(packet, 6, 8);
        // Signal strength is shifted down by 255, e.g. a raw 200 becomes -55.
        value = value - 255;
        put(signalStrengthDevice, value);

        put(leftProximityDevice, HexUtil.hexToValue(packet, 8, 10));
        put(rightProximityDevice, HexUtil.hexToValue(packet, 10, 12));
        put(leftFloorDevice, HexUtil.hexToValue(packet, 12, 14));
        put(rightFloorDevice, HexUtil.hexToValue(packet, 14, 16));

        value = HexUtil.hexToValue(packet, 16, 20);
        // Each acceleration field is read unsigned and turned into a signed 16-bit value: 65535
        // becomes -1 and 32768 becomes -32768.
        if (value > 32767) value -= 65536;
        put(accelerationDevice, 0, value);
        value = HexUtil.hexToValue(packet, 20, 24);
        if (value > 32767) value -= 65536;
        put(accelerationDevice, 1, value);
        value = HexUtil.hexToValue(packet, 24, 28);
        if (value > 32767) value -= 65536;
        put(accelerationDevice, 2, value);

        value = HexUtil.hexToValue(packet, 28, 30);
        // A zero selector means the packet carries light. Any other value means it carries
        // temperature and battery instead, so each packet updates one group only.
        if (value == 0) {
            value = HexUtil.hexToValue(packet, 30, 34);
            put(lightDevice, value);
        } else {
            value = HexUtil.hexToValue(packet, 30, 32);
            // A raw 20 gives 20 / 2 + 24.5 = 34.5, truncated to 34.
            value = (int) (value / 2f + 24.5f);
            put(temperatureDevice, value);
            value = HexUtil.hexToValue(packet, 32, 34);

            // Readings 1..99 of a window go into the histogram. On the 100th packet that reading
            // is not counted, and the bin with the most hits wins; ties go to the highest index
            // because of >=.
            if (++batteryCount >= 100) {
                int max = 0;
                int index = 0;
                for (int i = 0; i < 256; ++i) {
                    if (batteryData[i] >= max) {
                        max = batteryData[i];
                        index = i;
                    }
                    batteryData[i] = 0;
                }

                battery = index;
                batteryCount = 0;
                batteryInitial = false;
                // Piecewise mapping to percent: 187 gives 4 * 3.75 + 25 = 40, 176 gives 6 * 0.77 +
                // 15 = 19.62, truncated to 19, and 160 gives 5. Results are clamped to 0..100,
                // e.g. 204 gives 103, clamped to 100.
                if (index >= 183) {
                    battery = (int) ((index - 183) * 3.75f + 25);
                } else if (index >= 170) {
                    battery = (int) ((index - 170) * 0.77f + 15);
                } else {
                    battery = index - 155;
                }
                if (battery > 100) {
                    battery = 100;
                } else if (battery < 0) {
                    battery = 0;
                }
            } else {
                ++batteryData[value];
            }

            // Before the first window closes, the mean of all readings so far goes through the
            // same mapping, e.g. 180 and 186 average 183 and give 25. batteryCount is at least 1
            // here, since it was just incremented.
            if (batteryInitial) {
                batterySum += value;
                float tmp = (float) batterySum / batteryCount;
                if (tmp >= 183) {
                    battery = (int) ((tmp - 183) * 3.75f + 25);
                } else if (tmp >= 170) {
                    battery = (int) ((tmp - 170) * 0.77f + 15);
                } else {
                    battery = (int) (tmp - 155);
                }
                if (battery > 100) {
                    battery = 100;
                } else if (battery < 0) {
                    battery = 0;
                }
            }
            // Between windows, battery keeps its last computed value and is put again on every
            // such packet.
            put(batteryDevice, battery);
        }

        value = HexUtil.hexToValue(packet, 34, 36);
        put(inputADevice, value);

        value = HexUtil.hexToValue(packet, 36, 38);
        put(inputBDevice, value);

        value = HexUtil.hexToValue(packet, 38, 40);
        // The line tracer state is put only when it changes.
        if (value != lineTracerState) {
            lineTracerState = value;
            put(lineTracerStateDevice, value);
        }
    }

}

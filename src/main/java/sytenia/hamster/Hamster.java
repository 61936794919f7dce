/*
 * Hamster robot front end. Each instance takes the next index from a static counter, builds a
 * HamsterSytenia model, opens a serial connector and registers with RobotManager. The inherited
 * robot thread calls decode, which reads one packet through the connector into the model. It also
 * calls encode, which turns the model's outputs into a packet ending with the connector's address.
 * The constants name device identifiers and the values those devices take.
 */
package sytenia.hamster;

import sytenia.core.AbstractRobot;
import sytenia.core.ConnectionStateChangedListener;
import sytenia.core.Connector;
import sytenia.core.RobotManager;

/**
 * 햄스터 로봇입니다.
 */
public final class Hamster extends AbstractRobot {

    private final int type;
    /**
     * Shared by all Hamster instances. Each constructor takes the current value and increments it,
     * so robots get 0, 1, 2 in creation order.
     */
    private static int totalIndex;
    private Connector connector;
    private HamsterSytenia sytenia;
    /**
     * Logs only states 2 and 3, tagged with this robot's index.
     */
    private ConnectionStateChangedListener connectionStateChangedListener = new ConnectionStateChangedListener() {
        @Override
        public void onConnectionStateChanged(int state, String portName) {
            int index = getIndex();
            if (state == 2) {
                System.out.println("Hamster[" + index + "] Connected: " + portName);
            } else if (state == 3) {
                System.err.println("Hamster[" + index + "] Connection lost");
            }
        }
    };

    /**
     * 시리얼 통신 타입을 나타냅니다.
     */
    public static final int SERIAL = 0;

    /**
     * BLE 통신 타입을 나타냅니다.
     */
    public static final int BLE = 1;

    /**
     * Returned by getId of both the robot and its model.
     */
    static final String ID = "kr.robomation.physical.hamster";

    /**
     * Device identifiers. HamsterSytenia registers each device under the matching constant.
     */
    public static final int LEFT_WHEEL = 0x400000;

    public static final int RIGHT_WHEEL = 0x400001;

    public static final int BUZZER = 0x400002;

    public static final int OUTPUT_A = 0x400003;

    public static final int OUTPUT_B = 0x400004;

    public static final int TOPOLOGY = 0x400005;

    public static final int LEFT_LED = 0x400006;

    public static final int RIGHT_LED = 0x400007;

    public static final int NOTE = 0x400008;

    public static final int LINE_TRACER_MODE = 0x400009;

    public static final int LINE_TRACER_SPEED = 0x40000A;

    public static final int IO_MODE_A = 0x40000B;

    public static final int IO_MODE_B = 0x40000C;

    public static final int CONFIG_PROXIMITY = 0x40000D;

    public static final int CONFIG_GRAVITY = 0x40000E;

    public static final int CONFIG_BAND_WIDTH = 0x40000F;

    public static final int SIGNAL_STRENGTH = 0x400010;

    public static final int LEFT_PROXIMITY = 0x400011;

    public static final int RIGHT_PROXIMITY = 0x400012;

    public static final int LEFT_FLOOR = 0x400013;

    public static final int RIGHT_FLOOR = 0x400014;

    public static final int ACCELERATION = 0x400015;

    public static final int LIGHT = 0x400016;

    public static final int TEMPERATURE = 0x400017;

    public static final int BATTERY = 0x400018;

    public static final int INPUT_A = 0x400019;

    public static final int INPUT_B = 0x40001A;

    public static final int LINE_TRACER_STATE = 0x40001B;

    public static final int TOPOLOGY_NONE = 0;

    public static final int TOPOLOGY_DAISY_CHAIN = 1;

    public static final int TOPOLOGY_STAR = 2;

    public static final int TOPOLOGY_EXTENDED_STAR = 3;

    public static final int LED_OFF = 0;

    /**
     * LED values stay within the 0..7 range that HamsterSytenia gives the LED devices.
     */
    public static final int LED_BLUE = 1;

    public static final int LED_GREEN = 2;

    public static final int LED_CYAN = 3;

    public static final int LED_RED = 4;

    public static final int LED_MAGENTA = 5;

    public static final int LED_YELLOW = 6;

    public static final int LED_WHITE = 7;

    /**
     * Modes 0..14 fit the four bits that encode reserves for the mode through the 0x0F mask.
     */
    public static final int LINE_TRACER_MODE_OFF = 0;

    public static final int LINE_TRACER_MODE_BLACK_LEFT_SENSOR = 1;

    public static final int LINE_TRACER_MODE_BLACK_RIGHT_SENSOR = 2;

    public static final int LINE_TRACER_MODE_BLACK_BOTH_SENSORS = 3;

    public static final int LINE_TRACER_MODE_BLACK_TURN_LEFT = 4;

    public static final int LINE_TRACER_MODE_BLACK_TURN_RIGHT = 5;

    public static final int LINE_TRACER_MODE_BLACK_MOVE_FORWARD = 6;

    public static final int LINE_TRACER_MODE_BLACK_UTURN = 7;

    public static final int LINE_TRACER_MODE_WHITE_LEFT_SENSOR = 8;

    public static final int LINE_TRACER_MODE_WHITE_RIGHT_SENSOR = 9;

    public static final int LINE_TRACER_MODE_WHITE_BOTH_SENSORS = 10;

    public static final int LINE_TRACER_MODE_WHITE_TURN_LEFT = 11;

    public static final int LINE_TRACER_MODE_WHITE_TURN_RIGHT = 12;

    public static final int LINE_TRACER_MODE_WHITE_MOVE_FORWARD = 13;

    public static final int LINE_TRACER_MODE_WHITE_UTURN = 14;

    /**
     * encode writes each I/O mode as a four-bit nibble, so values must stay within 0..15.
     */
    public static final int IO_MODE_ADC = 0;

    public static final int IO_MODE_DI = 1;

    public static final int IO_MODE_SERVO = 8;

    public static final int IO_MODE_PWM = 9;

    public static final int IO_MODE_DO = 10;


    /**
     * 시리얼 포트로 연결된 Hamster 로봇을 생성합니다.
     */
    public Hamster() {
        this(SERIAL);
    }

    /**
     * 지정된 방식으로 연결된 Hamster 로봇을 생성합니다.
     *
     * @param connectType Hamster.SERIAL 또는 Hamster.BLE
     */
    public Hamster(int connectType) {
        // init runs after type is set because it chooses the connector from it. Registration comes
        // last, after the connector setup.
        super("Hamster", totalIndex++);
        this.type = connectType;
        init();
        RobotManager.registerRobot();
    }

    @Override
    public String getId() {
        return ID;
    }

    /**
     * 생성된 로봇 객체의 수가 {@code n}이 되어야 실행 가능 상태가 되도록 설정합니다.
     *
     * @param n 대기 개수
     */
    public static void waitUntilReady(int n) {
        RobotManager.waitUntilReady(n);
    }

    @Override
    protected void init() {
        // super.init builds the model and already starts the robot thread, so the connector is
        // created while the thread may be polling. decode and encode treat a null connector as
        // nothing to do.
        super.init();
        // Only SERIAL gets a connector here. Otherwise connector stays null and decode returns
        // false on every cycle.
        if (type == SERIAL) {
            connector = new HamsterSerialConnector(getIndex());
        }
        if (connector != null) {
            // The listener is set before open, so a connected report raised during the port probe
            // reaches it.
            connector.setConnectionStateChangedListener(connectionStateChangedListener);
            connector.open();
        }
    }

    @Override
    public void dispose() {
        // super.dispose encodes a last packet first, which needs the connector still open. It is
        // closed only afterwards.
        super.dispose();
        if (connector != null) {
            connector.close();
            connector = null;
        }

        System.out.println("Hamster[" + getIndex() + "] Disposed");
    }

    @Override
    protected void createModel() {
        sytenia = new HamsterSytenia();
        sytenia.createModel();
        addSytenia(sytenia);
    }

    @Override
    protected void encode() {
        // dispose may clear the field from another thread, so the cycle keeps its own reference.
        Connector connector = this.connector;
        if (connector == null) {
            return;
        }
        // The address from the handshake, or the connector's default before it, closes the packet.
        String packet = sytenia.encode(connector.getAddress());
        connector.write(packet);
    }

    @Override
    protected boolean decode() {
        Connector connector = this.connector;
        if (connector != null) {
            String packet = connector.read();
            // Returns true only when a full packet was read, which is what lets the robot thread
            // run a cycle.
            if (packet != null) {
                sytenia.decode(packet);
                return true;
            }
        }
        return false;
    }

}

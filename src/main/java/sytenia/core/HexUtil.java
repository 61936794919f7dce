package sytenia.core;

/**
 * The hex text of the robots' packets: two upper-case digits a byte, most significant first.
 */
public final class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    private HexUtil() {
    }

    /**
     * Appends the low bytes of value, so a negative value comes out in two's complement: -50 in
     * one byte is CE.
     */
    public static void valueToHex(StringBuilder sb, int value, int bytes) {
        for (int shift = bytes * 8 - 4; shift >= 0; shift -= 4) {
            sb.append(DIGITS[(value >> shift) & 0xF]);
        }
    }

    /**
     * Returns the unsigned value of the hex characters from start to end.
     */
    public static int hexToValue(String packet, int start, int end) {
        return Integer.parseUnsignedInt(packet.substring(start, end), 16);
    }
}

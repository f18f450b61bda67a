/*
 * Renders bytes as lowercase hex text, two characters per byte; an empty array gives an empty
 * string.
 */
package com.lorvinor.plugin.im.conversation.util;

public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Two lowercase hex digits per byte, high nibble first.
     */
    public static String toHex(byte[] data) {
        char[] chars = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask undoes sign extension. For example, byte 0x9C shifts to 0xFFFFFFF9 as an
            // int, and masking leaves 9.
            chars[i * 2] = HEX_DIGITS[(data[i] >> 4) & 0x0F];
            chars[i * 2 + 1] = HEX_DIGITS[data[i] & 0x0F];
        }
        return new String(chars);
    }
}

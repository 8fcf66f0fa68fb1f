/*
 * Converts bytes to lowercase hexadecimal text, two characters per byte, high half first.
 */
package com.soldedor.cache;

public final class HexUtils {
    public static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * @return lowercase hex string of the given bytes, or null for null input
     */
    public static String toHex(byte[] data) {
        if (data == null) {
            return null;
        }
        int n = data.length;
        if (n == 0) {
            return "";
        }
        char[] octets = new char[n * 2];
        int i = 0;
        int j = 0;
        while (i < n) {
            int k = j + 1;
            // Masking first avoids sign extension. Byte 0xAB gives 0xA0 >>> 4 = 10, which is 'a',
            // then 0xAB & 15 = 11, which is 'b'.
            octets[j] = HEX_DIGITS[(data[i] & 240) >>> 4];
            j = k + 1;
            octets[k] = HEX_DIGITS[data[i] & 15];
            i++;
        }
        return new String(octets);
    }
}

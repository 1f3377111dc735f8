/*
 * Turns bytes into uppercase hexadecimal, two digits per byte in input order; null or empty input
 * gives an empty string.
 */
package com.solroria.util;

public final class HexUtil {
    private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(final byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return "";
        }

        final int size = (bytes.length + 1) / 2;
        final StringBuilder sb = new StringBuilder(size);
        for (final byte aByte : bytes) {
            final int b = aByte;
            // Masking after the shift handles negative bytes: -1 yields 15 for both digits, giving
            // FF.
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]);
            sb.append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}

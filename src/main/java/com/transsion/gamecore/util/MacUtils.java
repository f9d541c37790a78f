/*
 * Writes each byte as two lowercase hex digits, joined by colons; an empty array gives an empty
 * string.
 */
package com.transsion.gamecore.util;

/**
 * Formats a hardware address as "aa:bb:cc:dd:ee:ff"; null stays null.
 */
public class MacUtils {

    public static String toMacString(byte[] mac) {
        if (mac == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : mac) {
            // A colon goes before every byte except the first, so there is no trailing separator.
            if (builder.length() > 0) {
                builder.append(':');
            }
            // %02x on a negative byte still gives two digits, for example (byte) 0xAB gives ab.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}

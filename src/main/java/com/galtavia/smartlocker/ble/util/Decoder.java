package com.galtavia.smartlocker.ble.util;

import java.util.Locale;

/**
 * Byte helpers for the frames CmdUtil builds ('g' 't' LEN CMD payload CHK).
 */
public class Decoder {

    public static byte intToByte(int value) {
        return (byte) value;
    }

    public static byte[] byteMerger(byte first, byte[] rest) {
        return byteMerger(new byte[]{first}, rest);
    }

    public static byte[] byteMerger(byte[] first, byte last) {
        return byteMerger(first, new byte[]{last});
    }

    public static byte[] byteMerger(byte first, byte second) {
        return new byte[]{first, second};
    }

    public static byte[] byteMerger(byte[] first, byte[] second) {
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }

    /**
     * Check byte: XOR of CMD and payload (so a frame without payload repeats CMD).
     */
    public static byte checkCode(byte[] data) {
        byte check = 0;
        for (byte b : data) {
            check ^= b;
        }
        return check;
    }

    /**
     * The value as ASCII text with six decimals, zero-padded on the left to n characters
     * ("120.155100", "030.274100"), cut to n.
     */
    public static byte[] double2Byte(double value, int n) {
        String text = String.format(Locale.US, "%0" + n + ".6f", value);
        byte[] bytes = new byte[n];
        System.arraycopy(text.getBytes(), 0, bytes, 0, Math.min(n, text.length()));
        return bytes;
    }

    /**
     * n decimal digits packed two to a byte (BCD), left-padded with 0 (the last n digits kept).
     */
    public static byte[] int2BCD2(String digits, int n) {
        StringBuilder text = new StringBuilder(digits == null ? "" : digits);
        while (text.length() < n) {
            text.insert(0, '0');
        }
        String kept = text.substring(text.length() - n);
        byte[] bcd = new byte[(n + 1) / 2];
        for (int i = 0; i < n; i++) {
            int digit = Character.digit(kept.charAt(i), 10) & 0x0F;
            bcd[i / 2] |= (i % 2 == 0) ? digit << 4 : digit;
        }
        return bcd;
    }

    /**
     * The n low bytes of value, lowest first.
     */
    public static byte[] intToBytes(int value, int n) {
        byte[] bytes = new byte[n];
        for (int i = 0; i < n && i < 4; i++) {
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    /**
     * "0A1b..." to bytes, two hex digits each (a last odd digit is dropped).
     */
    public static byte[] hexStr2Bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) | Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }
}

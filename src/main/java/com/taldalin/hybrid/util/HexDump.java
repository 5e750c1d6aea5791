package com.taldalin.hybrid.util;

public class HexDump {
    /** "0aFF" gives {0x0a, (byte) 0xff}; upper and lower case both work. */
    public static byte[] hexStringToByteArray(String s) {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(s.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}

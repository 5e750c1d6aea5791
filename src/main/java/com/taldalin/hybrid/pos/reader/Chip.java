package com.taldalin.hybrid.pos.reader;

/**
 * The card found on a reader: its type (chipName), the bytes last read (buf) and the passwords in
 * use. chipName: -1 unknown, -2 two cards, -3 error card, 0 "102", 1 to 4, 6 "1608", 7 CPU card,
 * 8 M1, 9 ChangAn CPU, 10 "TT", 11 "153", 1001 "5557". Types 6 and 11 are read area by area after
 * a header; their registers list the header, an empty field and the areas, joined by "|".
 */
public class Chip {
    public int chipName = -1;
    public int addid;
    public int state;
    public String secret;
    public String secret_1608;
    public String newSecret;
    public byte[] buf = new byte[0];

    /** Header length, area length and area count of the area-wise types, else null. */
    public int[] zones() {
        if (chipName == 6) {
            return new int[] {128, 256, 8};
        }
        if (chipName == 11) {
            return new int[] {64, 64, 3};
        }
        return null;
    }

    /** A card never issued holds only 0xFF bytes. */
    public boolean isBlankChip() {
        for (byte b : buf) {
            if (b != (byte) 0xFF) {
                return false;
            }
        }
        return buf.length > 0;
    }

    public String getRegisters() {
        int[] z = zones();
        if (z == null) {
            return bytes2HexStr(0, buf.length);
        }
        StringBuilder sb = new StringBuilder(bytes2HexStr(0, z[0])).append('|');
        for (int i = 0; i < z[2]; i++) {
            sb.append('|').append(bytes2HexStr(z[0] + i * z[1], z[1]));
        }
        return sb.toString();
    }

    /** Upper-case hex of length bytes of buf from offset, cut at the end of buf. */
    public String bytes2HexStr(int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < Math.min(buf.length, offset + length); i++) {
            sb.append(String.format("%02X", buf[i] & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The cloud may send a password twice in a row ("A1B2A1B2" for a 102 card); this keeps one
     * copy. Passwords are 4 hex characters on type 0, 8 on type 1001 and 6 on the others.
     */
    public String removeDuplicatePass(String pass) {
        int n = chipName == 0 ? 4 : chipName == 1001 ? 8 : 6;
        if (pass != null && pass.length() == 2 * n && pass.substring(0, n).equalsIgnoreCase(pass.substring(n))) {
            return pass.substring(0, n);
        }
        return pass;
    }
}

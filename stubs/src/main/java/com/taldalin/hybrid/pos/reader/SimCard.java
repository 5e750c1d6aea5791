/* Stand-in: the simulated card that the reader stand-ins (ZTNativeReader, LDNativeReader, CTChangAnReader,
   LDChangAnReader, PrmtReader, the ChangAn CPU plugin ZTCAReader) share in place of a real card in a terminal. */
package com.taldalin.hybrid.pos.reader;

import com.taldalin.hybrid.util.HexDump;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A card image: its type (Chip.chipName), its bytes and one password per area (hex). Loaded from a
 * JSON file: {"type":0, "size":196, "fill":"FF", "bytes":{"16":"hex at byte 16", ...},
 * "passwords":["F0F0"]}. The cards loaded and not removed lie on the reader (FIELD); two of them
 * are seen as two cards. Writes and password changes stay on the card.
 */
public class SimCard {
    public static final List<SimCard> FIELD = new ArrayList<>();

    public int type;
    public byte[] data;
    public String[] passwords;
    private final boolean[] verified;

    public SimCard(int type, byte[] data, String[] passwords) {
        this.type = type;
        this.data = data;
        this.passwords = passwords;
        this.verified = new boolean[Math.max(1, passwords.length)];
    }

    /** Reads a card image file and lays the card on the reader. */
    public static SimCard load(File file) throws Exception {
        JSONObject o = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        byte[] data = new byte[o.getInt("size")];
        java.util.Arrays.fill(data, (byte) Integer.parseInt(o.optString("fill", "00"), 16));
        JSONObject bytes = o.optJSONObject("bytes");
        for (Iterator<String> it = bytes == null ? null : bytes.keys(); it != null && it.hasNext(); ) {
            String at = it.next();
            byte[] b = HexDump.hexStringToByteArray(bytes.getString(at));
            System.arraycopy(b, 0, data, Integer.parseInt(at), b.length);
        }
        JSONArray p = o.optJSONArray("passwords");
        String[] pwd = new String[p == null ? 0 : p.length()];
        for (int i = 0; i < pwd.length; i++) {
            pwd[i] = p.getString(i);
        }
        SimCard card = new SimCard(o.getInt("type"), data, pwd);
        synchronized (FIELD) {
            FIELD.add(card);
        }
        return card;
    }

    public static SimCard only() {
        synchronized (FIELD) {
            return FIELD.size() == 1 ? FIELD.get(0) : null;
        }
    }

    public static void removeAll() {
        synchronized (FIELD) {
            FIELD.clear();
        }
    }

    /** Byte where an area starts: types 6 and 11 have a header and fixed areas, 1001 4-byte blocks. */
    public int base(int area) {
        if (type == 6) {
            return 128 + area * 256;
        }
        if (type == 11) {
            return 64 + area * 64;
        }
        if (type == 1001) {
            return area * 4;
        }
        return 0;
    }

    public boolean checkPwd(int area, byte[] pwd) {
        if (area >= passwords.length) {
            return passwords.length == 0;
        }
        boolean ok = pwd != null && passwords[area].equalsIgnoreCase(hex(pwd));
        verified[area] = ok;
        return ok;
    }

    public boolean write(int area, int offset, byte[] bytes, byte[] pwd) {
        boolean open = area >= passwords.length ? passwords.length == 0 : pwd == null ? verified[area] : checkPwd(area, pwd);
        if (!open || base(area) + offset + bytes.length > data.length) {
            return false;
        }
        System.arraycopy(bytes, 0, data, base(area) + offset, bytes.length);
        return true;
    }

    public boolean changePwd(int area, byte[] pwd) {
        if (area >= passwords.length || !verified[area]) {
            return false;
        }
        passwords[area] = hex(pwd);
        return true;
    }

    public static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x & 0xFF));
        }
        return sb.toString();
    }
}

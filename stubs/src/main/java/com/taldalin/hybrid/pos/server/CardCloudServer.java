/* Stand-in for the card cloud service (cloud_url: ReadCard, WriteGasCard, WriteNewCard, /atm/anonymous/getInfoNet),
   the log upload (UploadLog, cc_base_url /rs/log) and the CPU-card socket (socket_url): one loopback server. */
package com.taldalin.hybrid.pos.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.taldalin.hybrid.util.EncryUtil;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers from what it is sent. A card's registers hold its number at bytes 16-23 (hex) and its
 * record (gas: 4 bytes, times: 2 bytes) at byte 24, or at the start of area 0 for the area-wise
 * types 6 and 11. Passwords are kept per card: a blank card (number all F) has the factory
 * password, an issued one starts from a digest of its number, and each sale of a type 0 or 1 card
 * gives it a new one. Traffic is encrypted with encryType/encryKey like the app's.
 */
public class CardCloudServer {
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    public final List<String> socketLines = Collections.synchronizedList(new ArrayList<>());
    public String encryType = "";
    public String encryKey = "";
    private final Map<String, String> keys = new HashMap<>();
    private final HttpServer http;
    private final ServerSocket socket;

    public CardCloudServer() throws Exception {
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, 0), 0);
        http.createContext("/", this::handle);
        http.start();
        socket = new ServerSocket(0, 5, lo);
        Thread t = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket s = socket.accept()) {
                    socketLines.add(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine());
                } catch (Exception e) {
                    // closed
                }
            }
        });
        t.setDaemon(true);
        t.start();
    }

    /** cloud_url (ends with "/"). */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** cc_base_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** socket_url. */
    public String socketUrl() {
        return "127.0.0.1:" + socket.getLocalPort();
    }

    public void stop() throws Exception {
        http.stop(0);
        socket.close();
    }

    /** The password a card of this number starts with (type 6: write and read password of each area, "|"-joined). */
    public static String password(String cardNo, int type) {
        if (type == 6) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(i == 0 ? "" : "|").append(md5(cardNo + i).substring(0, 6));
            }
            return sb.toString();
        }
        return md5(cardNo).substring(0, type == 0 ? 4 : 6);
    }

    private void handle(HttpExchange ex) {
        String reply;
        int status = 200;
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (path.endsWith("/UploadLog") || path.endsWith("/rs/log")) {
                logs.add(body);
                reply = "{}";
            } else if (path.endsWith("/atm/anonymous/getInfoNet")) {
                reply = EncryUtil.encry(infoNet(query(ex.getRequestURI().getRawQuery())).toString(), encryType, encryKey);
            } else {
                JSONObject req = new JSONObject(EncryUtil.decry(body, encryType, encryKey));
                JSONObject res = path.equals("/ReadCard") ? readCard(req)
                        : path.startsWith("/WriteGasCard") ? write(req, false)
                        : path.startsWith("/WriteNewCard") ? write(req, true) : null;
                if (res == null) {
                    status = 404;
                }
                reply = res == null ? "not found" : EncryUtil.encry(res.toString(), encryType, encryKey);
            }
        } catch (Exception e) {
            status = 500;
            reply = String.valueOf(e);
        }
        try {
            byte[] b = reply.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(b);
            }
        } catch (Exception e) {
            // client gone
        }
    }

    private JSONObject readCard(JSONObject req) throws Exception {
        int type = req.getInt("CardType");
        String op = req.getString("operatetype");
        String info = req.getString("cardinfo");
        String no = cardNo(info);
        boolean read = (type == 0 || type == 6) ? "2".equals(op) : "1".equals(op);
        if (read) {
            return card(type, info);
        }
        String key = key(no, type);
        if (type == 6) {
            // area 7 (operatetype 0) comes back encrypted once more; area 2 (operatetype 1) plain
            String[] p = key.split("\\|");
            return new JSONObject().put("CscKmm", "0".equals(op) ? EncryUtil.encry(p[14], encryType, encryKey) : p[4]);
        }
        return new JSONObject().put("CscKmm", key);
    }

    private JSONObject card(int type, String registers) throws Exception {
        String rec = record(type, registers);
        return new JSONObject().put("CardID", cardNo(registers)).put("CardType", type)
                .put("Gas", Long.parseLong(rec.substring(0, 8), 16)).put("Times", Integer.parseInt(rec.substring(8, 12), 16));
    }

    /** A sale (adds "ql" to the gas, one more time) or an issue (card number "kh", gas "ql", first time). */
    private JSONObject write(JSONObject req, boolean issue) throws Exception {
        int type = req.getInt("CardType");
        String regs = req.getString("CardData");
        String no = cardNo(regs);
        boolean blank = no.matches("F+");
        String kh = req.optString("kh", no);
        if (issue != blank || !issue && !kh.equalsIgnoreCase(no)) {
            return new JSONObject().put("Exception", issue ? "不是空白卡" : "卡号不符");
        }
        String check = req.has("CscKmm") ? req.getString("CscKmm") : key(no, type);
        String rec = record(type, regs);
        long gas = (issue ? 0 : Long.parseLong(rec.substring(0, 8), 16)) + Math.round(req.getDouble("ql"));
        int times = issue ? 1 : Integer.parseInt(rec.substring(8, 12), 16) + 1;
        String newRec = String.format("%08X%04X", gas, times);
        if (issue) {
            no = String.format("%16s", kh).replace(' ', '0').toUpperCase();
        }
        String[] f = regs.split("\\|", -1);
        f[0] = f[0].substring(0, 32) + no + (f.length > 2 ? f[0].substring(48) : newRec + f[0].substring(60));
        if (f.length > 2) {
            f[2] = newRec + f[2].substring(12);
        }
        String newKey = (type == 0 || type == 1) ? md5(no + times).substring(0, type == 0 ? 4 : 6)
                : issue ? password(no, type) : "nn";
        keys.put(type + ":" + no, "nn".equals(newKey) ? check : newKey);
        return new JSONObject().put("Kdata", String.join("|", f)).put("CscKmm", check).put("WscKmm", newKey)
                .put("Kmm", "nn".equals(newKey) ? check : newKey);
    }

    /** The getInfoNet lookups: 0 password, 1 area-2 password of a 1608 card, 2 read. */
    private JSONObject infoNet(Map<String, String> q) throws Exception {
        int type = Integer.parseInt(q.get("cardType"));
        String reading = q.get("cardReading");
        String no = cardNo(reading);
        JSONObject data = new JSONObject().put("token", md5(q.get("cpuId")).substring(0, 8));
        switch (q.get("operateType")) {
            case "0":
                String key = key(no, type);
                data.put("checkPassword", type == 6 ? key.split("\\|")[14] : key);
                break;
            case "1":
                data.put("checkPassword", key(no, type).split("\\|")[4]);
                break;
            default:
                JSONObject c = card(type, reading);
                data.put("serialNumber", no).put("dllVersion", "SIM1").put("Gas", c.get("Gas")).put("Times", c.get("Times"));
        }
        return new JSONObject().put("result", true).put("data", data);
    }

    private synchronized String key(String no, int type) {
        if (no.matches("F+")) {
            return type == 0 ? "F0F0" : type == 6 ? "FFFFFF|FFFFFF|FFFFFF|FFFFFF|FFFFFF|FFFFFF|FFFFFF|FFFFFF|"
                    + "FFFFFF|FFFFFF|FFFFFF|FFFFFF|FFFFFF|FFFFFF|FFFFFF|FFFFFF" : "FFFFFF";
        }
        return keys.computeIfAbsent(type + ":" + no, k -> password(no, type));
    }

    private static String cardNo(String registers) {
        return registers.split("\\|", -1)[0].substring(32, 48).toUpperCase();
    }

    private static String record(int type, String registers) {
        String[] f = registers.split("\\|", -1);
        return (type == 6 || type == 11) ? f[2] : f[0].substring(48);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            q.put(kv.substring(0, i), kv.substring(i + 1).replace("%7B", "{").replace("%22", "\"")
                    .replace("%20", " ").replace("%7D", "}"));
        }
        return q;
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02X", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

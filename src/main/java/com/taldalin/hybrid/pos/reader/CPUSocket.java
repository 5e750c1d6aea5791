package com.taldalin.hybrid.pos.reader;

import android.util.Log;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Sends a CPU-card request (its JSON, with GUID and socket_url) as one line to the card socket
 * server at socket_url ("host:port", a "scheme://" prefix is ignored).
 */
public class CPUSocket extends Thread {
    private final String json;

    public CPUSocket(String json) {
        this.json = json;
    }

    @Override
    public void run() {
        try {
            String url = new JSONObject(json).getString("socket_url");
            url = url.substring(url.indexOf("://") < 0 ? 0 : url.indexOf("://") + 3).replace("/", "");
            int colon = url.lastIndexOf(':');
            try (Socket socket = new Socket(url.substring(0, colon), Integer.parseInt(url.substring(colon + 1)))) {
                OutputStream out = socket.getOutputStream();
                out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (Exception e) {
            Log.e("CPUSocket", "send failed", e);
        }
    }
}

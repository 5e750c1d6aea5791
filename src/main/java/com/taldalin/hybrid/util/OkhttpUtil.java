/*
 * Sends a text body with an HTTP POST through HttpURLConnection and returns the whole reply
 * decoded as UTF-8.
 */
package com.taldalin.hybrid.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class OkhttpUtil {
    /**
     * POSTs body to url (contentType "" means JSON) and returns the reply text; a status other
     * than 200 throws.
     */
    public static String post(String url, String body, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // contentType must not be null; an empty string selects JSON.
            conn.setRequestProperty("Content-Type", contentType.isEmpty() ? "application/json; charset=utf-8" : contentType);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any other status, 201 and 204 included, throws without reading the error body.
            if (conn.getResponseCode() != 200) {
                throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    bytes.write(b, 0, n);
                }
            }
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // The connection is released in finally whether the call returns or throws.
            conn.disconnect();
        }
    }
}

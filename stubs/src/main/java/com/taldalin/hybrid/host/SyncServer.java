/*
 * Stand-in for the hybrid app's sync/update server (config sync_url, else cc_base_url), which
 * cannot be had here. Serves a folder of files on loopback under /rs with the protocol that
 * SyncDBAndPagesTask speaks:
 *   GET  /rs/dir/version         {"version":"<newest modification time of the folder's files>"}
 *   GET  /rs/dir?path=P          [{"path":"P/a.html","md5":"..."}, ...]  (files under P, paths from the folder)
 *   GET  /rs/dir/P               the file P
 *   GET  /rs/db/meta2/A,B        {"A":<db/A.json>, "B":<db/B.json>}  (each {"column":"type", ...})
 *   POST /rs/log                 card log lines (CardLog), taken and dropped
 */
package com.taldalin.hybrid.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class SyncServer {
    private final HttpServer server;
    private final File root;

    /** Serves root on 127.0.0.1:port (0 picks a free port). */
    public SyncServer(File root, int port) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rs/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body;
        int code = 200;
        try {
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/rs/log")) {
                read(ex.getRequestBody());
                body = "{\"code\":200}".getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/rs/dir/version")) {
                body = ("{\"version\":\"" + newest(root) + "\"}").getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/rs/dir")) {
                String query = ex.getRequestURI().getRawQuery();
                String dir = URLDecoder.decode(query.substring(query.indexOf("path=") + 5), "UTF-8");
                StringBuilder list = new StringBuilder();
                listing(new File(root, dir), list);
                body = ("[" + list + "]").getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/rs/dir/")) {
                body = Files.readAllBytes(new File(root, path.substring(8)).toPath());
            } else if (path.startsWith("/rs/db/meta2/")) {
                StringBuilder meta = new StringBuilder();
                for (String entity : path.substring(13).split(",")) {
                    String json = new String(Files.readAllBytes(new File(root, "db/" + entity + ".json").toPath()), StandardCharsets.UTF_8);
                    meta.append(meta.length() == 0 ? "" : ",").append('"').append(entity).append("\":").append(json);
                }
                body = ("{" + meta + "}").getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = new byte[0];
            }
        } catch (IOException | RuntimeException e) {
            code = 404;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static long newest(File f) {
        long t = f.isFile() ? f.lastModified() : 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                t = Math.max(t, newest(c));
            }
        }
        return t;
    }

    private void listing(File f, StringBuilder out) throws IOException {
        if (f.isFile()) {
            String path = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
            out.append(out.length() == 0 ? "" : ",").append("{\"path\":\"").append(path)
                    .append("\",\"md5\":\"").append(md5(Files.readAllBytes(f.toPath()))).append("\"}");
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                listing(c, out);
            }
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }
}

package com.taldalin.hybrid.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The hybrid config (the preferences that PreludeActivity loads from globals.txt), per-app
 * preferences, and the HTTP client of the card cloud service.
 */
public class CommUtil {
    /** Preferences file that holds the hybrid config. */
    public static final String HYBRID_CONTEXT = "hybrid_context";
    /** The config file in the files dir that PreludeActivity.loadContext reads. */
    public static final String GLOBALS_FILE = "globals.txt";

    private static SharedPreferences hybrid(Context context) {
        return context.getSharedPreferences(HYBRID_CONTEXT, Context.MODE_PRIVATE);
    }

    /** All hybrid config keys and their values as one JSON object. */
    public static JSONObject getHybridContext(Context context) throws JSONException {
        JSONObject config = new JSONObject();
        for (Map.Entry<String, ?> e : hybrid(context).getAll().entrySet()) {
            config.put(e.getKey(), String.valueOf(e.getValue()));
        }
        return config;
    }

    /** One hybrid config value, "" when absent. */
    public static String getSharedPreference(Context context, String key) {
        return hybrid(context).getString(key, "");
    }

    public static void setSharedPreference(Context context, String key, String value) {
        hybrid(context).edit().putString(key, value).commit();
    }

    /** A value from the preferences file named appId, null when absent. */
    public static String getPreference(Context context, String appId, String key) {
        return context.getSharedPreferences(appId, Context.MODE_PRIVATE).getString(key, null);
    }

    /** Whether a config file (globals.txt in the files dir) is there to load. */
    public static boolean hasConfig(Context context) {
        return new File(context.getFilesDir(), GLOBALS_FILE).isFile();
    }

    /** A new client for the card cloud requests, with connect and read timeouts. */
    public static HttpClient getCardServiceHttpClient() {
        RequestConfig config = RequestConfig.custom().setConnectTimeout(15000)
                .setSocketTimeout(30000).build();
        // httpclient's own SSL factory clashes with the platform's org.apache.http classes, so
        // https goes through the platform's TLS sockets.
        return HttpClientBuilder.create().setDefaultRequestConfig(config)
                .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .register("https", new PlatformTls()).build())).build();
    }

    private static class PlatformTls extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory {
        @Override
        public Socket connectSocket(int timeout, Socket sock, HttpHost host, InetSocketAddress remote,
                                    InetSocketAddress local, HttpContext context) throws IOException {
            Socket s = super.connectSocket(timeout, sock, host, remote, local, context);
            return createLayeredSocket(s, host.getHostName(), remote.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters params = ssl.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(params);
            ssl.startHandshake();
            return ssl;
        }
    }
}

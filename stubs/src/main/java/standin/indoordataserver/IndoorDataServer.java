package standin.indoordataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import standin.indoorengine.BuildingData;
import standin.indoorengine.IndoorEngine;

/**
 * Stand-in for the indoor building-data server (GET /v3/indoor/indoormaps), which cannot be had.
 * It listens on 127.0.0.1 only and serves the files "&lt;building id&gt;.imb" (engine stand-in
 * format, {@link BuildingData}) of the folder it is given. The app's fixed host is reached through
 * the JVM's HTTP proxy setting: http.proxyHost=127.0.0.1, http.proxyPort={@link #getPort()}.
 *
 * A request must carry a registered key and the scode that the key's app (signing certificate
 * fingerprint and package name) makes over ts and the sorted parameters; the answer is then the
 * building file as application/octet-stream. Otherwise the body names the error:
 * INVALID_USER_KEY (no or unknown key), INSUFFICIENT_PRIVILEGES (wrong scode), INVALID_PARAMS (no
 * poiid), NO_AVAILABLE_DATA (no such building), NOW_IS_THE_LATEST_DATA (the client already has
 * this version).
 */
public class IndoorDataServer {

	public static final String PATH = "/v3/indoor/indoormaps";

	private final File folder;
	private final Map<String, String> apps = new HashMap<String, String>();
	private HttpServer server;

	public IndoorDataServer(File folder) {
		this.folder = folder;
	}

	/** Registers a key for the app with this certificate fingerprint and package name. */
	public synchronized IndoorDataServer addKey(String key, String appSignature, String packageName) {
		apps.put(key, appSignature + ":" + packageName);
		return this;
	}

	public IndoorDataServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		createContexts(server);
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * The paths served; a subclass serving more of the host's API (all of it comes through the one
	 * proxy port) adds its own here.
	 */
	protected void createContexts(HttpServer server) {
		server.createContext(PATH, exchange -> respond(exchange, "application/octet-stream", this::answer));
	}

	/** Computes the body of a successful answer from the request's parameters. */
	protected interface Answer {
		byte[] answer(Map<String, String> params) throws ServerError, IOException;
	}

	/** Answers with the body of type, or with the error token of a ServerError. */
	protected void respond(HttpExchange exchange, String successType, Answer answer) throws IOException {
		Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
		byte[] body;
		String type = successType;
		try {
			body = answer.answer(params);
		} catch (ServerError e) {
			body = ("{\"status\":\"0\",\"info\":\"" + e.getMessage() + "\"}").getBytes(StandardCharsets.UTF_8);
			type = "application/json;charset=UTF-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private byte[] answer(Map<String, String> params) throws ServerError, IOException {
		checkSignature(params);
		String poiId = params.get("poiid");
		if (poiId == null || poiId.isEmpty()) {
			throw new ServerError("INVALID_PARAMS");
		}
		File file = new File(folder, poiId + IndoorEngine.SUFFIX);
		if (!file.isFile()) {
			throw new ServerError("NO_AVAILABLE_DATA");
		}
		byte[] data = Files.readAllBytes(file.toPath());
		if (String.valueOf(BuildingData.parse(data).version).equals(params.get("version"))) {
			throw new ServerError("NOW_IS_THE_LATEST_DATA");
		}
		return data;
	}

	/**
	 * Takes scode and ts out of params and checks them and the key; throws INVALID_USER_KEY or
	 * INSUFFICIENT_PRIVILEGES.
	 */
	protected void checkSignature(Map<String, String> params) throws ServerError {
		String ts = params.remove("ts");
		String scode = params.remove("scode");
		String app;
		synchronized (this) {
			app = apps.get(params.get("key"));
		}
		if (app == null) {
			throw new ServerError("INVALID_USER_KEY");
		}
		if (ts == null || ts.length() < 3 || !md5(app + ":" + ts.substring(0, ts.length() - 3) + ":" + join(params)).equals(scode)) {
			throw new ServerError("INSUFFICIENT_PRIVILEGES");
		}
	}

	private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	private static String join(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	protected static final class ServerError extends Exception {
		public ServerError(String token) {
			super(token);
		}
	}
}

package standin.indoorrouteserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import standin.indoorengine.BuildingData;
import standin.indoorengine.FeatureSearch;
import standin.indoorengine.IndoorEngine;

/**
 * Stand-in for the indoor route planning server (GET /v3/indoor/indoorroute), which cannot be had.
 * It listens on 127.0.0.1 only and plans over the buildings "&lt;building id&gt;.imb" (engine
 * stand-in format, {@link BuildingData}) of the folder it is given. The app's fixed host is reached
 * through the JVM's HTTP proxy setting: http.proxyHost=127.0.0.1, http.proxyPort={@link #getPort()}.
 *
 * Keys and scode are checked as the building-data server does (INVALID_USER_KEY,
 * INSUFFICIENT_PRIVILEGES, INVALID_PARAMS in the body). A start or stop is a feature id (idtype 1)
 * or "x,y,floor" (idtype 3). The answer is {"route":[{"status":..}]}: "0" with the path, one
 * polyline per floor, when a route is found; 6 unknown building, 3 bad start, 4 bad stop, 8 start
 * equals stop. Between floors the route goes through a pair of features with the same name on both
 * floors (a lift or stairs), the pair that makes the route shortest; without one the route array is
 * empty.
 */
public class IndoorRouteServer {

	public static final String PATH = "/v3/indoor/indoorroute";

	private final File folder;
	private final Map<String, String> apps = new HashMap<String, String>();
	private HttpServer server;

	public IndoorRouteServer(File folder) {
		this.folder = folder;
	}

	/** Registers a key for the app with this certificate fingerprint and package name. */
	public synchronized IndoorRouteServer addKey(String key, String appSignature, String packageName) {
		apps.put(key, appSignature + ":" + packageName);
		return this;
	}

	public IndoorRouteServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(PATH, this::handle);
		server.start();
		return this;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body;
		try {
			body = answer(query(exchange.getRequestURI().getRawQuery()));
		} catch (IllegalStateException e) {
			body = "{\"status\":\"0\",\"info\":\"" + e.getMessage() + "\"}";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private String answer(Map<String, String> params) throws IOException {
		String ts = params.remove("ts");
		String scode = params.remove("scode");
		String app;
		synchronized (this) {
			app = apps.get(params.get("key"));
		}
		if (app == null) {
			throw new IllegalStateException("INVALID_USER_KEY");
		}
		StringBuilder signed = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		if (ts == null || ts.length() < 3 || !md5(app + ":" + ts.substring(0, ts.length() - 3) + ":" + signed).equals(scode)) {
			throw new IllegalStateException("INSUFFICIENT_PRIVILEGES");
		}
		String id = params.get("buildingid");
		if (id == null || params.get("start") == null || params.get("stop") == null) {
			throw new IllegalStateException("INVALID_PARAMS");
		}
		File file = new File(folder, id + IndoorEngine.SUFFIX);
		if (id.isEmpty() || !file.isFile()) {
			return status(6);
		}
		BuildingData building = BuildingData.parse(Files.readAllBytes(file.toPath()));
		double[] start = point(building, params.get("startidtype"), params.get("start"));
		double[] stop = point(building, params.get("stopidtype"), params.get("stop"));
		if (start == null) {
			return status(3);
		}
		if (stop == null) {
			return status(4);
		}
		if (start[0] == stop[0] && start[1] == stop[1] && start[2] == stop[2]) {
			return status(8);
		}
		if (start[2] == stop[2]) {
			return route(id, Math.hypot(stop[0] - start[0], stop[1] - start[1]), start, stop);
		}
		double best = Double.MAX_VALUE;
		double[][] path = null;
		for (BuildingData.Feature a : building.features) {
			for (BuildingData.Feature b : building.features) {
				if (a.floorNo == start[2] && b.floorNo == stop[2] && a.name.equals(b.name)) {
					double[] pa = centre(a), pb = centre(b);
					double length = Math.hypot(pa[0] - start[0], pa[1] - start[1]) + Math.hypot(stop[0] - pb[0], stop[1] - pb[1]);
					if (length < best) {
						best = length;
						path = new double[][] { start, pa, pb, stop };
					}
				}
			}
		}
		return path == null ? "{\"route\":[]}" : route(id, best, path);
	}

	/** x, y, floor of a feature id or an "x,y,floor" point on a floor of the building; else null. */
	private static double[] point(BuildingData building, String idType, String value) {
		if ("1".equals(idType)) {
			for (BuildingData.Feature feature : building.features) {
				if (feature.id.equals(value)) {
					return centre(feature);
				}
			}
		} else if ("3".equals(idType)) {
			String[] xyf = value.split(",");
			try {
				double[] p = { Double.parseDouble(xyf[0]), Double.parseDouble(xyf[1]), Integer.parseInt(xyf[2].trim()) };
				return building.floor((int) p[2]) == null ? null : p;
			} catch (RuntimeException e) {
				return null;
			}
		}
		return null;
	}

	private static double[] centre(BuildingData.Feature feature) {
		double[] c = FeatureSearch.centre(feature);
		return new double[] { c[0], c[1], feature.floorNo };
	}

	private static String status(int status) {
		return "{\"route\":[{\"status\":\"" + status + "\"}]}";
	}

	/** Points in order; consecutive points on one floor make that floor's polyline. */
	private static String route(String buildingId, double distance, double[]... points) {
		StringBuilder sb = new StringBuilder("{\"route\":[{\"status\":\"0\",\"buildingid\":\"").append(buildingId)
				.append("\",\"distance\":").append(distance).append(",\"path\":[");
		for (int i = 0; i < points.length; i++) {
			boolean newFloor = i == 0 || points[i][2] != points[i - 1][2];
			if (newFloor) {
				sb.append(i == 0 ? "" : "\"},").append("{\"floorno\":").append((int) points[i][2]).append(",\"coords\":\"");
			} else {
				sb.append(';');
			}
			sb.append(points[i][0]).append(',').append(points[i][1]);
		}
		return sb.append("\"}]}]}").toString();
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> params = new TreeMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

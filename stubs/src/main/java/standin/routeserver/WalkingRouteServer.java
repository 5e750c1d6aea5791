// Stand-in for the walking-route web service that WalkNaviRouter asks (POST /v3/direction/walking).
// A loopback HTTP server: it reads the form's key, origin and destination ("lng,lat") and answers a
// walking route between them in the service's JSON (gzipped when asked), or status "0" with an info
// code when the key is missing or the points are invalid. Point the app at it with the system
// property navi.route.url = url().
package standin.routeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public class WalkingRouteServer {
	static final String PATH = "/v3/direction/walking";
	/** points along a leg are at most this far apart (metres) */
	static final double POINT_SPACING = 50;
	/** walking speed used for durations (m/s) */
	static final double WALK_SPEED = 1.2;

	private HttpServer server;

	public WalkingRouteServer start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	/** The route URL to give the app as navi.route.url. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + PATH + "?";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (!PATH.equals(exchange.getRequestURI().getPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, String> params = parseForm((query == null ? "" : query) + "&" + form);
		byte[] body = answer(params).getBytes(StandardCharsets.UTF_8);
		String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
		if (encoding != null && encoding.contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
				out.write(body);
			}
			body = zipped.toByteArray();
			exchange.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> parseForm(String form) {
		Map<String, String> params = new HashMap<>();
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	static String answer(Map<String, String> params) {
		String key = params.get("key");
		if (key == null || key.isEmpty()) {
			return error("INVALID_USER_KEY");
		}
		double[] origin = parsePoint(params.get("origin"));
		double[] destination = parsePoint(params.get("destination"));
		if (origin == null || destination == null) {
			return error("INVALID_PARAMS");
		}
		// Two legs: along the origin's latitude to the destination's longitude, then along that
		// longitude to the destination. A leg shorter than a metre is left out.
		double[] corner = {destination[0], origin[1]};
		List<String> steps = new ArrayList<>();
		double eastWest = distance(origin, corner);
		double northSouth = distance(corner, destination);
		int total = 0;
		int time = 0;
		boolean turn = eastWest >= 1 && northSouth >= 1;
		if (eastWest >= 1 || northSouth < 1) {
			String heading = destination[0] >= origin[0] ? "东" : "西";
			// Walking east, north is on the left; walking west, it is on the right.
			String action = !turn ? "" : (destination[0] >= origin[0]) == (destination[1] >= origin[1]) ? "左转" : "右转";
			steps.add(step("东西大街", heading, origin, corner, action, turn ? "" : "到达目的地"));
			total += (int) eastWest;
			time += (int) (eastWest / WALK_SPEED);
		}
		if (northSouth >= 1) {
			steps.add(step("南北大街", destination[1] >= origin[1] ? "北" : "南", corner, destination, "", "到达目的地"));
			total += (int) northSouth;
			time += (int) (northSouth / WALK_SPEED);
		}
		return "{\"status\":\"1\",\"info\":\"OK\",\"count\":\"1\",\"route\":{\"origin\":\"" + params.get("origin")
				+ "\",\"destination\":\"" + params.get("destination") + "\",\"paths\":[{\"distance\":\"" + total
				+ "\",\"duration\":\"" + time + "\",\"steps\":[" + String.join(",", steps) + "]}]}}";
	}

	private static String step(String road, String heading, double[] from, double[] to, String action,
			String assistant) {
		double length = distance(from, to);
		int parts = Math.max(1, (int) Math.ceil(length / POINT_SPACING));
		StringBuilder polyline = new StringBuilder();
		for (int i = 0; i <= parts; i++) {
			double t = (double) i / parts;
			if (i > 0) {
				polyline.append(';');
			}
			polyline.append(String.format(Locale.US, "%.6f,%.6f", from[0] + t * (to[0] - from[0]),
					from[1] + t * (to[1] - from[1])));
		}
		String instruction = "沿" + road + "向" + heading + "步行" + (int) length + "米" + action;
		return "{\"instruction\":\"" + instruction + "\",\"orientation\":\"" + heading + "\",\"road\":\"" + road
				+ "\",\"distance\":\"" + (int) length + "\",\"duration\":\"" + (int) (length / WALK_SPEED)
				+ "\",\"polyline\":\"" + polyline + "\",\"action\":" + (action.isEmpty() ? "[]" : "\"" + action + "\"")
				+ ",\"assistant_action\":" + (assistant.isEmpty() ? "[]" : "\"" + assistant + "\"") + "}";
	}

	private static String error(String info) {
		return "{\"status\":\"0\",\"info\":\"" + info + "\",\"infocode\":\"10001\"}";
	}

	/** "lng,lat" to {lng, lat}, or null */
	private static double[] parsePoint(String text) {
		try {
			String[] parts = text.split(",");
			double[] point = {Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
			return Math.abs(point[0]) <= 180 && Math.abs(point[1]) <= 90 ? point : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** metres between two {lng, lat} points */
	static double distance(double[] a, double[] b) {
		double dLat = Math.toRadians(b[1] - a[1]);
		double dLng = Math.toRadians(b[0] - a[0]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a[1])) * Math.cos(Math.toRadians(b[1])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}

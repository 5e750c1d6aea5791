package standin.indoorrouteserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import standin.indoordataserver.IndoorDataServer;
import standin.indoorengine.BuildingData;
import standin.indoorengine.FeatureSearch;
import standin.indoorengine.IndoorEngine;

/**
 * Stand-in for the indoor route planning server (GET /v3/indoor/indoorroute), which cannot be had:
 * the building-data server stand-in, which it extends (same folder, keys, scode check and proxy
 * setting), serving routes too. It plans over the buildings "&lt;building id&gt;.imb" of the folder.
 *
 * A start or stop is a feature id (idtype 1) or "x,y,floor" (idtype 3). The answer is
 * {"route":[{"status":..}]}: "0" with the path, one polyline per floor, when a route is found; 6
 * unknown building, 3 bad start, 4 bad stop, 8 start equals stop. Between floors the route goes
 * through a pair of features with the same name at the same position on both floors (a lift or
 * stairs), the pair that makes the route shortest; without one the route array is empty. A request
 * without buildingid, start or stop gets INVALID_PARAMS.
 */
public class IndoorRouteServer extends IndoorDataServer {

	public static final String ROUTE_PATH = "/v3/indoor/indoorroute";

	private final File folder;

	public IndoorRouteServer(File folder) {
		super(folder);
		this.folder = folder;
	}

	@Override
	protected void createContexts(HttpServer server) {
		super.createContexts(server);
		server.createContext(ROUTE_PATH, exchange -> respond(exchange, "application/json;charset=UTF-8",
				params -> plan(params).getBytes(StandardCharsets.UTF_8)));
	}

	private String plan(Map<String, String> params) throws ServerError, IOException {
		checkSignature(params);
		String id = params.get("buildingid");
		if (id == null || params.get("start") == null || params.get("stop") == null) {
			throw new ServerError("INVALID_PARAMS");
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
					if (pa[0] != pb[0] || pa[1] != pb[1]) {
						continue;
					}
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
}

package standin.indoorengine;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * The engine stand-in's search over the features of the building indexed by
 * {@link #setup(BuildingData)} (the loaded one). Ids and type codes arrive as the Java sends them:
 * in single quotes, several joined with ';'. A type matches a code when it starts with it. Hits are
 * com.amap.api.im.util.IMSearchResult(id, name, address, navi id, brand id, floor, score), where
 * address, navi id and brand id are the feature's fields after its polygon and the score is the
 * distance for the searches around a point (0 otherwise). A count below 1 means no limit. One
 * search serves both IMJniWrapper shadows, like {@link IndoorEngine}.
 */
public final class FeatureSearch {

	private static final FeatureSearch INSTANCE = new FeatureSearch();

	public static FeatureSearch get() {
		return INSTANCE;
	}

	private BuildingData building = null;

	private FeatureSearch() {
	}

	public synchronized void setup(BuildingData building) {
		this.building = building;
	}

	public synchronized List byName(String key, int count) {
		List<BuildingData.Feature> hits = new ArrayList<BuildingData.Feature>();
		for (BuildingData.Feature f : features()) {
			if (key != null && f.name.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) {
				hits.add(f);
			}
		}
		return results(hits, null, count);
	}

	public synchronized List byId(String quotedIds) {
		List<String> ids = codes(quotedIds);
		List<BuildingData.Feature> hits = new ArrayList<BuildingData.Feature>();
		for (BuildingData.Feature f : features()) {
			if (ids.contains(f.id)) {
				hits.add(f);
			}
		}
		return results(hits, null, 0);
	}

	/** byType and byCategories: features whose type starts with one of the codes. */
	public synchronized List byTypes(String quotedCodes, int count) {
		List<BuildingData.Feature> hits = new ArrayList<BuildingData.Feature>();
		for (BuildingData.Feature f : features()) {
			if (ofType(f, codes(quotedCodes))) {
				hits.add(f);
			}
		}
		return results(hits, null, count);
	}

	/** Features on the floor with their centre within distance of (x, y), nearest first; codes may be null. */
	public synchronized List byDistance(double x, double y, int floor, double distance, String quotedCodes, int count) {
		return results(near(x, y, floor, distance, quotedCodes), new double[] { x, y }, count);
	}

	/** byDistance around the centre of the feature with the id, that feature left out. */
	public synchronized List byIdAndDistance(String quotedId, double distance, String quotedCodes, int count) {
		for (BuildingData.Feature f : features()) {
			if (codes(quotedId).contains(f.id)) {
				double[] c = centre(f);
				List<BuildingData.Feature> hits = near(c[0], c[1], f.floorNo, distance, quotedCodes);
				hits.remove(f);
				return results(hits, c, count);
			}
		}
		return new ArrayList();
	}

	/** The type codes of the building's features, sorted, joined with ';'. */
	public synchronized String allTypes() {
		TreeSet<String> types = new TreeSet<String>();
		for (BuildingData.Feature f : features()) {
			types.add(f.type);
		}
		return String.join(";", types);
	}

	private List<BuildingData.Feature> near(final double x, final double y, int floor, double distance, String quotedCodes) {
		List<BuildingData.Feature> hits = new ArrayList<BuildingData.Feature>();
		for (BuildingData.Feature f : features()) {
			if (f.floorNo == floor && distance(f, x, y) <= distance && (quotedCodes == null || ofType(f, codes(quotedCodes)))) {
				hits.add(f);
			}
		}
		Collections.sort(hits, new Comparator<BuildingData.Feature>() {
			@Override
			public int compare(BuildingData.Feature a, BuildingData.Feature b) {
				return Double.compare(distance(a, x, y), distance(b, x, y));
			}
		});
		return hits;
	}

	/** The hits as com.amap.api.im.util.IMSearchResult, at most count of them. */
	private static List results(List<BuildingData.Feature> hits, double[] from, int count) {
		List results = new ArrayList();
		try {
			Constructor<?> result = Class.forName("com.amap.api.im.util.IMSearchResult", true,
					FeatureSearch.class.getClassLoader()).getConstructor(String.class, String.class, String.class,
							String.class, String.class, int.class, double.class);
			for (BuildingData.Feature f : hits) {
				if (count > 0 && results.size() == count) {
					break;
				}
				results.add(result.newInstance(f.id, f.name, field(f, 6), field(f, 7), field(f, 8), f.floorNo,
						from == null ? 0 : distance(f, from[0], from[1])));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return results;
	}

	private List<BuildingData.Feature> features() {
		return building == null ? Collections.<BuildingData.Feature>emptyList() : building.features;
	}

	private static String field(BuildingData.Feature f, int index) {
		return f.fields.length > index ? f.fields[index] : "";
	}

	private static List<String> codes(String quoted) {
		List<String> codes = new ArrayList<String>();
		for (String code : quoted == null ? new String[0] : quoted.split(";")) {
			code = code.trim();
			if (code.length() >= 2 && code.startsWith("'") && code.endsWith("'")) {
				code = code.substring(1, code.length() - 1);
			}
			if (!code.isEmpty()) {
				codes.add(code);
			}
		}
		return codes;
	}

	private static boolean ofType(BuildingData.Feature f, List<String> codes) {
		for (String code : codes) {
			if (f.type.startsWith(code)) {
				return true;
			}
		}
		return false;
	}

	private static double distance(BuildingData.Feature f, double x, double y) {
		double[] c = centre(f);
		return Math.hypot(c[0] - x, c[1] - y);
	}

	/** The mean of the feature's polygon points. */
	public static double[] centre(BuildingData.Feature f) {
		double x = 0, y = 0;
		int n = f.polygon.length / 2;
		for (int i = 0; i < n; i++) {
			x += f.polygon[2 * i];
			y += f.polygon[2 * i + 1];
		}
		return n == 0 ? new double[2] : new double[] { x / n, y / n };
	}
}

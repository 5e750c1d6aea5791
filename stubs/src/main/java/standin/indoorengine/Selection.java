package standin.indoorengine;

/**
 * The engine stand-in's selection state: the selected features (by a tap or by id), the
 * highlighted ones, the search results shown and the locating position, each as the wrappers hand
 * them over (ids joined with ';'). The engine draws nothing, so they are only kept. The hit test
 * and the feature centres read the loaded {@link BuildingData}.
 */
public class Selection {

	public volatile String selected = "";
	public volatile String highlighted = "";
	public volatile String searchResults = "";
	/** x, y, floor, accuracy, heading; null when cleared. */
	public volatile double[] locating = null;

	/**
	 * Id of the feature on the floor whose polygon holds the map point (x, y), the last one drawn
	 * when several do; "" when none.
	 */
	public static String featureAt(BuildingData data, int floorNo, double x, double y) {
		String id = "";
		for (BuildingData.Feature feature : data.features) {
			double[] p = feature.polygon;
			boolean inside = false;
			for (int i = 0, j = p.length - 2; i < p.length; j = i, i += 2) {
				if ((p[i + 1] > y) != (p[j + 1] > y) && x < p[i] + (y - p[i + 1]) * (p[j] - p[i]) / (p[j + 1] - p[i + 1])) {
					inside = !inside;
				}
			}
			if (inside && feature.floorNo == floorNo) {
				id = feature.id;
			}
		}
		return id;
	}

	/** Centre of the bounds of the features with the ids ("a;b"); null when none is found. */
	public static double[] centerOf(BuildingData data, String ids) {
		double[] b = null;
		for (String id : ids.split(";")) {
			for (BuildingData.Feature feature : data.features) {
				for (int i = 0; feature.id.equals(id) && i + 1 < feature.polygon.length; i += 2) {
					double x = feature.polygon[i], y = feature.polygon[i + 1];
					b = b == null ? new double[] { x, y, x, y }
							: new double[] { Math.min(b[0], x), Math.min(b[1], y), Math.max(b[2], x), Math.max(b[3], y) };
				}
			}
		}
		return b == null ? null : new double[] { (b[0] + b[2]) / 2, (b[1] + b[3]) / 2 };
	}
}

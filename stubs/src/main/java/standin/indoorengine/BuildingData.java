package standin.indoorengine;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the indoor map engine's building data format (the engine library itself cannot be
 * had). One building per file, UTF-8 text, one record a line, fields split by '|', '#' starts a
 * comment:
 *
 * <pre>
 * building|&lt;id&gt;|&lt;version&gt;|&lt;default floor no&gt;|&lt;Chinese name&gt;|&lt;English name&gt;
 * floor|&lt;floor no&gt;|&lt;short name, e.g. F1&gt;|&lt;full name&gt;
 * feature|&lt;id&gt;|&lt;floor no&gt;|&lt;type code&gt;|&lt;name&gt;|&lt;x,y;x,y;... polygon in metres&gt;[|more fields]
 * </pre>
 *
 * Fields after the polygon are kept in {@link Feature#fields} for callers that need more.
 */
public final class BuildingData {

	public final String id;
	public final int version;
	public final int defaultFloor;
	public final String nameCN;
	public final String nameEN;
	/** Bottom to top. */
	public final List<Floor> floors;
	public final List<Feature> features;

	public static final class Floor {
		public final int no;
		public final String nona;
		public final String name;

		Floor(int no, String nona, String name) {
			this.no = no;
			this.nona = nona;
			this.name = name;
		}
	}

	public static final class Feature {
		public final String id;
		public final int floorNo;
		public final String type;
		public final String name;
		/** x0, y0, x1, y1, ... */
		public final double[] polygon;
		/** All fields of the line, the record name included. */
		public final String[] fields;

		Feature(String[] fields) {
			this.fields = fields;
			this.id = fields[1];
			this.floorNo = Integer.parseInt(fields[2].trim());
			this.type = fields[3];
			this.name = fields[4];
			String[] points = fields.length > 5 && !fields[5].isEmpty() ? fields[5].split(";") : new String[0];
			polygon = new double[points.length * 2];
			for (int i = 0; i < points.length; i++) {
				String[] xy = points[i].split(",");
				polygon[2 * i] = Double.parseDouble(xy[0].trim());
				polygon[2 * i + 1] = Double.parseDouble(xy[1].trim());
			}
		}
	}

	private BuildingData(String[] b, List<Floor> floors, List<Feature> features) {
		this.id = b[1];
		this.version = Integer.parseInt(b[2].trim());
		this.defaultFloor = Integer.parseInt(b[3].trim());
		this.nameCN = b.length > 4 ? b[4] : "";
		this.nameEN = b.length > 5 ? b[5] : "";
		this.floors = floors;
		this.features = features;
	}

	/**
	 * Parses a building; throws IllegalArgumentException on data that is not in this format.
	 */
	public static BuildingData parse(byte[] data) {
		String[] building = null;
		List<Floor> floors = new ArrayList<Floor>();
		List<Feature> features = new ArrayList<Feature>();
		try {
			for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				if (f[0].equals("building") && f.length >= 4) {
					building = f;
				} else if (f[0].equals("floor") && f.length >= 4) {
					floors.add(new Floor(Integer.parseInt(f[1].trim()), f[2], f[3]));
				} else if (f[0].equals("feature") && f.length >= 5) {
					features.add(new Feature(f));
				} else {
					throw new IllegalArgumentException("bad record: " + line);
				}
			}
			if (building == null || building[1].isEmpty()) {
				throw new IllegalArgumentException("no building record");
			}
			Collections.sort(floors, new Comparator<Floor>() {
				@Override
				public int compare(Floor a, Floor b) {
					return Integer.compare(a.no, b.no);
				}
			});
			return new BuildingData(building, floors, features);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("not building data: " + e.getMessage(), e);
		}
	}

	public Floor floor(int no) {
		for (Floor floor : floors) {
			if (floor.no == no) {
				return floor;
			}
		}
		return null;
	}

	/** minX, minY, maxX, maxY of all features, or null when none has a polygon. */
	public double[] bounds() {
		double[] b = null;
		for (Feature feature : features) {
			for (int i = 0; i + 1 < feature.polygon.length; i += 2) {
				double x = feature.polygon[i], y = feature.polygon[i + 1];
				if (b == null) {
					b = new double[] { x, y, x, y };
				}
				b[0] = Math.min(b[0], x);
				b[1] = Math.min(b[1], y);
				b[2] = Math.max(b[2], x);
				b[3] = Math.max(b[3], y);
			}
		}
		return b;
	}
}

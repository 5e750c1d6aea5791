package standin.indoorengine;

/**
 * The engine stand-in's conversion between longitude/latitude in degrees and plane metres:
 * spherical Mercator on the WGS 84 equatorial radius. Both answer "a,b".
 */
public final class Mercator {

	private static final double EARTH_RADIUS = 6378137;

	private Mercator() {
	}

	public static String lngLatToMeter(double lng, double lat) {
		double x = EARTH_RADIUS * Math.toRadians(lng);
		double y = EARTH_RADIUS * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
		return x + "," + y;
	}

	public static String meterToLngLat(double x, double y) {
		double lng = Math.toDegrees(x / EARTH_RADIUS);
		double lat = Math.toDegrees(2 * Math.atan(Math.exp(y / EARTH_RADIUS)) - Math.PI / 2);
		return lng + "," + lat;
	}
}

package standin.indoorengine;

/**
 * The engine stand-in's view of the map: viewport size in pixels, the map point at the viewport
 * centre and the map metres one screen pixel covers. A new building is fitted into the viewport.
 * On top of that it turns (counter-clockwise, around a screen point) and tilts (0 to 60 degrees;
 * the tilt only is kept, the stand-in draws nothing), and converts screen pixels (y down) and map
 * metres (y up) both ways.
 */
public class Camera {

	/** Most the map tilts: 60 degrees. */
	public static final double MAX_INCLINE = Math.PI / 3;

	public int width;
	public int height;
	public double centerX;
	public double centerY;
	public double metresPerPixel = 1;
	/** Counter-clockwise map rotation and the tilt, in radians. */
	public double rotate;
	public double incline;
	/** What the last fit chose: the map point centred and metresPerPixel at map scale 1. */
	private double homeX;
	private double homeY;
	private double homeMetresPerPixel = 1;

	public void surfaceChanged(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Centres the bounds (minX, minY, maxX, maxY) and, once the viewport size is known, scales
	 * them to fill it.
	 */
	public void fit(double[] bounds) {
		if (bounds == null) {
			return;
		}
		centerX = (bounds[0] + bounds[2]) / 2;
		centerY = (bounds[1] + bounds[3]) / 2;
		double fit = Math.max((bounds[2] - bounds[0]) / Math.max(width, 1), (bounds[3] - bounds[1]) / Math.max(height, 1));
		if (width > 0 && height > 0 && fit > 0) {
			metresPerPixel = fit;
		}
		homeX = centerX;
		homeY = centerY;
		homeMetresPerPixel = metresPerPixel;
		rotate = 0;
		incline = 0;
	}

	/** Screen pixel (x right, y down) of the map point (x, y) (metres, y up). */
	public synchronized double[] toScreen(double x, double y) {
		double dx = (x - centerX) / metresPerPixel, dy = (y - centerY) / metresPerPixel;
		double cos = Math.cos(rotate), sin = Math.sin(rotate);
		return new double[] { width / 2.0 + dx * cos - dy * sin, height / 2.0 - (dx * sin + dy * cos) };
	}

	/** Map point under the screen pixel (x, y). */
	public synchronized double[] toMap(double x, double y) {
		double rx = x - width / 2.0, ry = height / 2.0 - y;
		double cos = Math.cos(rotate), sin = Math.sin(rotate);
		return new double[] { centerX + (rx * cos + ry * sin) * metresPerPixel, centerY + (ry * cos - rx * sin) * metresPerPixel };
	}

	/** Moves the map so that the map point is under the screen pixel (x, y) again. */
	private void keepUnder(double x, double y, double[] point) {
		double[] now = toMap(x, y);
		centerX += point[0] - now[0];
		centerY += point[1] - now[1];
	}

	/** Moves the map by (dx, dy) screen pixels, dy upwards. */
	public synchronized void translate(double dx, double dy) {
		double[] center = toMap(width / 2.0 - dx, height / 2.0 + dy);
		centerX = center[0];
		centerY = center[1];
	}

	/** Moves the map by (x, y) pixels from where the last fit put it. */
	public synchronized void setTranslate(double x, double y) {
		centerX = homeX;
		centerY = homeY;
		translate(x, y);
	}

	/** Zooms by factor around the screen pixel (x, y); factors of 0 or less are ignored. */
	public synchronized void scale(double x, double y, double factor) {
		if (factor > 0) {
			double[] point = toMap(x, y);
			metresPerPixel /= factor;
			keepUnder(x, y, point);
		}
	}

	/** Map scale 1 is what the last fit chose; scales of 0 or less are ignored. */
	public synchronized void setScale(double scale) {
		if (scale > 0) {
			metresPerPixel = homeMetresPerPixel / scale;
		}
	}

	public synchronized void rotate(double x, double y, double radians) {
		double[] point = toMap(x, y);
		setRotate(rotate + radians);
		keepUnder(x, y, point);
	}

	/** Kept within -pi..pi. */
	public synchronized void setRotate(double radians) {
		rotate = Math.IEEEremainder(radians, 2 * Math.PI);
	}

	/** Kept within 0..MAX_INCLINE. */
	public synchronized void setIncline(double radians) {
		incline = Math.max(0, Math.min(MAX_INCLINE, radians));
	}

	public synchronized void setCenter(double x, double y) {
		centerX = x;
		centerY = y;
	}
}

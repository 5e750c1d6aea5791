package standin.indoorengine;

/**
 * The engine stand-in's view of the map: viewport size in pixels, the map point at the viewport
 * centre and the map metres one screen pixel covers. A new building is fitted into the viewport.
 * View transforms (translate, scale, rotate, incline) and screen/map conversions belong here.
 */
public class Camera {

	public int width;
	public int height;
	public double centerX;
	public double centerY;
	public double metresPerPixel = 1;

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
	}
}

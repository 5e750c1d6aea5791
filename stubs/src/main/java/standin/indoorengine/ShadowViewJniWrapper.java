/*
 * Forwards the view wrapper's natives to the same IndoorEngine state that the mapcore shadow uses,
 * so data parsed here can be loaded there. Gestures and screen conversions go to the engine's
 * Camera, and selections, highlights and the locating position are stored as strings and arrays in
 * Selection. jniSetScreenCenter first maps the pixel to map coordinates and then centres there.
 * The z of jniSetMapTranslate is dropped, and jniMapIncline adds to the current incline.
 */
package standin.indoorengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow that stands in for the native library IndoorMapSDK2.0.0 behind
 * com.amap.api.im.view.IMJniWrapper: its native methods are answered by the shared {@link IndoorEngine}.
 * Natives with no method here do nothing (they return their type's default): the rendering calls,
 * and those the component calls through the other wrapper only. Registered for the whole run in
 * robolectric.properties.
 */
@Implements(className = "com.amap.api.im.view.IMJniWrapper", isInAndroidSdk = false)
public class ShadowViewJniWrapper {

	@Implementation
	protected static int jniGetBuildingDataVersion(String buildingId) {
		return IndoorEngine.get().getBuildingDataVersion(buildingId);
	}

	@Implementation
	protected static void jniParseBuildingData(byte[] content, boolean render) {
		IndoorEngine.get().parseBuildingData(content);
	}

	@Implementation
	protected static String jniGetBuildingFloorInfosString(String buildingId) {
		return IndoorEngine.get().getBuildingFloorInfosString(buildingId);
	}

	@Implementation
	protected static String jniGetCurrentBuildingId() {
		return IndoorEngine.get().getCurrentBuildingId();
	}

	@Implementation
	protected static int jniGetCurrentFloorNo() {
		return IndoorEngine.get().getCurrentFloorNo();
	}

	@Implementation
	protected static double jniGetScaleUnit() {
		return IndoorEngine.get().getScaleUnit();
	}

	@Implementation
	protected static int jniSetRouteData(String json) {
		return Overlays.get().setRoute(json);
	}

	@Implementation
	protected static int jniClearRouteData() {
		return Overlays.get().setRoute("");
	}

	@Implementation
	protected static void jniMapTranslate(float dx, float dy) {
		IndoorEngine.get().camera.translate(dx, dy);
	}

	@Implementation
	protected static void jniMapScale(float x, float y, float factor) {
		IndoorEngine.get().camera.scale(x, y, factor);
	}

	@Implementation
	protected static void jniMapRotate(float x, float y, float radians) {
		IndoorEngine.get().camera.rotate(x, y, radians);
	}

	@Implementation
	protected static void jniMapIncline(float x, float y, float radians) {
		Camera camera = IndoorEngine.get().camera;
		camera.setIncline(camera.incline + radians);
	}

	@Implementation
	protected static void jniSetMapTranslate(float x, float y, float z) {
		IndoorEngine.get().camera.setTranslate(x, y);
	}

	@Implementation
	protected static void jniSetMapRotate(float radians) {
		IndoorEngine.get().camera.setRotate(radians);
	}

	@Implementation
	protected static void jniSetMapScale(float scale) {
		IndoorEngine.get().camera.setScale(scale);
	}

	@Implementation
	protected static void jniSetMapIncline(float radians) {
		IndoorEngine.get().camera.setIncline(radians);
	}

	@Implementation
	protected static float jniGetMapRotate() {
		return (float) IndoorEngine.get().camera.rotate;
	}

	@Implementation
	protected static float jniGetMapIncline() {
		return (float) IndoorEngine.get().camera.incline;
	}

	@Implementation
	protected static String jniConvertScreenToWorld(double x, double y) {
		double[] point = IndoorEngine.get().camera.toMap(x, y);
		return point[0] + "," + point[1];
	}

	@Implementation
	protected static String jniConvertWorldToScreen(double x, double y) {
		double[] point = IndoorEngine.get().camera.toScreen(x, y);
		return point[0] + "," + point[1];
	}

	@Implementation
	protected static int jniSetLocationCenter(double x, double y) {
		IndoorEngine.get().camera.setCenter(x, y);
		return 0;
	}

	@Implementation
	protected static int jniSetScreenCenter(double x, double y) {
		double[] point = IndoorEngine.get().camera.toMap(x, y);
		IndoorEngine.get().camera.setCenter(point[0], point[1]);
		return 0;
	}

	@Implementation
	protected static void jniSetFeatureCenter(String ids) {
		IndoorEngine.get().setFeatureCenter(ids);
	}

	@Implementation
	protected static String jniSelectXY(float x, float y) {
		return IndoorEngine.get().selectXY(x, y);
	}

	@Implementation
	protected static void jniSetFeatureHighlight(String ids) {
		IndoorEngine.get().selection.highlighted = ids;
	}

	@Implementation
	protected static void jniClearHighlight() {
		IndoorEngine.get().selection.highlighted = "";
	}

	@Implementation
	protected static void jniClearSelected() {
		IndoorEngine.get().selection.selected = "";
	}

	@Implementation
	protected static void jniClearSearchResult() {
		IndoorEngine.get().selection.searchResults = "";
	}

	/** Its callers hand the accuracy before the heading. */
	@Implementation
	protected static int jniSetLocatingPosition(double x, double y, int floor, double accuracy, double heading) {
		IndoorEngine.get().selection.locating = new double[] { x, y, floor, accuracy, heading };
		return 0;
	}

	@Implementation
	protected static void jniClearLocatingPosition() {
		IndoorEngine.get().selection.locating = null;
	}
}

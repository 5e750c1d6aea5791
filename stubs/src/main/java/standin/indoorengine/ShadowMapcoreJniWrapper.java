/*
 * Forwards each native call of the mapcore wrapper to shared singletons: IndoorEngine for the
 * cache, loading and floors, FeatureSearch for searches, Overlays for route and extension data,
 * and Mercator for conversions. The app data path must be set first, or every cache lookup finds
 * no file and loading returns 2. jniSetupBuildingSearch keeps whatever building is loaded at that
 * moment, so searches ignore later loads until it is called again.
 */
package standin.indoorengine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow that stands in for the native library IndoorMapSDK2.2.5 behind
 * com.amap.api.im.mapcore.IMJniWrapper: its native methods are answered by the shared {@link IndoorEngine}.
 * Natives with no method here do nothing (they return their type's default): the rendering calls,
 * and those the component calls through the other wrapper only. Registered for the whole run in
 * robolectric.properties.
 */
@Implements(className = "com.amap.api.im.mapcore.IMJniWrapper", isInAndroidSdk = false)
public class ShadowMapcoreJniWrapper {

	@Implementation
	protected static void jniSetAppDataPath(String path) {
		IndoorEngine.get().setAppDataPath(path);
	}

	@Implementation
	protected static int jniLoadBuildingData(String buildingId, int floorNo) {
		return IndoorEngine.get().loadBuildingData(buildingId, floorNo);
	}

	@Implementation
	protected static String jniGetBuildingFloorInfosString(String buildingId) {
		return IndoorEngine.get().getBuildingFloorInfosString(buildingId);
	}

	@Implementation
	protected static String jniGetBuildingInfosString(String buildingId) {
		return IndoorEngine.get().getBuildingInfosString(buildingId);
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
	protected static int jniSwitchFloor(int floorNo) {
		return IndoorEngine.get().switchFloor(floorNo);
	}

	@Implementation
	protected static String jniGetCachedBuildingIds() {
		return IndoorEngine.get().getCachedBuildingIds();
	}

	@Implementation
	protected static void jniClearCache(String buildingId) {
		IndoorEngine.get().clearCache(buildingId);
	}

	@Implementation
	protected static void jniClearAllCache() {
		IndoorEngine.get().clearAllCache();
	}

	@Implementation
	protected static void jniSurfaceChanged(int width, int height) {
		IndoorEngine.get().surfaceChanged(width, height);
	}

	@Implementation
	protected static double jniGetScaleUnit() {
		return IndoorEngine.get().getScaleUnit();
	}

	@Implementation
	protected static String jniLoadFeatureNames() {
		return "";
	}

	@Implementation
	protected static void jniSetupBuildingSearch() {
		FeatureSearch.get().setup(IndoorEngine.get().current());
	}

	@Implementation
	protected static java.util.List jniSearchByName(String keywords, int maxCount) {
		return FeatureSearch.get().byName(keywords, maxCount);
	}

	@Implementation
	protected static java.util.List jniSearchByType(String keywords, int maxCount) {
		return FeatureSearch.get().byTypes(keywords, maxCount);
	}

	@Implementation
	protected static java.util.List jniSearchByID(String keywords) {
		return FeatureSearch.get().byId(keywords);
	}

	@Implementation
	protected static java.util.List jniSearchByCategories(String keywords, int maxCount) {
		return FeatureSearch.get().byTypes(keywords, maxCount);
	}

	@Implementation
	protected static java.util.List jniSearchByDistance(double x, double y, int floorNo, double distance, int maxCount) {
		return FeatureSearch.get().byDistance(x, y, floorNo, distance, null, maxCount);
	}

	@Implementation
	protected static java.util.List jniSearchByDistanceAndCat(double x, double y, int floorNo, double distance, String keywords, int maxCount) {
		return FeatureSearch.get().byDistance(x, y, floorNo, distance, keywords, maxCount);
	}

	@Implementation
	protected static java.util.List jniSearchByIDAndCat(String id, double distance, String keywords, int maxCount) {
		return FeatureSearch.get().byIdAndDistance(id, distance, keywords, maxCount);
	}

	@Implementation
	protected static String jniGetAllSearchType() {
		return FeatureSearch.get().allTypes();
	}

	@Implementation
	protected static String jniGetRouteData() {
		return Overlays.get().route();
	}

	@Implementation
	protected static void jniSetExtensionData(byte[] data) {
		Overlays.get().setExtensionData(data);
	}

	@Implementation
	protected static String jniGetExtensionDetail(String featureName) {
		return Overlays.get().extensionDetail(featureName);
	}

	@Implementation
	protected static String jniLngLatToMeter(double longitude, double latitude) {
		return Mercator.lngLatToMeter(longitude, latitude);
	}

	@Implementation
	protected static String jniMeterToLngLat(double x, double y) {
		return Mercator.meterToLngLat(x, y);
	}

	@Implementation
	protected static int jniSelectFeature(String id) {
		IndoorEngine.get().selection.selected = id;
		return 0;
	}

	@Implementation
	protected static int jniSelectFeatures(String ids) {
		IndoorEngine.get().selection.selected = ids;
		return 0;
	}

	@Implementation
	protected static int jniSelectSearch(String ids) {
		IndoorEngine.get().selection.searchResults = ids;
		return 0;
	}
}

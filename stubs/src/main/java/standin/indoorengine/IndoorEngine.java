package standin.indoorengine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the native indoor map engine (libIndoorMapSDK2.0.0 / 2.2.5) behind both
 * IMJniWrapper classes, which cannot be had. It keeps one state for both wrappers: the building
 * files in its data directory (the download hands it the data, {@link BuildingData} format), the
 * loaded building, its current floor, a {@link Camera} and a {@link Selection}. It draws nothing.
 *
 * The Robolectric shadows ShadowViewJniWrapper and ShadowMapcoreJniWrapper turn the wrappers'
 * native calls into calls on {@link #get()}.
 */
public final class IndoorEngine {

	public static final String SUFFIX = ".imb";

	private static final IndoorEngine INSTANCE = new IndoorEngine();

	public static IndoorEngine get() {
		return INSTANCE;
	}

	private File dataDir = null;
	private BuildingData current = null;
	private int currentFloor = 0;
	public final Camera camera = new Camera();
	public final Selection selection = new Selection();

	private IndoorEngine() {
	}

	public synchronized void setAppDataPath(String path) {
		dataDir = new File(path);
		dataDir.mkdirs();
	}

	private File fileOf(String buildingId) {
		return dataDir == null || buildingId == null ? null : new File(dataDir, buildingId + SUFFIX);
	}

	/** The cached data of a building, or null. */
	public synchronized BuildingData cached(String buildingId) {
		File file = fileOf(buildingId);
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			return BuildingData.parse(Files.readAllBytes(file.toPath()));
		} catch (IOException | IllegalArgumentException e) {
			return null;
		}
	}

	public synchronized int getBuildingDataVersion(String buildingId) {
		BuildingData data = cached(buildingId);
		return data == null ? -1 : data.version;
	}

	/**
	 * Stores downloaded data under its building id, replacing older data. Data that does not parse
	 * is dropped.
	 */
	public synchronized void parseBuildingData(byte[] content) {
		BuildingData data;
		try {
			data = BuildingData.parse(content);
		} catch (IllegalArgumentException e) {
			return;
		}
		File file = fileOf(data.id);
		if (file == null) {
			return;
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		} catch (IOException e) {
			file.delete();
		}
	}

	/**
	 * 0 loaded (on floorNo if the building has it, else its default floor), 1 no building id, 2 no
	 * cached data, 3 cached data unreadable.
	 */
	public synchronized int loadBuildingData(String buildingId, int floorNo) {
		if (buildingId == null || buildingId.isEmpty()) {
			return 1;
		}
		File file = fileOf(buildingId);
		if (file == null || !file.isFile()) {
			return 2;
		}
		BuildingData data = cached(buildingId);
		if (data == null) {
			return 3;
		}
		current = data;
		currentFloor = data.floor(floorNo) != null ? floorNo : data.defaultFloor;
		camera.fit(data.bounds());
		return 0;
	}

	/** The loaded building, or null. */
	public synchronized BuildingData current() {
		return current;
	}

	private BuildingData building(String buildingId) {
		if (current != null && current.id.equals(buildingId)) {
			return current;
		}
		return cached(buildingId);
	}

	/** "no,nona,name;..." bottom to top, "" for an unknown building. */
	public synchronized String getBuildingFloorInfosString(String buildingId) {
		BuildingData data = building(buildingId);
		if (data == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (BuildingData.Floor floor : data.floors) {
			sb.append(sb.length() == 0 ? "" : ";").append(floor.no).append(',').append(floor.nona).append(',')
					.append(floor.name);
		}
		return sb.toString();
	}

	/** "id,nameCN,nameEN,floorCount,defaultFloor", "" for an unknown building. */
	public synchronized String getBuildingInfosString(String buildingId) {
		BuildingData data = building(buildingId);
		if (data == null) {
			return "";
		}
		return data.id + "," + data.nameCN + "," + data.nameEN + "," + data.floors.size() + "," + data.defaultFloor;
	}

	public synchronized String getCurrentBuildingId() {
		return current == null ? "" : current.id;
	}

	public synchronized int getCurrentFloorNo() {
		return currentFloor;
	}

	/** 0 when the loaded building has the floor, else -1 and the floor stays. */
	public synchronized int switchFloor(int floorNo) {
		if (current == null || current.floor(floorNo) == null) {
			return -1;
		}
		currentFloor = floorNo;
		return 0;
	}

	/** Cached building ids joined with ';', sorted. */
	public synchronized String getCachedBuildingIds() {
		List<String> ids = new ArrayList<String>();
		File[] files = dataDir == null ? null : dataDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.getName().endsWith(SUFFIX)) {
					ids.add(file.getName().substring(0, file.getName().length() - SUFFIX.length()));
				}
			}
		}
		Collections.sort(ids);
		return String.join(";", ids);
	}

	public synchronized void clearCache(String buildingId) {
		File file = fileOf(buildingId);
		if (file != null) {
			file.delete();
		}
	}

	public synchronized void clearAllCache() {
		for (String id : getCachedBuildingIds().split(";")) {
			clearCache(id);
		}
	}

	public synchronized double getScaleUnit() {
		return camera.metresPerPixel;
	}

	public synchronized void surfaceChanged(int width, int height) {
		camera.surfaceChanged(width, height);
	}

	/** Selects the current floor's feature under the screen pixel (x, y): its id, "" when none. */
	public synchronized String selectXY(double x, double y) {
		double[] point = camera.toMap(x, y);
		selection.selected = current == null ? "" : Selection.featureAt(current, currentFloor, point[0], point[1]);
		return selection.selected;
	}

	/** Centres the view on the loaded building's features with the ids ("a;b"). */
	public synchronized void setFeatureCenter(String ids) {
		double[] center = current == null || ids == null ? null : Selection.centerOf(current, ids);
		if (center != null) {
			camera.setCenter(center[0], center[1]);
		}
	}
}

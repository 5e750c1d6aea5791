/*
 * Draws instanced building models on the map at zoom 17 and above. Each frame, draw starts
 * background loads of unloaded models and refreshes the on-screen grid names when the centre moves
 * to another cell. It then takes each grid's building list from an LRU cache; on a miss it
 * schedules a decode on a single worker thread and skips that grid for the frame. Visible
 * buildings pick a model by area and are drawn in batches of up to three per model. The frame
 * thread and the worker share gridCache and loadingGrids; models are registered either by weight
 * slot after setTotalSize or sorted by weight without it.
 */
package com.amap.api.mapcore.util;

import android.opengl.Matrix;
import android.os.RemoteException;

import com.amap.api.maps.model.BuildingOverlayOptions;
import com.autonavi.ae.gmap.utils.GLConvertUtil;
import com.autonavi.amap.mapcore.FPoint;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.MapConfig;
import com.autonavi.amap.mapcore.interfaces.IBuildingOverlayManager;
import com.autonavi.amap.mapcore.maptile.MapTileBuilding;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GLGridModelManager implements IBuildingOverlayManager {
	// Written under its lock by the app, read by the draw thread: reads iterate a snapshot.
	List<GLBuildingGridModel> overlays = new CopyOnWriteArrayList<GLBuildingGridModel>();

	/**
	 * Sorts models by ascending weight, so in sorted mode a model's list index is its weight rank.
	 */
	BuildingWeightComparator comparator = new BuildingWeightComparator();
	/**
	 * Number of weight slots. It stays -1 until set, and draw refuses to run unless it matches
	 * overlays.size().
	 */
	private int totalSize = -1;
	/**
	 * Once true, appendBuildingOverlay puts each model into its weight slot instead of appending
	 * and sorting.
	 */
	private boolean totalSizeSet = false;
	/**
	 * Area covered by one level, maxBuildingArea / totalSize truncated. For example, 200000 / 4
	 * gives 50000. Below 1, draw does nothing.
	 */
	private int weightStep = -1;
	private float maxBuildingArea = 200000.f;
	private boolean overlayEnabled = false;

	Set<String> gridNames = new LinkedHashSet<String>();

	/**
	 * Reused across frames; holds the map centre in map units, and building offsets are taken from
	 * it.
	 */
	IPoint screenCenter;
	/**
	 * Projection × view, rebuilt every frame.
	 */
	float[] mvpMatrix = new float[16];
	GLMapState mapState;
	MapTileBuilding tileBuilding;

	public GLGridModelManager(GLMapState mapState) {
		this.mapState = mapState;
		if (this.mapState != null && this.mapState.getMapEngine() != null) {
			this.tileBuilding = new MapTileBuilding(this.mapState);
		}
	}

	public void initStatic() {
		GLBuildingGridModel.initStatic();
	}

	/**
	 * Scratch list the engine fills before it is copied into gridNames.
	 */
	List<String> curGridNames = new ArrayList<String>();
	// -1 is no cell, so the first frame (also after destroy) fetches the grid list.
	int lastGridX = -1, lastGridY = -1;

	private void updateScreenGrids() throws RemoteException {
		if (screenCenter == null) {
			screenCenter = new IPoint();
		}

		if (screenCenter != null && this.mapState != null && this.mapState.getMapConfig() != null) {
			screenCenter.x = this.mapState.getMapConfig().getS_x();
			screenCenter.y = this.mapState.getMapConfig().getS_y();
		}

		// Cells are 8192 units wide. For example, x = 16383 is in cell 1 and x = 16384 is in cell
		// 2, so the engine is asked again only after crossing a boundary.
		int gridX = screenCenter.x >> 13;
		int gridY = screenCenter.y >> 13;

		if (lastGridX == gridX && lastGridY == gridY) {

		} else {
			lastGridX = gridX;
			lastGridY = gridY;

			gridNames.clear();
			curGridNames.clear();
			this.mapState.getMapEngine().fetchCurScreenGridList(curGridNames);
			gridNames.addAll(curGridNames);
		}
	}

	/**
	 * Each batched building takes x, y and angle; clipVertices holds up to three of them (9
	 * floats).
	 */
	private int stride = 3;
	private float[] clipVertices = new float[3 * stride];
	/**
	 * The model whose batch is being filled; buildings are only grouped with others of the same
	 * model.
	 */
	GLBuildingGridModel lastModel = null;

	public void draw() {
		if (!overlayEnabled) {
			return;
		}

		if (weightStep < 1) {
			return;
		}

		// In slot mode overlays is padded with nulls to totalSize. In sorted mode totalSize counts
		// appended models, so a mismatch means the list is being changed.
		if (totalSize < 1 || totalSize != overlays.size()) {
			return;
		}

		if (mapState == null || this.mapState.getMapConfig() == null) {
			return;
		}

		MapConfig mapConfig = this.mapState.getMapConfig();
		try {
			float z = mapConfig.getS_z();

			if (z < 17) {
				return;
			}

			// Without an engine there are no building tiles; after destroy they are made again.
			if (tileBuilding == null && this.mapState.getMapEngine() != null) {
				tileBuilding = new MapTileBuilding(this.mapState);
			}

			if (tileBuilding == null) {
				return;
			}

			// Loads start before any grid is read, so unloaded models fill in over later frames.
			this.updateModels();
			this.updateScreenGrids();

			if (overlays.size() < 1) {
				return;
			}

			if (screenCenter == null) {
				return;
			}

			if (gridNames.size() <= 0) {
				return;
			}

			Matrix.setIdentityM(mvpMatrix, 0);
			Matrix.multiplyMM(mvpMatrix, 0, this.mapState.getProjectionMatrix(), 0, this.mapState.getViewMatrix(), 0);

			// Tested against points offset from the screen centre, not absolute positions.
			FPoint[] buildingClipRect = tileBuilding.getBuildingClipRectToMap();

			if (buildingClipRect == null) {
				return;
			}

			for (String gridName : gridNames) {
				// Null means either the grid is still being decoded or it was cached as having no
				// buildings; either way it is skipped this frame.
				List<GLBuildingData> buildingDatas = loadGridBuildings(gridName);

				if (buildingDatas == null) {
					continue;
				}

				lastModel = null;

				int count = 0;
				float[] mvp = mvpMatrix.clone();

				// Buildings are drawn in batches of up to three per model
				for (GLBuildingData data : buildingDatas) {
					if (data == null || data.position == null) {
						continue;
					}

					// Offsets from the screen centre are used for both the clip test and the
					// vertex data.
					int dx = data.position.x - screenCenter.x;
					int dy = data.position.y - screenCenter.y;
					FPoint p = FPoint.obtain(dx, dy);

					boolean contains = GLClipUtil.contains(p, buildingClipRect);

					// The pooled point goes back right after the test, so it must not be used
					// later.
					p.recycle();

					if (!contains) {
						continue;
					}

					// For example, with weightStep 50000 and totalSize 4, area 120000 gives level
					// 2, and area 250000 gives 5, which is clamped to 3.
					int level = (data.getArea()) / weightStep;

					if (level >= totalSize) {
						level = totalSize - 1;
					}

					GLBuildingGridModel model = overlays.get(level);

					// Unloaded or empty slots are skipped; updateModels loads them in the
					// background.
					if (model == null || !model.isLoaded()) {
						continue;
					}

					if (lastModel == null) {
						lastModel = model;
					}

					// When the model changes, the previous model's pending batch is drawn first,
					// or just dropped if its minimum zoom is above z. The count is reset either
					// way.
					if (lastModel != model) {
						if (count > 0) {
							if (lastModel.getMinZoom() > z) {

							} else {
								lastModel.draw(mvp, clipVertices, count);
							}

							count = 0;
						}

						lastModel = model;
					}

					clipVertices[0 + count * stride] = dx;
					clipVertices[1 + count * stride] = dy;
					clipVertices[2 + count * stride] = 90 + data.angle;
					count++;

					// A full batch of three is flushed at once, and the next building starts a new
					// one.
					if (count >= 3) {
						if (lastModel != null) {
							if (lastModel.getMinZoom() > z) {

							} else {
								lastModel.draw(mvp, clipVertices, count);
							}
						}

						count = 0;
					}
				}

				// Draws the leftover batch of one or two buildings so none carry over into the
				// next grid.
				if (count > 0) {
					if (lastModel != null) {
						if (lastModel.getMinZoom() > z) {

						} else {
							lastModel.draw(mvp, clipVertices, count);
						}

						count = 0;
					}
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Submits one load job per unloaded model. The job key is the model's hashCode string, kept in
	 * loadingGrids so a pending model is not queued twice.
	 */
	private void updateModels() {
		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}

		for (GLBuildingGridModel model : overlays) {
			if (model == null) {
				continue;
			}

			if (model.isLoaded()) {
				continue;
			}

			final String key = model.hashCode() + "";

			if(loadingGrids.contains(key)) {
				continue;
			}

			loadingGrids.add(key);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// Checked again because the model may have loaded while the job waited in the
					// queue.
					if (model.isLoaded()) {
						return;
					}

					model.load();
					loadingGrids.remove(key);
				}
			});
		}
	}

	/**
	 * A single thread, so model loads and grid decodes run one at a time in submit order. It is
	 * created lazily, and destroy sets it back to null.
	 */
	private ExecutorService executor = null;
	/**
	 * Keys of jobs queued or running: model hash strings and grid names. A key leaves the list
	 * once its job finishes or gives up.
	 */
	private List<String> loadingGrids = Collections.synchronizedList(new ArrayList<String>());

	final int cacheSize = 20;
	/**
	 * Access-ordered LinkedHashMap used as an LRU cache: each get refreshes an entry, and once a
	 * put takes the size past 20 the least recently used grid is evicted. The initial capacity is
	 * ceil(20 / 0.75) + 1 = 28, so it never rehashes before eviction starts. Synchronized, as the
	 * draw thread reads it while the loader thread puts.
	 */
	private Map<String, List<GLBuildingData>> gridCache = Collections.synchronizedMap(new LinkedHashMap<String, List<GLBuildingData>>((int) Math.ceil(cacheSize / 0.75f) + 1, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, List<GLBuildingData>> eldest) {
			return size() > cacheSize;
		}
	});

	public List<GLBuildingData> loadGridBuildings(final String gridName) {
		// The get also refreshes the entry's LRU position. A cached null (empty grid) is returned
		// as is, so it is not fetched again.
		if (gridCache.containsKey(gridName)) {
			return gridCache.get(gridName);
		}

		if (executor == null) {
			executor = Executors.newSingleThreadExecutor();
		}

		if (loadingGrids.contains(gridName)) {
			return null;
		}

		loadingGrids.add(gridName);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if (gridCache.containsKey(gridName)) {
					return;
				}

				List<GLBuildingData> gridBuildings = new ArrayList<GLBuildingData>();
				byte[] retbuffer = null;
				// With no tile source the buffer stays null; nothing is cached and the key is
				// released, so a later frame retries.
				if (tileBuilding != null) {
					retbuffer = tileBuilding.getBuildingGridDataByGridName(1, gridName);
				}

				if (retbuffer == null) {
					loadingGrids.remove(gridName);
					return;
				} else if (retbuffer.length == 1) {
					gridCache.put(gridName, null);
					loadingGrids.remove(gridName);
					return;
				}

				// Holds the map's own lock for the whole decode, so destroy, which takes the same
				// lock, waits for the decode to finish.
				synchronized (gridCache) {
					IPoint topLeft = new IPoint();
					// Converts the grid name to the grid's corner in map units; each building's
					// stored x and y are offsets from it.
					decodeGridPoint(gridName, topLeft, 15);

					int index = 0;
					int count = 0;
					// The layout is a 4-byte count, then 16 bytes per building: x offset, y
					// offset, angle and area. Two buildings take 4 + 32 = 36 bytes.
					count = GLConvertUtil.getInt(retbuffer, 0);

					if (count == 0) {
						gridCache.put(gridName, null);
						loadingGrids.remove(gridName);
						return;
					}

					index += 4;

					for (int i = 0; i < count; i++) {
						GLBuildingData d = new GLBuildingData();
						int sx = GLConvertUtil.getInt(retbuffer, index);
						index += 4;
						int sy = GLConvertUtil.getInt(retbuffer, index);
						index += 4;
						d.setPosition(new IPoint(topLeft.x + sx, topLeft.y + sy));

						int angle = GLConvertUtil.getInt(retbuffer, index);
						index += 4;
						int area = GLConvertUtil.getInt(retbuffer, index);
						index += 4;

						d.setAngle(angle);
						d.setArea(area);
						gridBuildings.add(d);
					}

					gridCache.put(gridName, gridBuildings);
					loadingGrids.remove(gridName);

					return;
				}
			}
		});

		return null;
	}

	// Decodes a quadtree grid name (digits 0-3) into grid coordinates scaled to the given zoom
	private static void decodeGridPoint(String gridName, IPoint gridCenter, int zoom) {
		int length;

		int i;

		length = gridName.length();

		// Each digit sets one bit of x and y, most significant first: 1 sets x, 2 sets y, 3 sets
		// both. For "12", x gets bit 1 and y gets bit 0.
		for (i = 1; i <= length; i++) {
			char ch;

			ch = gridName.charAt(i - 1);
			switch (ch) {
				case '0':
					gridCenter.x = gridCenter.x & (~(1 << (length - i)));
					gridCenter.y = gridCenter.y & (~(1 << (length - i)));
					break;
				case '1':
					gridCenter.x = gridCenter.x | (1 << (length - i));
					gridCenter.y = gridCenter.y & (~(1 << (length - i)));
					break;
				case '2':
					gridCenter.x = gridCenter.x & (~(1 << (length - i)));
					gridCenter.y = gridCenter.y | (1 << (length - i));
					break;
				case '3':
					gridCenter.x = gridCenter.x | (1 << (length - i));
					gridCenter.y = gridCenter.y | (1 << (length - i));
					break;
				default:
					break;
			}
		}

		// With zoom 15 the shift is 13, so one grid unit is 8192 units, the same cell size
		// updateScreenGrids uses.
		gridCenter.x = gridCenter.x << (28 - zoom);
		gridCenter.y = gridCenter.y << (28 - zoom);
	}

	/**
	 * Null operands and thrown errors both count as equal weights.
	 */
	@SuppressWarnings("rawtypes")
	static class BuildingWeightComparator implements Serializable, Comparator {
		@Override
		public int compare(Object lhs, Object rhs) {
			GLBuildingGridModel beforeObject = (GLBuildingGridModel) lhs;
			GLBuildingGridModel afterObject = (GLBuildingGridModel) rhs;
			try {
				if (beforeObject == null || afterObject == null) {
					return 0;
				}

				if (beforeObject.getWeight() > afterObject.getWeight()) {
					return 1;
				} else if (beforeObject.getWeight() < afterObject.getWeight()) {
					return -1;
				} else {
					return 0;
				}
			} catch (Throwable e) {
				ErrorLogger.logException(e, "GLGridModelManager", "compare");
				e.printStackTrace();
			}

			return 0;
		}
	}

	/**
	 * Only recomputes the step once a slot count exists; otherwise setTotalSize or the first
	 * append computes it.
	 */
	@Override
	public void setMaxBuildingArea(float area) {
		this.maxBuildingArea = area;

		if (totalSize > 0) {
			weightStep = (int) (maxBuildingArea / totalSize);
		}
	}

	/**
	 * Non-positive sizes are ignored. Shares the overlays lock with appendBuildingOverlay, and
	 * refills the list with one null slot per weight.
	 */
	@Override
	public void setTotalSize(int size) {
		if (size <= 0) {
			return;
		}

		synchronized (overlays) {
			totalSizeSet = true;
			this.totalSize = size;
			weightStep = (int) (maxBuildingArea / totalSize);
			resetOverlays(totalSize);
		}
	}

	private void resetOverlays(int size) {
		overlays.clear();

		for (int i = 0; i < size; i++) {
			overlays.add(null);
		}
	}

	/**
	 * Without setTotalSize, totalSize grows by one per append, starting from 0 even when it was
	 * -1, and the list is re-sorted. With it, the weight is clamped to 0..totalSize-1; with 4
	 * slots, weight 7 goes to slot 3 and -2 to slot 0.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void appendBuildingOverlay(BuildingOverlayOptions options) {
		synchronized (overlays) {
			if (!totalSizeSet) {
				overlays.add(new GLBuildingGridModel(options));

				if (this.totalSize <= 0) {
					this.totalSize = 0;
				}

				this.totalSize++;
				this.weightStep = (int) (maxBuildingArea / totalSize);
				Collections.sort(overlays, comparator);
			} else {
				int weight = options.getWeight();

				if (weight >= this.totalSize) {
					weight = this.totalSize - 1;
				}

				if (weight < 0) {
					weight = 0;
				}

				// After destroy the list is empty while totalSize is kept, so the slots are
				// rebuilt before the set.
				if (overlays.size() < totalSize) {
					this.resetOverlays(totalSize);
				}

				overlays.set(weight, new GLBuildingGridModel(options));
			}

		}
	}

	@Override
	public void setBuildingOverlayEnable(boolean enabled) {
		this.overlayEnabled = enabled;
	}

	/**
	 * Disables drawing first so draw returns early while state is torn down.
	 */
	public void destroy() {
		this.overlayEnabled = false;

		if (this.executor != null) {
			// Interrupts running jobs; the next draw creates a new executor.
			this.executor.shutdownNow();
		}

		this.executor = null;

		if (this.overlays != null) {
			for (GLBuildingGridModel model : overlays) {
				if (model != null) {
					model.destroy();
				}
			}

			this.overlays.clear();

			// In slot mode the slot count survives, so appending models again refills the same
			// weights.
			if (!totalSizeSet) {
				this.totalSize = 0;
			}
		}

		this.gridNames.clear();
		this.lastGridX = this.lastGridY = -1;
		loadingGrids.clear();
		this.lastModel = null;

		if (this.gridCache != null) {
			synchronized (gridCache) {
				for (Map.Entry<String, List<GLBuildingData>> d : this.gridCache.entrySet()) {
					if (d.getValue() != null) {
						d.getValue().clear();
					}
				}

				this.gridCache.clear();
			}
		}

		// draw creates it again later if the map engine is present.
		if (this.tileBuilding != null) {
			this.tileBuilding.destory();
			this.tileBuilding = null;
		}
	}
}

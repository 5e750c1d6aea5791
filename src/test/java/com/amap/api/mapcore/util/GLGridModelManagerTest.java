/*
 * Checks how GLGridModelManager sorts building overlays into slots and draws each building in view
 * through the slot its area falls in. setUp centres an 800 x 800 GLMapEngine on CX, CY at zoom 17
 * and hands it to the manager through a GLMapState. Each test adds buildings to the engine and
 * appends weighted overlays, then calls frame(). Each model's drawn list then holds what that slot
 * drew in the final draw.
 */
package com.amap.api.mapcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.maps.model.BuildingOverlayOptions;
import com.autonavi.base.ae.gmap.GLMapEngine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GLGridModelManagerTest {
	// The center of one grid cell; an 800 x 800 screen at zoom 17 spans 3200 units each way.
	private static final int CX = 1000 * 8192 + 4096;
	private static final int CY = 2000 * 8192 + 4096;

	private GLMapEngine engine;
	private GLGridModelManager manager;

	@Before
	public void setUp() {
		engine = new GLMapEngine(800, 800);
		engine.getMapConfig().setS_x(CX);
		engine.getMapConfig().setS_y(CY);
		engine.getMapConfig().setS_z(17);
		manager = new GLGridModelManager(new GLMapState(engine));
		manager.setBuildingOverlayEnable(true);
	}

	private void append(int... weights) {
		for (int weight : weights) {
			manager.appendBuildingOverlay(new BuildingOverlayOptions().setWeight(weight));
		}
	}

	/** Draws until the models and grids have loaded in the background, then draws one frame afresh. */
	private void frame() throws InterruptedException {
		// At most 200 draws with 10 ms sleeps, roughly two seconds, before the assertion below
		// fails.
		for (int i = 0; i < 200 && !loaded(); i++) {
			manager.draw();
			Thread.sleep(10);
		}
		assertTrue("models and grids load", loaded());
		// The draws made while loading also fill drawn, so it is cleared first and the counts come
		// only from the final draw.
		for (GLBuildingGridModel model : manager.overlays) {
			if (model != null) {
				model.drawn.clear();
			}
		}
		manager.draw();
	}

	private boolean loaded() {
		for (GLBuildingGridModel model : manager.overlays) {
			if (model != null && !model.isLoaded()) {
				return false;
			}
		}
		for (String gridName : manager.gridNames) {
			if (manager.loadGridBuildings(gridName) == null) {
				return false;
			}
		}
		// Before any draw has named a grid both loops pass with nothing to check, so an empty name
		// list counts as not loaded.
		return !manager.gridNames.isEmpty();
	}

	private int drawnBy(int slot) {
		return manager.overlays.get(slot).drawn.size();
	}

	@Test
	public void autoModeDrawsBuildingsInViewByTheModelOfTheirAreaSlot() throws Exception {
		append(3, 1, 0, 2);
		for (int i = 0; i < 4; i++) {
			assertEquals("sorted by weight", i, manager.overlays.get(i).getWeight());
		}
		// 200000 / 4 overlays: 50000 of area per slot.
		engine.addBuilding(CX + 100, CY + 200, 30, 120000);
		engine.addBuilding(CX - 1000, CY + 500, 0, 10000);
		engine.addBuilding(CX + 3000, CY - 3000, 0, 900000);
		engine.addBuilding(CX + 3500, CY, 0, 10000); // same grid, off the screen
		frame();

		// 120000 / 50000 lands in slot 2 and 10000 in slot 0; 900000 lies past all four slots yet
		// slot 3 draws it, and the building at CX + 3500 adds nothing, so slot 1 stays empty.
		assertEquals(1, drawnBy(0));
		assertEquals(0, drawnBy(1));
		assertEquals(1, drawnBy(2));
		assertEquals(1, drawnBy(3));
		// The first two values are the offsets 100 and 200 from CX and CY, not absolute
		// coordinates.
		float[] building = manager.overlays.get(2).drawn.get(0);
		assertEquals(100f, building[0], 0f);
		assertEquals(200f, building[1], 0f);
		assertEquals(120f, building[2], 0f);

		// 16.5 is below zoom 17, so the same buildings now give no draw.
		engine.getMapConfig().setS_z(16.5f);
		manager.overlays.get(2).drawn.clear();
		manager.draw();
		assertEquals("nothing below zoom 17", 0, drawnBy(2));
	}

	@Test
	public void fixedModeClampsWeightsToSlotsAndFollowsTheMaxArea() throws Exception {
		// With two slots and the default maximum of 200000 from the test above, each slot spans
		// 100000: 50000 goes to slot 0 and 150000 to slot 1.
		manager.setTotalSize(2);
		append(5, -3);
		engine.addBuilding(CX, CY, 0, 50000);
		engine.addBuilding(CX + 10, CY, 0, 150000);
		frame();
		// Weights 5 and -3 lie outside slots 0 and 1, yet both slots fill, the weight-5 overlay
		// last and still reporting 5.
		assertEquals(5, manager.overlays.get(1).getWeight());
		assertEquals(1, drawnBy(0));
		assertEquals(1, drawnBy(1));

		// A maximum of 400000 gives 200000 per slot, so both buildings move into slot 0.
		manager.setMaxBuildingArea(400000);
		frame();
		assertEquals("200000 per slot now", 2, drawnBy(0));
		assertEquals(0, drawnBy(1));
	}

	@Test
	public void destroyThenReAddDrawsAgain() throws Exception {
		append(0, 1);
		engine.addBuilding(CX, CY, 0, 10000);
		frame();
		assertEquals(1, drawnBy(0));

		manager.destroy();
		append(0);
		manager.setBuildingOverlayEnable(true);
		frame();
		assertEquals(1, drawnBy(0));
	}

	@Test
	public void mapStateWithoutEngineDrawsNothing() {
		GLMapState state = new GLMapState(null);
		state.getMapConfig().setS_x(CX);
		state.getMapConfig().setS_z(18);
		manager = new GLGridModelManager(state);
		manager.setBuildingOverlayEnable(true);
		append(0);
		manager.draw();
		assertTrue(manager.gridNames.isEmpty());
	}
}

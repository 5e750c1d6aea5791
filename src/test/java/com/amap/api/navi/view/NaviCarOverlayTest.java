/*
 * Drives NaviCarOverlay through free mode, follow mode and a cleared route, using an AMap subclass
 * that records each marker and polyline in the order added. Marker 0 is the car and marker 1 the
 * target. Moves are animated, so waitFor polls a marker's position before each check, and the
 * overlay is destroyed in finally even when an assertion fails.
 */
package com.amap.api.navi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NaviCarOverlayTest {
  private final List<Marker> markers = new ArrayList<>();
  private final List<Polyline> lines = new ArrayList<>();
  private final AMap map = new AMap() {
    @Override
    public Marker addMarker(MarkerOptions options) {
      Marker marker = super.addMarker(options);
      markers.add(marker);
      return marker;
    }

    @Override
    public Polyline addPolyline(PolylineOptions options) {
      Polyline line = super.addPolyline(options);
      lines.add(line);
      return line;
    }
  };

  /** The animation runs on the overlay's timer, ten steps of 100 ms. */
  private static void waitFor(LatLng expected, Marker marker) throws InterruptedException {
    // Up to 50 polls of 100 ms give the ten-step animation five seconds. The assertion then
    // reports the last position if the marker never arrived.
    for (int i = 0; i < 50 && !expected.equals(marker.getPosition()); i++) {
      Thread.sleep(100);
    }
    assertEquals(expected, marker.getPosition());
  }

  @Test
  public void carMovesInTenStepsFreeAndFollowing() throws InterruptedException {
    MapView mapView = new MapView(RuntimeEnvironment.getApplication());
    // Gives the map view a 300 by 600 pixel size before the overlay is built on it.
    mapView.layout(0, 0, 300, 600);
    NaviCarOverlay overlay = new NaviCarOverlay(mapView);
    LatLng start = new LatLng(40.0, 116.4);
    LatLng next = new LatLng(40.001, 116.4);
    LatLng previous = new LatLng(39.999, 116.4);
    try {
      overlay.setFollowMode(false);
      overlay.setRouteColor(Color.GREEN);
      // The previous position becomes the far end of the route line, as the points check below
      // shows.
      overlay.setPreviousPosition(previous);
      overlay.show(map, start, 90, 1);
      assertEquals(3, markers.size());
      Marker car = markers.get(0);
      Marker target = markers.get(1);
      assertFalse(target.isVisible());

      overlay.show(map, next, 90, 1);
      waitFor(next, car);
      // In free mode, a bearing of 90 gives a rotate angle of 360 - 90 = 270 on a flat car marker.
      assertEquals(270, car.getRotateAngle(), 0.01);
      assertTrue(car.isFlat());
      assertEquals(List.of(next, previous), lines.get(0).getPoints());

      // Following puts the camera on the car, zoom kept within 15..19, and stands the car up.
      overlay.setFollowMode(true);
      assertEquals(next, map.getCameraPosition().target);
      // The expected 15 is the lower end of that range.
      assertEquals(15, map.getCameraPosition().zoom, 0);
      assertEquals(0, car.getRotateAngle(), 0);
      assertFalse(car.isFlat());

      // Back to the first fix: it is a new position again.
      overlay.show(map, start, 90, 1);
      // While following, the target marker is the one that reaches the new fix, and the camera
      // moves with it.
      waitFor(start, target);
      assertEquals(start, map.getCameraPosition().target);

      // A cleared route line is drawn anew.
      overlay.clearRoute();
      assertFalse(lines.get(0).isVisible());
      overlay.show(map, next, 90, 1);
      waitFor(next, target);
      // The hidden first polyline is not reused: a second one is added and shown.
      assertEquals(2, lines.size());
      assertTrue(lines.get(1).isVisible());
    } finally {
      overlay.destroy();
    }
  }
}

/*
 * Checks that CompassOverlay registers for the orientation sensor when it is constructed and puts
 * three markers at the shown position. The second marker turns against the sensor's azimuth,
 * setVisible hides the markers, and destroy unregisters the listener. An anonymous AMap subclass
 * records every marker the overlay adds so the test can inspect them.
 */
package com.amap.api.navi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CompassOverlayTest {
  @Test
  public void dialTurnsWithTheOrientationSensor() {
    final List<Marker> markers = new ArrayList<>();
    AMap map = new AMap() {
      @Override
      public Marker addMarker(MarkerOptions options) {
        Marker marker = super.addMarker(options);
        markers.add(marker);
        return marker;
      }
    };
    Context context = RuntimeEnvironment.getApplication();
    ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
    // The sensor is added before the overlay is built, since the assertion below expects
    // registration to happen in the constructor.
    Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
    sensors.addSensor(orientation);

    CompassOverlay compass = new CompassOverlay(context);
    assertTrue(sensors.hasListener(compass, orientation));
    LatLng here = new LatLng(40.0, 116.4);
    compass.show(map, here, null);
    assertEquals(3, markers.size());
    for (Marker marker : markers) {
      assertEquals(here, marker.getPosition());
    }

    sensors.sendSensorEventToListeners(
        SensorEventBuilder.newBuilder(orientation, new float[] {30f, 0f, 0f}).build());
    // An azimuth of 30 degrees gives 360 - 30 = 330 on the second marker.
    assertEquals(330, markers.get(1).getRotateAngle(), 0.01);

    compass.setVisible(false);
    assertFalse(markers.get(0).isVisible());
    compass.destroy();
    // After destroy, no listener of the compass remains for any sensor.
    assertFalse(sensors.hasListener(compass));
  }
}

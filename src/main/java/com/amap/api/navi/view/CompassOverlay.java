/*
 * Draws a compass on the map as three stacked markers at one point and spins the dial from the
 * device's orientation sensor. The constructor decodes the three icons and registers this object
 * as its own sensor listener, so readings can arrive before show has created any marker. show
 * creates the markers on its first call and only moves them after that. Each heading change
 * rotates only the dial marker, and destroy removes the markers and unregisters the listener.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class CompassOverlay implements SensorEventListener {
	private BitmapDescriptor directionIcon = null;
	private BitmapDescriptor bodyIcon = null;
	private BitmapDescriptor baseIcon = null;
	
	public CompassOverlay(Context context){
		this.context = context;
		
		directionIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
				
				com.amap.api.navi.b.b.a(), R.drawable.navi_compass_direction_indicator));
		bodyIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
		
				com.amap.api.navi.b.b.a(), R.drawable.navi_compass_direction_dial));
		baseIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
				
				com.amap.api.navi.b.b.a(), R.drawable.poi_mark));
		
		// Registration happens here, so readings start at construction; until show runs,
		// bodyMarker is null and onSensorChanged only records the heading.
		registerSensor();
		
	}
	
	private Marker topMarker = null;
	private Marker bodyMarker = null;
	private Marker baseMarker = null;
	boolean visible = false;
	public void setVisible(boolean visible){
		this.visible = visible;
		if(this.topMarker != null){
			this.topMarker.setVisible(visible);
		}
		
		if(this.bodyMarker != null){
			this.bodyMarker.setVisible(visible);
		}
		
		if(this.baseMarker != null){
			this.baseMarker.setVisible(visible);
		}
	}
	
	public void destroy(){
		if(this.topMarker != null){
			this.topMarker.destroy();
		}
		if(this.bodyMarker != null){
			this.bodyMarker.destroy();
		}
		if(this.baseMarker !=null){
			this.baseMarker.destroy();
		}
		
		if(this.sensorManager != null){
			sensorManager.unregisterListener(this);
		}
	}
	/**
	 * The first call creates the base, dial and direction markers in that order, all centred on
	 * current; later calls only move them to current.
	 */
	public void show(AMap map,LatLng current,LatLng previous){
		if(baseMarker == null){
			baseMarker = map.addMarker(new MarkerOptions()
						.icon(baseIcon)
						.position(current)
						.setFlat(true)
						.anchor(0.5f, 0.5f));
		}else{
			baseMarker.setPosition(current);
		}
		
		if(bodyMarker == null){
			
			bodyMarker = map.addMarker(new MarkerOptions()
			.icon(bodyIcon)
			.position(current)
			.setFlat(true)
			.anchor(0.5f, 0.5f));
		}else{
			bodyMarker.setPosition(current);
		}
		
		// Unlike the other two, the direction marker is not flat, and calling setToTop on every
		// call keeps it drawn above the dial and base.
		if(topMarker == null){
			
			topMarker = map.addMarker(new MarkerOptions()
			.icon(directionIcon)
			.position(current)
			.anchor(0.5f, 0.5f));
			
			topMarker.setToTop();
		}else{
			topMarker.setPosition(current);
			topMarker.setToTop();
		}
		
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	private int flipState = 0;
	/**
	 * Lies far outside any heading, so the first reading always passes the 0.1 threshold below.
	 */
	private float lastAzimuth = -10000;
	@Override
	public void onSensorChanged(SensorEvent event) {
		
		if(event.sensor == rotationSensor){
	
			if(this.rotationSensor == null){
				
				return;
			}

	
		float realAzimuth = 0;
		
				if(event.values==null){
			return;
		}
		if(event.values.length<=0){
			return;
		}
		
		if(event.values.length>2){
			if(flipState == 270 && event.values[2] > 30){
				flipState = 90;
			}else if(flipState == 90 && event.values[2] < (-30)){
				flipState = 270;
			}
		}
		
		 realAzimuth = (event.values[0] + flipState)%360;
		 
		 // Changes of 0.1 degree or less are ignored, so sensor jitter does not re-rotate the
		 // dial.
		 if(Math.abs(realAzimuth - this.lastAzimuth) > 0.1){
			 lastAzimuth = realAzimuth;
			 
			 // The dial turns against the heading: an azimuth of 30 gives a rotate angle of 330.
			 float rotateAngle = 360 -  this.lastAzimuth;
			 
			 if(bodyMarker != null){
				 bodyMarker.setRotateAngle(rotateAngle);
			 }
		 }

 	
	}
	}
	
	private Sensor rotationSensor;
	private SensorManager sensorManager;
	/**
	 * The listener is registered only when both the sensor service and a TYPE_ORIENTATION sensor
	 * exist; otherwise no readings arrive and the dial never turns.
	 */
	private void registerSensor(){
		
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		
		if(sensorManager != null){
			this.rotationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			
			if(rotationSensor != null){
				
				sensorManager.registerListener(this, rotationSensor, SensorManager.SENSOR_DELAY_UI);
			}

		}
	}
	
	private Context context = null;
	

}

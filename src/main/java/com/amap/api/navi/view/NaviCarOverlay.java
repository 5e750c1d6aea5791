/*
 * Animates a car marker toward each new position in ten steps driven by a 100 ms timer, moves the
 * camera with it when follow mode is on, and can draw a line back to a previous position supplied
 * by the caller. show lazily creates three markers: the visible car, a hidden target marker that
 * holds the latest animated point and angle, and an arrow pinned at a fixed screen pixel. show
 * sets the step sizes through startAnimation and starts the timer once. Each tick then advances
 * one step, either moving the camera and pinning the car on screen, or placing and rotating the
 * car on the map. startAnimation and onAnimationTick are synchronized because ticks run on the
 * timer thread while show runs on the caller's thread.
 */
package com.amap.api.navi.view;

import android.graphics.BitmapFactory;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NaviCarOverlay {	
	private BitmapDescriptor carIcon = null;
	
	
	/**
	 * Until show has created all markers and set the map, only the flag is stored; the next
	 * animation tick then applies the mode.
	 */
	public synchronized void setFollowMode(boolean followMode){
		this.followMode = followMode;
		
		if(this.carMarker == null){
			return;
		}
		
		if(this.map == null){
			return;
		}
		
		if(this.arrowMarker == null){
			return;
		}
		
		if(this.targetMarker == null){
			return;
		}
		
		if(followMode){
			LatLng carPosition = this.carMarker.getPosition();
			
			
			// Zoom is clamped to 15..19, so a current zoom of 12 becomes 15; tilt is kept, and the
			// bearing comes from the last animation step.
			float zoom = map.getCameraPosition().zoom;
			
			if(zoom>19){
				zoom = 19;
			}
			
			if(zoom < 15){
				zoom = 15;
			}
			
			CameraUpdate cu = CameraUpdateFactory.newCameraPosition(
					new CameraPosition(carPosition,zoom
							, map.getCameraPosition().tilt,currentBearing));
			
			map.moveCamera(cu);
			
			// The car is pinned at the horizontal centre, two-thirds down the view, e.g. (540,
			// 1280) for a 1080x1920 view; its rotation is 0 because the camera already carries the
			// bearing.
			this.carMarker.setPositionByPixels(mapView.getWidth()/2, mapView.getHeight()/3*2);
			
			this.carMarker.setRotateAngle(0);
			this.carMarker.setFlat(false);

			if(this.arrowVisible){
				this.arrowMarker.setVisible(true);
			}else{
				this.arrowMarker.setVisible(false);
			}
			
			
			
			
		}else{	
			this.carMarker.setFlat(true);
			this.arrowMarker.setVisible(false);
			
			// Leaving follow mode snaps the car to the hidden target marker, which holds the last
			// animated point and angle.
			this.carMarker.setPosition(this.targetMarker.getPosition());
			
			this.carMarker.setRotateAngle(this.targetMarker.getRotateAngle());
			
			
		}
	}
	private BitmapDescriptor arrowIcon = null;
	boolean followMode = true;
	private MapView mapView;
	
	public NaviCarOverlay(MapView mapView){
		carIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
				
				com.amap.api.navi.b.b.a(), R.drawable.navi_car));
		
		arrowIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(
			
				com.amap.api.navi.b.b.a(), R.drawable.poi_mark));
		
		this.mapView = mapView;
	}
	
	/**
	 * Unlike destroy, this clears the marker and line references so that the next show recreates
	 * them; the timer keeps running.
	 */
	public synchronized void removeOverlays(){
		if(carMarker != null){
			carMarker.remove();
			
		}
		if(arrowMarker != null){
			arrowMarker.remove();
		}
		if(targetMarker != null){
			targetMarker.remove();
		}
		if(routeLine != null){
			routeLine.remove();
		}
		
		routeLine = null;
		
		carMarker = null;
		arrowMarker = null;
		targetMarker = null;
	}
	private AMap map = null;
	private Marker carMarker;
	private Marker targetMarker;
	private Marker arrowMarker;
	
	/**
	 * Returns without doing anything when map or position is null, or after destroy has cleared
	 * carIcon.
	 */
	public void show(AMap map,LatLng position,float direction,float speed){
		if(map == null || position==null){
			return;
		}
		if(carIcon == null){
			return;
		}
		
		this.map = map;
		
		if(carMarker == null){
			carMarker = map.addMarker(new MarkerOptions()
    			.anchor(0.5f, 0.5f)
    			.setFlat(true)
    			.icon(carIcon)
    			.position(position));
		}
		
		if(targetMarker == null){
			targetMarker = map.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.setFlat(true)
				.icon(carIcon)
				.position(position));
			targetMarker.setVisible(false);
		}
		
		if(arrowMarker == null){
			arrowMarker = map.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.setFlat(true)
				.icon(arrowIcon)
				.position(position));
			
			if(arrowVisible){
				arrowMarker.setVisible(true);
			}else{
				arrowMarker.setVisible(false);
			}
			arrowMarker.setPositionByPixels(mapView.getWidth()/2, mapView.getHeight()/3*2);
		}
		
		carMarker.setVisible(true);
		
		// A repeated position returns here without restarting the animation, so the car finishes
		// its current steps.
		if(isPositionUnchanged(position)){
			return;
		}
			startAnimation(position, direction, speed);
			startTimer();
			
	}
	
	
	private boolean arrowVisible = true;
	
	public void setArrowVisible(boolean visible){
		this.arrowVisible = visible;
		
		if(this.arrowMarker!=null){
			
			if(this.arrowVisible && this.followMode){
				this.arrowMarker.setVisible(true);
			}else{
				this.arrowMarker.setVisible(false);
			}
			
		}
	}
	
	
	private LatLng previousPosition = null;
	private LatLng lastPosition;
	
	public void setPreviousPosition(LatLng previous){
		previousPosition = previous;
	}
	
	/**
	 * When the position differs, it is also stored as the new last position; the first call always
	 * reports a change.
	 */
	private boolean isPositionUnchanged(LatLng position){
		if(lastPosition != null){
			if(lastPosition.equals(position)){
				return true;
			}else{
				lastPosition = position;
				return false;
			}
		}else{
			lastPosition = position;
			return false;
		}

	}
	
	/**
	 * Removes the markers and line but keeps the references; clearing carIcon makes later show
	 * calls return early.
	 */
	public void destroy(){
		
		if(carMarker!=null){
			carMarker.remove();
		}
		if(targetMarker!=null){
			targetMarker.remove();
		}
		if(arrowMarker!=null){
			arrowMarker.remove();
		}
		if(routeLine!=null){
			routeLine.remove();
		}
		carIcon = null;
		if(animTimer != null){
			animTimer.cancel();
		}
	}
	
	LatLng startPosition = null;
	double latStep;
	double lngStep;
	float  startRotation = 0;
	float rotateStep;
	int stepIndex;
	boolean animating = false;
	LatLng currentPosition = null;
	Timer animTimer;
	// Splits the move and turn toward the target into ten animation steps.
	private synchronized void startAnimation(LatLng target,float direction,float speed){
		if(carMarker==null){
			return;
		}

			currentPosition = targetMarker.getPosition();
			
			// Without a usable start (null, or either coordinate zero), the start is set to the
			// target, so the step sizes are zero and the car moves straight there.
			if(currentPosition == null || (currentPosition.latitude == 0 || currentPosition.longitude == 0)){
				currentPosition = new LatLng(target.latitude, target.longitude);
			}
			
			startPosition = currentPosition;
			
			// For example, a start latitude of 30.0 and a target of 30.1 give a latStep of 0.01.
			latStep = (target.latitude - currentPosition.latitude)/10;
			lngStep = (target.longitude - currentPosition.longitude)/10;
			startRotation = targetMarker.getRotateAngle();
			
  			// The target marker stores 360 minus the bearing, so this recovers the bearing. The
  			// difference is then wrapped into -180..180 so the car turns the short way: going from
  			// 350 to 10 gives -340, which becomes 20, a step of 2.
  			startRotation = 360 - startRotation;
  			float diff = direction - startRotation;
  			
  			if(diff>180){
  				diff = diff - 360;
  			}else if(diff < -180){
  				diff = diff +360;
  			}
  			
 			this.rotateStep = diff/10;
   			stepIndex = 0;
 			this.animating = true;

			
		}
	long lastFrameTime = 0;	
	private void startTimer(){
		// The timer is created only once. lastFrameTime is set only by this timer's ticks, so it
		// is 0 here and the period is 100 ms, starting at once.
		if(this.animTimer == null){
			
			
			
			animTimer = new Timer();
			animTimer.schedule(new TimerTask() {
				
				@Override
				public void run() {
					onAnimationTick();
					
					
				}
				}, 0,100+lastFrameTime);
			
			
			
		}
	}
	
	float currentBearing = 0;
	private synchronized void onAnimationTick(){
		if(!this.animating){
			return;
		}
		
		if(carMarker==null){
			return;
		}
		
		
		if(map == null){
			return;
		}
		
		try {
			this.lastFrameTime = System.currentTimeMillis();
			
		LatLng targetPosition;
		
		targetPosition = this.carMarker.getPosition();
		
		double targetLat = 0;
		double targetLng = 0;
 
		
		// The post-increment runs steps 1 through 10, and the tenth lands exactly on the target;
		// later ticks do nothing until startAnimation resets stepIndex.
		if(this.stepIndex++<10){
			
			
			
			targetLat = startPosition.latitude + latStep*this.stepIndex;
			targetLng = startPosition.longitude + lngStep*this.stepIndex;
			
			
			
			currentBearing = startRotation + rotateStep* this.stepIndex;
			
			// Java's % keeps the sign, so a negative bearing stays within -360..0.
			currentBearing = currentBearing % 360;
			
			// If both computed coordinates are 0, the car marker's current position is used
			// instead.
			if(targetLat != 0 || targetLng!=0){
				targetPosition = new LatLng(targetLat,targetLng);	
			}
			
			if(this.followMode){
				float zoom = map.getCameraPosition().zoom;
				
				if(zoom>19){
					zoom = 19;
				}
				
				if(zoom < 15){
					zoom = 15;
				}
				
				CameraUpdate cu = CameraUpdateFactory.newCameraPosition(
						new CameraPosition(targetPosition,zoom
								, map.getCameraPosition().tilt,currentBearing));
				
				map.moveCamera(cu);
				
				this.carMarker.setPositionByPixels(mapView.getWidth()/2, mapView.getHeight()/3*2);
				
				this.carMarker.setRotateAngle(0);
				this.carMarker.setFlat(false);

				
				if(arrowMarker!=null){
					if(this.arrowVisible){
						this.arrowMarker.setVisible(true);
					}else{
						this.arrowMarker.setVisible(false);
					}

				}
				
			}else{
				this.carMarker.setPosition(targetPosition);
				
				this.carMarker.setFlat(true);
				
				// The car and target markers take 360 minus the bearing, the form that
				// startAnimation turns back into a bearing.
				this.carMarker.setRotateAngle(360 - currentBearing);
				
				if(arrowMarker!=null){
				this.arrowMarker.setVisible(false);
				}
			}
			
			
 			if(this.targetMarker!=null){
 				this.targetMarker.setPosition(targetPosition);
 			}
 			if(this.targetMarker!=null){
 				this.targetMarker.setRotateAngle(360 - currentBearing);
 			}
 			
 			this.updateRoute(targetPosition);
 			
  		}
		
		}catch(Throwable ex){
			ex.printStackTrace();
		}
		
	}
	private Polyline routeLine = null;
	private List<LatLng> routePoints = new ArrayList<LatLng>();
	/**
	 * Draws a line of width 5 from the animated point to previousPosition and reuses one polyline
	 * for it. A routeColor of -1 turns drawing off, and a null previousPosition removes the line.
	 */
	void updateRoute(LatLng position){
		
		try {
			if(this.routeColor == -1){
				return;
			}
		if(previousPosition != null){
			routePoints.clear();
			routePoints.add(position);
			routePoints.add(previousPosition);
			
			if(routeLine == null){
				routeLine = this.map.addPolyline(
						new PolylineOptions()
						.add(position).add(previousPosition)
						.color(this.routeColor)
						.width(5));
			}else{
				routeLine.setPoints(this.routePoints);
				
			}
			
		} else {
			if(routeLine != null){
				routeLine.remove();
				routeLine = null;
			}
		}
		
		}catch(Throwable ex){
			ex.printStackTrace();
		}
	}
	
	public void clearRoute(){
		if(routeLine != null){
			routeLine.remove();
			routeLine = null;
		}
	}
	int routeColor = -1;
	/**
	 * A color of -1 also removes any drawn line at once and stops updateRoute from drawing.
	 */
	public void setRouteColor(int color){
		
		if(color == -1){
			//关闭
			
			if(this.routeLine != null){
				this.routeLine.remove();
				this.routeLine = null;
			}
		}
		this.routeColor = color;
	}

}

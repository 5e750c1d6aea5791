package com.amap.api.im.view;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * Listener when click on any floor item in a list view.
 */
class FloorListClickListener implements OnClickListener {
	
	final IMFloorListView floorListView;
	
	/**
	 * Constructor of the listener.
	 * @param imFloorListView IMFloorListView to listen.
	 */
	FloorListClickListener(IMFloorListView imFloorListView) {
		floorListView = imFloorListView;
	}
	
	@Override
	public void onClick(View v) {
		// Each floor item view must carry a FloorItemHolder as its tag. Any other tag throws
		// ClassCastException.
		FloorItemHolder holder = (FloorItemHolder) v.getTag();
		floorListView.selectFloor(holder.floorNo);
		// Asks the GL view for a new frame so the chosen floor gets drawn.
		floorListView.glMapView.requestRender();
	}
}

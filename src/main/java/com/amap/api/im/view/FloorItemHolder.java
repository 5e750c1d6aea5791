package com.amap.api.im.view;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views and floor of one row of IMFloorListView, kept as the row's tag.
 */
class FloorItemHolder {

	final IMFloorListView floorListView;
	ImageView flagView;
	TextView floorNameView;
	int floorNo;

	FloorItemHolder(IMFloorListView floorListView) {
		this.floorListView = floorListView;
	}
}

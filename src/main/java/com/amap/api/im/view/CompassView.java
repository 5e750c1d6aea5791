package com.amap.api.im.view;

import android.content.Context;

/**
 * The compass needle on the map: a RotateImageView turned to the map's rotation.
 */
public class CompassView extends RotateImageView {

	public CompassView(Context context) {
		super(context);
	}

	public void updateAngle(int degree, boolean animating) {
		rotateTo(degree, animating);
	}
}

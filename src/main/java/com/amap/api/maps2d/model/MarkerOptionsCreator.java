/*
 * Rebuilds a MarkerOptions from a Parcel by reading each field in a fixed order, so the writing
 * side must write them in exactly this sequence.
 */
package com.amap.api.maps2d.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MarkerOptionsCreator implements Parcelable.Creator<MarkerOptions> {

	@Override
	public MarkerOptions createFromParcel(Parcel source) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(source.readParcelable(LatLng.class.getClassLoader()));
		markerOptions.icon(source
				.readParcelable(BitmapDescriptor.class.getClassLoader()));
		markerOptions.title(source.readString());
		markerOptions.snippet(source.readString());
		// Java evaluates arguments left to right, so the first float read becomes anchor's first
		// argument.
		markerOptions.anchor(source.readFloat(), source.readFloat());
		// Booleans travel as bytes, and only the value 1 counts as true.
		markerOptions.visible(source.readByte() == 1);
		markerOptions.draggable(source.readByte() == 1);
		markerOptions.setGps(source.readByte() == 1);
		markerOptions.extraInfo = source.readString();
		markerOptions.icons(source.readArrayList(BitmapDescriptor.class
				.getClassLoader()));
		return markerOptions;
	}

	@Override
	public MarkerOptions[] newArray(int size) {
		return new MarkerOptions[size];
	}

}

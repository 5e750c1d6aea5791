/*
 * Marker options built by chaining setters, each of which stores its value and returns this.
 * writeToParcel writes every field in a fixed order, so a reader must read them back in that same
 * order. Unset fields keep their defaults: null for the objects, true for visible, an empty list
 * for icons.
 */
package com.amap.api.maps2d.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** The options of a 2D map marker. Written to a parcel in the order MarkerOptionsCreator reads. */
public class MarkerOptions implements Parcelable {
	public static final MarkerOptionsCreator CREATOR = new MarkerOptionsCreator();

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private String snippet;
	/**
	 * Anchor defaults are 0.5 and 1 until anchor replaces both.
	 */
	private float anchorU = 0.5f;
	private float anchorV = 1f;
	private boolean visible = true;
	private boolean draggable;
	private boolean isGps;
	/**
	 * Starts empty; icons(...) replaces it with the caller's own list, not a copy, so later
	 * changes to that list reach these options.
	 */
	private ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
	/**
	 * Package-private with no setter here; it is still written between isGps and icons.
	 */
	String extraInfo;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		this.anchorU = u;
		this.anchorV = v;
		return this;
	}

	public MarkerOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions setGps(boolean isGps) {
		this.isGps = isGps;
		return this;
	}

	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		this.icons = icons;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(position, flags);
		dest.writeParcelable(icon, flags);
		dest.writeString(title);
		dest.writeString(snippet);
		dest.writeFloat(anchorU);
		dest.writeFloat(anchorV);
		// Each boolean is written as one byte, 1 for true and 0 for false.
		dest.writeByte((byte) (visible ? 1 : 0));
		dest.writeByte((byte) (draggable ? 1 : 0));
		dest.writeByte((byte) (isGps ? 1 : 0));
		dest.writeString(extraInfo);
		dest.writeList(icons);
	}
}

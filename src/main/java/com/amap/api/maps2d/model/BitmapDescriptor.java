/*
 * Wraps one Bitmap so it can travel in a Parcel: writeToParcel writes the bitmap as a Parcelable,
 * and CREATOR reads it back into a new descriptor.
 */
package com.amap.api.maps2d.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/** A marker image. */
public final class BitmapDescriptor implements Parcelable {
	private final Bitmap bitmap;

	public BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(bitmap, flags);
	}

	public static final Parcelable.Creator<BitmapDescriptor> CREATOR = new Parcelable.Creator<BitmapDescriptor>() {
		@Override
		public BitmapDescriptor createFromParcel(Parcel source) {
			// Bitmap's class loader is passed so readParcelable can rebuild the bitmap the writer
			// stored.
			return new BitmapDescriptor((Bitmap) source.readParcelable(Bitmap.class.getClassLoader()));
		}

		@Override
		public BitmapDescriptor[] newArray(int size) {
			return new BitmapDescriptor[size];
		}
	};
}

/*
 * Writes a MarkerOptions with every field set, two extra icons and extraInfo included, to an
 * Android Parcel, reads it back through CREATOR and writes the copy again to compare bytes.
 */
package com.amap.api.maps2d.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarkerOptionsCreatorTest {
	/**
	 * A 2 x 2 bitmap filled with one colour, so the icons differ only by colour.
	 */
	private static BitmapDescriptor icon(int color) {
		Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return new BitmapDescriptor(bitmap);
	}

	/**
	 * Uses a fresh pooled Parcel each time and recycles it after copying out the raw bytes.
	 */
	private static byte[] marshall(MarkerOptions options) {
		Parcel parcel = Parcel.obtain();
		options.writeToParcel(parcel, 0);
		byte[] bytes = parcel.marshall();
		parcel.recycle();
		return bytes;
	}

	/** Every field read back is written again in the same place, so the two parcels match byte for byte. */
	@Test
	public void parcelRoundTripKeepsEveryField() {
		ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
		icons.add(icon(Color.RED));
		icons.add(icon(Color.BLUE));
		MarkerOptions options = new MarkerOptions().position(new LatLng(39.9, 116.4)).icon(icon(Color.GREEN))
				.title("title").snippet("snippet").anchor(0.2f, 0.7f).visible(false).draggable(true)
				.setGps(false).icons(icons);
		options.extraInfo = "extra";
		byte[] written = marshall(options);

		Parcel parcel = Parcel.obtain();
		parcel.unmarshall(written, 0, written.length);
		// unmarshall leaves the position at the end of the data, so it is rewound before CREATOR
		// reads.
		parcel.setDataPosition(0);
		MarkerOptions back = MarkerOptions.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		// extraInfo is checked by value; the byte comparison then shows that reading and writing
		// agree on every field and its order.
		assertEquals("extra", back.extraInfo);
		assertArrayEquals(written, marshall(back));
	}
}

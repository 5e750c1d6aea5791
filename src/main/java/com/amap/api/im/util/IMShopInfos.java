/*
 * Holds a shop's ids, name, outline, category codes and coordinate arrays.
 */
package com.amap.api.im.util;

public class IMShopInfos {
	public String mCMSID;
	public int[] cats;
	public double[] lng;
	public double[] lat;
	public String mID;
	public String mName;
	public String mOutline;
}

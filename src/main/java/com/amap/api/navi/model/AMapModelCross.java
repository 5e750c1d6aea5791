package com.amap.api.navi.model;

/** A model (vector) intersection: the data block the map's cross overlay draws. */
public class AMapModelCross {
  private final byte[] picBuf1;

  public AMapModelCross(byte[] picBuf1) {
    this.picBuf1 = picBuf1;
  }

  public byte[] getPicBuf1() {
    return picBuf1;
  }
}

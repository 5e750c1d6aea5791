/*
 * Joins jc and IFrameForRTBT into one interface type, adding no members.
 */
package com.autonavi.tbt;

import com.amap.api.col.n3.jc;
import com.autonavi.rtbt.IFrameForRTBT;

public interface IFrameRTBT extends jc, IFrameForRTBT {

}

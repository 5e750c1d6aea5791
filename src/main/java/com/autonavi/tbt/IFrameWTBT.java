/*
 * Joins jc and IFrameForWTBT into one interface type, adding no members.
 */
package com.autonavi.tbt;

import com.amap.api.col.n3.jc;
import com.autonavi.wtbt.IFrameForWTBT;

public interface IFrameWTBT extends jc, IFrameForWTBT {

}

package com.autonavi.wtbt;

/**
 * 步行导航引擎回调的标记接口
 */
public interface IFrameForWTBT {
}

package com.autonavi.rtbt;

/**
 * 实时导航引擎回调的标记接口
 */
public interface IFrameForRTBT {
}

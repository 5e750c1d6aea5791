package com.amap.api.col.n3;

/**
 * 导航引擎回调的公共标记接口
 */
public interface jc {
}

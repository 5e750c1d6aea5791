package com.amap.api.col._3sl;

/**
 * The SDK's handle of a map's network statistics; the tile request trace and its metrics only hand
 * it on.
 */
public class kd {
}

package com.amap.api.im.data2;

/**
 * What a DataFetcher fetches: building data for rendering, or a planned route.
 */
public enum TaskType {
	RENDER, ROUTE_PLANNING
}

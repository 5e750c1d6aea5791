package com.amap.api.im.task;

/**
 * State of a map load task.
 */
public enum IMTaskStatus {
	WAITING, PROCESSING, COMPLETE
}

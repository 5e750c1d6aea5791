package com.amap.api.im.data2;

/**
 * State of a download or load task.
 */
public enum TaskState {
	WAITING, PROCESSING, COMPLETE
}

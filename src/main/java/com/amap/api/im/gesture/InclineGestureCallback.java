package com.amap.api.im.gesture;

/**
 * Receives the incline gesture from InclineGestureDetector.
 */
public interface InclineGestureCallback {

    boolean onInclineBegin(InclineGestureDetector detector);

    boolean onIncline(InclineGestureDetector detector);

    void onInclineEnd(InclineGestureDetector detector);
}

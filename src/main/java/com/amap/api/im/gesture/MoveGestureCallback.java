package com.amap.api.im.gesture;

/**
 * Receives the move gesture from MoveGestureDetector.
 */
public interface MoveGestureCallback {

    boolean onMoveBegin(MoveGestureDetector detector);

    boolean onMove(MoveGestureDetector detector);

    void onMoveEnd(MoveGestureDetector detector);
}

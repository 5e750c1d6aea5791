package com.amap.api.im.gesture;

/**
 * MoveGestureCallback with default answers, to override in part.
 */
public class MoveGestureAdapter implements MoveGestureCallback {

    public boolean onMoveBegin(MoveGestureDetector detector) {
        return true;
    }

    public boolean onMove(MoveGestureDetector detector) {
        return false;
    }

    public void onMoveEnd(MoveGestureDetector detector) {

    }
}

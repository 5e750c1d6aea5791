/*
 * Defaults accept the incline at its start, return false for each step and ignore its end.
 */
package com.amap.api.im.gesture;

/**
 * InclineGestureCallback with default answers, to override in part.
 */
public class InclineGestureAdapter implements InclineGestureCallback {

    public boolean onInclineBegin(InclineGestureDetector detector) {
        return true;
    }

    public boolean onIncline(InclineGestureDetector detector) {
        return false;
    }

    public void onInclineEnd(InclineGestureDetector detector) {

    }
}

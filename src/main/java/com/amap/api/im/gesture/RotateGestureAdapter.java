/*
 * Defaults accept a rotation's start but decline each step, so the detector keeps its earlier
 * baseline event.
 */
package com.amap.api.im.gesture;

public class RotateGestureAdapter implements RotateGestureCallback {

    public boolean onRotateBegin(RotateGestureDetector detector) {
        return true;
    }

    public boolean onRotate(RotateGestureDetector detector) {
        return false;
    }

    public void onRotateEnd(RotateGestureDetector detector) {

    }
}

package com.amap.api.im.gesture;

/**
 * Callback interface for rotate gesture information
 */
public interface RotateGestureCallback {

    /**
     * Send triggered start rotate gesture event.
     *
     * @return *true* if the event was handled *false* otherwise.
     */
    boolean onRotateBegin(RotateGestureDetector detector);

    /**
     * Send triggered rotate gesture event.
     *
     * @return *true* if the event was handled *false* otherwise.
     */
    boolean onRotate(RotateGestureDetector detector);

    /**
     * Send triggered end rotate gesture event.
     */
    void onRotateEnd(RotateGestureDetector detector);
}

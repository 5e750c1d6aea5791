package com.amap.api.im.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.amap.api.im.mapcore.IMPoint;
import com.amap.api.im.util.IMLog;
import com.amap.api.im.view.IMJniWrapper;

/**
 * Single tap, double tap and long press gesture listener
 */
class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

    final MapGestureHandler controller;

    TapGestureListener(MapGestureHandler controller) {
        this.controller = controller;
    }

    /**
     * Handle the triggered double-tap gesture event.
     *
     * @param e MotionEvent
     * @return always true
     */
    public boolean onDoubleTap(MotionEvent e) {
        // Returning true even when disabled still reports the event as consumed to
        // GestureDetector.
        if (!controller.isGestureAllowed()) return true;

        if (!controller.doubleTapEnabled) return true;

        // A double tap zooms by a fixed factor of 2 around the tap point, reported to the listener
        // as a complete one-step scale.
        float x = e.getX();
        float y = e.getY();

        // scale 2.0f
        IMJniWrapper.jniMapScale(x, y, 2.0f);

        controller.startRendering();

        if (controller.eventListener != null) {
            controller.eventListener.onScaleBegin();
            controller.eventListener.onScale(2.0f, x, y);
            controller.eventListener.onScaleEnd();
        }
        return true;
    }

    /**
     * Handle the confirmed single tap event according the current position and select the POI. A
     * double tap's first tap is not confirmed, so it selects nothing.
     *
     * @param e MotionEvent
     * @return always true
     */
    public boolean onSingleTapConfirmed(MotionEvent e) {
        if (!controller.isGestureAllowed()) return true;

        if (!controller.singleTapEnabled) return true;

        // do poi pick up logic
        float x = e.getX();
        float y = e.getY();
        // Selection runs in the native map even without an event listener, but selectedSourceId is
        // stored only when one is set.
        String sourceId = IMJniWrapper.jniSelectXY(x, y);
        IMPoint point = IMJniWrapper.jniConvertScreenToCoordinate(x, y);
        IMLog.logd("#######sourceId:" + sourceId);

        controller.startRendering();

        if (controller.eventListener != null) {
            controller.selectedSourceId = sourceId;
            controller.eventListener.onSelectedPoi(sourceId);

            // If the screen point cannot be converted, onSingleTap is skipped while onSelectedPoi
            // still fires.
            if (point != null)
                controller.eventListener.onSingleTap(point.getX(), point.getY());
        }
        return true;
    }

    /**
     *  Handle the triggered LongPress event.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (!controller.isGestureAllowed()) return;

        if(!controller.longPressEnabled) return;
        controller.startRendering();

        if (controller.eventListener != null) {
            controller.eventListener.onLongPress();
        }
        super.onLongPress(e);
    }
}

/*
 * Turns the platform scale detector's callbacks into map zoom through the native wrapper. Each
 * step is refused while an incline holds the map. Otherwise it marks the handler as scaling,
 * starts the 200 ms window that holds drags off, notifies the map change listener and scales about
 * the detector's focus. End clears the scaling flag.
 */
package com.amap.api.im.gesture;

import android.view.ScaleGestureDetector;

import com.amap.api.im.util.IMLog;
import com.amap.api.im.view.IMJniWrapper;

/**
 * Scale Gesture Listener
 */
class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    final MapGestureHandler controller;

    ScaleGestureListener(MapGestureHandler controller) {
        this.controller = controller;

    }

    /**
     * Handle the triggered start scale gesture event.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {

        boolean result = super.onScaleBegin(detector);
        if (!controller.isGestureAllowed()) return result;

        if (!controller.scaleEnabled) return result;

        if (controller.eventListener != null) {
            controller.eventListener.onScaleBegin();
        }

        return result;
    }

    /**
     * Handle the triggered end scale gesture event.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        super.onScaleEnd(detector);

        // Cleared before the enable checks so that turning scaling off mid-gesture does not leave
        // inclines blocked.
        controller.isScaling = false;

        if (!controller.isGestureAllowed()) return;

        if (!controller.scaleEnabled) return;

        if (controller.eventListener != null) {
            controller.eventListener.onScaleEnd();
        }
    }

    /**
     * Handle the triggered scale gesture event.
     */
    public boolean onScale(ScaleGestureDetector detector) {

        // only one gesture may take effect at a time
        if (!controller.isGestureAllowed()) return false;

        if (!controller.scaleEnabled) return false;

        // Returning false makes the platform detector keep accumulating, so the factor reported
        // once scaling is allowed again covers all movement since the last handled step.
        if (controller.isInclining) return false;

        controller.isScaling = true;
        controller.isInclining = false;

        controller.recordActionTime();

        if(controller.mapChangeListener != null) {

            controller.mapChangeListener.onMapChanged();
        }

        // scale map
        float scaleFactor = detector.getScaleFactor();
        float x = detector.getFocusX();
        float y = detector.getFocusY();
        IMLog.logd("######## --------  scaleValue:" + scaleFactor);

        IMLog.logd("######## --------  pow scaleValue:" + scaleFactor);

        // The factor is the current span over the previous one: fingers going from 200 px to 220
        // px apart give 1.1, enlarging the map about the focus.
        IMJniWrapper.jniMapScale(x, y, scaleFactor);

        if (controller.eventListener != null) {
            controller.eventListener.onScale(scaleFactor, x, y);
        }

        controller.startRendering();

        return true;
    }
}

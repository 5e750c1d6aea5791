/*
 * Turns drag detector callbacks into map translation through the native wrapper. Begin claims the
 * handler's moving flag unless an incline or rotation holds the map. Each move shifts the map by
 * the focus delta, and end adds a last shift from the release velocity before clearing the flag.
 * Steps are dropped within 200 ms of the last scale or rotation step.
 */
package com.amap.api.im.gesture;

import android.graphics.PointF;

import com.amap.api.im.util.IMLog;
import com.amap.api.im.view.IMJniWrapper;

class MoveGestureListener extends MoveGestureAdapter {

    final MapGestureHandler controller;

    MoveGestureListener(MapGestureHandler controller) {
        this.controller = controller;
    }

    /**
     * Handle the triggered drag gesture event.
     */
    public boolean onMove(MoveGestureDetector detector) {
        if (!controller.isGestureAllowed()) return true;

        IMLog.logd("######## -------- onMove");

        if (!controller.moveEnabled) return true;

        if (controller.isInclining) return true;

        // Screen Y grows downward, so it is negated: a focus moving 12 px down gives
        // jniMapTranslate(dx, -12).
        if (controller.isIntervalElapsed()) {
            PointF d = detector.getFocusDelta();
            float deltaX = d.x;
            float deltaY = d.y;
            IMJniWrapper.jniMapTranslate(deltaX, -1f * deltaY);
            if (controller.eventListener != null) {
                controller.eventListener.onTranslate(deltaX, -1f * deltaY);
            }

            controller.startRendering();
        }
        return true;
    }

    /**
     * Handle the triggered start drag gesture event.
     */
    public boolean onMoveBegin(MoveGestureDetector detector) {
        if (!controller.isGestureAllowed()) return true;

        IMLog.logd("######## -------- onMove begin");

        if (!controller.moveEnabled) return true;

        // Setting isMoving stops a later incline begin from claiming the map.
        if (controller.isInclining || controller.isRotating) return true;

        controller.isMoving = true;
        if (controller.eventListener != null) {
            controller.eventListener.onTranslateBegin();
        }
        return true;
    }

    /**
     * Handle the triggered end drag gesture event.
     */
    public void onMoveEnd(MoveGestureDetector detector) {
        if (!controller.isGestureAllowed()) return;

        if (!controller.moveEnabled) return;

        if (controller.isInclining || !controller.isMoving)
            return;

        if (controller.isIntervalElapsed()) {

            // Velocity is taken in pixels per 100 ms and applied as one last shift: a release at
            // 1500 px/s in X passes 150 to the translation.
            detector.getVelocityTracker().computeCurrentVelocity(100);
            float velocity_x = detector.getVelocityTracker().getXVelocity();
            float velocity_y = detector.getVelocityTracker().getYVelocity();
            IMLog.logd("######## -------- Move end X:" + velocity_x + ", deltaY:" + velocity_y);

            IMJniWrapper.jniMapTranslate(velocity_x, -1f * velocity_y);
            controller.startRendering();
        }

        controller.isMoving = false;
        if (controller.eventListener != null) {
            controller.eventListener.onTranslateEnd();
        }
    }
}

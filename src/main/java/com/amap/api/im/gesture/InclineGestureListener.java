/*
 * Turns incline detector callbacks into map tilt through the native wrapper, gated by the
 * handler's shared flags. Begin marks the handler as inclining only when no rotation, scale or
 * drag is active. Each step tilts the map and asks for frames, and end clears the flag so other
 * gestures can start again.
 */
package com.amap.api.im.gesture;

import com.amap.api.im.view.IMJniWrapper;

class InclineGestureListener extends InclineGestureAdapter {

    final MapGestureHandler controller;

    InclineGestureListener(MapGestureHandler controller) {
        this.controller = controller;
    }

    /**
     * Handle the triggered incline gesture event.
     */
    public boolean onIncline(InclineGestureDetector detector) {
        // Returning true even when blocked lets the detector move its previous event forward, so
        // no movement builds up for later.
        if (!controller.isGestureAllowed() || !controller.inclineEnabled) return true;

        float deltaY = detector.getFocusDeltaY();
        float x = detector.getPreviousFocusX();
        float y = detector.getPreviousFocusY();

        if (!controller.isInclining) return true;
        // Each pixel of focus movement counts as one degree, converted to radians and negated: a
        // focus moving down 18 px gives about -0.314.
        float deltaAngle = (float) (Math.PI * deltaY / 180f);
        deltaAngle = -1 * deltaAngle;

        IMJniWrapper.jniMapIncline(x, y, deltaAngle);

        if (controller.eventListener != null) {
            controller.eventListener.onIncline(-1f * deltaY, x, y);
        }

        controller.startRendering();
        return true;
    }

    /**
     * Handle the triggered start incline gesture event.
     */
    public boolean onInclineBegin(InclineGestureDetector detector) {
        if (!controller.isGestureAllowed() || !controller.inclineEnabled) return true;

        if (!controller.isRotating && !controller.isScaling && !controller.isMoving) controller.isInclining = true;

        if (controller.eventListener != null) {
            controller.eventListener.onInclineBegin();
        }

        return true;
    }

    /**
     * Handle the triggered end incline gesture event.
     */
    public void onInclineEnd(InclineGestureDetector detector) {
        // Cleared even when incline was switched off meanwhile, so other gestures are not blocked.
        controller.isInclining = false;
        if (!controller.isGestureAllowed() || !controller.inclineEnabled) return;

        if (controller.eventListener != null) {
            controller.eventListener.onInclineEnd();
        }
    }
}

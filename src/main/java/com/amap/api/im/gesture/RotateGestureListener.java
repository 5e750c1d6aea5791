/*
 * Turns rotate detector callbacks into map rotation through the native wrapper and keeps the
 * compass in step. Begin is refused while inclining; otherwise it marks the handler as rotating
 * and starts the 200 ms window that holds drags off. Each step rotates about the previous focus,
 * and end clears the flag.
 */
package com.amap.api.im.gesture;

import com.amap.api.im.view.IMJniWrapper;

/**
 * Rotate Gesture Listener
 */
class RotateGestureListener extends RotateGestureAdapter {

    private float lastRotation = 0;

    final MapGestureHandler controller;

    RotateGestureListener(MapGestureHandler controller) {
        this.controller = controller;

    }

    /**
     * Handle the triggered start rotate gesture event.
     */
    public boolean onRotateBegin(RotateGestureDetector detector) {
        boolean result = super.onRotateBegin(detector);

        if (!controller.isGestureAllowed()) return result;

        if (!controller.rotateEnabled) return result;

        // Returning false is what the detector stores as gestureAccepted for this rotation.
        if (controller.isInclining) return false;
        controller.isRotating = true;
        controller.recordActionTime();

        if (controller.eventListener != null) {
            controller.eventListener.onRotateBegin();
        }

        return result;
    }

    /**
     * Handle the triggered end rotate gesture event.
     */
    public void onRotateEnd(RotateGestureDetector detector) {
        super.onRotateEnd(detector);

        lastRotation = 0;
        // Cleared before the enable checks so that switching rotation off mid-gesture still lets
        // drags and inclines begin later.
        controller.isRotating = false;

        if (!controller.isGestureAllowed()) return;

        if (!controller.rotateEnabled) return;

        if (controller.eventListener != null) {
            controller.eventListener.onRotateEnd();
        }
    }

    /**
     * Handle the triggered rotate gesture event.
     */
    public boolean onRotate(RotateGestureDetector detector) {
        if (!controller.isGestureAllowed()) return true;

        if (!controller.rotateEnabled) return true;

        if (controller.isInclining || !controller.isRotating) return true;

        // Radians between the previous and current two-finger span angles; returning true below
        // moves the detector's previous event forward, so each delta covers one step.
        float rotationDelta = detector.getRotationDelta();
        float x = detector.getPreviousFocusX();
        float y = detector.getPreviousFocusY();
        // rotate delta with model coordinate
        IMJniWrapper.jniMapRotate(x, y, rotationDelta);
        lastRotation = rotationDelta;
        // The listener gets degrees: 0.1 rad becomes about 5.73.
        rotationDelta = (float) (rotationDelta / Math.PI * 180);

        if (controller.eventListener != null) {
            controller.eventListener.onRotate(rotationDelta, x, y);
        }

        if(controller.compassView != null) {

            float directionAngle = IMJniWrapper.jniGetMapRotate();
            directionAngle = (float) (directionAngle / Math.PI * 180);
            controller.compassView.updateAngle((int)directionAngle, false);
            controller.compassView.postInvalidate();
        }
        controller.startRendering();
        return true;
    }
}

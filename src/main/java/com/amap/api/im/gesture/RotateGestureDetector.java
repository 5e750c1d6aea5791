package com.amap.api.im.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * This class detects and recognizes the rotation gesture.
 */
public class RotateGestureDetector extends TwoPointerGestureDetector {

    // the specified Rotate Gesture Listener
    private final RotateGestureCallback listener;

    // The inner Rotate Gesture State
    private boolean inRotation;

    public RotateGestureDetector(Context context, RotateGestureCallback listener) {

        super(context);
        this.listener = listener;
    }

    /**
     * Deal with the starting event. There are two kinds of start event, comprising
     * ACTION_MOVE, and ACTION_POINTER_DOWN.
     *
     * @param actionCode MotionEvent#getAction()
     * @param event      MotionEvent
     */
    @Override
    protected void handleStartEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_DOWN: {
                // At least the second finger is on screen now.

                reset();    // Mostly for safety.
                prevEvent = MotionEvent.obtain(event);
                lastEventTime = 0;

                updateStateByEvent(event);
                // Here inRotation means the rotate is still pending. It begins on the first
                // recorded move where neither pointer is near a screen edge.
                inRotation = true;
                isNearEdge(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves that recordEvent rejects only probe the edge; the result is discarded.
                if (!recordEvent(event))
                    isNearEdge(event);
                else if (inRotation) {
                    inRotation = isNearEdge(event);
                    if (!inRotation) {
                        gestureAccepted = listener.onRotateBegin(this);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                if (!inRotation) {
                    break;
                }
                break;
            }
        }
    }

    /**
     * Deal with gesture-processing event. There are three kinds of event,
     * comprising ACTION_MOVE, ACTION_POINTER_UP and ACTION_CANCEL.
     *
     * @param actionCode MotionEvent#getAction()
     * @param event      MotionEvent
     */
    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_UP: {
                updateStateByEvent(event);

                // onRotateEnd is sent only if onRotateBegin was, which is when inRotation was
                // cleared.
                if (!inRotation) {
                    listener.onRotateEnd(this);
                }

                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                if (!inRotation) {
                    listener.onRotateEnd(this);
                }

                reset();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                updateStateByEvent(event);

                // Only accept the event if our relative pressure within
                // this two dimensional point is non-zero. Ignores
                // pathological cases like someone just holding down the
                // touch screen and not actually moving the finger.
                if (currLen / prevLen > 0 && listener.onRotate(this)) {
                    // As in the move detector, the baseline only advances on an accepted step.
                    prevEvent.recycle();
                    prevEvent = MotionEvent.obtain(event);
                }
                break;
            }
        }
    }

    /**
     * Reset to the initial state
     */
    @Override
    protected void reset() {
        super.reset();
        inRotation = false;
    }

    /**
     * Get the rotation angle between the current and previous touch events
     *
     * @return the angle in radians
     */
    public float getRotationDelta() {
        // Previous angle minus current angle, in radians, not wrapped. Spans (100, 0) then (0,
        // 100) give -π/2, and a span crossing the negative x axis can give values near ±2π.
        double diffRadian = Math.atan2(prevSpanY, prevSpanX) - Math.atan2(currSpanY, currSpanX);
        return (float) diffRadian;
    }
}

package com.amap.api.im.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * This class detects drag gesture information.
 */
public class MoveGestureDetector extends BaseGestureDetector {

    // Pre-defined PointF
    private static final PointF ZERO_POINT = new PointF();

    // Represents the specified listener.
    private final MoveGestureCallback listener;
    // current screen Focus point
    private PointF currentFocus;
    // previous screen Focus point
    private PointF previousFocus;

    private PointF focusBuffer = new PointF();
    // the Focus Point delta
    private PointF focusDelta = new PointF();

    /**
     * Pixel distances compared with getMoveDistance(): one finger starts a drag after 3, several
     * fingers need 10.
     */
    protected final int largeDistanceThreshold = 10;
    protected final int smallDistanceThreshold = 3;


    public MoveGestureDetector(Context context, MoveGestureCallback listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Deal with gesture-start events. There are two kinds of start event, comprising ACTION_DOWN
     * and ACTION_MOVE.
     *
     * @param actionCode MotionEvent#getAction()
     * @param event      The MotionEvent object holding the current state of the touch events
     */
    @Override
    protected void handleStartEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_DOWN: {
                reset();  // Mostly for safety.
                // Copies the event, since the one passed in is recycled after dispatch.
                prevEvent = MotionEvent.obtain(event);
                lastEventTime = 0;

                updateStateByEvent(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                recordEvent(event);

                if (getMoveDistance() < smallDistanceThreshold) {
                    return;
                }

                // multi-pointer moves need the larger distance threshold
                if (event.getPointerCount() != 1 && getMoveDistance() < largeDistanceThreshold)
                    return;

                // Do the callback to gesture detector's listener.
                gestureAccepted = listener.onMoveBegin(this);
                break;
            }
        }
    }

    /**
     * Deal with gesture-processing event. There are three kinds of event,
     * comprising ACTION_MOVE, ACTION_UP and ACTION_CANCEL.
     *
     * @param actionCode MotionEvent#getAction()
     * @param event      MotionEvent
     */
    @Override
    protected void handleInProgressEvent(int actionCode, MotionEvent event) {
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE: {
                // Update state
                updateStateByEvent(event);

                // Only accept the event if our relative pressure within
                // this two dimensional point is non-zero. Ignores
                // pathological cases like someone just holding down the
                // touch screen and not actually moving the finger.
                if (currLen / prevLen > 0 && listener.onMove(this)) {
                    // prevEvent advances only when onMove accepts, so a rejected delta is folded
                    // into the next one.
                    prevEvent.recycle();
                    prevEvent = MotionEvent.obtain(event);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // A cancel ends the drag like a lift, including the fling applied in
                // MoveGestureListener.
                listener.onMoveEnd(this);
                reset();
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
    }

    /**
     * Update by key move event
     *
     * @param event MotionEvent
     */
    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);

        final MotionEvent prev = prevEvent;

        // Calculate current and previous Focus.
        currentFocus = calculateCentroid(event);
        previousFocus = calculateCentroid(prev);

        // Check if fingers 'up' / 'down' events have happened between previous & current events
        boolean pointerCountChanged = (prev.getPointerCount() != event.getPointerCount());

        // Determine the Focus Point delta value
        if (pointerCountChanged) { // a finger has gone down or up
            // Shared static instance; callers of getFocusDelta() must not modify the returned
            // point.
            focusDelta = ZERO_POINT;
        } else {
            focusDelta = new PointF(currentFocus.x - previousFocus.x, currentFocus.y - previousFocus.y);
        }
    }

    /**
     * Calculate the Focus Point
     *
     * @param event MotionEvent
     * @return the centroid of all pointers
     */
    private PointF calculateCentroid(MotionEvent event) {
        // Calculate the "focus" point --> the centroid location
        final int pointerCount = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < pointerCount; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }

        // A MotionEvent always has at least one pointer, so the division is defined.
        x = x / pointerCount;
        y = y / pointerCount;

        return new PointF(x, y);
    }

    /**
     * Get the Focus Point delta
     */
    public PointF getFocusDelta() {
        return this.focusDelta;
    }
}

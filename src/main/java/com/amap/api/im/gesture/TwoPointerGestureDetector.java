package com.amap.api.im.gesture;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * This class serves as a base class for two-finger gesture detection. It is abstract and needs to be inherited.
 */
public abstract class TwoPointerGestureDetector extends BaseGestureDetector {

    // Edge border threshold
    private final float edgeSlop;
    // The maximum effective X-scroll border value in the current screen dimension
    private float maxX;
    // The maximum effective Y-scroll border value in the current screen dimension
    private float maxY;

    protected float prevSpanX;
    protected float prevSpanY;
    protected float currSpanX;
    protected float currSpanY;
    private float lastRotationX;
    private float lastRotationY;

    public TwoPointerGestureDetector(Context context) {
        super(context);
        // Density-scaled edge band in pixels.
        edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    /**
     * Deal with the starting event.
     *
     * @param actionCode MotionEvent#getAction()
     * @param event      MotionEvent
     */
    @Override
    protected abstract void handleStartEvent(int actionCode, MotionEvent event);

    /**
     * Deal with gesture-processing event.
     *
     * @param actionCode MotionEvent#getAction()
     * @param event      MotionEvent
     */
    @Override
    protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

    /**
     * Update touch information according to the event
     *
     * @param event MotionEvent
     */
    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);
        final MotionEvent prev = prevEvent;

        lastRotationX = -1;
        lastRotationY = -1;

        // Both events need at least two pointers; getX(1) throws for a missing pointer index.
        float prevX0 = prev.getX(0);
        float prevY0 = prev.getY(0);
        float prevX1 = prev.getX(1);
        float prevY1 = prev.getY(1);

        // Spans run from pointer 0 to pointer 1 and keep their sign, so the rotation angle follows
        // that direction.
        prevSpanX = prevX1 - prevX0;
        prevSpanY = prevY1 - prevY0;

        float currX0 = event.getX(0);
        float currY0 = event.getY(0);
        float currX1 = event.getX(1);
        float currY1 = event.getY(1);
        currSpanX = currX1 - currX0;
        currSpanY = currY1 - currY0;
    }

    protected static float getPointerScreenX(MotionEvent event, int index) {

        float offset = event.getRawX() - event.getX();
        // Returns 0 for a missing pointer, which falls inside the edge band whenever edgeSlop is
        // positive.
        if (index < event.getPointerCount())
            return event.getX(index) + offset;

        return 0;
    }

    protected static float getPointerScreenY(MotionEvent event, int index) {

        float offset = event.getRawY() - event.getY();
        if (index < event.getPointerCount())
            return event.getY(index) + offset;

        return 0;
    }

    /**
     * Check whether either of the first two pointers is close to the screen edge
     */
    protected boolean isNearEdge(MotionEvent event) {

        // get screen width and height
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Read on every call so that a change in display size or orientation is picked up.
        this.maxX = displayMetrics.widthPixels - edgeSlop;
        this.maxY = displayMetrics.heightPixels - edgeSlop;

        // Pointer 0 is read in raw screen coordinates, pointer 1 through getPointerScreenX/Y.
        float x = event.getRawX();
        float y = event.getRawY();
        float x2 = getPointerScreenX(event, 1);
        float y2 = getPointerScreenY(event, 1);

        boolean p1Edge = false;
        boolean p2Edge = false;
        if (x < edgeSlop || y < edgeSlop || x > maxX || y > maxY) {
            p1Edge = true;
        }

        if (x2 < edgeSlop || y2 < edgeSlop || x2 > maxX || y2 > maxY) {
            p2Edge = true;
        }

        // Either pointer inside the band is enough.
        if (p1Edge && p2Edge) {
            return true;
        } else if (p1Edge) {
            return true;
        } else if (p2Edge) {
            return true;
        }

        return false;
    }

    /**
     * Get the X coordinate of the previous focus.
     */
    public float getPreviousFocusX() {
        // Pivot for rotate and incline steps: the midpoint of the first two pointers of the last
        // accepted event.
        return (float) ((prevEvent.getX(1) + prevEvent.getX(0)) / 2.0f);
    }

    /**
     * Get the Y coordinate of the previous focus.
     */
    public float getPreviousFocusY() {
        return (float) ((prevEvent.getY(1) + prevEvent.getY(0)) / 2.0f);
    }
}

package com.amap.api.im.gesture;

import android.content.Context;
import android.view.MotionEvent;

import com.amap.api.im.util.IMLog;

/**
 * This class detects and recognizes the two-pointer touch event around the incline gesture.
 */
public class InclineGestureDetector extends TwoPointerGestureDetector {

    // midpoint of the first two pointers in the previous and current event
    private float prevFocusY;
    private float currFocusY;
    private float prevFocusX;
    private float currFocusX;

    // Represents the specified listener.
    private final InclineGestureCallback listener;

    private int gestureState;

    private int moveCount = 0;
    private float totalSpanDx;
    private float totalSpanDy;// Accumulated change of the Y span between the two touch points
    /**
     * STATE_SCALING stands for any non-incline gesture. Only STATE_INCLINING is final until reset;
     * the other states are reclassified on each start-phase move.
     */
    private final int STATE_INCLINING = 0;
    private final int STATE_SCALING = 1;
    private final int STATE_UNDECIDED = 2;
    private float totalDx0;// The total X displacement of the first touch point between the start and end of the gesture
    private float totalDy0;// The total Y displacement of the first touch point between the start and end of the gesture
    private float totalDx1;// The total X displacement of the second touch point between the start and end of the gesture
    private float totalDy1;// The total Y displacement of the second touch point between the start and end of the gesture
    private float prevSpanDx = 0;
    private float prevSpanDy = 0;

    public InclineGestureDetector(Context context, InclineGestureCallback listener) {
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
                reset();
                prevEvent = MotionEvent.obtain(event);

                updateTouchHistory(event);
                lastEventTime = 0;
                // Right after reset moveCount is at most 1, so this classification is always
                // STATE_UNDECIDED and onInclineBegin waits for later moves.
                gestureState = classifyGesture(event);

                if (gestureState == STATE_INCLINING) {
                    gestureAccepted = listener.onInclineBegin(this);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (gestureState == STATE_INCLINING)
                    break;

                updateTouchHistory(event);
                gestureState = classifyGesture(event);

                if (gestureState == STATE_INCLINING) {
                    gestureAccepted = listener.onInclineBegin(this);
                }

                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                if (gestureState == STATE_INCLINING) {
                    break;
                }
                break;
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

        IMLog.logd("######## -------- ======= actionCode:" + actionCode);
        switch (actionCode) {
            case MotionEvent.ACTION_POINTER_UP: {
                IMLog.logd("######## -------- ACTION_POINTER_UP");

                if (gestureState == STATE_INCLINING) {
                    // onInclineEnd pairs with onInclineBegin; gestures classified otherwise end
                    // silently.
                    listener.onInclineEnd(this);
                }

                reset();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                IMLog.logd("######## -------- ACTION_CANCEL");
                if (gestureState == STATE_INCLINING) {
                    listener.onInclineEnd(this);
                }

                reset();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                updateTouchHistory(event);

                // Only accept the event if our relative pressure within
                // this two dimensional point is non-zero.Ignores
                // pathological cases like someone just holding down the
                // touch screen and not actually moving the finger.
                if (currLen / prevLen > 0 && Math.abs(getFocusDeltaY()) > 0.5f && listener.onIncline(this)) {
                    prevEvent.recycle();
                    prevEvent = MotionEvent.obtain(event);
                }
                break;
            }
        }
    }

    /**
     * Update the touch information history
     *
     * @param event MotionEvent
     */
    private void updateTouchHistory(MotionEvent event) {
        // Shifts currEvent into prevEvent. On the first call after reset both hold copies of the
        // same event, so the first delta is zero.
        final MotionEvent currentEvent = MotionEvent.obtain(event);

        // Recycle 'prev' event if it's no longer our previous event.
        if (prevEvent != null) {
            prevEvent.recycle();
        }

        // If currEvent == null, first time since the start of current stroke.
        if (currEvent == null)
            prevEvent = MotionEvent.obtain(event);
        else prevEvent = currEvent;
        currEvent = currentEvent;

        // Local copy shadows the field for the rest of the method.
        MotionEvent prevEvent = this.prevEvent;

        // Spans are updated only from events with two or more pointers; otherwise the previous
        // values stay.
        if (prevEvent.getPointerCount() >= 2) {
            float x1 = prevEvent.getX(0);
            float y1 = prevEvent.getY(0);
            float x2 = prevEvent.getX(1);
            float y2 = prevEvent.getY(1);
            prevSpanX = x2 - x1;
            prevSpanY = y2 - y1;
        }

        if (currentEvent.getPointerCount() >= 2) {
            float x1 = currentEvent.getX(0);
            float y1 = currentEvent.getY(0);
            float x2 = currentEvent.getX(1);
            float y2 = currentEvent.getY(1);
            currSpanX = x2 - x1;
            currSpanY = y2 - y1;
        }

        // Totals grow only when both events have two pointers. Pointers are taken by index 0 and
        // 1, so each total follows whichever finger holds that index.
        if (currentEvent.getPointerCount() >= 2 && prevEvent.getPointerCount() >= 2) {
            totalSpanDx += currSpanX - prevSpanX;
            totalSpanDy += currSpanY - prevSpanY;
            ++moveCount;

            float currX0 = currentEvent.getX(0);
            float prevX0 = prevEvent.getX(0);

            float currX1 = currentEvent.getX(1);
            float prevX1 = prevEvent.getX(1);

            float currY0 = currentEvent.getY(0);
            float prevY0 = prevEvent.getY(0);

            float currY1 = currentEvent.getY(1);
            float prevY1 = prevEvent.getY(1);

            // add displacement to the total displacement
            float deltaX0 = currX0 - prevX0;
            float deltaX1 = currX1 - prevX1;
            float deltaY0 = currY0 - prevY0;
            float deltaY1 = currY1 - prevY1;

            totalDx0 += deltaX0;
            totalDy0 += deltaY0;
            totalDx1 += deltaX1;
            totalDy1 += deltaY1;

            // updateStateByEvent reads pointer 1 of both events, which this branch guarantees.
            updateStateByEvent(currentEvent);
        }
    }

    /**
     * Reset the inner Incline Gesture state.
     */
    @Override
    protected void reset() {
        super.reset();
        gestureState = STATE_UNDECIDED;
        prevFocusY = 0;
        currFocusY = 0;

        moveCount = 0;
        totalDx0 = 0;
        totalDy0 = 0;
        totalDx1 = 0;
        totalDy1 = 0;
        totalSpanDx = 0;
        totalSpanDy = 0;
        prevSpanDx = 0;
        prevSpanDy = 0;

    }

    /**
     * Update touch information according to the event
     *
     * @param event MotionEvent
     */
    @Override
    protected void updateStateByEvent(MotionEvent event) {
        super.updateStateByEvent(event);

        final MotionEvent prevEvent = this.prevEvent;

        // Midpoint of the first two pointers only, unlike the centroid of all pointers used for
        // drags.
        prevFocusY = (prevEvent.getY(0) + prevEvent.getY(1)) / 2.0f;
        currFocusY = (event.getY(0) + event.getY(1)) / 2.0f;
        prevFocusX = (prevEvent.getX(0) + prevEvent.getX(1)) / 2.0f;
        currFocusX = (event.getX(0) + event.getX(1)) / 2.0f;
    }

    @Override
    protected boolean isNearEdge(MotionEvent event) {
        return super.isNearEdge(event);
    }

    /**
     * Get the dy value according to the current event
     */
    private double getCurrentSpanDy() {
        double result = 0;
        if (currEvent.getPointerCount() >= 2) {
            float y1 = currEvent.getY(0);
            float y2 = currEvent.getY(1);
            result = y2 - y1;
        }
        return result;
    }

    /**
     * Get the dx value according to the current event
     */
    private double getCurrentSpanDx() {
        double result = 0;
        if (currEvent.getPointerCount() >= 2) {
            float x1 = currEvent.getX(0);
            float x2 = currEvent.getX(1);
            result = x2 - x1;
        }
        return result;
    }

    /**
     * An incline gesture moves both fingers roughly vertically while the span between them
     * stays nearly unchanged, so we put constraints on the angle and displacement.
     *
     * @return STATE_INCLINING, STATE_SCALING for any other gesture, or STATE_UNDECIDED
     */
    protected int classifyGesture(MotionEvent event) {

        int result = STATE_UNDECIDED;
        float dy = Math.abs(totalDy0);
        float dx = Math.abs(totalDx0);

        double theta = Math.abs(Math.atan2(totalSpanDy, totalSpanDx));
        IMLog.logd("######## -------- mTotalCount:" + moveCount);

        // No decision is made before more than four two-pointer moves, and none while the first
        // finger has moved exactly zero along either axis.
        if (dy == 0 || dx == 0 || moveCount <= 4)
            return STATE_UNDECIDED;

        // Condition 1: do not process when any X or Y reaches the edge
        if (isNearEdge(event)) return STATE_SCALING;

        double currDy = getCurrentSpanDy();
        double currDx = getCurrentSpanDx();

        // Direction of each finger's accumulated movement, folded into 0..π.
        double angle0 = Math.abs(Math.atan2(totalDy0, totalDx0));
        double angle1 = Math.abs(Math.atan2(totalDy1, totalDx1));

        // Both span components changed by less than 27 px, meaning the fingers kept their distance
        // and moved together.
        boolean spanKept = Math.abs(totalSpanDy) < 27 && Math.abs(totalSpanDx) < 27;

        // The accepted direction window is π/2 ± 1.2 rad, about 0.37 to 2.77 rad (21 to 159
        // degrees). Movement (5, 40) gives 1.45 rad and qualifies; (40, 5) gives 0.12 rad and does
        // not.
        float tolerance = 1.2f;
        float rightAngle = (float) Math.PI / 2;
        float minAngle = rightAngle - tolerance;
        float maxAngle = rightAngle + tolerance;

        boolean isGesture = false;
        if (spanKept && (minAngle < angle0 && angle0 < maxAngle && minAngle < angle1 && angle1 < maxAngle)) {
            isGesture = true;
        } else {
            isGesture = false;
        }

        if (!isGesture && currEvent.getPointerCount() >= 2) {

            float px = currEvent.getX(1) - currEvent.getX(0);
            float py = currEvent.getY(1) - currEvent.getY(0);
            float dp = Math.abs(px - prevSpanDx) + Math.abs(py - prevSpanDy);

            // Second test: the current span lies within 10 px (summed over x and y) of
            // prevSpanDx/prevSpanDy, and its vertical part has the same sign. The previous span
            // must also be less than twice as wide as tall.
            if (dp < 10 && py * prevSpanDy > 0 && Math.abs(prevSpanDy) > 0.1) {
                if (Math.abs(prevSpanDx / prevSpanDy) < 2.0f)
                    isGesture = true;
            }
        }
        // The span of this classification is the previous span of the next one.
        prevSpanDx = (float) currDx;
        prevSpanDy = (float) currDy;

        if (isGesture) {
            result = STATE_INCLINING;
        } else {
            result = STATE_SCALING;
        }

        return result;
    }

    /**
     * Get the Y-scroll distance of two fingers.
     *
     * @return part of the incline gesture based on two fingers
     */
    public float getFocusDeltaY() {
        // Positive when the fingers move down the screen.
        return currFocusY - prevFocusY;

    }
}

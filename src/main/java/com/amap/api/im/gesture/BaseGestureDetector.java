package com.amap.api.im.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Base of the gesture detectors: keeps the previous and current event of a stroke, the pressures
 * and the velocity, and hands each event to the start or in-progress handler.
 */
public abstract class BaseGestureDetector {

    protected final Context context;
    protected MotionEvent prevEvent;
    protected MotionEvent currEvent;
    protected boolean gestureAccepted;
    protected long lastEventTime;
    protected float currLen;
    protected float prevLen;

    private VelocityTracker velocityTracker;
    private int recordedMoves;
    private float startX;
    private float startY;

    public BaseGestureDetector(Context context) {
        this.context = context;
    }

    public boolean onTouchEvent(MotionEvent event) {
        final int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
        if (actionCode == MotionEvent.ACTION_DOWN || velocityTracker == null) {
            if (velocityTracker != null) {
                velocityTracker.recycle();
            }
            velocityTracker = VelocityTracker.obtain();
            startX = event.getX();
            startY = event.getY();
        }
        velocityTracker.addMovement(event);
        if (!gestureAccepted) {
            handleStartEvent(actionCode, event);
        } else {
            handleInProgressEvent(actionCode, event);
        }
        return true;
    }

    protected abstract void handleStartEvent(int actionCode, MotionEvent event);

    protected abstract void handleInProgressEvent(int actionCode, MotionEvent event);

    protected void updateStateByEvent(MotionEvent curr) {
        if (currEvent != null && currEvent != curr) {
            currEvent.recycle();
        }
        currEvent = curr == currEvent ? curr : MotionEvent.obtain(curr);
        lastEventTime = curr.getEventTime() - (prevEvent == null ? curr.getEventTime() : prevEvent.getEventTime());
        currLen = curr.getPressure(curr.getActionIndex());
        prevLen = prevEvent == null ? currLen : prevEvent.getPressure(prevEvent.getActionIndex());
    }

    /**
     * Takes a move into the state when it has as many pointers as the stroke's previous event.
     * True from the fifth such move on: by then the incline detector, which needs more than four
     * two-finger moves, has told an incline from a rotation.
     */
    protected boolean recordEvent(MotionEvent event) {
        if (prevEvent == null || prevEvent.getPointerCount() != event.getPointerCount()) {
            return false;
        }
        updateStateByEvent(event);
        return ++recordedMoves >= 5;
    }

    /**
     * Pixels the first pointer has moved since the stroke began.
     */
    protected float getMoveDistance() {
        if (currEvent == null) {
            return 0;
        }
        float dx = currEvent.getX() - startX;
        float dy = currEvent.getY() - startY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public VelocityTracker getVelocityTracker() {
        return velocityTracker;
    }

    protected void reset() {
        if (prevEvent != null) {
            prevEvent.recycle();
            prevEvent = null;
        }
        if (currEvent != null) {
            currEvent.recycle();
            currEvent = null;
        }
        gestureAccepted = false;
        recordedMoves = 0;
    }
}

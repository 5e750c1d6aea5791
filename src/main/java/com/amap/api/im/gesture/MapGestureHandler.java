package com.amap.api.im.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.view.CompassView;
import com.amap.api.im.view.IMIndoorGLMapView;
import com.amap.api.im.view.MapChangeListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Map gesture control class, which dispatches touch events to the drag, scale, rotate, incline and tap gesture detectors.
 */
public class MapGestureHandler {

    /**
     * Keys into gestureStates; the constructor seeds every key with false.
     */
    private final int rotateKey = 1;
    private final int scaleKey = 2;
    private final int moveKey = 3;

    private final int inclineKey = 4;
    private Map gestureStates = new HashMap();

    /**
     * State flags shared by the listeners so that one gesture blocks the others. While isInclining
     * is set, drags, rotations and scale steps are ignored. An incline only starts when none of
     * rotate, scale or move is active.
     */
    boolean isRotating = false;
    boolean isScaling = false;
    boolean isInclining = false;
    boolean isMoving = false;
    /**
     * This is static, so the 200 ms window is shared by every handler instance: a rotate or scale
     * in one map view also holds back drags in another.
     */
    private static long lastActionTime = 0;
    private float mapAngle = -90;

    private InclineGestureDetector inclineDetector;
    private RotateGestureDetector rotateDetector;
    private MoveGestureDetector moveDetector;
    private GestureDetector tapDetector;
    private ScaleGestureDetector scaleDetector;
    private Context context = null;
    IMIndoorGLMapView mapView = null;
    MapChangeListener mapChangeListener = null;
    CompassView compassView = null;
    IMMapEventListener eventListener = null;
    /**
     * Master switch; every listener callback checks it before the per-gesture flag below.
     */
    private boolean gesturesEnabled = true;
    boolean inclineEnabled = true;
    boolean rotateEnabled = true;
    boolean scaleEnabled = true;
    boolean moveEnabled = true;
    boolean singleTapEnabled = true;
    boolean doubleTapEnabled = true;
    boolean longPressEnabled=true;
    String selectedSourceId = null;

    /**
     * Create a default MapGestureHandler.
     *
     * @param context ApplicationContext
     */
    public MapGestureHandler(Context context) {

        this.context = context;
        inclineDetector = new InclineGestureDetector(context, new InclineGestureListener(this));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureListener(this));
        rotateDetector = new RotateGestureDetector(context, new RotateGestureListener(this));
        moveDetector = new MoveGestureDetector(context, new MoveGestureListener(this));
        tapDetector = new GestureDetector(context, new TapGestureListener(this));
        gestureStates.put(rotateKey, false);
        gestureStates.put(scaleKey, false);
        gestureStates.put(moveKey, false);
        gestureStates.put(inclineKey, false);
    }

    /**
     * Record the time when the action takes effect.
     */
    final void recordActionTime() {
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Whether at least 200 ms have passed since the last recorded action.
     */
    final boolean isIntervalElapsed() {

        // Rotation begin and each scale step record the time. Drags and move-end flings are
        // applied only once 200 ms have passed. Example: a scale step at t=1000 blocks drag frames
        // until t=1200.
        if ((System.currentTimeMillis() - lastActionTime) < 200) {

            return false;
        } else {
            return true;
        }
    }

    /**
     * Whether gestures may be handled at all.
     */
    final boolean isGestureAllowed() {
        return gesturesEnabled;
    }

    /**
     * Dispatch the gesture.
     *
     * @param event MotionEvent
     * @return always true
     */
    public boolean dispatchTouchEvent(MotionEvent event) {

        // recognize the incline gesture
        inclineDetector.onTouchEvent(event);
        // recognize the scale gesture
        scaleDetector.onTouchEvent(event);
        // recognize the rotate gesture
        rotateDetector.onTouchEvent(event);
        // recognize the move gesture
        moveDetector.onTouchEvent(event);
        // recognize the tap gesture
        tapDetector.onTouchEvent(event);
        // Every detector sees every event, whatever the others do. Incline runs first so that its
        // isInclining flag is already updated when the scale, rotate and move listeners check it
        // for the same event.
        return true;
    }

    /**
     * IMMapEventListener
     */
    public void setEventListener(IMMapEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * MapView
     */
    public void setMapView(IMIndoorGLMapView mapView) {
        // Must be set before the first gesture gets through its checks, because startRendering()
        // calls mapView.startRendering() without a null check.
        this.mapView = mapView;
    }

    /**
     * Asks for frames that show what a gesture changed: the map view's, unless a subclass hands the
     * request on elsewhere.
     */
    void startRendering() {
        mapView.startRendering();
    }

    /**
     * is AllowAllGestures
     */
    public boolean isGesturesEnabled() {
        return gesturesEnabled;
    }

    /**
     * set AllowAllGestures
     */
    public void setGesturesEnabled(boolean gesturesEnabled) {
        this.gesturesEnabled = gesturesEnabled;
    }

    /**
     * is AllowInclineGestures
     */
    public boolean isInclineEnabled() {
        return inclineEnabled;
    }

    /**
     * set AllowInclineGestures
     */
    public void setInclineEnabled(boolean inclineEnabled) {
        this.inclineEnabled = inclineEnabled;
    }

    /**
     * MapChangeListener
     */
    public void setMapChangeListener(MapChangeListener mapChangeListener) {
        this.mapChangeListener = mapChangeListener;
    }

    /**
     * The source id selected by the last single tap.
     */
    public String getSelectedSourceId() {
        // Null until a single tap happens while an event listener is set.
        return selectedSourceId;
    }

    /**
     * notify the event handler that the map has been changed if a gesture made the map's state changed.
     */
    public void notifyMapChanged(){
        // Requires setMapChangeListener first; there is no null check here.
        mapChangeListener.onMapChanged();
    }

    /**
     * is AllowRotateGestures
     */
    public boolean isRotateEnabled() {
        return rotateEnabled;
    }

    /**
     * set AllowRotateGestures
     */
    public void setRotateEnabled(boolean rotateEnabled) {
        this.rotateEnabled = rotateEnabled;
    }

    /**
     * is AllowScaleGestures
     */
    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    /**
     * set AllowScaleGestures
     */
    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    /**
     * is AllowMoveGestures
     */
    public boolean isMoveEnabled() {
        return moveEnabled;
    }

    /**
     * set AllowMoveGestures
     */
    public void setMoveEnabled(boolean moveEnabled) {
        this.moveEnabled = moveEnabled;
    }

    /**
     * is AllowSingleTapGestures
     */
    public boolean isSingleTapEnabled() {
        return singleTapEnabled;
    }

    /**
     * set AllowSingleTapGestures
     */
    public void setSingleTapEnabled(boolean singleTapEnabled) {
        this.singleTapEnabled = singleTapEnabled;
    }

    /**
     * is AllowDoubleTapGestures
     */
    public boolean isDoubleTapEnabled() {
        return doubleTapEnabled;
    }

    /**
     * set AllowDoubleTapGestures
     */
    public void setDoubleTapEnabled(boolean doubleTapEnabled) {
        this.doubleTapEnabled = doubleTapEnabled;
    }

    /**
     * is AllowLongPressGestures
     */
    public boolean isLongPressEnabled() {
        return longPressEnabled;
    }

    /**
     * set AllowLongPressGestures
     */
    public void setLongPressEnabled(boolean longPressEnabled) {
        this.longPressEnabled = longPressEnabled;
    }

    /**
     * Setting **compassView**, used to update the direction arrow while rotating.
     */
    public void setCompassView(CompassView compassView){ this.compassView = compassView;}
}

/*
 * Hosts the indoor map as an OpenGL ES 2 surface. The constructor runs the native surface setup
 * with colour settings from the app's assets, installs a MapRenderer in when-dirty mode, and
 * creates a MapGestureHandler that receives all touches. Most public methods delegate to the
 * gesture handler, the renderer or IMJniWrapper. startRendering switches to continuous mode. run,
 * as a Runnable, keeps continuous mode while stepFrame reports native work, sleeping frameDelay ms
 * between checks, then drops back to when-dirty.
 */
package com.amap.api.im.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.amap.api.im.gesture.MapGestureHandler;
import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.util.IMAssetsManager;
import com.amap.api.im.util.IMLog;

public class IMIndoorGLMapView extends GLSurfaceView implements Runnable{


    private Context context = null;
    private MapGestureHandler gestureController = null;
    /**
     * Registered with GLSurfaceView and given a back-reference to this view, so the two are linked
     * both ways.
     */
    private MapRenderer renderer;
    /**
     * Set at the start of run and cleared by stepFrame once nothing is left to draw.
     */
    private boolean drawRequested = false;
    private int remainingSteps = 0;
    /**
     * Sleep in milliseconds between stepFrame checks in run.
     */
    private int frameDelay = 25;
    private int maxFrames = 1000;
    private Thread drawThread = null;
    /**
     * True only while run's loop is active.
     */
    private boolean running = false;

    public IMIndoorGLMapView(Context context) {
        super(context);
        // Native surface setup comes first, before any GL configuration on this view.
        IMJniWrapper.jniSurfaceCreated(IMAssetsManager.getColorCategoryType(context),IMAssetsManager.getColorTypeStyle(context));
        this.context = context;
        // GLSurfaceView requires the client version and config chooser to be set before
        // setRenderer.
        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(new ConfigChooser());
        this.renderer = new MapRenderer();
        this.renderer.setContext(this.getContext());
        this.setRenderer(this.renderer);
        this.renderer.setMapView(this);
        // setRenderMode needs the GL thread that setRenderer creates, so it must come after it.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        this.gestureController = new MapGestureHandler(context);
        this.gestureController.setMapView(this);
        this.setWillNotCacheDrawing(false);
        this.setDrawingCacheEnabled(true);
        this.setWillNotDraw(false);
        IMLog.logd("####### IMIndoorGLMapView init :" + Thread.currentThread().getId());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result;
        // Locks on this view, so touch dispatch cannot overlap other code that synchronizes on the
        // same view.
        synchronized(this) {
            result = this.gestureController.dispatchTouchEvent(ev);
        }

        return result;
    }

    public void onPause() {
        IMLog.logd("####### -------- =========   onPause");
        super.onPause();
    }

    public void onResume() {
        IMLog.logd("####### -------- =========   onResume");
        super.onResume();
    }

    public int getCurrentFloorNo() {
        return IMJniWrapper.jniGetCurrentFloorNo();
    }

    public void setGestureEnable(boolean gestureEnable) {
        this.gestureController.setGesturesEnabled(gestureEnable);
    }

    public boolean isGestureEnable() {
        return this.gestureController.isGesturesEnabled();
    }

    public void setShoveGestureEnable(boolean shoveGestureEnable) {
        this.gestureController.setInclineEnabled(shoveGestureEnable);
    }

    public boolean isShoveGestureEnable() {
        return this.gestureController.isInclineEnabled();
    }

    public boolean isRotateEnable() {
        return this.gestureController.isRotateEnabled();
    }

    public void setRotateEnable(boolean rotateEnable) {
        this.gestureController.setRotateEnabled(rotateEnable);

    }

    public boolean isScaleEnable() {
        return this.gestureController.isScaleEnabled();
    }

    public void setScaleEnable(boolean scaleEnable) {
        this.gestureController.setScaleEnabled(scaleEnable);
    }

    public boolean isTranslateEnable() {
        return this.gestureController.isMoveEnabled();
    }

    public void setTranslateEnable(boolean translateEnable) {
        this.gestureController.setMoveEnabled(translateEnable);
    }

    public boolean isSingleTapEnable() {
        return this.gestureController.isSingleTapEnabled();
    }

    public void setSingleTapEnable(boolean singleClickEnable) {
        this.gestureController.setSingleTapEnabled(singleClickEnable);
    }

    public boolean isDoubleTapEnable() {
        return this.gestureController.isDoubleTapEnabled();
    }

    public void setDoubleTapEnable(boolean doubleTapEnable) {
        gestureController.setDoubleTapEnabled(doubleTapEnable);
    }

    public boolean isLongPressEnable() {
        return this.gestureController.isLongPressEnabled();
    }

    public void setLongPressEnable(boolean longPressEnable) {
        this.gestureController.setLongPressEnabled(longPressEnable);

    }

    public String getCurrentBuildingId() {
        return IMJniWrapper.jniGetCurrentBuildingId();
    }

    public void startRendering() {
        // Passes 1 to the renderer's setRenderFrames after switching to continuous mode.
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
        this.renderer.setRenderFrames(1);
    }

    /**
     * jniPrepareDraw is called on every step, even when no draw is requested. Example:
     * drawRequested true, remainingSteps 0 and pendingDraws 2 returns true and leaves
     * remainingSteps at -1; a later call with pendingDraws 0 returns false and clears
     * drawRequested.
     */
    private boolean stepFrame() {
        boolean stepped = false;
        int pendingDraws = IMJniWrapper.jniPrepareDraw();
        if(this.drawRequested && (this.remainingSteps > 0 || pendingDraws > 0)) {
            stepped = true;
            IMLog.logd("####### --------- step:" + this.remainingSteps + ", pendingDraws:" + pendingDraws);
            // This can go below zero while pendingDraws keeps the loop alive.
            --this.remainingSteps;
        } else {
            this.drawRequested = false;
        }

        return stepped;
    }


    /**
     * Blocks until the native side has no pending draws, so it belongs on its own thread rather
     * than the UI thread.
     */
    public void run() {
        this.running = true;
        // Starting the loop requests the draw; stepFrame clears it once nothing is left to draw.
        this.drawRequested = true;
        this.setRenderMode(RENDERMODE_CONTINUOUSLY);
        // Keep rendering continuously while the native side still has frames to draw
        while(this.stepFrame()) {
            try {
                Thread.sleep((long)this.frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // Goes back to drawing only on request once the loop ends.
        this.setRenderMode(RENDERMODE_WHEN_DIRTY);
        this.running = false;
    }

    public void resetGestures() {
        gestureController.notifyMapChanged();
    }

    /**
     * The same listener is given to both the gesture handler and the renderer.
     */
    public void setMapEventListener(IMMapEventListener eventListener) {
        this.gestureController.setEventListener(eventListener);
        this.renderer.setMapEventListener(eventListener);
    }

    public void setLockDraw(boolean lock) {
        this.renderer.setLockDraw(lock);
    }

    /**
     * The scale view receives map changes through the gesture handler, not the renderer.
     */
    public void setPlottingScaleView(MapChangeListener plottingScaleView) {

        this.gestureController.setMapChangeListener(plottingScaleView);
    }

    public String getCurrentSelectSourceId() {
        return this.gestureController.getSelectedSourceId();
    }

    public void setCompassView(CompassView compassView) {
        this.gestureController.setCompassView(compassView);
    }
}

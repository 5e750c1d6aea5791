/*
 * Renders an indoor map on a GLSurfaceView by driving a native engine through IMJniWrapper, while
 * text and icons are drawn on the CPU into pixel buffers that are handed to the engine.
 * onSurfaceCreated reads the GL maximum texture size and packs every icon asset into one buffer.
 * Each onDrawFrame then applies pending floor and selection requests, rebuilds label texture
 * parameters when they are marked dirty, and draws the outdoor and feature labels the engine asks
 * for. Floor, selection and dirty state live in static fields that static setters write and the GL
 * thread consumes. The GL thread reports back through a Handler using message codes 1 (redraw), 2
 * (error dialog), 3 (animation finished) and 4 (floor changed).
 */
package com.amap.api.im.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.im.listener.IMMapEventListener;
import com.amap.api.im.mapcore.IMJniWrapper;
import com.amap.api.im.util.IMAssetsManager;
import com.amap.api.im.util.IMLog;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MapRenderer implements GLSurfaceView.Renderer{

	/**
	 * Static and shared by all renderers. Setting it makes the next drawn frame call
	 * setupFeatureTexture, and it is cleared before that call runs.
	 */
	private static boolean texturesDirty = false;
	private static volatile boolean floorChangePending = false;
	private static volatile int floorIndex = -9999;
	
	private Context context;
	
	/**
	 * Read on the GL thread in onSurfaceCreated. It is the row width limit for every text layout
	 * below and the cap on textureHeight.
	 */
	int maxTextureSize = 0;	
	int textureHeight = 0;
	/**
	 * 1 means frames are drawn until the engine reports no animation distance left (set by
	 * setRenderFrames). Message 3 resets it to 0.
	 */
	private int mapState = 0;
	private IMMapEventListener eventListener = null;
	
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	/**
	 * Set by onSurfaceChanged, not onSurfaceCreated, so frames only clear the screen until a size
	 * has been delivered.
	 */
	private boolean surfaceCreated = false;
	private boolean viewReady = false;
	private AssetManager assets =null;
	private IndoorMapView mapView = null;
	private IMIndoorGLMapView glMapView = null;
	private boolean lockDraw = false;
	private int frameIndex = 0;
	/**
	 * Feature label strings from jniLoadFeatureNames. They are indexed by the entries of
	 * drawIndices.
	 */
	private String[] featureNames;

	int lineHeight = 0;
	final float textSize = 30f;
	/**
	 * These arrays run parallel to featureNames and are filled by jniLoadFeatureAttrib in
	 * setupFeatureTexture.
	 */
	int[] featureColors;
	int[] featureFlags;
	int[] featureLevels;
	float textBaseline;
	/**
	 * Sized to the feature count and passed to jniDrawFrame. Its first num entries are then read
	 * as indexes into featureNames.
	 */
	int[] drawIndices ;
	Paint paint;
	/**
	 * Position in the feature text texture where the next string is placed. It carries over
	 * between frames and is reset to 0 only by setupFeatureTexture.
	 */
	int cursorX;
	int cursorY;
	private boolean surfaceInitialized = false;
	
	/**
	 * setContext must be called before the surface is created, because onSurfaceCreated
	 * dereferences context.
	 */
	public MapRenderer(){
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		IMLog.logd("####### -------- =========   onSurfaceCreated");
        IMLog.logd("####### IMRendererWrapper init :"+Thread.currentThread().getId());
        assets = context.getResources().getAssets();
        int[] maxTextureSize2 = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE,maxTextureSize2, 0);
        maxTextureSize = maxTextureSize2[0];
    	// On failure the error is posted to the handler, so the dialog is shown on the handler's
    	// thread rather than the GL thread.
    	if(!loadIcons()){
    		Message message = new Message();
            message.what = 2;
            Bundle bundle = new Bundle();
            bundle.putString("MSG", "Icon初始化失败,请检查Icon文件是否存在!" );
            message.setData(bundle);
            handler.sendMessage(message);
    		return;
    	}
	}
	
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		IMLog.logd("#######onSurfaceChanged  ThreadIDget  :"+Thread.currentThread().getId());
		// isSizeChanged returns true when either stored dimension is 0 or differs from the new
		// size. In that case the engine is resized and the label texture parameters are rebuilt on
		// the next frame.
		if(isSizeChanged(width,height)){
			IMJniWrapper.jniSurfaceChanged(width, height);
			texturesDirty = true;
		}
        frameIndex = 0;
        
        surfaceCreated = true;
	}
	
	public void markViewReady(){
		this.viewReady = true;
	}
	
	
	@Override
	public void onDrawFrame(GL10 gl) {
		if (lockDraw) {
			return;
		}
		// Until both onSurfaceChanged and markViewReady have happened, frames only clear to a
		// fixed colour and nothing reaches the engine.
		if (!surfaceCreated || !viewReady) {
			gl.glClearColor(0.78125f, 0.78125f, 0.78125f, 1f);
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);
			return;
		}
		if (this.eventListener != null) {
			this.eventListener.onFrameDrawOver();
		}
		// The floor switch runs before the dirty check, so its setTexturesDirty(true) is picked up
		// in this same frame.
		applyFloorSwitch();
		if (texturesDirty) {
			texturesDirty = false;
			this.setupFeatureTexture();
			
			notifyRedraw();
		}
		
		applySelections();
		drawLabels();
		notifyAnimationEnd();
    
	}

	private void notifyAnimationEnd() {
		int animationDistance = IMJniWrapper.jniGetAnimationDistance();
		// Only in continuous mode (mapState 1): once the engine reports zero remaining animation
		// distance, message 3 switches the view back to on-demand rendering.
		if(this.mapState == 1 && animationDistance == 0){
			Message message = new Message();
			message.what = 3;
			handler.sendMessage(message);
		}
	}


	private void notifyRedraw() {
		Message message = new Message();
        message.what = 1;
        handler.sendMessage(message);
	}


	/**
	 * Runs on the GL thread once per frame. It switches the engine floor, marks the label textures
	 * for rebuilding and posts message 4 to the handler.
	 */
	public void applyFloorSwitch() {
		if(!floorChangePending){
			return;
		}else{
			// Cleared before the index is read, so a request made meanwhile is applied next frame.
			floorChangePending = false;
			IMJniWrapper.jniSwitchFloor(floorIndex);
			this.setTexturesDirty(true);
			Message message = new Message();
			message.what = 4;
			// The handler reads floorIndex again when it handles message 4, so it reports the
			// value current at that moment.
			handler.sendMessage(message);
		}
	}
	
	public void applySelections() {
		if (!selectionPending) {
			return;
		} else {
			// Cleared before the values are read, so a selection made meanwhile is applied next
			// frame.
			selectionPending = false;
			// An empty selectedFeature or an empty or null list is treated as "nothing of that
			// kind". The selection setters leave the two unused kinds at "" or null.
			if (selectedFeature != null && !selectedFeature.equals("")) {
				IMJniWrapper.jniSelectFeature(selectedFeature);
			}
			if (selectedFeatures != null && selectedFeatures.size() != 0) {
				IMJniWrapper.jniSelectFeatureList(selectedFeatures);
			}

			if (searchResults != null && searchResults.size() != 0) {
				IMJniWrapper.jniSelectSearchResultList(searchResults);
			}
		}
	}

	public void drawLabels() {
		IMJniWrapper.jniOperateBeforDraw();
        // count is the number of outdoor strings. jniGetOutDoorText fills one colour per string
        // and returns the strings joined by ";".
        int count = IMJniWrapper.jniDrawExtension();
        if(count != 0){
        	int colors[] = new int[count];
        	String s = IMJniWrapper.jniGetOutDoorText(colors);
        	String[] text = s.split(";");
        	
        	Paint textPaint = new Paint();
			textPaint.setAntiAlias(true);
			textPaint.setTextSize(textSize);

			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			
			float mcursorX = 0f;
			float mcursorY = 0f;
			// FontMetrics.top is negative (above the baseline), so this gives the distance from a
			// row's top to its baseline.
			float mtextBaseline = 0f - fontMetrics.top;
			float mlineHeight = (float) Math.ceil(fontMetrics.bottom - fontMetrics.top);
			
			float[] textWidth = new float[count];
			float[] textCursorsX = new float[count];
			float[] textCursorsY = new float[count];

			// Strings are placed left to right and wrap when the next one would pass
			// maxTextureSize. Example with a limit of 100 and widths 40, 50, 30: x = 0, then 40,
			// then 30 wraps to x = 0 on the second row.
			for (int i = 0; i < count; i++) {
				textWidth[i] = (float) Math.ceil(textPaint.measureText(text[i]));
				// 如果储存下一段文字的区域超过最大宽度
				if ((mcursorX + textWidth[i]) > maxTextureSize) {
					mcursorY += mlineHeight;
					mcursorX = 0.0f;
				}
				textCursorsX[i] = mcursorX;
				textCursorsY[i] = mcursorY;

				mcursorX += (textWidth[i]);
			}
			int bitmapWidth = 0;
			int bitmapHeight = 0;
			int[] pixelBuffer = null;

			bitmapHeight = (int) Math.ceil(mcursorY + mlineHeight);
			// With a single row, the bitmap is only as wide as the text. Once any string has
			// wrapped, it takes the full maxTextureSize width. In the example above the height is
			// ceil(2 * lineHeight) and the width is 100.
			if (Math.abs(bitmapHeight - mlineHeight) < 0.000001) {
				bitmapWidth = (int) Math.ceil(mcursorX);
			} else {
				bitmapWidth = maxTextureSize;
			}

			pixelBuffer = new int[bitmapWidth * bitmapHeight];

			Bitmap tempBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
			tempBitmap.eraseColor(0);
			Canvas tempCanvas = new Canvas(tempBitmap);
			for (int i = 0; i < count; i++) {
				textPaint.setColor(colors[i]);
				tempCanvas.drawText(text[i], textCursorsX[i], textCursorsY[i] + mtextBaseline, textPaint);
			}
			tempBitmap.getPixels(pixelBuffer, 0, tempBitmap.getWidth(), 0, 0,tempBitmap.getWidth(), tempBitmap.getHeight());
			// The engine receives the packed ARGB pixels together with each string's width and the
			// row height, so it can locate every string by the same layout rule.
			IMJniWrapper.jniSetOutDoorText(pixelBuffer,textWidth, mlineHeight, bitmapWidth, bitmapHeight);
			
			notifyRedraw();
        }
        
        

        // num is how many feature labels the engine needs rasterised this frame. When it is 0, no
        // text work or redraw request is made.
        int num = IMJniWrapper.jniDrawFrame(drawIndices);
        if (num == 0) {
			return;
		}else{
			IMLog.logdTimeAvg("#######start drawMap in   =================  DrawIndexText:");
			drawIndexText(drawIndices, num);
			notifyRedraw();
		}
	}
	
	private boolean isSizeChanged(int width,int height){
		if(surfaceWidth == 0 || surfaceHeight ==0){
			return true;
		}else if(width != surfaceWidth || height !=surfaceHeight){
			return true;
		}
		return false;
	}
	
	/**
	 * Appends the num requested feature names to the text texture, continuing from
	 * cursorX/cursorY. It groups them into rows, draws each row into its own bitmap and hands all
	 * rows to the engine at once.
	 */
	private void drawIndexText(int[] index,int num) {
		if(drawIndices.length ==0){
			return;
		}
		
		// Sized to num because each string can start at most one new row. flag counts rows started
		// and count counts rows closed.
		int[] mtextCursorXY = new int[2 * num];
		int[] mlineWidth = new int[num];
		int[] mstartNum = new int[num];
		int[] mendNum = new int[num];
		float[] stringWidth = new float[num];
		
		int flag = 0;
		int count = 0;
		int temp = 0;
		IMLog.logd("1421 DrawIndexText-1");
		// Example with maxTextureSize 100, cursorX 70 and widths 20, 30, 10. Row 0 starts at (70,
		// y) and holds string 0 (width 20). String 1 overflows (90 + 30 > 100), so row 0 closes
		// and row 1 starts at (0, y + lineHeight). Row 1 holds strings 1 and 2 (width 40).
		for (int i = 0; i < num; i++) {
			stringWidth[i] = (float) Math.ceil(paint.measureText(featureNames[index[i]]));
			// 第一个字
			if (i == 0) {
				// 如果储存下一段文字的区域超过最大宽度
				if ((cursorX + stringWidth[i]) > maxTextureSize) {
					cursorY += (lineHeight);
					cursorX = 0;
				}
				mtextCursorXY[2 * flag] = cursorX;
				mtextCursorXY[2 * flag + 1] = cursorY ;
				// 每行第一个字的序号
				mstartNum[flag] = i;
				// 句子标志号加一
				flag++;
			}
			// 不是第一个字
			else {
				// 超出行数、换行
				if ((cursorX + stringWidth[i]) > maxTextureSize) {
					mendNum[count] = i;
					mlineWidth[count] = temp;
					count++;
					
					mstartNum[flag] = i;
					// 超出部分清零
					temp = 0;
					cursorY += lineHeight;
					cursorX = 0;
					
					
					mtextCursorXY[2 * flag] = cursorX;
					mtextCursorXY[2 * flag + 1] = cursorY ;
					flag++;
				}
			}
			// The widths are already rounded up by Math.ceil, so the implicit int conversion in
			// these compound assignments loses nothing.
			temp += stringWidth[i];
			IMLog.logd("stringwidth" + stringWidth[i]);
			// The last string always closes the current row, so every started row gets an end
			// index and a width.
			if (i == num - 1) {
				mendNum[count] = num;
				mlineWidth[count] = temp;
				count++;
				temp = 0;
			}
			cursorX += stringWidth[i]; 
		}
		int textureLength = 0;
        // Each row is described to the engine as three ints: start x, start y and total width.
        int[] textLineXYWidth = new int[3*flag];
        for(int i = 0;i<flag;i++){
        	textLineXYWidth[i*3] = mtextCursorXY[2*i];
        	textLineXYWidth[i*3+1] = mtextCursorXY[2*i+1];
        	textLineXYWidth[i*3+2] = mlineWidth[i];
        	textureLength+=mlineWidth[i];
        }
        int pointerLength = 0;
        // Rows are stored back to back. Row i starts after the rowWidth * lineHeight pixels of the
        // rows before it and uses its own width as the stride, matching the getPixels call below.
        int pixels[] = new int[textureLength*lineHeight];
        IMLog.logd("1421 DrawIndexText1");
		for(int i =0;i<flag;i++){
			int rowWidth = mlineWidth[i];
			int tempHeight = (int) Math.ceil(lineHeight);
			Bitmap tempBitmap = Bitmap.createBitmap(rowWidth, tempHeight, Bitmap.Config.ARGB_8888);
			tempBitmap.eraseColor(0);
			Canvas tempCanvas = new Canvas(tempBitmap);
			float cursorx = 0f;
			for(int j =  mstartNum[i] ;j<mendNum[i];j++){
				paint.setColor(featureColors[index[j]]);
				tempCanvas.drawText(featureNames[index[j]],cursorx,textBaseline, paint);
				cursorx+=stringWidth[j];
			}
			tempBitmap.getPixels(pixels, pointerLength, tempBitmap.getWidth(), 0, 0,tempBitmap.getWidth(), tempBitmap.getHeight());
			pointerLength+=rowWidth*tempHeight;
			tempBitmap.recycle();
		}
		IMLog.logd("1421 DrawIndexText2");
		IMJniWrapper.jniUpdateTextTexture(pixels,stringWidth,textLineXYWidth);
		IMLog.logd("1421 DrawIndexText3");
	}

	
	/**
	 * Packs every icon in the asset icon directory into one int buffer. It returns false, and the
	 * engine is not called, when the directory cannot be listed, is empty or any file fails to
	 * decode.
	 */
	public boolean loadIcons(){
		String fileNames[] = new String[]{};
		try {
			fileNames = assets.list(IMAssetsManager.getIconDirectory());
		} catch (IOException e) {
			IMLog.logd("file operate"+ e); 
			return false;
		}
		// 没有Icon文件
		if (fileNames.length == 0) {
			return false;
		}
		String iconNames = "";
		int[] fWidth = new int[fileNames.length];
		int[] fHeight = new int[fileNames.length];
		
		Bitmap[] tempBitmap = new Bitmap[fileNames.length];
		int[] pixelOffsets = new int[fileNames.length];
		
		// pixelOffsets[i] is where icon i's pixels begin. Example: icons of 10x10 and 4x5 give
		// offsets 0 and 100 and a total length of 120.
		pixelOffsets[0] = 0;
		int length = 0;
		for(int i = 0;i<fileNames.length;i++){
			// The names are joined in the same order as the pixel data, each followed by ";",
			// including the last.
			iconNames += fileNames[i];
			iconNames +=";";
			Bitmap tBitmap = loadBitmap(IMAssetsManager.getIconDirectory()+"/"+ fileNames[i]);
			if (tBitmap == null) {
				return false;
			}
			tempBitmap[i] = tBitmap;
			// 按照索引来获取对应的ICON数据指针
	        if (i < (fileNames.length - 1)){
	        	pixelOffsets[i+1] = pixelOffsets[i] + (tBitmap.getWidth()*tBitmap.getHeight());
	        }
	        // ICON数据长度
	        length += (tBitmap.getWidth()*tBitmap.getHeight());
			fWidth[i] = tBitmap.getWidth();
			fHeight[i] = tBitmap.getHeight();
		}
		int[] pixels = new int[length];
		for(int i = 0;i<fileNames.length;i++){
			Bitmap bitmap = tempBitmap[i];
			bitmap.getPixels(pixels, pixelOffsets[i], bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		}
    	IMJniWrapper.jniSetIconsImage(pixels, fWidth, fHeight, fileNames.length, iconNames);
		return true;
		
	}

	public void setContext(Context context) {
		this.context = context;
	}
	

	/**
	 * Returns null both on an IOException and when BitmapFactory cannot decode the stream. The
	 * stream is closed either way.
	 */
	public Bitmap loadBitmap(String filename){
		try (InputStream inputStream = assets.open(filename)) {
			return BitmapFactory.decodeStream(inputStream);
		} catch (IOException e) {
			IMLog.logd("file operate"+ e);
			return null;
		}
	}
	//获取注记
	public synchronized boolean setupFeatureTexture(){
		IMLog.logd("####### ---------------  in gSetTexture in --------- ");
		// Called on the GL thread when texturesDirty is set. It reloads the feature names and
		// attributes, rebuilds the Paint and font metrics, restarts the text texture layout at (0,
		// 0) and estimates the texture height.
		String featureNamegroup = IMJniWrapper.jniLoadFeatureNames();
		String[] names = featureNamegroup.split(";");
		int num1 = names.length;
		// String.split on an empty string yields one empty element, so this catches an engine that
		// has no feature names. The engine then gets zero texture parameters.
		if(num1 ==0 || names[0].length() ==0){
			IMJniWrapper.jniSetTextureParas(0f, 0, 0);
			return true;
		}
		
		drawIndices = new int[num1];
		featureNames = names;
		float[] featureID = new float[num1];
		featureColors = new int[num1];
		featureFlags = new int[num1];
		featureLevels = new int[num1];

		IMJniWrapper.jniLoadFeatureAttrib(featureID, featureColors, featureFlags, featureLevels);
			
		paint = new Paint();
		paint.setTypeface(Typeface.DEFAULT);
		cursorX = 0;
		cursorY = 0;
		paint.setTextSize(textSize);
		paint.setStrokeWidth(1f);
		paint.setAntiAlias(true);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		textBaseline = 0f - fontMetrics.top;
		lineHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.top);
			

		float mcursorX = 0f;
		float mcursorY = 0f;
			// Estimates rows by wrapping when x plus featureLevels[i] * lineHeight passes the
			// limit, then advancing x by one lineHeight.
			for (int i = 0; i < num1; i++) {
				if ((mcursorX + featureLevels[i] * lineHeight) > maxTextureSize) {
					mcursorY += lineHeight;
					mcursorX = 0.0f;
				}
				mcursorX+=lineHeight;
			}
			
			int temp = 0;
			// The cast applies before the doubling. Example: lineHeight 40, limit 100, three
			// features at level 1 wrap once, so mcursorY is 40 and temp = 80 * 2 = 160, which is
			// capped to 100.
			temp = (int) Math.ceil(mcursorY + lineHeight)*2;
			
			if (temp > maxTextureSize) {
				temp = maxTextureSize;
			}
			textureHeight = temp;
			
			// 将获取的参数设置到用于提取新文字的函数中
			IMJniWrapper.jniSetTextureParas(lineHeight, maxTextureSize, textureHeight);
			
			IMLog.logd("####### --------------- 3 out gSetTexture in --------- ");
			return true;
			}

	/**
	 * Static, so code that holds no renderer reference can force a label texture rebuild on the
	 * next frame.
	 */
	public static void setTexturesDirty(boolean dirty) {
		texturesDirty = dirty;
	}
	
	/**
	 * Only records the request; the switch itself happens on the GL thread in applyFloorSwitch.
	 * The index is set before the flag, so the GL thread never sees the flag with an older index.
	 */
	public static void requestFloorSwitch(int newFloorIndex) {
		floorIndex = newFloorIndex;
		floorChangePending = true;
	}
	
	/**
	 * These fields are written by the static selection setters and read in applySelections on the
	 * GL thread.
	 */
	private static volatile String selectedFeature = "";
	private static volatile List<String> selectedFeatures = null;
	private static volatile List<String> searchResults = null;
	private static volatile boolean selectionPending = false;


	/**
	 * Each selection setter clears the other two, so only one kind is applied per pending update.
	 * The values are set before the flag, so the GL thread never sees the flag with older values.
	 */
	public static void selectFeature(String featureId) {
		selectedFeature = featureId;
		selectedFeatures = null;
		searchResults = null;
		selectionPending = true;
	}
	
	public static void selectFeatureList(List<String> featureIds) {
		selectedFeature = "";
		selectedFeatures = featureIds;
		searchResults = null;
		selectionPending = true;
	}

	public static void selectSearchResults(List<String> results) {
		selectedFeature = "";
		selectedFeatures = null;
		searchResults = results;
		selectionPending = true;
	}
	
	/**
	 * When both views are set, the handler uses this IndoorMapView and ignores the
	 * IMIndoorGLMapView.
	 */
	public void setMapView(IndoorMapView mapView) {
		this.mapView = mapView;
	}

	public void setMapView(IMIndoorGLMapView mapView) {
		this.glMapView = mapView;
	}

	/**
	 * Draws frames continuously until the engine reports no animation left (message 3).
	 */
	public void setRenderFrames(int frames) {
		markViewReady();
		setMapState(1);
	}

	/**
	 * While locked, onDrawFrame returns at once, without even clearing the surface.
	 */
	public void setLockDraw(boolean lock) {
		this.lockDraw = lock;
	}

	public void setMapEventListener(IMMapEventListener listener) {
		setEventListener(listener);
	}

	/**
	 * These static aliases forward to requestFloorSwitch or the selection setters without changing
	 * their behaviour.
	 */
	public static void selectFloor(int floorNo) {
		requestFloorSwitch(floorNo);
	}

	public static void setCurrentFloor(int floorNo) {
		requestFloorSwitch(floorNo);
	}

	public static void setSelectedFeature(String featureId) {
		selectFeature(featureId);
	}

	public static void setSelectedFeatures(List<String> featureIds) {
		selectFeatureList(featureIds);
	}

	public static void setSearchResults(List<String> results) {
		selectSearchResults(results);
	}

	public void setMapState(int state){
		this.mapState = state;
	}
	
	/**
	 * Handler() binds to the looper of the thread constructing the renderer, so that thread needs
	 * a looper, and messages sent from the GL thread run on it.
	 */
	private final Handler handler = new RenderHandler(this);
	
	

	/**
	 * Holds the renderer only weakly, so queued messages do not keep it reachable. Messages that
	 * arrive after it has been collected are dropped.
	 */
	private static class RenderHandler extends Handler{
		private final WeakReference<MapRenderer> mapRendererRef;
		public RenderHandler(MapRenderer mapRenderer){
			mapRendererRef = new WeakReference<MapRenderer>(mapRenderer);
		}
		@Override
		public void handleMessage(Message msg) {
			MapRenderer mapRenderer = mapRendererRef.get();
			if (mapRenderer == null) {
				return;
			}
			switch (msg.what) {
			case 1:
				// Message 1 asks whichever view is set to draw another frame.
				if(mapRenderer.mapView != null){
					mapRenderer.mapView.refreshMap();
				} else if (mapRenderer.glMapView != null) {
					mapRenderer.glMapView.requestRender();
				}
				
				break;
			case 2:
				// Message 2 carries its text in the bundle under the key "MSG".
				Bundle bundle = msg.getData();
				String message = bundle.getString("MSG");
				// Uses the context set through setContext.
				Context context = mapRenderer.context;
				new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("确定", null).show();
				break;
			case 3:
				// Message 3 ends continuous mode by returning to on-demand rendering and resetting
				// gestures, then requests one more frame.
				mapRenderer.mapState = 0;
				if (mapRenderer.mapView != null) {
					mapRenderer.mapView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
					mapRenderer.mapView.resetGestures();
					mapRenderer.mapView.requestRender();
				} else if (mapRenderer.glMapView != null) {
					mapRenderer.glMapView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
					mapRenderer.glMapView.resetGestures();
					mapRenderer.glMapView.requestRender();
				}
				break;
			case 4:
				if(mapRenderer.eventListener != null){
					mapRenderer.eventListener.onFloorChange(MapRenderer.floorIndex);
				}
				
				break;
			default:
				break;
			}
		}
	}

	public void setEventListener(IMMapEventListener listener){
		this.eventListener = listener;
	}





}

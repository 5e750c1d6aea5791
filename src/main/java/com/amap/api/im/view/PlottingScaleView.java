package com.amap.api.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.im.mapcore.IMJniWrapper;

/**
 * 比例尺控件类
 * @exclude @hide
 */
public class PlottingScaleView extends ViewGroup {
	//比例尺线的长度
	private double scaleLength = 20.0;
	//比例尺数字(5(m))
	private int scaleNumber = 0;
	//比例尺单位("米”)
	private String scaleUnit = "米";
	//是否需要刷新
	private boolean needRefresh = true;
	//设定绘图对象
	private Paint paint = null;
	//显示比例尺的最大长度
	private int maxWidth = 100;
	//比例尺起始X坐标
	private double startX = 20;

	public PlottingScaleView(Context context) {
		super(context);
		// A ViewGroup skips onDraw unless willNotDraw is cleared.
		this.setWillNotDraw(false);
		paint = new Paint();
	}

	/**
	 * 绘图操作
	 * @param canvas 画布
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		//绘制比例尺
		drawScale(canvas);
	}

	/**
	 * 根据当前地图比例更新比例尺
	 */
	public void updateScale() {
		// Map units per pixel, so 200 * scale is the length a 200 px bar would show. It is held at
		// no less than 1.
		double scale = IMJniWrapper.jniGetScaleUnit();
		//计算200像素宽度对应的长度
		double max_length = 200 * scale;	
		max_length = Math.max(1.0, max_length);
		
		//计算绘制长度参数与比例尺上显示的文字
		double scale_step = 1;
		// Brings the length into 1..10 and keeps the power of ten, e.g. 74 becomes 7.4 with step
		// 10.
		while (max_length > 10) {
			max_length /= 10;
			scale_step *= 10;
		}
		// Snaps to 1, 2, 5 or 10, e.g. 7.4 becomes 10, giving label 100 and bar 100 / 0.37 ≈ 270
		// px when scale is 0.37.
		if (max_length > 7)
			max_length = 10;
		else if (max_length > 3)
			max_length = 5;
		else if (max_length > 1.5)
			max_length = 2;
		else
			max_length = 1;

		//绘制像素最大长度
		max_length = Math.ceil(max_length);
		
		this.scaleLength = max_length * scale_step / scale;
		this.scaleNumber = (int) Math.ceil(max_length * scale_step);
		
		// postInvalidate lets this be called from a thread other than the UI thread.
		this.postInvalidate();
	}
	
	/**
	 * 绘图
	 * @param canvas 画布
	 */
	private void drawScale(Canvas canvas) {
		//定线长度
		double scaleLen = this.scaleLength;
		//比例尺数字
		int scale_number = this.scaleNumber;
		
		//============画比例尺的值=========
		//抗锯齿
	    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	    //线宽
	    paint.setStrokeWidth(3);
	    //绘制模式
	    paint.setStyle(Paint.Style.FILL);
	    paint.setTextSize(20);
	    //线的颜色-黑
	    paint.setColor(Color.BLACK);
	    
	    //比例尺的文字的绘制
	    StringBuffer strBuffer = new StringBuffer();
	    strBuffer.append(scale_number);
	    strBuffer.append(scaleUnit);
	    // The label starts at half the bar length.
	    int labelX = (int)(scaleLen/2);
	    //文字
	    canvas.drawText(strBuffer.toString(), labelX, measuredHeight-10, paint);
	    
	    //=========画比例尺=========
	    //绘制模式
	    paint.setStyle(Paint.Style.STROKE);
	    Path path=new Path();
	    //竖线，左
	    path.moveTo((int)startX, measuredHeight-10);
	    path.lineTo((int)startX, measuredHeight);
	    //横线
	    path.lineTo((int)(startX+scaleLen), measuredHeight);
	    //竖线，右
	    path.lineTo((int)(startX+scaleLen), measuredHeight-10);
	    canvas.drawPath(path, paint);

	}
	private int measuredWidth = 0;
	private int measuredHeight = 0;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// 获得它的父容器为它设置的测量模式和大小
		measuredWidth = measureWidth(widthMeasureSpec);
		measuredHeight = measureHeight(heightMeasureSpec);
		
		measureChildren(widthMeasureSpec, heightMeasureSpec);

		// 最后调用设置测量的宽和高
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	int offsetY = 0;
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		getParent();
		offsetY = 0;
		int count = getChildCount();
		
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int height = child.getMeasuredHeight();
			int width = child.getMeasuredWidth();
			// Children are stacked top to bottom from this view's own left edge, each at its
			// measured size.
			child.layout(0, offsetY, width, offsetY + height);
			offsetY += height;
		}

	}

	/**
	 * @param needRefresh the needRefresh to set
	 */
	private void setNeedRefresh(boolean needRefresh) {
		this.needRefresh = needRefresh;
	}

	/**
	 * 测量宽度
	 * @param measureSpec
	 * @return 测量的宽度
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		// 获得测量模式
		int widthMode = MeasureSpec.getMode(measureSpec);
		// 获得大小
		int size = MeasureSpec.getSize(measureSpec);
		// UNSPECIFIED mode leaves the result at 0.
		switch (widthMode) {
		// 若为确切值,如100dp
		case MeasureSpec.EXACTLY:
			result = size;
			break;
		// 当其为AT_MOST/父容器指定一个可用大小,如果child想要多大就多大
		case MeasureSpec.AT_MOST:
			result = size;
			break;
		}
		return result;
	}
	
	/**
	 * 测量高度
	 * @param measureSpec
	 * @return 测量的高度
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		// 获得测量模式
		int widthMode = MeasureSpec.getMode(measureSpec);
		// 获得大小
		int size = MeasureSpec.getSize(measureSpec);
		switch (widthMode) {
		// 若为确切值,如100dp
		case MeasureSpec.EXACTLY:
			result = size;
			break;
		// 当其为AT_MOST/父容器指定一个可用大小,如果child想要多大就多大
		case MeasureSpec.AT_MOST:
			result = size;
			break;
		}
		return result;
	}
	
	/**
	 * 返回比例尺长
	 * @return the plottingScaleLength
	 */
	public double getPlottingScaleLength() {
		return scaleLength;
	}

	/**
	 * 返回比例尺数字
	 * @return the plottingScaleNumber
	 */
	public int getPlottingScaleNumber() {
		return scaleNumber;
	}

	/**
	 * 返回比例尺单位
	 * @return the plottingScaleUnit
	 */
	public String getPlottingScaleUnit() {
		return scaleUnit;
	}

	/**
	 * 设置比例尺单位
	 * @param plottingScaleUnit the plottingScaleUnit to set
	 */
	public void setPlottingScaleUnit(String plottingScaleUnit) {
		this.scaleUnit = plottingScaleUnit;
	}

}

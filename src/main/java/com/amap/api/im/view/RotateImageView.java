/*
 * An ImageView that draws its drawable centred and rotated, animating toward a target angle at 270
 * degrees per second along the shorter way round. rotateTo stores the target and the animation's
 * start and end times. onDraw then derives the current angle from elapsed time, invalidating
 * itself each frame until endTime, and then snaps to the target.
 */
package com.amap.api.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends ImageView {

	public RotateImageView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	public RotateImageView(Context context){
		super(context);
	}
	public void setBitmap(Bitmap bitmap){
	}
	
	//旋转动画的角速度，每秒270度
	private static final float ANIMATION_SCALE_PER_ROUND = 270.0f;
	//当前角度
	private int  currentAngle = 0;
	//目标角度
	private int  targetAngle  = 0;
	//动画开始角度
	private int  startAngle   = 0;
	//是否要求顺时针转
	private boolean   clockwise =false;
	// 是否要求动画
	private boolean   animating = true;
	private long startTime      = 0;
	private long endTime        = 0;
	
	public void rotateTo(int degree, boolean animate){
		animating = animate;
		// Brings the degree into range, for example -90 becomes 270 and 450 becomes 90.
		int angle = degree % 360 + (degree>=0 ? 0 : 360);
		// A repeat target is ignored, so a running animation keeps its course, and a changed
		// animate flag has no effect on it.
		if (targetAngle == angle){
			return;
		}
		targetAngle = angle;
		if (animating){
			startAngle = currentAngle;
			startTime  = AnimationUtils.currentAnimationTimeMillis();
			// Picks the shorter turn. With current 350 and target 10, diff -340 becomes 20, so
			// clockwise is true and the turn lasts 20*1000/270 = 74 ms. With current 10 and target
			// 350, diff 340 becomes -20, so the turn runs the other way for 74 ms.
			int diff      =  (targetAngle - currentAngle);
			diff = diff >= 0 ? diff : 360 + diff;        // 确保它是正数
			diff = (diff > 180) ? (diff - 360) : diff;  // 确保其绝对值不大于180
			clockwise = (diff >=0);
			endTime   = startTime + Math.abs(diff) * 1000 / (int)ANIMATION_SCALE_PER_ROUND;
		}else{
			currentAngle = targetAngle;
		}
		invalidate();
	}
	// 绘图
	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();

		if (drawable == null) {
			return;
		}

		Rect rect = drawable.getBounds();
		// 长宽不得为0
		int w = rect.right  - rect.left;
		int h = rect.bottom - rect.top;
		if (w == 0 || h == 0) {
			return; // nothing to draw
		}
		///////////////////////////////////////////////////////////////
		//计算角度
		if (currentAngle != targetAngle){
			long time = AnimationUtils.currentAnimationTimeMillis();
			if (time < endTime){
			  int delta = (int)(time - startTime);
			  int angle = startAngle + (clockwise ? delta : -delta ) * (int)ANIMATION_SCALE_PER_ROUND / 1000;
			  angle     = angle >= 0 ? angle % 360 : angle % 360 + 360;
			  currentAngle = angle;
			  invalidate();
			}else
				currentAngle = targetAngle;
		}
		///////////////////////////////////////////////////////////////


		int right = getPaddingRight();
		int left = getPaddingLeft();
		int bottom = getPaddingBottom();
		int top = getPaddingTop();

		int vw = getWidth() - left - right;
		int vh = getHeight() - top - bottom;
		
		// The save count is taken so restoreToCount undoes the scale, translations and rotation
		// below.
		int sc = canvas.getSaveCount();

		// FIT_CENTER only shrinks the drawable, never enlarges it. For example, a 200x100 drawable
		// in a 100x100 area gives scale min(0.5, 1) = 0.5, applied about the centre.
		if (getScaleType() == ScaleType.FIT_CENTER) {
			boolean fits = (vw >= w) && (vh >= h);
			if (!fits) {
				// The bitmap does not fit the view dimensions. We apply a scaling
				// before drawing the bitmap into the view.
				float scale = Math.min((float) vw / w, (float) vh / h);
				canvas.scale(scale, scale, left + vw / 2.0f, top + vh / 2.0f);
			}
		}
		canvas.translate(left + vw / 2, top + vh / 2);
		// 转角，即时旋转
		canvas.rotate(-currentAngle);
		canvas.translate(-w/2, -h/2);
		drawable.draw(canvas);
		canvas.restoreToCount(sc);
	}
}

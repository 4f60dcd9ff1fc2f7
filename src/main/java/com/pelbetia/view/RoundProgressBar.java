/*
 * Draws a full grey circle, then an arc over it whose sweep is the progress out of 100, starting
 * at the top and going clockwise. setProgress clamps the value and asks for a redraw through
 * postInvalidate.
 */
package com.pelbetia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条：灰色底环上按进度（0~100）画出彩色圆弧，从正上方顺时针
 */
public class RoundProgressBar extends View {
	private static final int MAX = 100;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int cricleColor = Color.parseColor("#E5E5E5");
	private int cricleProgressColor = Color.parseColor("#3EB859");
	private float roundWidth;
	private int progress;

	public RoundProgressBar(Context context) {
		super(context);
		// Ring thickness of 8 dp in pixels.
		roundWidth = 8 * getResources().getDisplayMetrics().density;
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		roundWidth = 8 * getResources().getDisplayMetrics().density;
	}

	public void setCricleProgressColor(int cricleProgressColor) {
		this.cricleProgressColor = cricleProgressColor;
		postInvalidate();
	}

	/**
	 * 可在子线程中调用
	 */
	public synchronized void setProgress(int progress) {
		// Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
		this.progress = Math.max(0, Math.min(progress, MAX));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The stroke is centered on the path, so half its width is taken off to keep the ring
		// inside the view: a 100×100 view with a 16 px stroke gets radius 42.
		float radius = Math.min(cx, cy) - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(cricleColor);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(cricleProgressColor);
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 degrees is the top; progress 25 sweeps 90 degrees, ending at the right side.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
	}
}

/*
 * A TextView that strokes a rounded rectangle around its bounds in the current text color and
 * gives itself small padding when none is set.
 */
package com.pelbetia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标签样式的文字（如“明星医生”“会员医馆”），四周画一个与文字同色的圆角边框
 */
public class TagTextView2 extends TextView {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public TagTextView2(Context context) {
		super(context);
		init();
	}

	public TagTextView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(density);
		// Padding from XML or a style is kept; only an all-zero padding becomes 4 dp left/right
		// and 1 dp top/bottom.
		if (getPaddingLeft() == 0 && getPaddingTop() == 0 && getPaddingRight() == 0 && getPaddingBottom() == 0) {
			int h = (int) (4 * density);
			int v = (int) (1 * density);
			setPadding(h, v, h, v);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = paint.getStrokeWidth() / 2;
		// Inset by half the stroke width so the 1 dp stroke is not cut off at the view edges.
		rect.set(half, half, getWidth() - half, getHeight() - half);
		float radius = getResources().getDisplayMetrics().density * 3;
		// Read on each draw, so a color-state change also recolors the border.
		paint.setColor(getCurrentTextColor());
		canvas.drawRoundRect(rect, radius, radius, paint);
		// Called after the border so the text is drawn on top.
		super.onDraw(canvas);
	}
}

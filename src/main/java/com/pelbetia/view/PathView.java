/*
 * Draws a line chart. setData supplies the column labels and the integer values. Each onDraw first
 * runs drawFrame, which sizes the margins and spacing through calculateLeft, draws the grid and
 * labels, and refills xPoint with the pixel x of each column. doDraw then plots each value as a
 * circle at its column and joins neighbouring circles with lines. Values are scaled against
 * xMaxValue, which is fixed at 100.
 */
package com.pelbetia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.pelbetia.utils.TextContentUtils;

import java.util.ArrayList;

public class PathView extends View {
	private Paint paintLine, paintPoint, textPaint, linkPaint;// 点、线画笔
	/**
	 * xLineCount sets the number of horizontal grid gaps on the value scale. yLineCount is the
	 * number of vertical lines, and the first of them is the axis.
	 */
	private int xLineCount, yLineCount;// 画布x轴、y轴份数
	private float xMaxValue, yMaxValue, xInterval, yInterval;// x\y轴最大数、x\y
														// 轴间隔
	private int[] arr_y;// 点的位置
	private String[] arr_x;// 点的对应坐标
	private float left;// 坐标需要左移
	private float bottom;// 文字所占高度

	/**
	 * Rebuilt by drawFrame on every draw and read by doDraw, so drawFrame must run first.
	 */
	public ArrayList<Float> xPoint = new ArrayList<Float>();

	/**
	 * 初始化views，画笔、数据等
	 * 
	 * @param context
	 */
	public PathView(Context context) {
		super(context);
		init(context);
	}

	public PathView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PathView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 将需要展示的数字传进数字，并设置布局份数
	 * 
	 * @param data
	 */
	public void setData(String[] arr, int[] data, int xcount) {
		arr_x = arr;
		arr_y = data;
		// yLineCount = xcount + 1 gives xcount labelled columns after the axis line. data.length
		// must not exceed xcount and arr must have at least xcount entries. Only yInterval is
		// reset, so only the column spacing is recomputed.
		xLineCount = 5;
		yLineCount = xcount + 1;
		yInterval = 0;
		invalidate();
	}

	/**
	 * 画笔各种初始化
	 * 
	 * @param cont
	 */
	private void init(Context cont) {
		xLineCount = 5;
		yLineCount = xLineCount + 1;
		// Because xMaxValue is non-zero, calculateLeft never replaces it. The grid labels read
		// 100, 80, 60, 40, 20, 0; for example, i=1 gives round(79.5) = 80.
		xMaxValue = 100;
		paintLine = new Paint();
		paintLine.setAntiAlias(true);
		paintLine.setColor(Color.parseColor("#DDDDDD"));
		paintLine.setFakeBoldText(true);
		paintLine.setStrokeWidth(1.5f);

		paintPoint = new Paint();
		paintPoint.setColor(Color.parseColor("#44B85D"));
		paintPoint.setFakeBoldText(true);

		textPaint = new Paint();
		textPaint.setColor(Color.parseColor("#000000"));
		textPaint.setFakeBoldText(false);
		// 一定要先设置字体再设置bottom
		textPaint.setTextSize(TextContentUtils.Dp2Px(getContext(), 12));

		linkPaint = new Paint();
		linkPaint.setColor(Color.parseColor("#44B85D"));
		linkPaint.setFakeBoldText(true);
		linkPaint.setStrokeWidth(5f);

	}

	/**
	 * 计算y轴的字占位置和view组件高度
	 */
	private void calculateLeft() {
		float l;
		left = 0;
		for (int value : arr_y) {
			l = textPaint.measureText(value + "");
			if (l > left) {
				left = l;
			}
		}
		// The left margin is the widest value label times 1.5, truncated; a widest label of 20 px
		// gives 30.
		left = (int) (left * 1.5);
		bottom = textPaint.getFontMetrics().descent
				- textPaint.getFontMetrics().ascent;
		if (xMaxValue == 0) {
			xMaxValue = getWidth() - left;
		}
		// Intervals are computed on the first non-zero result (yInterval again after each setData);
		// later size changes keep the old spacing.
		if (xInterval == 0) {
			// Example: height 600 and text height 30 give 570 / 6 = 95 px between horizontal
			// lines.
			xInterval = (getHeight() - bottom) / (xLineCount + 1);

		}
		if (yMaxValue == 0) {
			yMaxValue = getHeight() - bottom;
		}
		if (yInterval == 0) {
			// Example: width 1000, left 30 and 6 columns give about 161.7 px per column.
			yInterval = (getWidth() - left) / yLineCount;
		}
	}

	/**
	 * 画圆点和他们的连接线
	 * 
	 * @param canvas
	 */
	private void doDraw(Canvas canvas) {
		if (arr_y == null || arr_x == null) {
			return;
		}
		float sumHeight = xLineCount * xInterval;
		// tempInterval is the value covered by one pixel. With xInterval 95, sumHeight is 475, a
		// value of 100 maps to y = 95 (the top line) and 0 maps to y = 570 (the bottom line).
		float tempInterval = xMaxValue / sumHeight;
		for (int i = 0; i < arr_y.length; i++) {
			float x = xPoint.get(i);
			float y = sumHeight - arr_y[i] / tempInterval + xInterval;
			canvas.drawCircle(x, y, TextContentUtils.Dp2Px(getContext(), 5),
					paintPoint);
			// The last point has no successor, so it gets a circle only.
			if (i != arr_y.length - 1) {
				float x2 = xPoint.get(i + 1);
				float y2 = sumHeight - arr_y[i + 1] / tempInterval
						+ xInterval;
				canvas.drawLine(x, y, x2, y2, linkPaint);
			}
		}
	}

	/**
	 * 画外围方格子
	 * 
	 * @param canvas
	 */
	private void drawFrame(Canvas canvas) {
		if (arr_y == null || arr_x == null) {
			return;
		}
		calculateLeft();
		xPoint.clear();
		float startY, leftSpace;
		// Inclusive bound: xLineCount + 1 horizontal lines, from the top at xInterval down to the
		// bottom.
		for (int i = 0; i <= xLineCount; i++) {
			startY = i * xInterval + xInterval;
			canvas.drawLine(left + 5, startY, getWidth(), startY, paintLine);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(
					Math.round((xMaxValue / xLineCount * (xLineCount - i) - 0.5))
							+ "", left, startY + bottom / 4, textPaint);
		}
		for (int j = 0; j < yLineCount; j++) {
			leftSpace = j * yInterval + left + 5;
			canvas.drawLine(leftSpace, bottom, leftSpace, getHeight() - bottom,
					paintLine);
			textPaint.setTextAlign(Paint.Align.CENTER);
			// Column 0 is the axis, so it gets no label and no xPoint entry; column j gets arr_x[j
			// - 1] drawn along the bottom edge.
			if (j != 0) {
				xPoint.add(leftSpace);
				canvas.drawText(arr_x[j - 1], leftSpace, getHeight(), textPaint);
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The frame must be drawn first, because doDraw reads the xPoint list it fills.
		drawFrame(canvas);
		doDraw(canvas);
		super.onDraw(canvas);
	}

}

/*
 * TextView that limits question text to two lines and ends a cut with an ellipsis, keeping the
 * image mark at the end when hasImage is set. setContent stores the raw text and resets the cached
 * width. onMeasure lays out the full text with StaticLayout using the view's paint and spacing,
 * and when it runs past two lines it shortens one character at a time until text, ellipsis and
 * mark fit. The result is set as the text and the view is measured again.
 */
package com.pelbetia.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 最多显示两行、超出部分以“…”结尾的问题文字；带图片的问题在末尾保留“[图片]”标记
 */
public class EllipsizeTextView extends TextView {
	/**
	 * The line limit used both to detect overflow and to stop the shortening.
	 */
	private static final int MAX_LINES = 2;
	private static final String ELLIPSIS = "…";
	private static final String IMAGE_MARK = "[图片]";
	/** 未调用setContent时为null，按普通TextView显示 */
	private String content;
	/**
	 * When set, the image mark is appended to both the full text and every shortened version.
	 */
	private boolean hasImage;
	/**
	 * The content width last processed. -1 forces a recompute. Measuring again at the same width
	 * skips the shortening.
	 */
	private int laidOutWidth = -1;

	public EllipsizeTextView(Context context) {
		super(context);
	}

	public EllipsizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param text 问题文字
	 * @param hasImage 问题是否带有图片
	 */
	public void setContent(String text, boolean hasImage) {
		// Null is stored as "", so onMeasure treats the view as having content and may still show
		// the image mark.
		this.content = text == null ? "" : text;
		this.hasImage = hasImage;
		// Reset so the next measure recomputes the cut even if the width has not changed.
		laidOutWidth = -1;
		setText(fullText(content));
		// The full text is shown first. onMeasure shortens it once a width is known.
		requestLayout();
	}

	private String fullText(String text) {
		return hasImage ? text + IMAGE_MARK : text;
	}

	/**
	 * The text is cut only when content is set, the width is positive, and the width has changed
	 * since the last cut.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width available for text: measured width minus padding and compound drawables.
		int width = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (content != null && width > 0 && width != laidOutWidth) {
			laidOutWidth = width;
			String shown = fullText(content);
			// Lays out the text plus the mark, so the mark itself can push the text past two
			// lines.
			StaticLayout full = layout(shown, width);
			if (full.getLineCount() > MAX_LINES) {
				// 从第二行末尾起逐字缩短，直到“文字…[图片]”能放进两行
				int end = Math.min(content.length(), full.getLineEnd(MAX_LINES - 1)) + 1;
				// Example: if line two ends at index 40, end starts at 41 and the first attempt
				// keeps 40 characters. Each further round drops one more, down to end 0, which
				// leaves just the ellipsis and any mark.
				do {
					end--;
					shown = fullText(content.substring(0, end) + ELLIPSIS);
				} while (end > 0 && layout(shown, width).getLineCount() > MAX_LINES);
			}
			// Text is set only when it differs, to avoid extra layout passes.
			if (!TextUtils.equals(shown, getText())) {
				setText(shown);
				// Measured again because the new text can change the height.
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		}
	}

	/**
	 * Uses the view's paint, line spacing and font padding, so the line count here matches what
	 * the TextView will draw.
	 */
	private StaticLayout layout(String text, int width) {
		return new StaticLayout(text, getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
	}
}

/*
 * Draws a horizontal progress bar with an optional percentage label that rides on the end of the
 * filled part. The constructor sets defaults from screen density, overrides them from XML
 * attributes, and builds one paint per part. onDraw splits the width at progress / max and places
 * the label with a gap of textOffset on each side. setMax and setProgress ignore out-of-range
 * values and redraw on any change.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.j.guang.R;

/**
 * 上传进度条：左侧已完成的横条，中间百分比文字，右侧未完成的横条。
 */
public class NumberProgressBar extends View {

	private int max = 100;
	private int progress = 0;

	private int reachedColor = Color.rgb(66, 145, 241);
	private int unreachedColor = Color.rgb(204, 204, 204);
	private int textColor = Color.rgb(66, 145, 241);
	private float textSize;
	private float reachedBarHeight;
	private float unreachedBarHeight;
	private float textOffset;
	private boolean textVisible = true;

	private Paint reachedPaint;
	private Paint unreachedPaint;
	private Paint textPaint;

	private RectF reachedRect = new RectF();
	private RectF unreachedRect = new RectF();

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		// Defaults to the numberProgressBarStyle theme attribute, so a theme can supply the bar's
		// style.
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// The defaults are 10sp text, 1.5dp and 1dp bars, and a 3dp gap; the attributes below may
		// replace each one.
		textSize = 10 * scaledDensity;
		reachedBarHeight = 1.5f * density;
		unreachedBarHeight = 1.0f * density;
		textOffset = 3 * density;

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar, defStyle, 0);
		reachedColor = a.getColor(R.styleable.NumberProgressBar_progress_reached_color, reachedColor);
		unreachedColor = a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, unreachedColor);
		textColor = a.getColor(R.styleable.NumberProgressBar_progress_text_color, textColor);
		textSize = a.getDimension(R.styleable.NumberProgressBar_progress_text_size, textSize);
		reachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, reachedBarHeight);
		unreachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, unreachedBarHeight);
		textOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, textOffset);
		// 0 显示文字，其他值隐藏
		textVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
		// Max is set before progress because setProgress checks against the current max: with max
		// 200 and progress 150, setting progress first would be rejected under the default max of
		// 100.
		setMax(a.getInt(R.styleable.NumberProgressBar_max, 100));
		setProgress(a.getInt(R.styleable.NumberProgressBar_progress, 0));
		a.recycle();

		reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		reachedPaint.setColor(reachedColor);
		unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		unreachedPaint.setColor(unreachedColor);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width is taken from the spec size in any mode; the height fits the tallest of the
		// text and the bars, plus vertical padding.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = (int) Math.max(Math.max(textSize, reachedBarHeight), unreachedBarHeight)
				+ getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int right = getWidth() - getPaddingRight();
		float centerY = getHeight() / 2.0f;
		float total = right - left;
		// Computed in float: from left 0 to right 200 at progress 30 of 100, reachedEnd is 60.
		float reachedEnd = left + total * progress / max;

		if (!textVisible) {
			reachedRect.set(left, centerY - reachedBarHeight / 2.0f, reachedEnd, centerY + reachedBarHeight / 2.0f);
			unreachedRect.set(reachedEnd, centerY - unreachedBarHeight / 2.0f, right, centerY + unreachedBarHeight / 2.0f);
			if (progress > 0) {
				canvas.drawRect(reachedRect, reachedPaint);
			}
			if (reachedEnd < right) {
				canvas.drawRect(unreachedRect, unreachedPaint);
			}
			return;
		}

		// Integer percent, so 1 of 3 shows 33%.
		String text = (progress * 100 / max) + "%";
		float textWidth = textPaint.measureText(text);
		// 文字跟随已完成横条的末端，但不超出右边界
		float textStart = reachedEnd;
		if (progress == 0) {
			textStart = left;
		} else {
			textStart = reachedEnd + textOffset;
		}
		if (textStart + textWidth > right) {
			textStart = right - textWidth;
		}
		// Ascent is negative, so this puts the text's vertical middle on centerY.
		float textBaseline = centerY - (textPaint.descent() + textPaint.ascent()) / 2.0f;

		if (progress > 0) {
			// The filled bar stops textOffset before the label. In the example, with a 3px offset,
			// the label starts at 63 and the bar ends at 60, unless clamping pulled the label
			// back.
			reachedRect.set(left, centerY - reachedBarHeight / 2.0f, textStart - textOffset, centerY + reachedBarHeight / 2.0f);
			canvas.drawRect(reachedRect, reachedPaint);
		}
		// The empty bar starts textOffset after the label and is skipped once the label reaches
		// the right edge.
		float unreachedStart = textStart + textWidth + textOffset;
		if (unreachedStart < right) {
			unreachedRect.set(unreachedStart, centerY - unreachedBarHeight / 2.0f, right, centerY + unreachedBarHeight / 2.0f);
			canvas.drawRect(unreachedRect, unreachedPaint);
		}
		canvas.drawText(text, textStart, textBaseline, textPaint);
	}

	/**
	 * 最大值须大于0，否则不改变
	 */
	public void setMax(int max) {
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	/**
	 * 进度在0到最大值之间才改变
	 */
	public void setProgress(int progress) {
		if (progress <= max && progress >= 0) {
			this.progress = progress;
			invalidate();
		}
	}
}

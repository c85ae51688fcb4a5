/*
 * Lets a text view react to taps on clickable spans without swallowing other taps. The movement
 * method marks the view when a touch lands on a span, and the view's onTouchEvent returns that
 * mark. Touches elsewhere therefore report as unhandled and go on to the parent, such as a list
 * row click. This only works when LocalLinkMovementMethod is set as the view's movement method.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 含可点击链接的TextView。点在链接上时由链接处理；点在其他文字上时不消费事件，列表项自己的点击照常生效。
 */
public class LinkTextView extends TextView {

	/**
	 * Set by the movement method during super.onTouchEvent, and reset before each event so an
	 * earlier hit does not carry over.
	 */
	boolean linkHit;

	public LinkTextView(Context context) {
		super(context);
	}

	public LinkTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		linkHit = false;
		super.onTouchEvent(event);
		return linkHit;
	}

	/**
	 * 只处理落在 ClickableSpan 上的触摸，其余交还给外层（如 ListView 的 item 点击）。
	 */
	public static class LocalLinkMovementMethod extends LinkMovementMethod {

		private static LocalLinkMovementMethod sInstance;

		public static LocalLinkMovementMethod getInstance() {
			if (sInstance == null) {
				sInstance = new LocalLinkMovementMethod();
			}
			return sInstance;
		}

		@Override
		public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				// Converts the touch point into layout coordinates by removing padding and adding
				// scroll, so it can be mapped to a line and a character offset.
				int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
				int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
				Layout layout = widget.getLayout();
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
				if (links.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(widget);
					} else {
						Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
					}
					if (widget instanceof LinkTextView) {
						((LinkTextView) widget).linkHit = true;
					}
					return true;
				}
				Selection.removeSelection(buffer);
				Touch.onTouchEvent(widget, buffer, event);
				return false;
			}
			return Touch.onTouchEvent(widget, buffer, event);
		}
	}
}

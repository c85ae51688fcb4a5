/*
 * Forwards each size change of this RelativeLayout to a single registered listener, passing the
 * new and old width and height.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听大小改变
 *
 */
public class ResizeLayout extends RelativeLayout{
	/**
	 * Replaces any earlier listener; passing null stops the callbacks.
	 */
	public void setOnResizeListener(OnResizeListener l) {
		this.listener = l;
	}

	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}
	
	private OnResizeListener listener;
	
	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The superclass runs first, then the listener is told. On the first layout the old width and
	 * height are 0.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if(listener != null) {
			listener.onResize(w, h, oldw, oldh);
		}
	}
}

/* Working replacement for TouchGallery's image view (ru.truba.touchgallery, not served by any
 * registry): shows its picture fitted to the view, zooms with a pinch or a double tap, pans the
 * zoomed picture, and tells a pager whether it can still pan sideways. */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix matrix = new Matrix();
	/** Zoom over the fitted picture; 1 is fitted. */
	private float scale = 1f;

	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					zoomBy(1f / scale, e.getX(), e.getY());
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scale > 1f) {
					matrix.postTranslate(-distanceX, -distanceY);
					keepInView();
				}
				return true;
			}
		});
	}

	public boolean isZoomed() {
		return scale > 1f;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Fits the picture inside the view, centred, at zoom 1. */
	private void fit() {
		Drawable d = getDrawable();
		scale = 1f;
		matrix.reset();
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			RectF dst = new RectF(0, 0, getWidth(), getHeight());
			matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		factor = target / scale;
		scale = target;
		matrix.postScale(factor, factor, focusX, focusY);
		keepInView();
	}

	private RectF pictureRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/** A picture smaller than the view is centred; a larger one leaves no gap at its edges. */
	private void keepInView() {
		RectF rect = pictureRect();
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	/** The zoomed picture can still pan this way (direction < 0: towards its left edge). */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (!isZoomed()) {
			return false;
		}
		RectF rect = pictureRect();
		if (direction < 0) {
			return rect.left < -0.5f;
		}
		return rect.right > getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}
}

/*
 * Draws a frame bitmap at x/y with an overlay bitmap centred inside it, painting a round
 * background underneath first. Nothing is drawn until faceBitmap is non-null.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.j.guang.R;

import com.library.util.ScreenUtil;

public class PreviewViewRound extends View{
    /**
     * Static, so every constructed instance overwrites it with 122dp in pixels for all instances.
     */
    private static int roundSize = 122;
	private Bitmap faceBitmap;
	private Bitmap overlayBitmap;
	private static int sizeScale = 1;
	private Matrix matrix = new Matrix();
	private ShapeDrawable roundBackground;
	private int x;
	private int y;

	public PreviewViewRound(Context context, AttributeSet attrs) {
		super(context, attrs);
		roundSize = ScreenUtil.dip2px(122);
		// The frame is decoded once here, and its size decides where the overlay is centred.
		frameBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.ic_xuanfu_lefteye_xuanfu)).getBitmap();
	}
	Bitmap frameBitmap;
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(faceBitmap != null) {
			Paint paint = new Paint();
			// roundBackground must already be set whenever faceBitmap is non-null, or this call
			// throws.
			roundBackground.draw(canvas);
			canvas.drawBitmap(frameBitmap, x, y, paint);
			canvas.drawBitmap(overlayBitmap, x + (frameBitmap.getWidth() / 2 - overlayBitmap.getWidth() / 2), y + (frameBitmap.getHeight() / 2 - overlayBitmap.getHeight() / 2), paint);
		}
	}
}

/*
 * Draws a square of 180dp holding the srcRect part of a bitmap at offsetX/offsetY, with an overlay
 * bitmap centred on it, but only once a bitmap is present. Before drawing, the square is moved
 * left or up by its own size when it would run past the right edge or past a bottom limit of 1.25
 * times the screen width.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.library.util.ScreenUtil;

public class PreviewView extends View{
    private int size = 0;
    private Rect srcRect;
    private Rect dstRect;
    private Bitmap bitmap;
    private Bitmap overlayBitmap;
    private int offsetX;
    private int offsetY;

	public PreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Side of the preview square in pixels.
		size = ScreenUtil.dip2px(180);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(bitmap != null) {
			Paint paint = new Paint();
			canvas.save();
			// Flips the square to the other side of the point. With a 1080px screen and a 540px
			// square, any offsetX above 540 is reduced by 540. The new value stays in the field
			// for later draws.
			if(offsetX > ScreenUtil.getScreenWidth() - size)
				offsetX -= size;
			if(offsetY > ScreenUtil.getScreenWidth() * 1.25 - size)
				offsetY -= size;		
			dstRect = new Rect(offsetX, offsetY, offsetX + size, offsetY + size);
			// A null paint draws with default settings; the overlay is then centred by offsetting
			// half the size difference.
			canvas.drawBitmap(bitmap, srcRect, dstRect, null);
			canvas.drawBitmap(overlayBitmap, offsetX + (size / 2 - overlayBitmap.getWidth() / 2), offsetY + (size / 2 - overlayBitmap.getHeight() / 2), paint);
			canvas.restore();
		}
	}
}

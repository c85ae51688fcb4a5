/*
 * Shows a magnified preview of one face feature, a left eye, right eye or mouth, floating above a
 * point on screen with a small text label. setFeature picks the feature's bitmaps and label and
 * works out every source and destination rectangle, then requests a redraw. onDraw draws the label
 * pill, then clips to a circle (eyes) or a rounded rectangle (mouth) plus the pill. Inside that
 * clip it layers a background patch, the cropped face region, the feature icon and the mask frame.
 * Nothing is drawn until setFeature has supplied a face bitmap.
 */
package cn.j.guang.ui.util.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import cn.j.guang.R;

import com.library.util.ScreenUtil;

public class PreviewViewRound2 extends View {
	private int featureWidth = 0;
	private int featureHeight = 0;
    private int labelWidth = 50;
    private int labelHeight = 24;
	private float faceX;
	private float faceY;
	private Bitmap featureBitmap;
	private Bitmap maskBitmap;
	private Bitmap faceBitmap;
	private int type;
	private Rect labelSrcRect;
	private Rect maskSrcRect;
	private Rect faceSrcRect;
	private Rect overlayRect;
	private Rect maskDstRect;
	private Bitmap backgroundBitmap;
	private String label = "";
	/**
	 * Gap between the anchor point and the bottom of the preview, so the preview floats above the
	 * point.
	 */
	private int bottomOffset = ScreenUtil.dip2px(30);
    private int padding = ScreenUtil.dip2px(4);
    private int cornerRadius = ScreenUtil.dip2px(74);
	public PreviewViewRound2(Context context, AttributeSet attrs) {
		super(context, attrs);
		backgroundBitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.bg_takephotochangeface_default)).getBitmap();
	}
	
	/**
	 * faceX/faceY is the screen anchor, and offsetX/offsetY the feature centre in face-bitmap
	 * pixels. scale is screen pixels per face-bitmap pixel. Any type other than 0, 1 or 2 keeps
	 * the bitmaps, sizes and label from the previous call.
	 */
	public void setFeature(float faceX, float faceY, Bitmap faceBitmap, int type, float scale, float offsetX, float offsetY) {
		this.faceX = faceX;
		this.faceY = faceY;
		this.faceBitmap = faceBitmap;
		this.type = type;
		Resources resources = getResources();
		switch(type) {
		case 0:
			featureBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.ic_xuanfu_lefteye)).getBitmap();
			maskBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.ic_xuanfu_lefteye_xuanfu)).getBitmap();
			// The feature area is the mask bitmap minus padding on every side; eyes use a square
			// of that width, while the mouth keeps the mask's own height.
			featureWidth = maskBitmap.getWidth() - padding * 2;
			featureHeight = featureWidth;
            label = "左眼";
            maskSrcRect = new Rect(padding, padding, padding + featureWidth, padding + featureHeight);
			break;
		case 1:
			featureBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.ic_xuanfu_righteye)).getBitmap();
            maskBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.ic_xuanfu_lefteye_xuanfu)).getBitmap();
			featureWidth = maskBitmap.getWidth() - padding * 2;
			featureHeight = featureWidth;
			label = "右眼";
            maskSrcRect = new Rect(padding, padding, padding + featureWidth, padding + featureHeight);
			break;
		case 2:
			featureBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.ic_xuanfu_mouth)).getBitmap();
			maskBitmap = ((BitmapDrawable)resources.getDrawable(R.drawable.ic_xuanfu_mouth_xuanfu)).getBitmap();
			featureWidth = maskBitmap.getWidth() - padding * 2;
			featureHeight = maskBitmap.getHeight() - padding * 2;
            maskSrcRect = new Rect(padding, padding, padding + featureWidth, padding + featureHeight);
			label = "嘴";
			break;
		}
		double maskWidthHalf = featureWidth / 2d;
		double maskHeightHalf = featureHeight / 2d;
		
		// Converts the preview's half size from screen pixels to face-bitmap pixels. With a 200px
		// feature and a scale of 2, the half width is 100 on screen and 50 in the face bitmap.
		double maskWidthHalfInCorrdinate = maskWidthHalf / scale;
		double maskHeightHalfInCorrdinate = maskHeightHalf / scale;
		
		// Adding 0.5 before the int cast rounds to nearest for non-negative values.
		int faceImageLeft = (int) (offsetX - maskWidthHalfInCorrdinate + 0.5);
		int faceImageTop = (int) (offsetY - maskHeightHalfInCorrdinate + 0.5);
		int faceImageRight = (int) (offsetX + maskWidthHalfInCorrdinate + 0.5);
		int faceImageBottom = (int) (offsetY + maskHeightHalfInCorrdinate + 0.5);
		
		// Takes a feature-sized patch starting 100px into the background bitmap, and draws it
		// behind the face crop.
		labelSrcRect = new Rect(100, 100, 100 + featureWidth, 100 + featureHeight);
		// On-screen box of the preview: centred horizontally on faceX, with its bottom
		// bottomOffset above faceY.
		overlayRect = new Rect((int)(faceX - maskWidthHalf + 0.5), 
				(int) (faceY - featureHeight - bottomOffset + 0.5), 
				(int)(faceX + maskWidthHalf + 0.5), 
				(int) (faceY - bottomOffset + 0.5));
		
		faceSrcRect = new Rect(faceImageLeft, faceImageTop,
				faceImageRight, faceImageBottom);
		
		// When the crop runs past the face bitmap, the destination shrinks by the overhang in
		// screen pixels so the visible part keeps its scale. Continuing the example, offsetX 30
		// gives a crop left of -20, so deltaLeft = 40 and the destination's left edge moves 40px
		// right. deltaRight and deltaBottom come out negative, pulling those edges in.
		float deltaLeft = faceImageLeft < 0 ? (0 - faceImageLeft) * scale : 0;
		float deltaTop = faceImageTop < 0 ? (0 - faceImageTop) * scale : 0;
		float deltaRight = faceImageRight > this.faceBitmap.getWidth() ? (this.faceBitmap.getWidth() - faceImageRight) * scale : 0;
		float deltaBottom = faceImageBottom > this.faceBitmap.getHeight() ? (this.faceBitmap.getHeight() - faceImageBottom) * scale : 0;
		
		maskDstRect = new Rect((int)(faceX - maskWidthHalf + deltaLeft + 0.5), 
				(int) (faceY - featureHeight - bottomOffset + deltaTop + 0.5), 
				(int)(faceX + maskWidthHalf + deltaRight + 0.5), 
				(int) (faceY - bottomOffset + deltaBottom + 0.5));
		
		invalidate();
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Must be checked first: every rectangle and bitmap used below is set together with
		// faceBitmap by setFeature.
		if(faceBitmap != null) {
			double maskWidthHalf = featureWidth / 2d;
			double maskHeightHalf = featureHeight / 2d;
			Paint paint = new Paint();
			canvas.save();
			Path path = new Path();
			// The mouth is clipped to a rounded rectangle over the overlay box; the eyes to a
			// circle centred in it whose radius is half the feature width.
			if(type == 2) {
				Rect rect = new Rect((int)(faceX - maskWidthHalf + 0.5), 
						(int) (faceY - featureHeight - bottomOffset + 0.5), 
						(int)(faceX + maskWidthHalf + 0.5), 
						(int) (faceY - bottomOffset + 0.5));
				RectF rectF = new RectF(rect);
				path.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
			} else {
				path.addCircle(faceX, (float)(faceY - bottomOffset - maskHeightHalf), (float)maskWidthHalf, Path.Direction.CW);
			}
			
            // The raw defaults above are replaced here on every draw by dp-converted sizes before
            // they are used.
            labelWidth = ScreenUtil.dip2px(50);
            labelHeight = ScreenUtil.dip2px(24);
            Paint paint2 = new Paint();
            // The label pill is 50dp by 24dp, centred on faceX and sitting directly on top of the
            // preview box. It is drawn before the clip, so it is never cut off.
            Rect labelRect = new Rect((int)(faceX - labelWidth / 2d + 0.5), 
                    (int) (faceY - featureHeight - bottomOffset - labelHeight + 0.5), 
                    (int)(faceX + labelWidth / 2d + 0.5), 
                    (int) (faceY - bottomOffset - featureHeight + 0.5));
            RectF LabelRectF = new RectF(labelRect);
            paint2.setColor(getResources().getColor(R.color.black_darker));
            canvas.drawRoundRect(LabelRectF, 16, 16, paint2);
            
            paint.setTextSize(getResources().getDimension(R.dimen.textsize_tiny));
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            // SRC_ATOP draws only over pixels already on the canvas, so the text stays within the
            // pill. This same paint is later used for the feature icon.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            // Centres the text vertically: baseline = pill centre + (text height / 2 - descent).
            // With top -30 and bottom 8, the height is 38 and the baseline sits 19 - 8 = 11px
            // below the centre.
            float semiTextHeight = fontMetrics.bottom - fontMetrics.top;
            double bottom = (faceY - featureHeight - bottomOffset - labelHeight / 2d);
            double semiDeltaY = semiTextHeight / 2.0 - fontMetrics.bottom;
            float baseline = (float) (semiDeltaY + bottom);
            canvas.drawText(label, faceX, baseline, paint);
            
            // The pill is added to the clip path so the clip covers it along with the preview
            // shape.
            path.addRoundRect(LabelRectF, 16, 16, Path.Direction.CW);
            // If clipPath throws, the stack trace is printed and the bitmaps below are drawn
            // without the clip.
            try {
                canvas.clipPath(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
			
			// Layers go from bottom to top: background patch, face crop, feature icon, then the
			// mask frame. Each one covers the one before.
			canvas.drawBitmap(backgroundBitmap, labelSrcRect, overlayRect, null);
			canvas.drawBitmap(faceBitmap, faceSrcRect, maskDstRect, null);
			
			// Simplifies to faceX minus half the icon width and the box's vertical centre minus
			// half the icon height, which centres the icon in the preview box.
			canvas.drawBitmap(featureBitmap, 
					(int) (maskWidthHalf - featureBitmap.getWidth() / 2d + (faceX - maskWidthHalf) + 0.5), 
					(int) (maskHeightHalf - featureBitmap.getHeight() / 2d + (faceY - featureHeight - bottomOffset) + 0.5), 
					paint);
			
			// The inner, padding-free part of the mask is stretched over the preview box as a
			// frame.
			canvas.drawBitmap(maskBitmap, maskSrcRect, overlayRect, null);
			// Restores the canvas so the clip does not affect anything drawn after this view.
			canvas.restore();
		}
		
	}
}

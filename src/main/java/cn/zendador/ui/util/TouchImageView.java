/*
 * Draws a bitmap through its own matrix so it can be dragged with one finger and zoomed and
 * rotated with two. The image is never drawn through ImageView's own drawing. ACTION_DOWN and
 * ACTION_POINTER_DOWN copy currentMatrix into startMatrix. Each ACTION_MOVE rebuilds workMatrix
 * from that snapshot plus the gesture so far, and copies it into currentMatrix only when
 * isOutOfBounds rejects nothing. onDraw paints currentMatrix, first applying any one-shot scale
 * and translation passed to setImageWithState. captureBitmap renders the same matrix into a
 * viewWidth × viewHeight bitmap. viewWidth and viewHeight are therefore shared by bounds checking
 * and capture.
 */
package cn.zendador.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.library.util.ScreenUtil;

public class TouchImageView extends ImageView {

    Bitmap image; //存储bitmap的buffer
    float downX = 0; //按下的点的x坐标
    float downY = 0; //按下的点的y坐标

    //两个点的中点
    PointF touchPoint = new PointF();
    PointF midPoint = new PointF();
    
    float startSpacing = 1; //两指按下时的间距
    float startAngle = 0; //两指按下时的角度差

    Matrix currentMatrix = new Matrix();//记录当前的matrix
    Matrix workMatrix = new Matrix();//存储临时的matrix
    Matrix startMatrix = new Matrix();//记录每次移动的起始的matrix
    
    /**
     * ACTION_POINTER_UP also resets this to 0, so lifting one of two fingers stops the gesture
     * until the next ACTION_DOWN.
     */
    int touchMode = 0; //0：无效；1：单指；2：两指
    
    //判断当前的matrix是否越界，图片4个顶点都落在同一侧的边缘区域时越界
    boolean outOfBounds = false;
    
    //默认为全屏尺寸
    int viewWidth = (int) ScreenUtil.getScreenWidth();
    int viewHeight = (int) ScreenUtil.getScreenHeight();

    /**
     * One-shot transform used by the next onDraw; all four are zeroed there once read.
     */
    float pendingTranslateX, pendingTranslateY, pendingScaleX, pendingScaleY;
    /**
     * Re-armed by each new bitmap, so the callback's onFirstTouch fires at most once per image.
     */
    private boolean pendingFirstTouch;
    private Callback callback;
    
    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Callers should pass the real view size here; it sets both the edge thresholds in
     * isOutOfBounds and the size of captureBitmap's output.
     */
    public void setViewSize(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        this.image = bm;

        //在原始尺寸显示这个图片
        currentMatrix = new Matrix();
        workMatrix = new Matrix();
        startMatrix = new Matrix();
        
        // The new identity matrices also discard any drag, zoom or rotation left from the previous
        // image.
        pendingFirstTouch = true;
    }

	public void setImageWithCallback(Bitmap bm, Callback callback) {
		setImageBitmap(bm);
        this.callback = callback;
	}

    /**
     * pendingFirstTouch is re-armed by setImageBitmap before the state is stored. If all four
     * values are 0, onDraw treats it as no pending state.
     */
    public void setImageWithState(Bitmap bm, float translateX, float translateY, float scaleX, float scaleY, Callback callback) {
        setImageBitmap(bm);
        pendingTranslateX = translateX;
        pendingTranslateY = translateY;
        pendingScaleX = scaleX;
        pendingScaleY = scaleY;
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        // Scale is applied before translation to the untouched startMatrix; e.g. scale 2 then
        // translate (100, 50) maps image pixel (10, 10) to (120, 70).
        if (pendingTranslateX != 0 || pendingTranslateY != 0 || pendingScaleY != 0 || pendingScaleX != 0) {
            workMatrix.set(startMatrix);
            workMatrix.postScale(pendingScaleX, pendingScaleY);
            workMatrix.postTranslate(pendingTranslateX, pendingTranslateY);

            outOfBounds = isOutOfBounds();
            if (!outOfBounds) {
                currentMatrix.set(workMatrix);

                //直接画到canvas上
                canvas.save();
                canvas.drawBitmap(this.image, currentMatrix, null);
                canvas.restore();
            }

            // The pending values are consumed on this draw whether or not the bounds check
            // accepted them.
            pendingTranslateY = 0;
            pendingTranslateX = 0;
            pendingScaleY = 0;
            pendingScaleX = 0;
        } else {
            // super.onDraw is never called, so the image appears only through currentMatrix.
            canvas.save();
            canvas.drawBitmap(this.image, currentMatrix, null);
            canvas.restore();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            	LogUtil.log("onTouchEvent", "-----------------------" + pendingFirstTouch);
                if (pendingFirstTouch) {
            		pendingFirstTouch = false;
            		LogUtil.log("onTouchEvent", "应该统计这次ACTION_DOWN " + (callback == null));
            		if (callback != null) {
            			callback.onFirstTouch();
                    }
            	}

                //第一个点按下
                touchMode = 1;
                
                downX = event.getX();
                downY = event.getY();
                
                // Moves are measured from this snapshot, so each gesture starts from wherever the
                // last accepted one ended.
                startMatrix.set(currentMatrix);
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:
                
                //第二个点按下之后开始记录间距和角度等参数：
                touchMode = 2;
                startSpacing = getSpacing(event);
                startAngle = getTouchAngle(event);
                startMatrix.set(currentMatrix);
                // The pivot is fixed when the second finger lands and is not updated during the
                // move.
                getMidPoint(midPoint, event);
                break;
            
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                touchMode = 0;
                break;
            
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2) {
                    //如果有两个以上的点被按下
                    
                    //记录新缩放和角度
                    workMatrix.set(startMatrix);
                    // atan2 gives angles in the range -180 to 180 degrees; the rotation is the
                    // change since the second finger landed.
                    float degrees = getTouchAngle(event) - startAngle;
                    // Relative to the spacing at pointer-down; e.g. fingers going from 200 px to
                    // 300 px apart give scale 1.5.
                    float scale = getSpacing(event) / startSpacing;
                    
                    //缩放之后旋转
                    workMatrix.postScale(scale, scale, midPoint.x, midPoint.y); //记录缩放时候的中心点
                    workMatrix.postRotate(degrees, midPoint.x, midPoint.y); //记录旋转时候的中心点
                    
                    // A rejected move leaves currentMatrix and the screen unchanged, so the image
                    // stops at its last accepted position.
                    outOfBounds = isOutOfBounds();
                    if (!outOfBounds) {
                        currentMatrix.set(workMatrix);
                        invalidate();
                    }

                } else if (touchMode == 1) {
                    //只有一个点被按下：
                    workMatrix.set(startMatrix);
                    workMatrix.postTranslate(event.getX() - downX, event.getY() - downY);
                    outOfBounds = isOutOfBounds();
                    if (!outOfBounds) {
                        currentMatrix.set(workMatrix);
                        invalidate();
                    }
                }

                break;
        }       
        // Consuming every event is what keeps ACTION_MOVE and the pointer events coming to this
        // view.
        return true;
    }
    
    private boolean isOutOfBounds() {
        if (image == null) {
            return true;
        }
        float[] f = new float[9];
        // Each corner (px, py) of the bitmap maps to x = f[0]·px + f[1]·py + f[2] and y = f[3]·px
        // + f[4]·py + f[5], which covers rotation as well.
        workMatrix.getValues(f);
        
        // 图片4个顶点的坐标
        float x1 = f[0] * 0 + f[1] * 0 + f[2];
        float y1 = f[3] * 0 + f[4] * 0 + f[5];
        float x2 = f[0] * image.getWidth() + f[1] * 0 + f[2];
        float y2 = f[3] * image.getWidth() + f[4] * 0 + f[5];  
        float x3 = f[0] * 0 + f[1] * image.getHeight() + f[2];
        float y3 = f[3] * 0 + f[4] * image.getHeight() + f[5];
        float x4 = f[0] * image.getWidth() + f[1] * image.getHeight() + f[2];
        float y4 = f[3] * image.getWidth() + f[4] * image.getHeight() + f[5];
        
        // 图片现宽度
        double width = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));

        //图片4个点都落在同一侧的1/3区域内时视为越界
        if (x1 < viewWidth / 3 && x2 < viewWidth / 3 &&
        x3 < viewWidth / 3 && x4 < viewWidth / 3) {
            // Thresholds use integer division; e.g. viewWidth 1080 gives 360. An image 300 px wide
            // translated to x = -500 has corner x values -500 and -200, both below 360, so it
            // counts as out of bounds.
            return true;
        } else if (x1 > viewWidth * 2 / 3 && x2 > viewWidth * 2 / 3 &&
        x3 > viewWidth * 2 / 3 && x4 > viewWidth * 2 / 3) {
            return true;
        } else if (y1 < viewHeight / 3 && y2 < viewHeight / 3 &&
        y3 < viewHeight / 3 && y4 < viewHeight / 3) {
            return true;
        } else if (y1 > viewHeight * 2 / 3 && y2 > viewHeight * 2 / 3 &&
        y3 > viewHeight * 2 / 3 && y4 > viewHeight * 2 / 3) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 两个点的距离
     */
    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        // Uses pointer indices 0 and 1 only, so a third finger is ignored.
        return FloatMath.sqrt(x * x + y * y);
    }
    
    /**
     * 两指的中点
     */
    private void getMidPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }
    
    /**
     * 两指的角度差
     */
    private float getTouchAngle(MotionEvent event) {
        double dx = event.getX(0) - event.getX(1);
        double dy = event.getY(0) - event.getY(1);
        // atan2 of the vector from pointer 1 to pointer 0, turned into degrees.
        double radian = Math.atan2(dy, dx);
        return (float) Math.toDegrees(radian);
    }

    public Bitmap captureBitmap() {
        Bitmap bitmap = null;

        if (image != null) {
            // The output is the view size rather than the bitmap size, so parts outside the view
            // are cropped and uncovered areas stay transparent. It returns null when no image is
            // set.
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

            if (bitmap != null) {
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(image, currentMatrix, null);

                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
            }
        }

        return bitmap;
    }

    /**
     * Lets the owner react to the first touch on each newly set image.
     */
    public interface Callback {
        void onFirstTouch();
    }
}

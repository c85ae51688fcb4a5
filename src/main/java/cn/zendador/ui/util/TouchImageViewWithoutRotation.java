/*
 * Same drag, zoom and one-shot pending-state drawing as the rotating variant, but two fingers only
 * scale. Each finished gesture is reported through Callback. A one-finger drag ends with
 * onDrag(dx, dy) carrying the last accepted offset, sent on ACTION_UP or when a second finger
 * lands. A pinch ends with onScale(scale, pivotX, pivotY) on ACTION_POINTER_UP. Drags are checked
 * against quarter-width and quarter-height edge bands; scaling is committed without that check.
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

public class TouchImageViewWithoutRotation extends ImageView {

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
    
    int touchMode = 0; //0：无效；1：单指；2：两指
    
    //判断当前的matrix是否越界，图片4个顶点都落在同一侧的边缘区域时越界
    boolean outOfBounds = false;

    /**
     * Offset of the last accepted drag move since ACTION_DOWN; it stays 0 if every move was
     * rejected.
     */
    private float downDragX = 0, downDragY = 0;
    /**
     * Last committed pinch scale and its pivot; a new pinch starts at scale 1, so one with no
     * committed move reports 1.
     */
    private float lastScale = 0, pivotX = 0, pivotY = 0;

    int viewWidth = (int) ScreenUtil.getScreenWidth();
    int viewHeight = (int) ScreenUtil.getScreenHeight();

    float pendingTranslateX, pendingTranslateY, pendingScaleX, pendingScaleY;
    /**
     * Re-armed by each new bitmap so onFirstTouch fires at most once per image.
     */
    private boolean pendingFirstTouch;
    private Callback callback;

    public TouchImageViewWithoutRotation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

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

        pendingFirstTouch = true;
    }

    public void setImageWithCallback(Bitmap bm, Callback callback) {
        setImageBitmap(bm);
        this.callback = callback;
    }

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
        // Scale is applied before translation to the untouched startMatrix; the values are
        // consumed on this draw even if the bounds check rejects them.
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

            pendingTranslateY = 0;
            pendingTranslateX = 0;
            pendingScaleY = 0;
            pendingScaleX = 0;
        } else {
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

                startMatrix.set(currentMatrix);

                // Cleared so that a tap with no move reports onDrag(0, 0) on release.
                downDragX = 0;
                downDragY = 0;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Going from one finger to two closes the drag and reports it before the pinch
                // starts.
                if (touchMode == 1 && callback != null) {
                    callback.onDrag(downDragX, downDragY);
                }

                //第二个点按下之后开始记录间距等参数：
                touchMode = 2;
                startSpacing = getSpacing(event);
                startMatrix.set(currentMatrix);
                getMidPoint(midPoint, event);

                // Starts at 1, so a pinch that never passes the 1% dead zone reports scale 1 about
                // the pinch-down midpoint.
                lastScale = 1;
                pivotX = midPoint.x;
                pivotY = midPoint.y;

                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Reported relative to the matrix at pinch-down, with the pivot fixed where the
                // second finger landed.
                if (touchMode == 2 && callback != null) {
                    callback.onScale(lastScale, pivotX, pivotY);
                }
                // After this, the final ACTION_UP finds touchMode 0, so a gesture that became a
                // pinch never reports a drag too.
                touchMode = 0;
                break;

            case MotionEvent.ACTION_UP:
                // ACTION_UP leaves touchMode as it is; the next ACTION_DOWN sets it again.
                if (touchMode == 1 && callback != null) {
                    callback.onDrag(downDragX, downDragY);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchMode == 2) {
                    //如果有两个以上的点被按下

                    //记录新缩放
                    float scale = getSpacing(event) / startSpacing;
                    //缩放比例变化不足1%时忽略
                    if (scale > 0.99 && scale < 1.01) {
                        // E.g. fingers going from 200 px to 201 px apart give 1.005, which is
                        // skipped, leaving the image and lastScale unchanged.
                        break;
                    }

                    // Rebuilt from the pinch-down snapshot each time, so the scale is absolute for
                    // the gesture rather than compounded per move.
                    workMatrix.set(startMatrix);
                    //以两指中点为中心缩放
                    workMatrix.postScale(scale, scale, midPoint.x, midPoint.y); //记录缩放时候的中心点

                    lastScale = scale;
                    pivotX = midPoint.x;
                    pivotY = midPoint.y;

                    // Scaling goes straight into currentMatrix without the isOutOfBounds check
                    // used for drags.
                    currentMatrix.set(workMatrix);
                    invalidate();
                } else if (touchMode == 1) {
                    //只有一个点被按下：
                    workMatrix.set(startMatrix);
                    workMatrix.postTranslate(event.getX() - downX, event.getY() - downY);

                    outOfBounds = isOutOfBounds();
                    if (!outOfBounds) {
                        // Saved only for accepted moves, so onDrag reports the offset actually
                        // shown.
                        downDragX = event.getX() - downX;
                        downDragY = event.getY() - downY;

                        currentMatrix.set(workMatrix);
                        invalidate();
                    }
                }

                break;
        }
        return true;
    }

    private boolean isOutOfBounds() {
        if (image == null) {
            return true;
        }
        float[] f = new float[9];
        workMatrix.getValues(f);

        // 图片4个顶点的坐标
        float x1 = f[2];
        float y1 = f[5];
        float x2 = f[0] * image.getWidth() + f[2];
        float y2 = f[3] * image.getWidth() + f[5];
        float x3 = f[1] * image.getHeight() + f[2];
        float y3 = f[4] * image.getHeight() + f[5];
        float x4 = f[0] * image.getWidth() + f[1] * image.getHeight() + f[2];
        float y4 = f[3] * image.getWidth() + f[4] * image.getHeight() + f[5];

        // 图片4个顶点都落在同一侧边缘1/4区域内时视为越界
        int minWidth = viewWidth / 4;
        // E.g. viewWidth 1080 gives bands below 270 and above 810; an image whose four corners all
        // have x above 810 is rejected.
        int maxWidth = viewWidth - minWidth;
        int minHeight = viewHeight / 4;
        int maxHeight = viewHeight - minHeight;
        if (x1 < minWidth && x2 < minWidth &&
        x3 < minWidth && x4 < minWidth) {
            return true;
        } else if (x1 > maxWidth && x2 > maxWidth &&
        x3 > maxWidth && x4 > maxWidth) {
            return true;
        } else if (y1 < minHeight && y2 < minHeight &&
        y3 < minHeight && y4 < minHeight) {
            return true;
        } else if (y1 > maxHeight && y2 > maxHeight &&
        y3 > maxHeight && y4 > maxHeight) {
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
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * 两指的中点
     */
    private void getMidPoint(PointF point, MotionEvent event) {
        // The sum of both pointer coordinates halved; e.g. (100, 200) and (300, 400) give (200,
        // 300).
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    public Bitmap captureBitmap() {
        Bitmap bitmap = null;

        if (image != null) {
            // Sized to the view, not the bitmap, so parts outside the view are cropped; it returns
            // null when no image is set.
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(image, currentMatrix, null);

            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
        }

        return bitmap;
    }

    /**
     * onDrag and onScale report a finished gesture relative to where it started; onFirstTouch
     * fires once per image.
     */
    public interface Callback {
        void onDrag(float dx, float dy);

        void onScale(float scale, float startCenterX, float startCenterY);

        void onFirstTouch();
    }
}

/*
 * A vertical picker that keeps one selected index and draws a window of adapter items around it.
 * rebuild asks the adapter for the items around currentItem into an off-screen LinearLayout;
 * onMeasure takes the tallest item as the row height, and onDraw lays that layout out at that
 * height and shifts it so the current row sits in the middle, moved by the drag offset. Dragging
 * changes the offset and, past half a row, steps currentItem through setCurrentItem, which updates
 * the adapter, tells the change listeners and rebuilds. Lifting the finger clears the offset so
 * the wheel rests on whole rows.
 */
package cn.jalranix.sdk.view.dialog;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示 visibleItems 项，当前项居中；上下拖动换项，松手停在整项上。
 */
public class WheelView extends View {

    private WheelItemContainer viewAdapter;
    /**
     * Also sets the wanted height, itemHeight times this count, unless the parent fixes the
     * height.
     */
    private int visibleItems = 5;
    private boolean cyclic;
    private int currentItem;

    /** 拖动中未满一项的偏移 */
    private int scrollingOffset;
    /**
     * True from the first move of a gesture until its up or cancel, so scroll listeners get one
     * started and one finished call per drag.
     */
    private boolean scrolling;
    private float lastY;

    /** 当前显示的项，只用来测量和绘制，不挂在窗口上 */
    private final LinearLayout itemsLayout;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setViewAdapter(WheelItemContainer adapter) {
        viewAdapter = adapter;
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            // Wraps into 0..count-1, negatives included: with 10 items, -1 becomes 9 and 12
            // becomes 2.
            index = ((index % count) + count) % count;
        } else if (index < 0 || index >= count) {
            return;
        }
        // Listeners hear only real changes, with the old and new index, before the rows are
        // rebuilt; the adapter gets the new index first so the rebuilt rows size their text by it.
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            viewAdapter.setCurrentIndex(index);
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
            rebuild();
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /** 按当前项重新生成显示的项 */
    private void rebuild() {
        // Rows are made anew on every rebuild and nothing is reused, so the adapter always gets a
        // null convertView and inflates.
        itemsLayout.removeAllViews();
        int count = itemsCount();
        if (count == 0) {
            invalidate();
            return;
        }
        // Builds one row more than half the visible count on each side: with visibleItems 5 that
        // is 7 rows, currentItem-3 to currentItem+3, the outer ones covering a partial drag.
        int half = visibleItems / 2;
        for (int i = currentItem - half - 1; i <= currentItem + half + 1; i++) {
            // Without cyclic, indexes outside the list stay out of range and become empty
            // placeholder views, so the first and last items can still sit in the middle.
            int index = cyclic ? ((i % count) + count) % count : i;
            View item = (index >= 0 && index < count) ? viewAdapter.getView(index, null, itemsLayout) : null;
            if (item == null) {
                item = new View(getContext());
            }
            // Until onMeasure has found itemHeight, rows wrap their content so their natural
            // height can be measured.
            itemsLayout.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    itemHeightOr(LinearLayout.LayoutParams.WRAP_CONTENT)));
        }
        requestLayout();
        invalidate();
    }

    private int itemHeight;

    private int itemHeightOr(int other) {
        return itemHeight > 0 ? itemHeight : other;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // itemHeight is fixed from the tallest row the first time rows exist and is not measured
        // again afterwards.
        if (itemHeight == 0 && itemsLayout.getChildCount() > 0) {
            for (int i = 0; i < itemsLayout.getChildCount(); i++) {
                itemHeight = Math.max(itemHeight, itemsLayout.getChildAt(i).getMeasuredHeight());
            }
        }
        // Example: itemHeight 40 and 5 visible rows ask for 200 pixels; an exact parent size
        // replaces that, and an at-most size caps it.
        int height = itemHeight * visibleItems;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsLayout.getChildCount() == 0 || itemHeight == 0) {
            return;
        }
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            // Every row is forced to itemHeight so row tops are multiples of it, which the
            // centring below relies on.
            itemsLayout.getChildAt(i).getLayoutParams().height = itemHeight;
        }
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
        canvas.save();
        // 当前项画在正中
        int top = (getHeight() - itemHeight) / 2 - (visibleItems / 2 + 1) * itemHeight;
        canvas.translate(0, top + scrollingOffset);
        itemsLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollingOffset += (int) (event.getY() - lastY);
                lastY = event.getY();
                // At least 1 so the loops below always change the offset and end, even before
                // itemHeight is known.
                int height = Math.max(itemHeight, 1);
                // 拖过半项就换到相邻一项
                while (scrollingOffset > height / 2 && (cyclic || currentItem > 0)) {
                    // Example with itemHeight 40: an offset of 25 passes 20, becomes -15 and
                    // selects currentItem-1; dragging down gives positive offsets and earlier
                    // items. Without cyclic the loops stop at the ends and the offset keeps the
                    // rest of the drag.
                    scrollingOffset -= height;
                    setCurrentItem(currentItem - 1);
                }
                while (scrollingOffset < -height / 2 && (cyclic || currentItem < itemsCount() - 1)) {
                    scrollingOffset += height;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Dropping the leftover offset snaps to the current row at once, without
                // animation.
                scrollingOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                break;
            default:
                break;
        }
        // Always consumes the event, even when disabled or empty, so the parent does not handle
        // these touches.
        return true;
    }
}

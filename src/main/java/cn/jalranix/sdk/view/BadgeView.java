/*
 * A red, rounded TextView counter laid over a target view. The constructor styles the badge, swaps
 * the target for a FrameLayout that holds both target and badge, then applies the top-right
 * position. setBadgeCount only changes the text, so showing or hiding stays with the caller.
 */
package cn.jalranix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 贴在目标 View 角上的数字角标：目标被换成一个 FrameLayout，里面是目标和角标。
 * 新建时隐藏，show/hide 切换。
 */
public class BadgeView extends TextView {

    /**
     * Values for setBadgePosition; any other value falls back to top right.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private final GradientDrawable background = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        // Sizes scale with density: at 2.0, the padding is 10 px and the corner radius 16 px.
        int padding = (int) (5 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        background.setColor(Color.RED);
        setBackgroundDrawable(background);
        setTextColor(Color.WHITE);
        setVisibility(View.GONE);
        attachTo(context, target);
        setBadgePosition(POSITION_TOP_RIGHT);
    }

    private void attachTo(Context context, View target) {
        // Without a ViewGroup parent, the badge is never added to any layout, so show has nothing
        // visible to reveal.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        // Moving the id keeps findViewById on the old id working, but it now returns the container
        // rather than the target.
        container.setId(target.getId());
        target.setId(View.NO_ID);
        // Reinserting at the same index with the target's layout params puts the container in the
        // target's old slot.
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Added last, so the badge draws above the target.
        container.addView(this);
    }

    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (position) {
            case POSITION_TOP_LEFT:
                params.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                params.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                params.gravity = Gravity.CENTER;
                break;
            default:
                params.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        // Uses FrameLayout params because attachTo places the badge inside a FrameLayout.
        setLayoutParams(params);
    }

    public void setBadgeBackgroundColor(int color) {
        // Changes the drawable in place; invalidate redraws with the new color.
        background.setColor(color);
        invalidate();
    }

    public void setBadgeCount(int count) {
        // Shows the number as given, so 0 displays "0", and the badge stays visible until hide.
        setText(String.valueOf(count));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}

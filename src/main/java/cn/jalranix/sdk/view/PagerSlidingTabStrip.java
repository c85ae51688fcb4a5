/*
 * Builds one TextView tab per adapter page in a horizontal LinearLayout and paints the indicator,
 * underline and dividers itself. setViewPager must come first: it attaches the inner PageListener
 * and calls notifyDataSetChanged, which reads the adapter. After that the pager drives everything:
 * scrolling moves the indicator, selection restyles tab text and fires the listener, and tab
 * clicks go back to the pager. Sizes start as dp or sp defaults, become pixels, then XML
 * attributes may replace them.
 */
package cn.jalranix.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;

/**
 * ViewPager 上方可横向滚动的标签条：每页一个标签（文字取 getPageTitle），当前页下方画指示线，
 * 点标签切页。属性见 R.styleable.PagerSlidingTabStrip。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * 切换到某一页时的回调
     */
    public interface CategorySelectListener {
        /**
         * Carries no position; a listener that needs one reads the pager's current item.
         */
        void onSelected();
    }

    /**
     * The scroll view's only child; its children are all tabs, in page order.
     */
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    private final PageListener pageListener = new PageListener();
    private CategorySelectListener selectListener;

    private int tabCount;
    /**
     * Page at the left edge of the current scroll, used for the indicator; while swiping, it can
     * differ from selectedPosition.
     */
    private int currentPosition = 0;
    /**
     * Page the pager reports as selected, used for tab text size and color.
     */
    private int selectedPosition = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPosition toward the next page.
     */
    private float currentPositionOffset = 0f;

    private final Paint rectPaint;
    private final Paint dividerPaint;

    private int indicatorColor = 0xFF666666;
    private int underlineColor = 0x1A000000;
    private int dividerColor = 0x1A000000;
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;
    /**
     * These sizes are in dp or sp here and hold pixels once the constructor has run.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int underlineHeight = 2;
    private int dividerPadding = 12;
    private int tabPadding = 24;
    private int dividerWidth = 1;
    private int tabTextSize = 14;
    private int tabTextColor = 0xFF666666;
    private int selectedTabTextSize = 14;
    private int selectedTabTextColor = 0xFF666666;
    private int tabBackgroundResId = 0;
    /**
     * Last value passed to scrollTo, so repeated scroll events to the same spot skip the call.
     */
    private int lastScrollX = 0;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to the strip width when the tabs are narrower, giving expanded
        // tabs room to share.
        setFillViewport(true);
        // Ensures onDraw runs, since the indicator, underline and dividers are all painted there.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Conversion comes before attributes are read, because getDimensionPixelSize returns the
        // fallback unchanged while XML values arrive already in pixels.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        underlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, underlineHeight, dm);
        dividerPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerPadding, dm);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, dm);
        dividerWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dividerWidth, dm);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, dm);
        selectedTabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, selectedTabTextSize, dm);

        // With null attrs, every lookup returns its fallback, so the code-only constructor keeps
        // the defaults.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, underlineColor);
        dividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, dividerColor);
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, underlineHeight);
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dividerPadding);
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPadding);
        tabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackgroundResId);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
        tabTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_zmsTabTextSize, tabTextSize);
        tabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_zmsTabTextColor, tabTextColor);
        selectedTabTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_zmsSelectedTabTextSize, selectedTabTextSize);
        selectedTabTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_zmsSelectedTabTextColor, selectedTabTextColor);
        // The TypedArray must be recycled once all values are read.
        a.recycle();

        rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStyle(Paint.Style.FILL);

        dividerPaint = new Paint();
        dividerPaint.setAntiAlias(true);
        dividerPaint.setStrokeWidth(dividerWidth);
    }

    public void setViewPager(ViewPager pager) {
        // Detaching from the previous pager stops it from moving this strip.
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageSelectedLister(CategorySelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * 按适配器重新生成标签
     */
    public void notifyDataSetChanged() {
        // Requires setViewPager to have run, since pager is read here.
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        // Both positions start at the pager's current page, so the indicator and text styles agree
        // before any scroll event.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        updateTabStyles();
        scrollToChild(currentPosition, 0);
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(textAllCaps ? title.toUpperCase() : title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click only changes the pager; restyling arrives later through onPageSelected.
                pager.setCurrentItem(position);
            }
        });
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        if (tabBackgroundResId != 0) {
            tab.setBackgroundResource(tabBackgroundResId);
        }
        // Expanded tabs get width 0 and weight 1, so each takes an equal share: 4 tabs on a 1080
        // px strip are 270 px each.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            boolean selected = i == selectedPosition;
            // Text sizes already hold pixels, hence COMPLEX_UNIT_PX.
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTabTextSize : tabTextSize);
            tab.setTextColor(selected ? selectedTabTextColor : tabTextColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0 || tabsContainer.getChildAt(position) == null) {
            return;
        }
        // Example: with scrollOffset at 104 px and a tab whose left is 600 px, the strip scrolls
        // to 496, so part of the previous tab stays visible.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        // Only the first tab at rest scrolls to its exact left edge; every other position keeps
        // the scrollOffset margin.
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Edit-mode previews and an empty adapter draw nothing beyond the base view.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // 指示线：当前标签下方，滑动时向下一个标签过渡
        rectPaint.setColor(indicatorColor);
        View currentTab = tabsContainer.getChildAt(currentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            // Linear blend of both tabs' edges: current 0 to 200, next 200 to 350 and offset 0.25
            // give left 50 and right 237.5.
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, rectPaint);

        // 底线
        rectPaint.setColor(underlineColor);
        // Painted after the indicator, so where the two overlap, the underline color covers the
        // indicator's bottom pixels.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // 分隔线
        dividerPaint.setColor(dividerColor);
        // One divider at each tab's right edge except the last, inset by dividerPadding at top and
        // bottom.
        for (int i = 0; i < tabCount - 1; i++) {
            View tab = tabsContainer.getChildAt(i);
            canvas.drawLine(tab.getRight(), dividerPadding, tab.getRight(), height - dividerPadding, dividerPaint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page at the left during a swipe, and positionOffset is how far the
            // next page has come in.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // Scrolls in step with the swipe: halfway across a 200 px tab adds 100 px.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            // Redraws so the indicator follows every scroll step.
            invalidate();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Snaps to the settled page, with no partial offset, once the swipe ends.
                scrollToChild(pager.getCurrentItem(), 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Text styles follow the selected page, which can change before the swipe finishes,
            // while the indicator follows the scroll.
            selectedPosition = position;
            updateTabStyles();
            if (selectListener != null) {
                // Fired after the restyle, so the listener runs with the new tab styles already
                // applied.
                selectListener.onSelected();
            }
        }
    }
}

/*
 * Makes a cover image square once its width is known. After the next global layout it unregisters
 * itself, then sets both the width and height params to the measured width; unregistering first
 * stops the resulting layout from re-running it.
 */
package cn.jalranix.sdk.adapter;

import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

class SquareCoverLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ItemPairAdapter adapter;
    final ImageView cover;

    SquareCoverLayoutListener(ItemPairAdapter adapter, ImageView cover_) {
        this.adapter = adapter;
        this.cover = cover_;
    }

    @Override
    public void onGlobalLayout() {
        cover.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        // The cast requires the cover's parent to be a LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cover.getLayoutParams();
        layoutParams.width = cover.getWidth();
        layoutParams.height = cover.getWidth();
        cover.setLayoutParams(layoutParams);
    }

}

/*
 * Caches the views of a row for SpecialAdapter, covering the banner image, the product text block,
 * and an activity icon that the adapter hides on every bind.
 */
package cn.jalranix.sdk.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SpecialViewHolder {
    // View控件
    LinearLayout textLayout;
    ImageView bannerView;
    ImageView sessionImage;
    TextView titleView;
    TextView priceView;
    TextView originalPriceView;
    TextView noFreeView;
    TextView sellCountView;
    TextView firstLineView;
    TextView productIconView;
    ImageView activityIconView;

    // 其他变量

    final SpecialAdapter adapter;

    SpecialViewHolder(SpecialAdapter specialAdapter) {
        adapter = specialAdapter;
    }
}

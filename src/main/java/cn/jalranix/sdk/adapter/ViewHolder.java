/*
 * Caches one paired row's child views, found once when the row is inflated and stored in the row's
 * tag for reuse.
 */
package cn.jalranix.sdk.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ViewHolder {
    final ItemPairAdapter adapter;
    LinearLayout firstLayout;
    LinearLayout secondLayout;
    RelativeLayout secondInfo;
    ImageView firstImage;
    ImageView secondImage;
    TextView firstTitle;
    TextView secondTitle;
    TextView firstPrice;
    TextView secondPrice;
    TextView firstSymbol;
    TextView secondSymbol;
    TextView firstOriginalPrice;
    TextView secondOriginalPrice;
    /**
     * bindItem uses this view as the item's badge label and hides it when the item has no badges.
     */
    TextView firstNoFree;
    TextView secondNoFree;
    ImageView defaultImage;

    ViewHolder(ItemPairAdapter adapter) {
        this.adapter = adapter;
    }
}

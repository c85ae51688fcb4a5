/*
 * Caches the views of a session row, looked up once at inflation by SessionAdapter. bannerView is
 * kept here, but that adapter only ever hides it.
 */
package cn.jalranix.sdk.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class SessionViewHolder {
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

    final SessionAdapter adapter;

    SessionViewHolder(SessionAdapter sessionAdapter) {
        adapter = sessionAdapter;
    }
}

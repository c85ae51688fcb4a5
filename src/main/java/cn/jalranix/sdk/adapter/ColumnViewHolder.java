/*
 * Caches a column row's icon and title views, so a recycled row skips repeated view lookups.
 */
package cn.jalranix.sdk.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ColumnViewHolder {

    final ColumnAdapter adapter;

    // 其他变量
    ImageView iconView;
    TextView titleView;

    ColumnViewHolder(ColumnAdapter columnAdapter) {
        adapter = columnAdapter;
    }
}

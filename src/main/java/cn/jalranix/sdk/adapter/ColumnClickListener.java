/*
 * Handles a tap on a column row by branching on the Special's isBanner value. URL and TBURL pass
 * its url to openTaobaoH5Tracked with code 6 or 7. BANNER opens a list by the Special's id, with
 * the adapter's sourceId and the title.
 */
package cn.jalranix.sdk.adapter;

import android.view.View;

import cn.jalranix.sdk.pojo.Special;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.NavigationHelper;

class ColumnClickListener implements View.OnClickListener {
    final ColumnAdapter adapter;
    final Special special;

    ColumnClickListener(ColumnAdapter a, Special s) {
        adapter = a;
        special = s;
    }

    @Override
    public void onClick(View v) {
        // An empty isBanner value, or any value other than these three, makes the tap do nothing.
        if (!CommonUtils.isEmpty(special.getIsBanner())
                && (special.getIsBanner().equals("BANNER") || special.getIsBanner().equals("URL") || special
                        .getIsBanner().equals("TBURL"))) {
            {
                if (special.getIsBanner().equals("URL") || special.getIsBanner().equals("TBURL")) {
                    NavigationHelper.openTaobaoH5Tracked(
                            adapter.activity,
                            special.getUrl(),
                            special.getIsBanner().equals("URL") ? 6 : 7, special.getId());
                } else {
                    NavigationHelper.openTrackListById(adapter.activity, special.getId(),
                            adapter.sourceId, special.getTitle());
                }
            }
        }
    }
}

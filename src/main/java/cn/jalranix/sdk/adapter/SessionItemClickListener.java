/*
 * Opens the details of the tapped Item, passing its id, taobao id, category and subcategory, fixed
 * zeros for the two numeric arguments, and the source label FP.
 */
package cn.jalranix.sdk.adapter;

import android.view.View;

import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.util.NavigationHelper;

class SessionItemClickListener implements View.OnClickListener {
    final SessionAdapter adapter;
    final Item item;

    SessionItemClickListener(SessionAdapter sessionAdapter, Item i) {
        adapter = sessionAdapter;
        item = i;
    }

    @Override
    public void onClick(View view) {

        NavigationHelper.openItemDetails(adapter.activity, item.getId(),
                item.getTaobaoId(), Integer.valueOf(0), 0,
                item.getgCat(), item.getgSubCat(), "FP");
    }

}

/*
 * Opens the detail screen for the right item of a paired row. It passes the item's ids and
 * categories, plus the adapter's session id and pid as read at tap time.
 */
package cn.jalranix.sdk.adapter;

import android.view.View;

import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.util.NavigationHelper;

class SecondItemClickListener implements View.OnClickListener {
    final ItemPairAdapter adapter;
    final Item item;

    SecondItemClickListener(ItemPairAdapter adapter, Item item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        NavigationHelper.openItemDetails(adapter.activity, item.getId(), item.getTaobaoId(), adapter.sessionId, adapter.pid, item.getgCat(), item.getgSubCat(), "SP");
    }

}

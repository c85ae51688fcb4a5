/*
 * Routes a tap on a row by the Special's isBanner value. URL and TBURL pass its url to
 * openTaobaoH5Tracked with code 6 or 7. BANNER opens a list by the Special's id with the adapter's
 * listType and the title. Every other value records an SP tracking event and opens the details of
 * the nested Item.
 */
package cn.jalranix.sdk.adapter;

import android.view.View;

import cn.jalranix.sdk.pojo.Special;
import cn.jalranix.sdk.util.CommonUtils;
import cn.jalranix.sdk.util.NavigationHelper;
import cn.jalranix.sdk.util.TrackingUtil;

class SpecialClickListener implements View.OnClickListener {
    final SpecialAdapter adapter;
    final Special special;

    SpecialClickListener(SpecialAdapter a, Special s) {
        adapter = a;
        special = s;
    }

    @Override
    public void onClick(View v) {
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
                            adapter.listType, special.getTitle());
                }
            }
        } else {
            // The event is tracked before navigation. This branch needs a non-null nested Item,
            // and it passes HOME as the origin label along with the adapter's listType.
            TrackingUtil.trackEvent(adapter.activity, "SP", special.getId());
            NavigationHelper.openItemDetails(adapter.activity, special.getItem().getId(), special
                    .getItem().getTaobaoId(), Integer.valueOf(special.getId()), adapter.listType,
                    special.getItem().getgCat(), special.getItem().getgSubCat(), "HOME");
        }
    }

}

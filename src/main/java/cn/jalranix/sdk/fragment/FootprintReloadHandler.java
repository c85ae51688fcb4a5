package cn.jalranix.sdk.fragment;

import android.os.Handler;
import android.os.Message;

class FootprintReloadHandler extends Handler {

    final FootprintRefreshListener holder;

    FootprintReloadHandler(FootprintRefreshListener holder) {
        super();
        this.holder = holder;
    }

    @Override
    public void handleMessage(Message msg) {
        // Page index 0 marks a fresh first page, and the null keyword makes the load start from
        // the newest entry.
        holder.fragment.pageIndex = 0;
        holder.fragment.loadFootprints(null);
    }
}

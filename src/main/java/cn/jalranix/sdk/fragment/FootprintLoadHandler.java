package cn.jalranix.sdk.fragment;

import android.os.Handler;
import android.os.Message;

class FootprintLoadHandler extends Handler {

    final FootprintLoadListener owner;

    FootprintLoadHandler(FootprintLoadListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        // Page index 1 marks the load as a load-more, so the result view appends and calls
        // loadMoreFinish; the keyword is the access time of the last item already shown.
        owner.fragment.pageIndex = 1;
        owner.fragment.loadFootprints(owner.fragment.keyword);
    }
}

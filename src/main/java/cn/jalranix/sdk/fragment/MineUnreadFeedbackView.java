package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.UnReadFeedback;
import cn.jalranix.sdk.view.IUpdateView;

class MineUnreadFeedbackView implements IUpdateView {

    final MineFragment mineFragment;

    MineUnreadFeedbackView(MineFragment mineFragment) {
        this.mineFragment = mineFragment;
    }

    public void onUnreadLoaded(CommPojo<UnReadFeedback> commPojo) {
        if (commPojo != null && commPojo.getData() != null) {
            UnReadFeedback unReadFeedback = commPojo.getData();
            // The badge changes only for a positive count; a count of zero neither hides it nor
            // clears unFeedbackCount.
            if (unReadFeedback.getUnRead() > 0) {
                mineFragment.unFeedbackCount = unReadFeedback.getUnRead();
                mineFragment.msgBadge.setBadgeCount(unReadFeedback.getUnRead());
                mineFragment.msgBadge.show();
            }
        }
    }

    @Override
    public void updateView(Object o) {
        onUnreadLoaded((CommPojo<UnReadFeedback>) o);
    }
}

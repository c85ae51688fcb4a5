/*
 * Update callback for the notice image response: stores the image URL on TtgMainFragment and asks
 * the fragment to show it.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.pojo.CommPojo;
import cn.jalranix.sdk.pojo.Image;
import cn.jalranix.sdk.view.IUpdateView;

final class NoticeImageUpdateView implements IUpdateView {
    final TtgMainFragment fragment;

    NoticeImageUpdateView(TtgMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void updateView(Object o) {
        applyNoticeImage((CommPojo<Image>) o);
    }

    /**
     * 显示通知图片
     */
    public void applyNoticeImage(CommPojo<Image> imageCommPojo) {
        // A null response or null data leaves the previous URL in place and shows nothing.
        if (imageCommPojo != null && imageCommPojo.getData() != null) {
            fragment.mNoticeImgUrl = imageCommPojo.getData().getImg();
            fragment.showNoticeImg();
        }
    }
}

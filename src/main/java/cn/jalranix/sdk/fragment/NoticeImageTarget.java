/*
 * Glide target of fixed size that shows the loaded notice bitmap in TtgMainFragment's notice image
 * view and makes its layout visible.
 */
package cn.jalranix.sdk.fragment;

import android.graphics.Bitmap;
import android.view.View;

final class NoticeImageTarget extends com.bumptech.glide.request.target.SimpleTarget {
    final TtgMainFragment fragment;

    NoticeImageTarget(TtgMainFragment fragment, int width, int height) {
        super(width, height);
        this.fragment = fragment;
    }

    public void showBitmap(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation transition) {
        // The load can finish after the fragment is detached or its views are gone. Nothing is
        // shown unless the fragment is still added and both views exist.
        if (bitmap != null && fragment.isAdded() && fragment.mLyTtgNoticeImg != null && fragment.mIvTtgNoticeImg != null) {
            fragment.mLyTtgNoticeImg.setVisibility(View.VISIBLE);
            fragment.mIvTtgNoticeImg.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onResourceReady(Object o, com.bumptech.glide.request.animation.GlideAnimation transition) {
        showBitmap((Bitmap) o, transition);
    }
}

package cn.jalranix.sdk.fragment;

import android.graphics.Bitmap;
import android.view.View;

final class NoticeImageTarget extends com.a.a.h.b.g {
    final TtgMainFragment fragment;

    NoticeImageTarget(TtgMainFragment fragment, int width, int height) {
        super(width, height);
        this.fragment = fragment;
    }

    public void showBitmap(Bitmap bitmap, com.a.a.h.a.c_2 transition) {
        // Skips the bitmap when the fragment is detached or its views are not bound yet.
        if (bitmap != null && fragment.isAdded() && fragment.mLyTtgNoticeImg != null && fragment.mIvTtgNoticeImg != null) {
            fragment.mLyTtgNoticeImg.setVisibility(View.VISIBLE);
            fragment.mIvTtgNoticeImg.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onResourceReady(Object o, com.a.a.h.a.c_2 transition) {
        // The loaded resource is expected to be a Bitmap; anything else throws ClassCastException.
        showBitmap((Bitmap) o, transition);
    }
}

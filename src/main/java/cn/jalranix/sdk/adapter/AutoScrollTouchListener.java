/*
 * Pauses an adapter's auto-scroll while a page is pressed and schedules it again three seconds
 * after release or cancel. A release that moved 11 pixels or less horizontally is reported to the
 * adapter as a page click.
 */
package cn.jalranix.sdk.adapter;

import android.view.MotionEvent;
import android.view.View;

class AutoScrollTouchListener implements View.OnTouchListener {
    final SrollAdapter adapter;
    final int position;

    AutoScrollTouchListener(SrollAdapter a, int p) {
        adapter = a;
        position = p;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                adapter.downX = event.getRawX();
                // Passing null clears every pending callback on the handler, which stops the
                // scroll timer while the finger is down.
                adapter.handler.removeCallbacksAndMessages(null);
                break;
            case MotionEvent.ACTION_CANCEL:
                adapter.handler.postDelayed(adapter.autoScrollRunnable, 3000L);
                break;
            case MotionEvent.ACTION_UP:
                // 几乎没有横向移动时视为点击
                if (Math.abs((event.getRawX() - adapter.downX)) <= 11) {
                    // A position of 7 over 3 items reports item 1, so dataList must not be empty
                    // here.
                    adapter.onPageClick(position % adapter.dataList.size());
                }
                adapter.handler.postDelayed(adapter.autoScrollRunnable, 3000L);
                break;
            default:
                break;
        }
        return true;
    }
}

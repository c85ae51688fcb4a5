/*
 * Countdown that drives TrackListFragment's countdown view: each tick passes the remaining
 * milliseconds to showCountDown, and finishing hides the view.
 */
package cn.jalranix.sdk.fragment;

import android.view.View;

import cn.jalranix.sdk.util.TickTimer;

final class TrackListCountDownTimer extends TickTimer {
    final TrackListFragment fragment;
    TrackListCountDownTimer(TrackListFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onFinish() {
        fragment.countDownView.setVisibility(View.GONE);
    }

    @Override
    public void onTick(long millisLeft) {
        // Once the activity is gone or timerEnabled is cleared, the timer cancels itself and
        // clears the fragment's reference, so showCountDown is not reached.
        if (fragment.getActivity() == null || !fragment.timerEnabled) {
            fragment.countDownTimer.cancel();
            fragment.countDownTimer = null;
            return;
        }
        fragment.showCountDown(millisLeft);
    }
}

package cn.jalranix.sdk.util;

import android.util.Log;

import b.bp;

import c.ay;
import c.k;

import cn.jalranix.sdk.android.TtgSDK;

final class UserActivityCallback implements k<bp> {

    @Override
    public void onResponse(c.h<bp> call, ay<bp> response) {
        if (TtgSDK.isDebug) {
            Log.d(TrackingUtil.TAG, "userActivity onResponse succ" + response.a());
        }
    }

    @Override
    public void onFailure(c.h<bp> call, Throwable t) {
    }
}

/*
 * Receives the result of the event-tracking request. In debug builds it logs the HTTP status code
 * under TrackingUtil's tag; release builds and network failures produce no output.
 */
package cn.jalranix.sdk.util;

import android.util.Log;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Callback;

import cn.jalranix.sdk.android.TtgSDK;

final class UserActivityCallback implements Callback<ResponseBody> {

    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
        if (TtgSDK.isDebug) {
            // onResponse runs for every HTTP status, so the logged code may be an error code
            // despite the "succ" text.
            Log.d(TrackingUtil.TAG, "userActivity onResponse succ" + response.code());
        }
    }

    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
    }
}

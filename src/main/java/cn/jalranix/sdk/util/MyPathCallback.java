/*
 * A Retrofit callback that ignores both the response and any failure. The request's outcome never
 * reaches the caller.
 */
package cn.jalranix.sdk.util;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Callback;

final class MyPathCallback implements Callback<ResponseBody> {

    @Override
    public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
    }

    @Override
    public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
    }
}

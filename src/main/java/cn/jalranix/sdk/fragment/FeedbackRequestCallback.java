/*
 * Retrofit callback for feedback-screen calls whose body is read as a raw OkHttp ResponseBody;
 * Retrofit calls onResponse for any HTTP reply, error codes included, and onFailure when no
 * response could be obtained or processed.
 */
package cn.jalranix.sdk.fragment;

import okhttp3.ResponseBody;

import retrofit2.Response;

class FeedbackRequestCallback implements retrofit2.Callback<ResponseBody> {
	final FeedbackFragment fragment;

	FeedbackRequestCallback(FeedbackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {

	}

	@Override
	public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

	}
}

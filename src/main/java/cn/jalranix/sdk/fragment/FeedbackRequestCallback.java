package cn.jalranix.sdk.fragment;

import b.bp;

import c.ay;

/**
 * Both callbacks ignore the response.
 */
class FeedbackRequestCallback implements c.k<bp> {
	final FeedbackFragment fragment;

	FeedbackRequestCallback(FeedbackFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onResponse(c.h<bp> call, ay<bp> response) {

	}

	@Override
	public void onFailure(c.h<bp> call, Throwable t) {

	}
}

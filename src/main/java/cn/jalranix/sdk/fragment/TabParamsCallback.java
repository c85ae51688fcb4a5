package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.util.ResultCallback;

import java.util.Map;

/**
 * Opens the special page with the loaded parameters after the base callback runs.
 */
class TabParamsCallback extends ResultCallback {
	final TtgTabFragment fragment;

	TabParamsCallback(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDataLoaded(Map<String, String> result) {
		super.onDataLoaded(result);
		fragment.startMainSpecialActivity(result);
	}
}

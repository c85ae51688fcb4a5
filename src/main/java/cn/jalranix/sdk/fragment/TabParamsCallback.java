package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.util.ResultCallback;

import java.util.Map;

/**
 * Applies the loaded system config to the tab after the base callback runs.
 */
class TabParamsCallback extends ResultCallback {
	final TtgTabFragment fragment;

	TabParamsCallback(TtgTabFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDataLoaded(Map<String, String> result) {
		super.onDataLoaded(result);
		fragment.applyOtherInfo(result);
	}
}

/*
 * Gson TypeToken subclass that captures List<FeedbackType> at runtime, letting Gson decode a JSON
 * array into typed feedback types.
 */
package cn.jalranix.sdk.fragment;

import cn.jalranix.sdk.pojo.FeedbackType;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * <p>
 * 类型适配
 */
class FeedbackTypeListTypeToken extends TypeToken<List<FeedbackType>> {
	final FeedbackFragment fragment;

	FeedbackTypeListTypeToken(FeedbackFragment fragment) {
		this.fragment = fragment;
	}
}

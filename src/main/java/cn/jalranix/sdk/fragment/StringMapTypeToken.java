/*
 * Gson TypeToken subclass capturing Map<String, String>, so Gson can decode a JSON object into
 * string pairs.
 */
package cn.jalranix.sdk.fragment;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class StringMapTypeToken extends TypeToken<Map<String, String>> {
	final TtgTabFragment fragment;

	StringMapTypeToken(TtgTabFragment fragment) {
		this.fragment = fragment;
	}
}

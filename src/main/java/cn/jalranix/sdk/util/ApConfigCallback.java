/*
 * Turns the reply to a Retrofit config request into a map and passes it to
 * TtgCallback.getApConfig. A failed request, a missing body or a parse exception each end in a
 * call with an empty map.
 */
package cn.jalranix.sdk.util;

import retrofit2.Response;
import retrofit2.Callback;

import cn.jalranix.sdk.android.TtgCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class ApConfigCallback implements Callback<JsonObject> {

    final TtgCallback callback;

    ApConfigCallback(TtgCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
        callback.getApConfig(new HashMap<String, Object>());
    }

    @Override
    public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
        if (response != null && response.body() != null) {
            try {
                // A missing "data" key gives null here, and Gson then returns a null map instead
                // of an empty one. A "data" value that is not an object fails the cast, and the
                // catch below falls back to the empty map.
                final JsonObject data = (JsonObject) response.body().get("data");
                final Gson gson = new Gson();
                // The type token gives Gson the generic type Map<String, Object>, which a plain
                // Map.class would lose.
                final Map<String, Object> info = gson.fromJson(data, new ObjectMapTypeToken(this).getType());
                callback.getApConfig(info);

                return;
            } catch (Exception ignore) {
            }
        }
        callback.getApConfig(new HashMap<String, Object>());
    }
}

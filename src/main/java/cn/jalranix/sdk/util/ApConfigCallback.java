package cn.jalranix.sdk.util;

import c.ay;
import c.k;

import cn.jalranix.sdk.android.TtgCallback;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

final class ApConfigCallback implements k<JsonObject> {

    final TtgCallback callback;

    ApConfigCallback(TtgCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(c.h<JsonObject> call, Throwable t) {
        callback.getApConfig(new HashMap<String, Object>());
    }

    @Override
    public void onResponse(c.h<JsonObject> call, ay<JsonObject> response) {
        if (response != null && response.b() != null) {
            try {
                final JsonObject data = (JsonObject) response.b().get("data");
                final Gson gson = new Gson();
                final Map<String, Object> info = gson.fromJson(data, new ObjectMapTypeToken(this).getType());
                callback.getApConfig(info);

                return;
            } catch (Exception ignore) {
            }
        }
        callback.getApConfig(new HashMap<String, Object>());
    }
}

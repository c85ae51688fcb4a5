/*
 * Handles the system config reply. It reads "data" as a string map and hands it to the optional
 * ResultCallback. It then updates TtgConfig.sTitle and stores the stats switch, the whole config
 * object and a patch value in PrefsStore. A missing body or a failed request changes nothing.
 */
package cn.jalranix.sdk.util;

import retrofit2.Response;
import retrofit2.Callback;

import cn.jalranix.sdk.android.TtgConfig;
import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.storage.PrefsStore;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Map;

final class OtherInfoCallback implements Callback<JsonObject> {

    final ResultCallback callback;

    OtherInfoCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(retrofit2.Call<JsonObject> call, Response<JsonObject> response) {
        if (response == null || response.body() == null) {
            return;
        }
        try {
            final JsonObject data = (JsonObject) response.body().get("data");
            final Gson gson = new Gson();
            // Nested objects or arrays inside "data" make this throw. The exception is swallowed
            // below, so nothing is stored.
            final Map<String, String> info = gson.fromJson(data, new StringMapTypeToken(this).getType());
            // A null or empty map skips both the callback and the storage, which keeps the values
            // saved earlier.
            if (info != null && info.size() > 0) {

                if (callback != null) {
                    callback.onDataLoaded(info);
                }

                // The key includes the source: for example, source "WNL" reads "APHINT_WNL_TITLE".
                // A missing or empty title keeps the current sTitle.
                final String title = info.get(String.format("APHINT_%s_TITLE",
                        TtgSDK.sSource));
                TtgConfig.sTitle = CommonUtils.isEmpty(title) ? TtgConfig.sTitle : title;
                // "openburied" is the switch that TrackingUtil.trackEvent reads before it sends
                // any event.
                PrefsStore.putString2("openburied", info.get("IS_OWN_STAT_ON"));
                PrefsStore.putObject("sysConfigInfo", data);
                PrefsStore.putString2("js_patch", info.get("JS_PATCH"));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onFailure(retrofit2.Call<JsonObject> call, Throwable t) {
    }


}

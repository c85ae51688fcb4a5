/*
 * A callback base whose three hooks do nothing by default, so callers override only the ones they
 * need.
 */
package cn.jalranix.sdk.util;

import java.util.Map;

public abstract class ResultCallback {
    public void onStatus(int status) {

    }

    public void onDataLoaded(Map<String, String> data) {

    }

    public void onResult(int status) {

    }
}

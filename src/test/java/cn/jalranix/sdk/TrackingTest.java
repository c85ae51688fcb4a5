package cn.jalranix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import cn.jalranix.sdk.android.TtgCallback;
import cn.jalranix.sdk.android.TtgSDK;
import cn.jalranix.sdk.storage.PrefsStore;
import cn.jalranix.sdk.util.ResultCallback;
import cn.jalranix.sdk.util.TrackingUtil;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Events go to the log host while the remote config has openburied on; the configs are kept. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopServer.start();
    }

    @After
    public void quiet() {
        // Resets debug so later tests do not log the answers of userActivity.
        TtgSDK.isDebug = false;
    }

    @Test
    public void eventsFollowTheRemoteSwitchAndConfigsAreKept() throws Exception {
        TtgSDK.isDebug = true; // the answer of userActivity is logged
        // the answers come on OkHttp's thread (Retrofit has no main-thread executor on the JVM)
        Map<String, String> loaded = new ConcurrentHashMap<String, String>();
        TrackingUtil.fetchOtherInformation(new ResultCallback() {
            @Override
            public void onDataLoaded(Map<String, String> data) {
                // This runs on OkHttp's thread, hence the concurrent map.
                loaded.putAll(data);
            }
        });
        // the callback is answered before the configs are stored
        ShopServer.waitFor(() -> !loaded.isEmpty() && PrefsStore.getObject("sysConfigInfo", JsonObject.class) != null);
        assertEquals("TRUE", PrefsStore.getString2("openburied"));
        assertEquals("下拉刷新专辑", PrefsStore.getObject("sysConfigInfo", JsonObject.class)
                .get("SPECIAL_TOP_HINT").getAsString());
        assertEquals("1765500000", loaded.get("timeForNewItems"));

        ShopServer.waitFor(() -> sent() > 0); // the SDK's own LAUNCH event, sent when the application starts
        // This count already includes the LAUNCH event, so only new sends are counted from here.
        int before = sent();
        TrackingUtil.trackEvent(RuntimeEnvironment.getApplication(), "SP", 807);
        ShopServer.waitFor(() -> sent() > before);
        assertEquals(before + 1, sent());

        // switched off by the config: nothing is sent
        PrefsStore.putString2("openburied", "FALSE");
        TrackingUtil.trackEvent(RuntimeEnvironment.getApplication(), "SP", 807);
        // The condition should stay false, so this waits the full 30 s to give a send every chance
        // to show.
        ShopServer.waitFor(() -> sent() > before + 1);
        assertEquals(before + 1, sent());

        Map<String, Object> ap = new ConcurrentHashMap<String, Object>();
        TrackingUtil.fetchApConfig(new TtgCallback() {
            @Override
            public void getApConfig(Map<String, Object> data) {
                ap.putAll(data);
                // The marker ends the wait even if the config map is empty.
                ap.put("answered", true);
            }
        });
        ShopServer.waitFor(() -> ap.containsKey("answered"));
        assertNotNull(ap.get("mainAdShow"));
        assertEquals("Y", ap.get("mainAdShow"));
    }

    /** Answers of userActivity seen so far (logged in debug mode). */
    private static int sent() {
        // The answers are logged only in debug mode, so this counts 0 unless isDebug is true.
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TrackingUtil")) {
            if (item.msg.startsWith("userActivity onResponse succ200")) {
                n++;
            }
        }
        return n;
    }
}

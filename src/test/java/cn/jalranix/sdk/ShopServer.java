package cn.jalranix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

/**
 * One stub server for the tests of this JVM: the SDK reads its server roots once (ApiConstants),
 * so every test class has to reach the same server.
 */
public final class ShopServer {

    private ShopServer() {
    }

    /** Starts the JVM's one server (cn.j.guang.ServerTest) unless it runs; call from @BeforeClass. */
    public static void start() throws Exception {
        // Every test class calls this, and it must not start a second server.
        cn.j.guang.ServerTest.startServer();
    }

    public static String baseUrl() {
        // Null until the server has set the property.
        return System.getProperty("guang.server");
    }

    /** Idles the main looper until done answers true: 30 s of the looper's clock at most. */
    public static void waitFor(Condition done) throws Exception {
        // 300 rounds of 100 ms is 30 s of looper time. The 20 ms of real sleep lets network
        // threads answer. On timeout it returns quietly, and the caller's assertion fails instead.
        for (int i = 0; i < 300 && !done.met(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** GET of a server path (such as /v2/getMyPath?...) as JSON, to look at what the server holds. */
    public static JsonObject get(String path) throws Exception {
        try (InputStream in = new URL(baseUrl() + path).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** This device's id as the SDK sends it (a query parameter, left out when null). */
    public static String deviceParam(String name) {
        String id = Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // For example, name "uid" and id "abc" give "&uid=abc".
        return id == null ? "" : "&" + name + "=" + id;
    }

    public interface Condition {
        boolean met() throws Exception;
    }
}

package cn.j.guang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.junit.BeforeClass;
import stubserver.StubServer;

/**
 * Base of the tests that talk to the stub server: one server for the whole test JVM, started before the
 * application and the shop SDK read their server roots (the `guang.server` setting).
 */
public abstract class ServerTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Locking on System.class keeps test classes starting at the same time from each launching
        // a server. The property check means the server starts only once per JVM. Port 0 lets it
        // take any free port.
        synchronized (System.class) {
            if (System.getProperty("guang.server") == null) {
                System.setProperty("guang.server", StubServer.start(0).baseUrl());
            }
        }
    }

    /** Runs the main looper (and its clock) along with real time until the condition holds, at most the given seconds. */
    public static void idleUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        // 20 rounds of 50 ms make one second, so 5 gives up to 100 rounds. A timeout returns
        // silently, and callers assert afterwards.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}

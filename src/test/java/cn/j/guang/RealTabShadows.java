package cn.j.guang;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric 4.18.1 ships ShadowTabActivity (getTabHost() returns a new, detached TabHost),
 * ShadowTabHost (addTab only records the spec; Intent content is never started) and
 * ShadowTabHost.ShadowTabSpec (setIndicator/setContent only record). The three empty
 * shadows below replace them (via @Config(shadows=...)) so the real framework code runs:
 * TabActivity inflates its TabHost and LocalActivityManager starts the tab activities.
 * The fourth one is needed for that real path on SDK 35 (see below).
 */
public final class RealTabShadows {
    /**
     * Holder only; it has no instances.
     */
    private RealTabShadows() {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends ShadowActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    /**
     * TabSpec's parent is Object, so this shadow extends nothing.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * ActivityThread.performLaunchActivity (reached through LocalActivityManager.startActivity)
     * calls this with ActivityThread.mSystemContext, which is null under Robolectric, and the
     * real method then asks IPackageManager.getSdkSandboxPackageName(), which Robolectric's
     * package manager proxy does not support. No app intent is an SDK-sandbox intent.
     */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSdkSandboxActivities {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Every intent is started as an ordinary activity.
            return false;
        }
    }
}

/*
 * Runs the app from its manifest launcher activity through at most five screens against the stub
 * server. Each step builds the activity from the intent the previous one started, waits for its
 * next start, saves a PNG of it under target/screens and prints its visible texts. The loop stops
 * early when no intent or no component is left to follow.
 */
package cn.j.guang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's host (see README): the stub server, then the manifest's launcher activity started as
 * the launcher does; each screen it reaches is drawn to target/screens/ and its visible texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabShadows.RealTabActivity.class, RealTabShadows.RealTabHost.class,
        RealTabShadows.RealTabSpec.class, RealTabShadows.NoSdkSandboxActivities.class})
public class StartHost extends ServerTest {
    // Class.forName throws if the named class cannot be loaded, and asSubclass throws if it is not
    // an Activity.
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void run() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving the launcher intent limited to this package finds the manifest's launcher; its
        // name is then set explicitly so start can load the class.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity activity = start(launch);
        for (int n = 1; activity != null && n <= 5; n++) {
            final Activity current = activity;
            // A screen that starts nothing within 8 seconds is still captured; afterwards
            // getNextStartedActivity returns null and the loop ends.
            idleUntil(() -> shadowOf(current).peekNextStartedActivity() != null, 8);
            show(n, activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            activity = next == null || next.getComponent() == null ? null : start(next);
        }
    }

    static void show(int n, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        // A window that was never measured has zero width, and createBitmap needs a size above
        // zero, so it is laid out at a fixed 480 by 800.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // For example, the second screen of the chain is written to 2-SplashActivity.png.
        File out = new File("target/screens/" + n + "-" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("screen " + n + ": " + activity.getClass().getName() + " -> " + out + "\n  texts:" + texts);
    }

    static void collect(View v, StringBuilder texts) {
        // A hidden view skips its whole subtree, and text views with empty text add nothing.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.append(" [").append(((TextView) v).getText()).append(']');
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
    }
}

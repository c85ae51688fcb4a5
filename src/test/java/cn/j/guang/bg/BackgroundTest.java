/*
 * Covers app behaviour that no single screen owns, building real activities and reading PrefsUtil
 * and Robolectric's recorded broadcasts. The first test checks that two launches send one shortcut
 * broadcast, and that the home tab stores the network location, keeps it within the hour and
 * installs the app's crash handler. The second hands a speech result to voice input and checks
 * that it lands at the cursor, and that a second call with nothing heard leaves the text alone.
 * The third replaces the package signatures and checks that opening the home tab finishes it and
 * an already open tab, and clears the running flag.
 */
package cn.j.guang.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;

import cn.j.guang.DailyNew;
import cn.j.guang.ServerTest;
import cn.j.guang.ui.activity.StartActivity;
import cn.j.guang.ui.activity.TabDailyNewActivity;
import cn.j.guang.ui.activity.TabMyActivity;
import cn.zendador.ui.util.SpeechUtil;

import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.library.util.PrefsUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Desktop shortcut, location, crash handler, voice input and the integrity check of the home tab. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends ServerTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static Activity home() {
        return Robolectric.buildActivity(TabDailyNewActivity.class, new Intent(app(), TabDailyNewActivity.class)).setup().get();
    }

    static long shortcuts() {
        // Counts every install-shortcut broadcast this test's application has sent so far.
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        return sent.stream().filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    static Location at(double lng, double lat) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLongitude(lng);
        l.setLatitude(lat);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void firstStartMakesOneShortcutAndTheHomeTabStoresTheLocationHourly() throws Exception {
        PrefsUtil.putBoolean("Member-is-have-shortcut-v8", false); // a fresh install
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent shortcut = shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).findFirst().get();
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // The second launch, with the shortcut flag now stored, must not send another broadcast,
        // so the count stays at one.
        Robolectric.buildActivity(StartActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        assertEquals(1, shortcuts());

        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(121.47, 31.23));
        // A stored time of 0 puts the last location check far in the past, so the first home tab
        // asks for the location.
        PrefsUtil.put("Member-lbs-time", 0L);
        assertFalse(home().isFinishing());
        // The coordinates are stored as strings and compared with the 121.47 and 31.23 given
        // above.
        assertEquals("121.47", PrefsUtil.get("Location_Longitude", ""));
        assertEquals("31.23", PrefsUtil.get("Location_Latitude", ""));
        assertSame(DailyNew.crashHandler, Thread.getDefaultUncaughtExceptionHandler());

        // within the hour the home tab does not ask again
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, at(116.40, 39.90));
        // This second home tab sees the fresh stored time and keeps the first coordinates instead
        // of the new ones.
        home();
        assertEquals("121.47", PrefsUtil.get("Location_Longitude", ""));
    }

    @Test
    public void voiceInputInsertsTheHeardWordsAtTheCursor() throws Exception {
        Activity screen = Robolectric.buildActivity(TabMyActivity.class, new Intent(app(), TabMyActivity.class)).setup().get();
        EditText edit = new EditText(screen);
        edit.setText("好看！");
        // The cursor sits at 0, so the heard words go in front of the existing text.
        edit.setSelection(0);
        // The result JSON holds two words under ws, cw and w, which joined give 这条裙子.
        RecognizerDialog.giveResult(new RecognizerResult("{\"ws\":[{\"cw\":[{\"w\":\"这条\"}]},{\"cw\":[{\"w\":\"裙子\"}]}]}"));
        SpeechUtil.startVoiceInput(screen, edit);
        // The starting text is 3 characters long, so a length above 3 means the words were
        // inserted.
        idleUntil(() -> edit.getText().length() > 3, 2);
        assertEquals("这条裙子好看！", edit.getText().toString());

        // nothing heard: the text stays
        SpeechUtil.startVoiceInput(screen, edit);
        idleUntil(() -> false, 1);
        assertEquals("这条裙子好看！", edit.getText().toString());
    }

    @Test
    public void homeTabClosesTheAppWhenSignedWithAnotherKey() throws Exception {
        PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
        // Replacing the signatures on Robolectric's stored package info changes what the package
        // manager reports for this package.
        info.signatures = new Signature[] {new Signature("0a1b2c3d4e5f")};
        // app_running starts true so the test can see the check set it to false.
        PrefsUtil.put("app_running", true);
        Activity my = Robolectric.buildActivity(TabMyActivity.class, new Intent(app(), TabMyActivity.class)).setup().get();
        Activity home = home();
        assertTrue(home.isFinishing());
        assertTrue(my.isFinishing());
        assertFalse(PrefsUtil.get("app_running", true));
    }
}

/*
 * Robolectric tests of the app's downloads and of handing each finished file to the installer.
 * They cover an update offered by the stored start config, the guide's extra partner page on
 * Wi-Fi, and the ad splash's download box. Robolectric's DownloadManager only records requests, so
 * finish does the system's share: it creates the file, marks the request successful, broadcasts
 * ACTION_DOWNLOAD_COMPLETE to the app's package and idles the main looper so the app's receiver
 * runs. assertInstallerOpens then checks the next started activity. onNetwork sets the active
 * network type before an activity is built, and downloads counts the recorded requests.
 */
package cn.j.guang.bg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;

import cn.j.guang.R;
import cn.j.guang.ServerTest;
import cn.j.guang.ui.activity.ADSplashActivity;
import cn.j.guang.ui.activity.GuideActivity;
import cn.j.guang.ui.activity.MainTabActivity;
import cn.j.guang.ui.util.view.VersionUpdateDialog;
import cn.zendador.download.DownloadHelper;
import cn.zendador.ui.util.AppUtils;

import com.library.util.PrefsUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The update the start config offers, and the guide's partner app, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends ServerTest {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @Before
    public void firstIdIsNotZero() {
        // a device numbers downloads from 1, Robolectric from 0: take id 0 with another download
        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        // The request is queued only when id 0 is still free. The app's own downloads then get ids
        // from 1, so an id read back from prefs that equals 0 cannot point at them.
        if (shadowOf(dm).getRequest(0) == null) {
            dm.enqueue(new DownloadManager.Request(Uri.parse("http://other.example/file")));
        }
    }

    static DownloadManager.Request request(long id) {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(id);
    }

    /** What the system does once a download is through: the file is there, the app is told. */
    static File finish(long id, String name) throws Exception {
        // The file goes where the app looks for it: the public external directory named by
        // DownloadHelper.downloadDir, under the given name. Parent directories are created first.
        File apk = new File(Environment.getExternalStoragePublicDirectory(DownloadHelper.downloadDir), name);
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The status is set before the broadcast, so a status query made by the receiver already
        // sees success.
        shadowOf(request(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast is limited to the app's own package and carries the id the app stored for
        // this download.
        app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app().getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Idling runs the receiver and anything it posts before the file is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return apk;
    }

    static void assertInstallerOpens(File apk) {
        Intent install = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer intent must carry the package-archive MIME type and the file: URI of the
        // finished file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void updateOfferedByStartConfigDownloadsThenOpensTheInstaller() throws Exception {
        String url = System.getProperty("guang.server") + "/download/guang-2.0.apk";
        PrefsUtil.put("sp_versionupdate_notice_" + AppUtils.getVersionName(app()), 0); // "don't remind" not ticked
        // The JSON stored under key_lvjing_fliters offers an update of type 1 from downUrl.
        // MainTabActivity reads it during setup and shows the VersionUpdateDialog.
        PrefsUtil.put("key_lvjing_fliters", "{\"verUpdate\":{\"updateType\":1,\"describe\":\"2.0 上新\",\"downUrl\":\"" + url + "\"}}");
        Robolectric.buildActivity(MainTabActivity.class, new Intent()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof VersionUpdateDialog);
        dialog.findViewById(R.id.versionupdate_download).performClick();
        // The download button closes the dialog and starts the download, with a toast naming the
        // file.
        assertFalse(dialog.isShowing());
        assertEquals("guang-2.0.apk 开始下载", ShadowToast.getTextOfLatestToast());
        // While the download runs, the app sets isupdating and keeps the DownloadManager id under
        // sp_versionupdate_notice_id. The test uses that id to find the request.
        assertTrue(PrefsUtil.get("sp_versionupdate_notice_isupdating", false));
        long id = PrefsUtil.get("sp_versionupdate_notice_id", -1L);
        assertEquals(Uri.parse(url), shadowOf(request(id)).getUri());

        File apk = finish(id, DownloadHelper.getUpgradeApkName());
        // The completion broadcast clears isupdating, then the installer opens on the upgrade
        // file.
        assertFalse(PrefsUtil.get("sp_versionupdate_notice_isupdating", true));
        assertInstallerOpens(apk);
    }

    @Test
    public void guidePartnerAppOnWifiDownloadsAndPromptsToInstallOnceTheAppIsClosed() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity guide = Robolectric.buildActivity(GuideActivity.class, new Intent()).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
        // On Wi-Fi the guide has five pages, one more than the four shown on a mobile network.
        assertEquals(5, pager.getAdapter().getCount());
        // The pager jumps straight to its last page without animation, and idling lets the page
        // switch settle before the tap.
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.findViewById(R.id.gotoapp).performClick();
        // The tap starts MainTabActivity and queues the partner download, whose id is kept under
        // addownid.
        assertEquals(MainTabActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        long id = PrefsUtil.get("addownid", 0L);
        assertEquals(Uri.parse("https://download.example/apk/CleanMaster-2010002452.apk"), shadowOf(request(id)).getUri());

        PrefsUtil.put("app_running", false); // the user has left the app before the download ends
        // Because app_running is false, the finished download raises a prompt instead of opening
        // the installer directly.
        File apk = finish(id, "猎豹清理大师.apk");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt's button closes it and opens the installer.
        prompt.findViewById(R.id.dialogbtn).performClick();
        assertFalse(prompt.isShowing());
        assertInstallerOpens(apk);
    }

    @Test
    public void adSplashOnWifiWithTheBoxTickedDownloadsTheAppOverHttps() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity splash = Robolectric.buildActivity(ADSplashActivity.class, new Intent()).setup().get();
        // The splash finishes on its own. By then the download, with the box left ticked, has been
        // queued under addownid.
        idleUntil(splash::isFinishing, 6);
        assertEquals("https", shadowOf(request(PrefsUtil.getLong("addownid", -1L))).getUri().getScheme());
    }

    @Test
    public void adSplashOnWifiWithTheBoxUntickedGoesOnWithoutDownloading() throws Exception {
        onNetwork(ConnectivityManager.TYPE_WIFI);
        Activity splash = Robolectric.buildActivity(ADSplashActivity.class, new Intent()).setup().get();
        CheckBox box = (CheckBox) splash.findViewById(R.id.addownload);
        // On Wi-Fi the box is shown and ticked by default.
        assertTrue(box.isShown() && box.isChecked());
        box.setChecked(false);
        // The count is taken after unticking, so any request queued afterwards would show up as a
        // difference.
        int downloads = downloads();
        idleUntil(splash::isFinishing, 6);
        assertEquals(MainTabActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(downloads, downloads());
    }

    @Test
    public void guideOffMobileNetworkOffersNoPartnerApp() throws Exception {
        onNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity guide = Robolectric.buildActivity(GuideActivity.class, new Intent()).setup().get();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        int downloads = downloads();
        guide.findViewById(R.id.gotoapp).performClick();
        assertEquals(downloads, downloads());
        // Without a partner page the guide records -1 under adinstallType and queues no request.
        assertEquals(-1, (int) PrefsUtil.get("adinstallType", 0));
    }

    static void onNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments give a connected, available network of the given type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    static int downloads() {
        return shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount();
    }
}

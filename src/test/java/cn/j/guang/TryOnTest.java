/*
 * Exercises the try-on camera screens against the stub server; native graphics mode makes the
 * bitmaps hold real pixels. Before each test the setup gives the device a camera feature and two
 * cameras. Album photos are files of one flat skin colour written to the cache directory. The
 * tests follow an outfit from a chosen photo to the saved and sent composite, take a photo with
 * the front camera, run the two-photo face swap from the dressing tab, and check the paths for an
 * outfit that cannot load and a phone without a camera. Screens change asynchronously, so each
 * step waits on a view's visibility with idleUntil.
 */
package cn.j.guang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import cn.j.guang.entity.HuodongEntity;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import cn.j.guang.ui.activity.TabShiyiActivity;
import cn.j.guang.ui.activity.TakePhotoChangeFaceActivity;
import cn.j.guang.ui.activity.TakePhotoActivity;
import cn.j.guang.ui.activity.WebViewActivity;
import com.library.util.PrefsUtil;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The try-on camera, from an outfit to the composite saved and sent to the outfit's activity; the face swap. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TryOnTest extends ServerTest {
    @Before
    public void phoneWithCameras() {
        // nanoTime makes the stored Member-miei value differ from test to test.
        PrefsUtil.putString("Member-miei", "tryon-" + System.nanoTime());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Ids 0 and 1 get facing values 0 and 1, which Camera.CameraInfo defines as back and
        // front; both are mounted at 90 degrees.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Throws NullPointerException when the id is not in the activity's current view tree.
     */
    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A photo in the album: a face-sized picture. */
    static String albumPhoto() throws Exception {
        // A 240 by 320 image filled with rgb(230, 190, 160); the composite test later looks for
        // this colour in the face slot.
        Bitmap photo = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(230, 190, 160));
        // nanoTime in the name gives each call its own file, so the two face swap photos do not
        // overwrite each other.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me-" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void outfitToAlbumPhotoToCompositeSavedAndSentToTheActivity() throws Exception {
        TakePhotoActivity tryOn = Robolectric.buildActivity(TakePhotoActivity.class,
                new Intent().putExtra("dressing_id", 501L)).setup().get();
        idleUntil(() -> shown(tryOn, R.id.layout_choose_all), 15);
        assertTrue(shown(tryOn, R.id.layout_addhuodong));
        assertEquals("晒出你的通勤装", ((TextView) tryOn.findViewById(R.id.tv_huodong_title)).getText().toString());

        tryOn.findViewById(R.id.btn_choose_ablumb).performClick();
        Intent pick = shadowOf(tryOn).getNextStartedActivity();
        assertEquals(SelectPhotoActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("maxCount", 0));
        // Result code 200 and the loadimagepath extra are delivered as if the picker had returned
        // the photo.
        shadowOf(tryOn).receiveResult(pick, 200, new Intent().putExtra("loadimagepath", albumPhoto()));
        assertTrue(shown(tryOn, R.id.layout_all_adjust));

        tryOn.findViewById(R.id.camera_adjust_hecheng_finish).performClick();
        idleUntil(() -> shown(tryOn, R.id.layout_bottom_share), 15);
        // A condition that never holds just lets the looper and real time run for one second.
        idleUntil(() -> false, 1); // the shown result is loaded into the picture that is saved
        tryOn.findViewById(R.id.camera_share_save).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());

        tryOn.findViewById(R.id.layout_addhuodong).performClick();
        idleUntil(() -> shadowOf(tryOn).peekNextStartedActivity() != null, 15);
        Intent result = shadowOf(tryOn).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), result.getComponent().getClassName());
        // The webview-intent extra carries the joined activity: its id, its result link and the
        // file path of the sent picture.
        HuodongEntity joined = (HuodongEntity) result.getSerializableExtra("webview-intent");
        assertEquals(7, joined.activityId);
        assertNotNull(joined.huodongResultEntity.gotoUrl);
        // the sent picture holds the user's photo in the outfit's face slot, the middle of the picture
        Bitmap sent = BitmapFactory.decodeFile(joined.Filedata);
        int slot = sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2);
        // A tolerance of 16 per channel allows for scaling and compression; the centre pixel
        // should still be close to the album colour 230, 190, 160.
        assertEquals(230, Color.red(slot), 16);
        assertEquals(190, Color.green(slot), 16);
        assertEquals(160, Color.blue(slot), 16);
    }

    @Test
    @Config(shadows = PhotoTest.PhotoCamera.class)
    public void takingAPhotoUsesTheFrontCameraAndCutsItToTheFaceSlot() throws Exception {
        TakePhotoActivity tryOn = Robolectric.buildActivity(TakePhotoActivity.class,
                new Intent().putExtra("dressing_id", 502L)).setup().get();
        idleUntil(() -> shown(tryOn, R.id.layout_choose_all), 15);
        assertFalse(shown(tryOn, R.id.layout_addhuodong));
        tryOn.findViewById(R.id.btn_choose_take).performClick();
        // Id 1 is the camera set up as front facing, and the flash button must be hidden while it
        // is in use.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertFalse(shown(tryOn, R.id.camera_flash));

        tryOn.findViewById(R.id.camera_take).performClick();
        assertTrue(shown(tryOn, R.id.layout_all_adjust));
        Bitmap face = ((BitmapDrawable) ((ImageView) tryOn.findViewById(R.id.touchimgview)).getDrawable()).getBitmap();
        assertEquals(tryOn.getResources().getDisplayMetrics().widthPixels, face.getWidth());
        // The cut face fills the screen width at a 24 to 28 ratio, with one pixel of slack for
        // integer rounding; for example, 480 wide gives 560 high.
        assertEquals(face.getWidth() * 28 / 24, face.getHeight(), 1);
    }

    @Test
    public void faceSwapFromTheMenuTakesTwoPhotosAndSavesTheSwap() throws Exception {
        TabShiyiActivity tab = Robolectric.buildActivity(TabShiyiActivity.class).setup().get();
        GridView grid = tab.findViewById(R.id.lv_grid);
        // At least three grid entries must have loaded before the face swap cell is looked up by
        // its label.
        idleUntil(() -> grid.getAdapter().getCount() >= 3, 10);
        DressingTest.layout(tab);
        DressingTest.cell(grid, "换脸").findViewById(R.id.adapter_shiyi_grid_item_layoutall).performClick();
        Intent open = shadowOf(tab).getNextStartedActivity();
        assertEquals(TakePhotoChangeFaceActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<TakePhotoChangeFaceActivity> screen = Robolectric.buildActivity(TakePhotoChangeFaceActivity.class, open).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screen.windowFocusChanged(true); // the slots' entry animations start when the laid-out window gets focus
        TakePhotoChangeFaceActivity swap = screen.get();
        assertTrue(shown(swap, R.id.layout_choose_all));
        assertEquals("对准眼睛和嘴巴", ((TextView) swap.findViewById(R.id.tv_actionbar_adjust)).getText().toString());
        for (int photo = 0; photo < 2; photo++) {
            swap.findViewById(R.id.btn_choose_ablumb).performClick();
            Intent pick = shadowOf(swap).getNextStartedActivity();
            shadowOf(swap).receiveResult(pick, 200, new Intent().putExtra("loadimagepath", albumPhoto()));
            assertTrue(shown(swap, R.id.layout_all_adjust));
            // the first photo goes on with "next", the second one finishes the swap
            swap.findViewById(photo == 0 ? R.id.camera_adjust_hecheng_half_changeface
                    : R.id.camera_adjust_hecheng_finish_changeface).performClick();
        }
        idleUntil(() -> shown(swap, R.id.layout_bottom_share), 15);
        idleUntil(() -> false, 1); // the shown result is loaded into the picture that is saved
        swap.findViewById(R.id.camera_share_save).performClick();
        // Exactly one insert through the content resolver shows that the swap was saved once.
        assertEquals(1, shadowOf(swap.getContentResolver()).getInsertStatements().size());
    }

    @Test
    public void tryOnNeedsACameraAndOffersAReloadForAnOutfitItCannotLoad() throws Exception {
        TakePhotoActivity unknown = Robolectric.buildActivity(TakePhotoActivity.class,
                new Intent().putExtra("dressing_id", 999L)).setup().get();
        idleUntil(() -> shown(unknown, R.id.layout_fail), 10);
        // Once the failure layout shows, the loading layout must be hidden.
        assertFalse(shown(unknown, R.id.layout_common_loaing));

        // The camera feature is switched off only after the first screen, so the unknown-outfit
        // case runs with a camera present.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        TakePhotoActivity noCamera = Robolectric.buildActivity(TakePhotoActivity.class,
                new Intent().putExtra("dressing_id", 501L)).setup().get();
        // Without a camera the screen finishes during setup and leaves a toast.
        assertTrue(noCamera.isFinishing());
        assertEquals("未检测到摄像头，试衣功能无法使用", ShadowToast.getTextOfLatestToast());
    }
}

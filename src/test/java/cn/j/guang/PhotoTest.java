/*
 * Tests the camera screen, the photo picker, the url gallery and the local preview under
 * Robolectric, with native graphics so bitmaps really encode and decode. PhotoCamera replaces
 * Camera.takePicture, and Album answers media queries with three fixed rows. phone runs before
 * each test to mount external storage and register two cameras. Each test builds an activity from
 * intent extras, drives clicks or checkbox changes, and reads back result codes, result extras,
 * toasts or saved files.
 */
package cn.j.guang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;
import cn.j.guang.ui.activity.CameraActivity;
import cn.j.guang.ui.activity.GalleryUrlActivity;
import cn.j.guang.ui.activity.ImagePreviewActivity;
import cn.j.guang.ui.activity.SelectPhotoActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The own camera, the photo picker, the post image viewer and the photo preview. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PhotoTest.PhotoCamera.class)
public class PhotoTest extends ServerTest {
    /** Robolectric's camera, whose picture is a 40 x 30 JPEG instead of no bytes. */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        /**
         * Only the JPEG callback is called, synchronously inside takePicture, with a null Camera;
         * shutter and raw are ignored. A blank 40 by 30 bitmap at quality 90 gives small but
         * decodable bytes.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), null);
        }
    }

    /** The album: three pictures in two folders, newest first. */
    public static class Album extends ContentProvider {
        /**
         * Thumbnail queries get null; every other uri gets the same three rows.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.getPath().contains("thumbnails")) {
                return null;
            }
            // The cursor takes the caller's projection, so addRow throws unless the caller asks
            // for exactly five columns.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"/sdcard/Pictures/a.jpg", 3, "a", "a.jpg", 10});
            c.addRow(new Object[]{"/sdcard/DCIM/Camera/b.jpg", 2, "b", "b.jpg", 10});
            c.addRow(new Object[]{"/sdcard/DCIM/Camera/c.jpg", 1, "c", "c.jpg", 10});
            return c;
        }

        /**
         * Only query is used; the other provider operations do nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Camera ids 0 and 1 get facing 0 and 1, the back and front constants, and storage reports
     * mounted.
     */
    @Before
    public void phone() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    @Test
    public void cameraReturnsTheBackCameraPhotoTurnedUpright() throws Exception {
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Id 0 is the camera registered as back-facing in phone.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        camera.findViewById(R.id.takepicture).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.upload).getVisibility());
        camera.findViewById(R.id.upload).performClick();
        // Result code 200 carries the saved file path as loadimagepath.
        assertEquals(200, shadowOf(camera).getResultCode());
        Bitmap saved = read(shadowOf(camera).getResultIntent().getStringExtra("loadimagepath"));
        // 30 by 40 from a 40 by 30 picture means the image was turned a quarter turn before
        // saving.
        assertEquals(30, saved.getWidth());
        assertEquals(40, saved.getHeight());
    }

    /**
     * try-with-resources closes the stream even if decoding fails; decodeStream returns null for
     * data it cannot decode.
     */
    static Bitmap read(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    static GridView grid(Activity picker) {
        // Runs queued main-thread work, then lays the picker out, since a GridView has child views
        // only after a layout pass.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DressingTest.layout(picker);
        return picker.findViewById(R.id.photogridview);
    }

    @Test
    public void pickerMultiSelectKeepsToMaxAndCameraCellComesFirst() {
        // Registering under the media authority makes MediaStore content uris resolve to Album.
        Robolectric.setupContentProvider(Album.class, "media");
        // withTakephoto puts a camera cell at position 0 ahead of the three photos, hence four
        // cells.
        Intent ask = new Intent().putExtra("issns", true).putExtra("maxCount", 2).putExtra("withTakephoto", true);
        Activity picker = Robolectric.buildActivity(SelectPhotoActivity.class, ask).setup().get();
        GridView grid = grid(picker);
        assertEquals(4, grid.getAdapter().getCount());
        // Children 1 to 3 are a, b and c. Checking c would exceed maxCount 2, so it is refused
        // with a toast, and the confirm count stays 2.
        for (int i = 1; i <= 3; i++) {
            ((CheckBox) grid.getChildAt(i).findViewById(R.id.select)).setChecked(true);
        }
        assertEquals("最多选2张", ShadowToast.getTextOfLatestToast());
        assertTrue(!((CheckBox) grid.getChildAt(3).findViewById(R.id.select)).isChecked());
        TextView confirm = picker.findViewById(R.id.confirm);
        assertEquals("确定(2)", confirm.getText().toString());
        // the camera cell is refused while the selection is full, then hands the taken photo back with it
        View cameraCell = grid.getChildAt(0).findViewById(R.id.photo);
        cameraCell.performClick();
        assertNull(shadowOf(picker).getNextStartedActivity());
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.select)).setChecked(false);
        // With a unchecked, only b stays selected, so the camera cell may now open CameraActivity.
        cameraCell.performClick();
        Intent camera = shadowOf(picker).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Feeding back the camera result finishes the picker. The taken path comes back under
        // loadimagepath_take and the still-checked paths under loadimagepath.
        shadowOf(picker).receiveResult(camera, 200, new Intent().putExtra("loadimagepath", "/sdcard/x.jpg"));
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("/sdcard/x.jpg", result.getStringExtra("loadimagepath_take"));
        assertEquals("[/sdcard/DCIM/Camera/b.jpg]", result.getStringArrayListExtra("loadimagepath").toString());
    }

    @Test
    public void pickerSingleTapReturnsThePhoto() {
        Robolectric.setupContentProvider(Album.class, "media");
        // With issns false and maxCount 1 there is no camera cell, the confirm button is hidden,
        // and a single tap returns at once.
        Activity picker = Robolectric.buildActivity(SelectPhotoActivity.class,
                new Intent().putExtra("issns", false).putExtra("maxCount", 1)).setup().get();
        GridView grid = grid(picker);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.INVISIBLE, picker.findViewById(R.id.confirm).getVisibility());
        // Child 1 is b.jpg, the second album row.
        grid.getChildAt(1).findViewById(R.id.photo).performClick();
        assertEquals(200, shadowOf(picker).getResultCode());
        assertEquals("/sdcard/DCIM/Camera/b.jpg", shadowOf(picker).getResultIntent().getStringExtra("loadimagepath"));
    }

    @Test
    public void galleryShowsThePageAndSavesThePictureOnce() throws Exception {
        // A unique file name keeps a file saved by an earlier run from triggering the
        // already-downloaded message.
        String name = "post" + System.nanoTime() + ".png";
        String[] urls = {System.getProperty("guang.server") + "/img/first.png", System.getProperty("guang.server") + "/img/" + name};
        Activity gallery = Robolectric.buildActivity(GalleryUrlActivity.class,
                new Intent().putExtra("urls", urls).putExtra("item", 1)).setup().get();
        // item 1 selects the second url, shown as 2/2 because the counter is 1-based.
        assertEquals("2/2", ((TextView) gallery.findViewById(R.id.page_number_gallery)).getText().toString());
        gallery.findViewById(R.id.image_down_load_button).performClick();
        // String.valueOf turns a null toast text into "null", so polling before any toast does not
        // throw.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存成功"), 10);
        // The picture must land in dailynew_down on external storage under the url's last path
        // segment.
        File saved = new File(Environment.getExternalStorageDirectory(), "dailynew_down/" + name);
        assertTrue(read(saved.getPath()).getWidth() > 0);
        // A second tap for the same picture must not save again and shows the already-downloaded
        // toast instead.
        gallery.findViewById(R.id.image_down_load_button).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该图片亲已经下载过了"));
    }

    @Test
    public void previewOpensAtTheChosenPhoto() {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg", "/sdcard/c.jpg"));
        // curPos 2 opens the pager on the third of the three paths.
        Activity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().putStringArrayListExtra("photoPath", paths).putExtra("curPos", 2)).setup().get();
        ViewPager pager = preview.findViewById(R.id.photoviewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
    }
}

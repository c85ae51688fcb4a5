/*
 * Lists every image in the device's external media store, groups the images by parent folder into
 * albums, and shows them as a grid of square thumbnails with a popup list for switching albums.
 * onCreate reads the launch extras and calls loadPhotos. loadPhotos fills thumbnailMap and the
 * parallel lists photoPaths and thumbPaths, then posts message 0 so the handler builds albumMap
 * and albumNames after onCreate returns. In single-select mode, tapping a photo returns its path
 * at once. In multi-select mode, checkboxes edit selectedPaths and selectedThumbs up to maxCount,
 * and the confirm button returns both lists with result code 200.
 */
package cn.j.guang.ui.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.ImageAlubmEntity;
import cn.zendador.ui.util.DialogUtil;
import cn.zendador.ui.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.library.util.ScreenUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectPhotoActivity extends BaseFooterActivity implements OnClickListener {

    /**
     * Keyed by a folder's absolute path, each value lists maps holding a "thumb" and a "photo"
     * path. Message 0 replaces it with a reordered map: the all-photos entry first, then the first
     * folder whose path contains "Camera", then the other folders in order of first appearance.
     */
    private LinkedHashMap<String, List<Map<String, String>>> albumMap = new LinkedHashMap<String, List<Map<String, String>>>();
    /**
     * Maps a media-store image id to its thumbnail file path. If several thumbnail rows share one
     * image id, the last row read wins.
     */
    private Map<Integer, String> thumbnailMap = new HashMap<Integer, String>();

    /**
     * thumbPaths and photoPaths are parallel: the same index describes the same image, and the
     * thumb falls back to the photo path when no usable thumbnail exists.
     */
    private List<String> thumbPaths = new ArrayList<String>();
    private List<String> photoPaths = new ArrayList<String>();

    private RelativeLayout titleBar;
    private TextView albumTitleView;
    private GridView photoGrid;
    private Button confirmButton;
    /**
     * Holds every photo entry, sharing the same map objects as the album lists. onCreate creates
     * it before loadPhotos runs, because the handler appends to it.
     */
    private ArrayList<Map<String, String>> allPhotos;

    private PhotoAdapter photoAdapter;
    /**
     * The entries shown by the grid. Entries are copied in from an album list, so clearing this
     * list never empties the album itself.
     */
    private ArrayList<Map<String, String>> displayedPhotos = new ArrayList<Map<String, String>>();

    /**
     * Album keys in display order. Both the popup click handler and AlbumAdapter turn a list
     * position into an album through this list. It stays null until message 0 is handled.
     */
    private List<String> albumNames;

    private PopupWindow albumPopup;// 相册列表PopupWindow
    /**
     * True means multi-select with checkboxes and the confirm button. False means tapping a
     * photo returns it at once.
     */
    private boolean multiSelect; // 为true时可多选，并显示确认按钮
    private ArrayList<String> selectedPaths = new ArrayList<String>();
    private ArrayList<String> selectedThumbs = new ArrayList<String>();

    /**
     * Falls back to Integer.MAX_VALUE when the extra is absent, so the cap never triggers.
     */
    private int maxCount;

    /**
     * Created during construction on the main thread, so it runs on the main looper. Message 0 is
     * therefore handled after onCreate has returned and the grid adapter exists.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
            case 0:
                // Example: photoPaths [a/1.jpg, b/2.jpg, a/3.jpg] gives albumMap {a: [1, 3], b:
                // [2]} and allPhotos [1, 2, 3]. Newest images come first because of the query's
                // sort order.
                for (String path : photoPaths) {
                    String parentName = new File(path).getParentFile().getAbsolutePath();
                    LogUtil.log("--parentName-->", parentName + "");
                    if (!albumMap.containsKey(parentName)) {
                        List<String> list = new ArrayList<String>();
                        list.add(path);

                        List<Map<String, String>> maps = new ArrayList<Map<String, String>>();
                        Map<String, String> info = new HashMap<String, String>();
                        // indexOf returns the first match, so an image path listed twice takes the
                        // thumb of its first occurrence.
                        info.put("thumb", thumbPaths.get(photoPaths.indexOf(path)));
                        info.put("photo", path);
                        maps.add(info);
                        allPhotos.add(info);// 全部图片
                        albumMap.put(parentName, maps);

                    } else {
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("thumb", thumbPaths.get(photoPaths.indexOf(path)));
                        info.put("photo", path);
                        allPhotos.add(info); // 全部图片
                        albumMap.get(parentName).add(info);
                    }
                }
                // temp is filled in display order and then replaces albumMap, since a
                // LinkedHashMap keeps insertion order.
                LinkedHashMap<String, List<Map<String, String>>> temp = new LinkedHashMap<String, List<Map<String, String>>>();
                if (allPhotos != null && allPhotos.size() > 0) {
                    // The marker entry with "-1" in both fields goes only into allPhotos at index
                    // 0. Only the all-photos album therefore shows the camera tile.
                    if (getIntent().getBooleanExtra("withTakephoto", false)) {
                        Map<String, String> info = new HashMap<String, String>();
                        info.put("thumb", "-1");
                        info.put("photo", "-1");
                        allPhotos.add(0, info);
                    }
                    temp.put("全部图片", allPhotos);
                }
                albumNames = new ArrayList<String>();
                albumNames.add("全部图片");
                // Only the first key containing "Camera" is moved. Removing it while iterating
                // works because the loop breaks at once, before the iterator advances again.
                for (String key : albumMap.keySet()) {
                    if (key.contains("Camera")) {
                        albumNames.add(key);
                        temp.put(key, albumMap.get(key));
                        albumMap.remove(key);
                        break;
                    }
                }
                // The remaining folders keep the order in which the loop above first saw them.
                for (String key : albumMap.keySet()) {
                    albumNames.add(key);
                    temp.put(key, albumMap.get(key));
                }
                albumMap = temp;
                // The grid starts on the all-photos album. With no photos at all, the grid stays
                // empty.
                if (albumMap.get("全部图片") != null) {
                    displayedPhotos.addAll(albumMap.get("全部图片"));
                }
                photoAdapter.notifyDataSetChanged();
                break;

            default:
                break;
            }
        }
    };

    /**
     * resetViewBeforeLoading clears a recycled cell so it does not briefly show its previous
     * image. Images are cached on disk, not in memory.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(android.R.color.transparent).resetViewBeforeLoading(true).cacheInMemory(false).cacheOnDisk(true).build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectphoto);
        photoGrid = (GridView) findViewById(R.id.photogridview);
        confirmButton = (Button) findViewById(R.id.confirm);
        albumTitleView = (TextView) findViewById(R.id.cameragroup);
        titleBar = (RelativeLayout) findViewById(R.id.title);
        findViewById(R.id.back).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        albumTitleView.setOnClickListener(this);
        // The "issns" extra selects multi-select mode.
        multiSelect = getIntent().getBooleanExtra("issns", false);
        
        // The prior selection must be loaded before the grid renders, so that cells whose paths
        // are in it come up checked.
        loadSelectionFromIntent(getIntent());
        
        // The confirm button starts disabled. The checkbox listener in PhotoAdapter enables it
        // once the selection is non-empty.
        maxCount = getIntent().getIntExtra("maxCount", Integer.MAX_VALUE);
        if (multiSelect) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setEnabled(false);
        } else {
            confirmButton.setVisibility(View.INVISIBLE);
        }
        // allPhotos must exist before loadPhotos posts message 0.
        allPhotos = new ArrayList<Map<String, String>>();
        photoAdapter = new PhotoAdapter();
        photoGrid.setAdapter(photoAdapter);

        photoGrid.setSelector(new ColorDrawable(android.R.color.transparent));
        loadPhotos();
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListeners() {

    }
    
    /**
     * The selection is replaced only when both lists are present. This keeps selectedPaths and
     * selectedThumbs paired; otherwise both stay empty.
     */
    private void loadSelectionFromIntent(Intent intent) {
        if (intent != null) {
            ArrayList<String> selectedPathsCopy = intent.getStringArrayListExtra("loadimagepath");
            ArrayList<String> selectedThumbsCopy = intent.getStringArrayListExtra("selectItemsPreview");
            if (null != selectedPathsCopy && null != selectedThumbsCopy) {
                selectedPaths = selectedPathsCopy;
                selectedThumbs = selectedThumbsCopy;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 comes from the camera tile. The taken photo's path is passed on under
        // "loadimagepath_take", together with the current selection, and setType("take") marks the
        // intent. data must be non-null whenever the camera returns 200.
        if (resultCode == 200 && requestCode == 101) {
            String path = data.getStringExtra("loadimagepath");
            Intent intent = new Intent();
            intent.setType("take");
            intent.putExtra("loadimagepath_take", path);
            intent.putStringArrayListExtra("loadimagepath", selectedPaths);
            intent.putStringArrayListExtra("selectItemsPreview", selectedThumbs);
            setResult(200, intent);
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        // The button disables itself first, so a second tap while the activity is finishing finds
        // it disabled.
        if (v.getId() == R.id.confirm) {
            confirmButton.setEnabled(false);
            Intent intent = new Intent();
            intent.putStringArrayListExtra("loadimagepath", selectedPaths);
            intent.putStringArrayListExtra("selectItemsPreview", selectedThumbs);
            setResult(200, intent);
            finish();
        } else if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.cameragroup) {
            // The popup is built once, on first tap. AlbumAdapter reads albumMap and albumNames
            // each time it draws, so it sees the lists built by message 0.
            if (albumPopup == null) {

                ListView albumListview = new ListView(this);
                albumListview.setVerticalFadingEdgeEnabled(false);
                albumListview.setDivider(new ColorDrawable(000000));
                albumListview.setAdapter(new AlbumAdapter());
                albumListview.setBackgroundColor(0xffffffff);
                // The popup is two thirds of the screen height; on a 1920-pixel-tall screen that
                // is 1280.
                albumPopup = new PopupWindow(albumListview, LayoutParams.MATCH_PARENT,
                        (int) (ScreenUtil.getScreenHeight() / 3.0f * 2));
                // A background drawable combined with setOutsideTouchable lets a touch outside the
                // popup dismiss it.
                albumPopup.setBackgroundDrawable(new BitmapDrawable());
                albumPopup.setOutsideTouchable(true);
                albumPopup.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // setCompoundDrawables uses the drawable's current bounds, so setBounds
                        // must come first or the arrow is not drawn.
                        Drawable drawable = getResources().getDrawable(R.drawable.navigationbar_arrow_down);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        albumTitleView.setCompoundDrawables(null, null, drawable, null); // 画在右边
                    }
                });
                albumPopup.setFocusable(true);
                albumListview.setOnItemClickListener(new OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Example: the key "/storage/emulated/0/DCIM/Camera" is titled "Camera".
                        // The all-photos key has no "/" and shows whole.
                        displayedPhotos.clear();
                        displayedPhotos.addAll(albumMap.get(albumNames.get(position)));
                        String[] temp = albumNames.get(position).split("/");
                        String fileName = temp[temp.length - 1];
                        albumTitleView.setText(fileName);
                        photoAdapter.notifyDataSetChanged();
                        if (albumPopup != null && albumPopup.isShowing()) {
                            albumPopup.dismiss();
                        }
                    }
                });
            }
            // The arrow turns up on every tap. If the popup is already showing, dismiss fires the
            // listener above, which turns it back down.
            Drawable drawable = getResources().getDrawable(R.drawable.navigationbar_arrow_up);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            albumTitleView.setCompoundDrawables(null, null, drawable, null); // 画在右边
            if (albumPopup.isShowing()) {
                albumPopup.dismiss();
            } else {
                albumPopup.showAsDropDown(titleBar);
            }

        }
    }

    /**
     * Drives the grid from displayedPhotos. Each cell is bound to its position anew on every
     * getView call.
     */
    class PhotoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return displayedPhotos.size();
        }

        @Override
        public Object getItem(int position) {
            return displayedPhotos.get(position).get("thumb");
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PhotoViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new PhotoViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.selectphoto_item, null);
                viewHolder.thumbView = (ImageView) convertView.findViewById(R.id.photo);
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PhotoViewHolder) convertView.getTag();
            }

            viewHolder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            if (!selectedPaths.contains(displayedPhotos.get(position).get("photo"))) {
                                selectedPaths.add(displayedPhotos.get(position).get("photo"));
                                String loadThumbPath = displayedPhotos.get(position).get("thumb");
                                if (!loadThumbPath.startsWith("file://")) {
                                    loadThumbPath = "file://" + loadThumbPath;
                                }
                                selectedThumbs.add(loadThumbPath);
                            }
                        } else {
                            if (selectedPaths.contains(displayedPhotos.get(position).get("photo"))) {
                                selectedPaths.remove(displayedPhotos.get(position).get("photo"));
                                selectedThumbs.remove(displayedPhotos.get(position).get("photo"));

                                // The thumb URI is rebuilt the same way as when it was added, so
                                // that remove matches the stored string.
                                String loadThumbPath = displayedPhotos.get(position).get("thumb");
                                if (!loadThumbPath.startsWith("file://")) {
                                    loadThumbPath = "file://" + loadThumbPath;
                                }
                                if (selectedThumbs.contains(loadThumbPath)) {
                                    selectedThumbs.remove(loadThumbPath);
                                }
                            }
                        }

                        // The cap is checked after the add. Example: with maxCount 3 and 3
                        // selected, checking a fourth makes the size 4. setChecked(false) then
                        // runs this listener again with isChecked false, which removes the pair
                        // and relabels the button with 3. The removals below then find nothing
                        // left.
                        if (null != selectedPaths && selectedPaths.size() > maxCount) {
                            DialogUtil.showToast("最多选" + maxCount + "张");
                            buttonView.setChecked(false);
                            if (selectedPaths.contains(displayedPhotos.get(position).get("photo"))) {
                                selectedPaths.remove(displayedPhotos.get(position).get("photo"));
                            }
                            String loadThumbPath = displayedPhotos.get(position).get("thumb");
                            if (!loadThumbPath.startsWith("file://")) {
                                loadThumbPath = "file://" + loadThumbPath;
                            }
                            if (selectedThumbs.contains(loadThumbPath)) {
                                selectedThumbs.remove(loadThumbPath);
                            }
                        } else {
                            // Example: two selected photos give the label "确定(2)". An empty
                            // selection disables the button again.
                            if (null != selectedPaths && selectedPaths.size() > 0) {
                                confirmButton.setEnabled(true);

                                confirmButton.setText("确定(" + selectedPaths.size() + ")");
                            } else {
                                confirmButton.setText("确定");
                                confirmButton.setEnabled(false);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            viewHolder.thumbView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The "-1" marker tile opens CameraActivity with request code 101, unless the
                    // selection already holds exactly maxCount photos.
                    if ("-1".equals(displayedPhotos.get(position).get("photo"))) {
                        if (null != selectedPaths && selectedPaths.size() == maxCount) {
                            DialogUtil.showToast("最多选" + maxCount + "张");
                        } else {
                            Intent intent = new Intent(SelectPhotoActivity.this, CameraActivity.class);
                            startActivityForResult(intent, 101);
                        }
                    } else {
                        try {
                            // In multi-select mode, tapping the image does nothing; the selection
                            // changes only through the checkbox.
                            if (!multiSelect) {
                                Intent intent = new Intent();
                                intent.putExtra("loadimagepath", displayedPhotos.get(position).get("photo"));
                                setResult(200, intent);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });
            // Each cell is a square a third of the screen width; on a 1080-pixel-wide screen that
            // is 360 by 360.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) ScreenUtil.getScreenWidth() / 3,
                    (int) ScreenUtil.getScreenWidth() / 3);
            viewHolder.thumbView.setLayoutParams(layoutParams);
            // The checkbox is hidden by default and shown only in the multi-select branch below.
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
            String loadThumbPath = displayedPhotos.get(position).get("thumb");
            if (!loadThumbPath.startsWith("file://")) {
                loadThumbPath = "file://" + loadThumbPath;
            }
            ImageLoader.getInstance().displayImage(loadThumbPath, viewHolder.thumbView, displayOptions);
            // The checked state comes from selectedPaths on every bind, since a recycled checkbox
            // still holds the previous cell's state.
            if (selectedPaths.contains(displayedPhotos.get(position).get("photo"))) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            if (multiSelect) {
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                // The scale type is set in both branches because a recycled view may come from the
                // other kind of tile.
                if ("-1".equals(displayedPhotos.get(position).get("photo"))) {
                    viewHolder.checkBox.setVisibility(View.INVISIBLE);
                    viewHolder.thumbView.setScaleType(ScaleType.CENTER);
                    // The camera drawable replaces the marker tile's image in multi-select mode.
                    viewHolder.thumbView.setImageResource(R.drawable.ic_take_selectphoto);
                } else {
                    viewHolder.checkBox.setVisibility(View.VISIBLE);
                    viewHolder.thumbView.setScaleType(ScaleType.CENTER_CROP);
                }

            }

            return convertView;
        }

    }

    class PhotoViewHolder {
        public CheckBox checkBox;
        public ImageView thumbView;

    }

    /**
     * 相册
     */
    class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The count comes from albumMap while names come from albumNames. Both are built
            // together in message 0; with no photos the map is empty and no rows show.
            return albumMap.size();
        }

        @Override
        public Object getItem(int position) {
            return albumMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GroupViewHolder groupViewHolder = null;
            if (convertView == null) {
                groupViewHolder = new GroupViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.photogroup, null);
                groupViewHolder.thumbView = (ImageView) convertView.findViewById(R.id.photoicon);
                groupViewHolder.nameView = (TextView) convertView.findViewById(R.id.groupname);
                groupViewHolder.countView = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(groupViewHolder);
            } else {
                groupViewHolder = (GroupViewHolder) convertView.getTag();
            }
            // Any failure while binding is caught and printed, leaving the row as it was inflated
            // or recycled.
            try {
                List<Map<String, String>> infos = albumMap.get(albumNames.get(position));
                if (infos != null) {
                    if (infos.size() > 0) {
                        // An album's cover is the thumbnail of its first entry.
                        String loadThumbPath = albumMap.get(albumNames.get(position)).get(0).get("thumb");
                        if (!loadThumbPath.startsWith("file://")) {
                            loadThumbPath = "file://" + loadThumbPath;
                        }
                        ImageLoader.getInstance().displayImage(loadThumbPath, groupViewHolder.thumbView,
                                displayOptions);
                    }

                }

                // The row shows the folder's last path segment, and the count below in
                // parentheses, such as "(12)".
                String[] temp = albumNames.get(position).split("/");
                String fileName = temp[temp.length - 1];
                groupViewHolder.nameView.setText(fileName);
                groupViewHolder.countView.setText("(" + albumMap.get(albumNames.get(position)).size() + ")");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

    }

    class GroupViewHolder {
        ImageView thumbView;
        TextView nameView;
        TextView countView;
    }

    /**
     * 获取所有相册
     */
    void loadPhotos() {
        // The order matters: loadImageList looks up thumbnails in thumbnailMap, and the message is
        // posted only after both lists are complete. Both queries run on the calling thread.
        loadThumbnails();
        loadImageList();
        handler.sendEmptyMessage(0);
    }

    /**
     * 获取所有的缩略图片
     */
    private void loadThumbnails() {
        ContentResolver contentResolver = getContentResolver();
        String[] projection = new String[] { Thumbnails._ID, Thumbnails.IMAGE_ID, Thumbnails.DATA };
        // Rows whose kind column equals 3 are left out.
        Cursor cursor = contentResolver.query(Thumbnails.EXTERNAL_CONTENT_URI, projection, "kind != 3", null, null);
        if (cursor != null) {
            // An empty cursor leaves thumbnailMap empty, so every image falls back to its own path
            // as its thumbnail.
            if (cursor.moveToFirst()) {
                int thumbIdColum = cursor.getColumnIndex(Thumbnails._ID);
                int thumbImageIdColum = cursor.getColumnIndex(Thumbnails.IMAGE_ID);
                int thumbPathColum = cursor.getColumnIndex(Thumbnails.DATA);
                do {
                    int thumbImageId = cursor.getInt(thumbImageIdColum);
                    String thumbPath = cursor.getString(thumbPathColum);
                    thumbnailMap.put(thumbImageId, thumbPath);

                } while (cursor.moveToNext());
            }
            // The cursor is closed whether or not it had rows.
            cursor.close();
        }
    }

    /**
     * 获取所有图片
     */
    private void loadImageList() {
        String[] projection = new String[] { Images.ImageColumns.DATA, Images.ImageColumns._ID,
                Images.ImageColumns.TITLE, Images.ImageColumns.DISPLAY_NAME, Images.ImageColumns.SIZE };
        ContentResolver contentResolver = getContentResolver();
        // Sorting by date_modified descending puts the newest images first. That sets the order of
        // the all-photos album and of the albums' first appearance.
        Cursor cursor = contentResolver.query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                "date_modified desc");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int imageIdColum = cursor.getColumnIndex(Images.ImageColumns._ID);
                int pathColum = cursor.getColumnIndex(Images.ImageColumns.DATA);
                do {
                    int imageId = cursor.getInt(imageIdColum);
                    String path = cursor.getString(pathColum);
                    ImageAlubmEntity imageAlubmEntity = new ImageAlubmEntity();
                    imageAlubmEntity.image_id = imageId;
                    imageAlubmEntity.photopath = path;
                    // A thumbnail is used only when one is recorded and its file still exists.
                    // Example: image 42 maps to a deleted thumbnail file, so 42's own path is
                    // shown instead.
                    if (thumbnailMap.containsKey(imageId) && thumbnailMap.get(imageId) != null) {
                        File file = new File(thumbnailMap.get(imageId));
                        if (file.exists()) {
                            imageAlubmEntity.thumbpath = thumbnailMap.get(imageId);
                        } else {
                            imageAlubmEntity.thumbpath = path;
                        }
                    } else {
                        imageAlubmEntity.thumbpath = path;
                    }
                    // Both lists are appended together on every row, which keeps their indices
                    // aligned for the handler's indexOf lookup.
                    thumbPaths.add(imageAlubmEntity.thumbpath);
                    photoPaths.add(imageAlubmEntity.photopath);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

}

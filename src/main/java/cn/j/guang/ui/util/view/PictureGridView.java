/*
 * Shows the picked pictures as a grid of square thumbnails followed by an add tile, with at most
 * eight tiles in all. The selection is held in two static, index-aligned lists of preview paths
 * and picture paths, so every instance in the process reads and edits the same data. Tapping the
 * add tile opens SelectPhotoActivity for a result with request code 15. It is started from the
 * fragment if one was set, otherwise from the hosting Activity. The host must pass that result
 * back to handleActivityResult, which replaces the selection, or to addPhotoResult, which appends
 * one path; both then refresh the adapter.
 */
package cn.j.guang.ui.util.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.j.guang.R;
import cn.j.guang.ui.activity.SelectPhotoActivity;

import com.library.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureGridView extends LinearLayout {

    /**
     * Caps the tile count, add tile included. With 7 selected there are 8 tiles (7 pictures plus
     * add); with 8 selected there are still 8, so the add tile disappears.
     */
    private int maxCount = 8;
    GridView gridView;
    private PictureAdapter adapter;
    /**
     * Keyed by path and filled only by addPhotoResult with 80x80 thumbnails; getView shows a
     * cached bitmap directly instead of going through the image loader.
     */
    private Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
    /**
     * Drives the grid: its size sets the tile count and its entries are what each tile displays.
     * Being static, it outlives this view and is shared by all instances.
     */
    public static ArrayList<String> selectedPreviewPaths = new ArrayList<String>();
    /**
     * Sent to and read back from the picker as "loadimagepath", and removed from by index in step
     * with selectedPreviewPaths.
     */
    public static ArrayList<String> picturePaths = new ArrayList<String>();
    private int itemSize;

    public PictureGridView(Context context) {
        super(context);
        init(context);
    }

    public PictureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Transparent placeholder, the previous image cleared before each load, and disk caching only,
     * so recycled image views never show a stale picture.
     */
    com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
    private void init(Context context) {
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.color.transparent)
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .build();
        // Inflated with no parent, then added with match-parent params so the grid fills this
        // layout.
        gridView = (GridView) LayoutInflater.from(context).inflate(
                R.layout.grid_view_add_picture, null);
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Width of one tile: screen width minus 8 gaps of 10dp and two side margins, divided by 4.
        // For example, 1080px at density 3 with a 45px margin gives (1080 - 240 - 90) / 4 = 187px.
        float sw = getContext().getResources().getDisplayMetrics().widthPixels;
        sw -= ScreenUtil.dip2px(10) * 8;
        sw -= getContext().getResources().getDimension(R.dimen.common_normal_margin) * 2;
        itemSize = (int) (sw / 4.0f);
        adapter = new PictureAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * Returns the live static list itself, so later edits by any instance show through it.
     */
    public List<String> getPicturePaths() {
        return picturePaths;
    }

    /**
     * Positions below the size of selectedPreviewPaths show a picture; the single position after
     * them shows the add tile.
     */
    public class PictureAdapter extends BaseAdapter {

        public int getCount() {
            // If the list reaches the max count, don't show the add picture
            // button
            if (selectedPreviewPaths.size() + 1 <= maxCount) {
                return selectedPreviewPaths.size() + 1;
            }
            return maxCount;
        }

        /**
         * A null result marks the add tile, and getView branches on it.
         */
        public Object getItem(int position) {
            if (position < selectedPreviewPaths.size())
                return selectedPreviewPaths.get(position);
            else
                // add picture item
                return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * A new item view is inflated on every call and convertView is not reused.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_grid_view_add_picture, null);
            String path = (String) getItem(position);
            // Show add picture button
            if (path == null) {
                view.findViewById(R.id.delete_grid_view_add_picture)
                        .setVisibility(View.GONE);
                ImageView image = (ImageView) view
                        .findViewById(R.id.image_grid_view_add_picture);
                // Forces the image to an itemSize square so every tile matches the computed column
                // width.
                image.getLayoutParams().width = itemSize;
                image.getLayoutParams().height = itemSize;
                image.setImageResource(R.drawable.add_picture);
                image.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        startSelectPhoto();
                    }
                });
            } else {
                ImageView image = (ImageView) view
                        .findViewById(R.id.image_grid_view_add_picture);
                image.getLayoutParams().width = itemSize;
                image.getLayoutParams().height = itemSize;
                // A cached thumbnail is set at once; otherwise the loader fetches the path
                // asynchronously with displayOptions.
                if (bitmapCache.get(path) != null) {
                    image.setImageBitmap(bitmapCache.get(path));
                } else {
                    com.nostra13.universalimageloader.core.ImageLoader.getInstance()
                            .displayImage(path, image, displayOptions);
                }
                ImageView delete = (ImageView) view
                        .findViewById(R.id.delete_grid_view_add_picture);
                // The position is stored at bind time. notifyDataSetChanged rebuilds every tile,
                // so the tags match the list again after each removal.
                delete.setTag(position);
                delete.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        int pos = (Integer) v.getTag();
                        // pos is an int, so these calls remove by index, and both lists must
                        // shrink together to stay aligned.
                        selectedPreviewPaths.remove(pos);
                        picturePaths.remove(pos);
                        bitmapCache.remove(pos);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }

    /**
     * When set, the picker result is delivered to this fragment rather than to the Activity.
     */
    Fragment fragment;

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Passes both current lists so the picker can show what is already chosen. Without a fragment,
     * the view's context must be an Activity or the cast fails. Only the fragment branch asks the
     * picker to offer taking a photo.
     */
    private void startSelectPhoto() {
        if (fragment == null) {

            Intent intent = new Intent(getContext(), SelectPhotoActivity.class);
            intent.putExtra("issns", true);
            intent.putExtra("maxCount", 8);
            intent.putStringArrayListExtra("loadimagepath", picturePaths);
            intent.putStringArrayListExtra("selectItemsPreview", selectedPreviewPaths);
            ((Activity) getContext()).startActivityForResult(intent, 15);

        } else {
            Intent intent = new Intent(fragment.getActivity(), SelectPhotoActivity.class);
            intent.putExtra("issns", true);
            intent.putExtra("maxCount", 8);
            intent.putExtra("withTakephoto", true);
            intent.putStringArrayListExtra("loadimagepath", picturePaths);
            intent.putStringArrayListExtra("selectItemsPreview", selectedPreviewPaths);
            fragment.startActivityForResult(intent, 15);
        }
    }

    /**
     * Clears the shared lists, which empties the grid of every instance, not only this one.
     */
    public void reset() {
        selectedPreviewPaths.clear();
        picturePaths.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Acts only on result code 200. Both lists must be present, non-empty and of equal length;
     * otherwise the current selection is left unchanged, including when the picker returns empty
     * lists.
     */
    public void handleActivityResult(int resultCode, Intent data) {
        if (resultCode == 200 && data != null) {
            // This local shadows the static field of the same name until setPaths copies it in.
            ArrayList<String> picturePaths = data.getStringArrayListExtra("loadimagepath");
            ArrayList<String> previewPicturePaths = data
                    .getStringArrayListExtra("selectItemsPreview");
            // Logged before the null check below, so a missing extra shows as null here.
            Log.e("picturePaths=" + picturePaths, "previewPicturePaths="
                    + previewPicturePaths);
            if (picturePaths != null && previewPicturePaths != null && picturePaths.size() > 0
                    && previewPicturePaths.size() == picturePaths.size()) {
                setPaths(previewPicturePaths, picturePaths);
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, and the second decodes subsampled
     * before center-cropping to width by height. For a 4000x3000 file and 80x80, rate = min(50,
     * 37) = 37, which the decoder lowers to a power of two, 32. Width and height must be positive,
     * or the integer division throws.
     */
    public static Bitmap decodeSampledThumbnail(String filePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First decode with inJustDecodeBounds=true to check dimensions
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        options.inJustDecodeBounds = false;
        int rate = Math.min(options.outWidth / width, options.outHeight / height);
        // A source smaller than the target gives a rate of 0, which is clamped to 1 so the file is
        // decoded at full size.
        options.inSampleSize = rate > 0 ? rate : 1;
        Bitmap temp = BitmapFactory.decodeFile(filePath, options);
        // OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap, so only the cropped thumbnail
        // survives.
        return ThumbnailUtils.extractThumbnail(temp, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Appends one returned path, such as a single photo, after decoding and caching its 80x80
     * thumbnail so its tile can show without the loader.
     */
    public void addPhotoResult(int resultCode, String path) {
        if (resultCode == 200 && path != null) {
            ArrayList<String> picturePaths = new ArrayList<String>();
            picturePaths.add(path);
            ArrayList<String> previewPicturePaths = new ArrayList<String>();
            bitmapCache.put(path, decodeSampledThumbnail(path, 80, 80));
            previewPicturePaths.add(path);
            Log.e("picturePaths=" + picturePaths, "previewPicturePaths="
                    + previewPicturePaths);
            if (picturePaths != null && previewPicturePaths != null && picturePaths.size() > 0
                    && previewPicturePaths.size() == picturePaths.size()) {
                appendPaths(previewPicturePaths, picturePaths);
            }
        }
    }

    /**
     * Clears, then refills, both static lists, keeping index i of each list pointing at the same
     * picture.
     */
    private void setPaths(ArrayList<String> previewPicturePaths, ArrayList<String> picturePaths) {

        this.picturePaths.clear();
        selectedPreviewPaths.clear();
        selectedPreviewPaths.addAll(previewPicturePaths);
        this.picturePaths.addAll(picturePaths);
        adapter.notifyDataSetChanged();
    }

    /**
     * 追加图片
     * @param previewPicturePaths
     * @param picturePaths
     */
    private void appendPaths(ArrayList<String> previewPicturePaths, ArrayList<String> picturePaths) {
        // Only a non-empty list is appended; the adapter is refreshed either way.
        if (picturePaths != null && picturePaths.size() > 0) {
            selectedPreviewPaths.addAll(previewPicturePaths);
            this.picturePaths.addAll(picturePaths);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * GONE frees the layout space instead of just hiding the grid.
     */
    public void hide() {
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

}

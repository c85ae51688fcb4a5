/*
 * Builds a photo tile: a FrameLayout whose first child is an ImageView that fills the frame with
 * center-crop scaling, plus an optional count caption in the bottom-right corner. Callers load the
 * picture through getImageView and call setText to add the caption.
 */
package cn.j.guang.ui.util.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j.guang.R;
import com.library.util.ScreenUtil;

public class PhotoCountView extends FrameLayout {
	private TextView countView;
	private ImageView imageView;

	public PhotoCountView(Context context) {
		super(context);
		initImageView();
	}

	private void initImageView() {
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		addView(imageView, lp);
	}

	@SuppressLint("ResourceAsColor")
	public void setText(int count) {
		// Each call creates and adds a new TextView, and because FrameLayout draws later children
		// over earlier ones, the caption sits on top of the image.
		countView = new TextView(getContext());
		countView.setTextSize(10);
		// For a count of 5 the caption reads "共5张 ".
		countView.setText("共" + count + "张 ");
		countView.setTextColor(Color.WHITE);
		countView.setBackgroundColor(getResources().getColor(R.color.subtransparent_light));
		countView.setPadding(ScreenUtil.dp2px(6.0f), ScreenUtil.dp2px(5.0f), ScreenUtil.dp2px(5.0f), ScreenUtil.dp2px(5.0f));
		countView.setGravity(Gravity.CENTER_HORIZONTAL);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		addView(countView, lp);
	}

	public ImageView getImageView() {
		return imageView;
	}
}

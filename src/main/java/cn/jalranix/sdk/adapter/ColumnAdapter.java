/*
 * Binds each Special to a row that shows its title and cover image, and reuses recycled rows
 * through a ColumnViewHolder kept in the view's tag. Each bind attaches a new ColumnClickListener,
 * which reads sourceId from this adapter when it opens a list.
 */
package cn.jalranix.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.fragment.BaseFragment;
import cn.jalranix.sdk.pojo.Special;
import cn.jalranix.sdk.util.CommonUtils;

import java.util.List;

public class ColumnAdapter extends ItemListAdapter<Special> {

	private static final String TAG = ColumnAdapter.class.getSimpleName();
	private BaseFragment fragment;
    /**
     * ColumnClickListener passes this on as the source id when a BANNER column is opened.
     */
    int sourceId;

	public ColumnAdapter(Activity activity, List<Special> specials, int sourceId, BaseFragment fragment) {
		super(activity, specials);
		this.fragment = fragment;
		this.sourceId = sourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ColumnViewHolder holder = null;
		if (convertView == null) {
			holder = new ColumnViewHolder(this);
			convertView = View.inflate(activity, R.layout.ttg_item_columns, null);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		} else {
			holder = (ColumnViewHolder) convertView.getTag();
		}

		Special special = items.get(position);

		holder.titleView.setText(special.getTitle());
		
		// Images load through the fragment when one was given, and through the activity when the
		// fragment is null.
		if (fragment == null) {
			CommonUtils.loadImageWithActivity(activity, special.getCoverImg(), holder.iconView);
		}
		else {
			CommonUtils.loadImageWithFragment(fragment, special.getCoverImg(), holder.iconView);
		}
		
		// The listener is replaced on every bind, so a recycled row never keeps the previous
		// item's Special.
		convertView.setOnClickListener(new ColumnClickListener(this, special));
		
		return convertView;
	}
}

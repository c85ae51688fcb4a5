/*
 * Base list adapter that keeps the host activity and a replaceable item list, which subclasses
 * render in getView.
 */
package cn.jalranix.sdk.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 
 * 列表Adapter的基类。 
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {
	
	protected Activity activity;
	protected List<T> items;


	public ItemListAdapter(Activity activity, List<T> items) {
		super();
		this.activity = activity;
		this.items = items;
	}

	public void setItems(List<T> items){
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so setItems(null) yields no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay stable when the data changes.
		return position;
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Null observers are ignored rather than passed to BaseAdapter.
		if (null != observer) {
			super.unregisterDataSetObserver(observer);
		}
	}
}

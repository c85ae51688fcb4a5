/*
 * Supplies one view per EmojiBase in the given array, each showing the emoji's image resource and
 * its text; the array is held as passed, and each position also serves as its item id.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.j.guang.R;
import cn.j.guang.entity.emoji.EmojiBase;

public class EmojiAdapter extends BaseAdapter {

	EmojiBase[] emojis;
	Context context;

	public EmojiAdapter(Context context, EmojiBase[] emojis) {
		this.context = context;
		this.emojis = emojis;
	}

	@Override
	public int getCount() {
		return emojis.length;
	}

	@Override
	public Object getItem(int position) {
		return emojis[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiViewHolder holder = null;
		if (convertView == null) {
			// Views are looked up once per inflated row and cached in the tag, so recycled rows
			// skip findViewById.
			convertView = View.inflate(context, R.layout.emojicon_item, null);
			holder = new EmojiViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.emojicon_icon);
			holder.text = (TextView) convertView.findViewById(R.id.emojicon_text);
			convertView.setTag(holder);
		} else {
			holder = (EmojiViewHolder) convertView.getTag();
		}

		EmojiBase emoji = (EmojiBase) getItem(position);

		holder.icon.setImageResource(emoji.getResourseID());

		// Concatenating with "" turns whatever getEmojiText returns into a String before setText.
		holder.text.setText("" + emoji.getEmojiText());

		return convertView;
	}

	class EmojiViewHolder {
		ImageView icon;

		TextView text;
	}

}

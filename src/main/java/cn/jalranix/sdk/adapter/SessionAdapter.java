/*
 * Renders product Items as rows for a paged list. Each row shows an image, the title, the current
 * price, a struck-through original price, the sales count, badge text and a store icon.
 * replaceOrAppendItems accepts each loaded page: a first load or page 0 replaces the list, later
 * pages are appended, and every accepted page triggers a redraw. getView reuses rows through a
 * SessionViewHolder on the view tag and resets each view it binds, so a recycled row shows nothing
 * stale. It also attaches a SessionItemClickListener for the bound item.
 */
package cn.jalranix.sdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.fragment.BaseFragment;
import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.util.CommonUtils;

import java.util.List;

public class SessionAdapter extends ItemListAdapter<Item> {

	private static final String TAG = SessionAdapter.class.getSimpleName();
	private BaseFragment fragment;

	public SessionAdapter(Activity activity, List<Item> items, BaseFragment fragment) {
		super(activity, items);
		this.fragment = fragment;
	}

	/**
	 * Puts the ttg_icon_new_today string, a tab and the title together, then colours only the
	 * first character red, so the badge string is expected to be one glyph. The relative size of 1
	 * leaves that glyph at normal size.
	 */
	private void setTitleWithNewBadge(TextView titleView, String title) {
		String text = activity.getResources().getString(R.string.ttg_icon_new_today);
		SpannableStringBuilder builder = new SpannableStringBuilder(text.concat("\t" + title));
		builder.setSpan(new ForegroundColorSpan(Color.RED), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(1), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(builder);
	}

	/**
	 * A null page is ignored. Replacing stores the caller's list itself, while appending calls
	 * addAll on the current list, so that list must be modifiable. For example, page 0 with 20
	 * items followed by page 1 with 20 items gives 40 rows, and a later page 0 resets the list to
	 * its own items.
	 */
	public void replaceOrAppendItems(int loadedPageNumber, List<Item> newItems) {
	    
	    if (newItems == null) {
	        return;
	    }
	    
	    if (this.items == null) {
	        this.items = newItems;
	    }
	    // 第一页时直接替换所有新数据
	    else if (loadedPageNumber == 0) {
	        this.items = newItems;
	    }
	    else {
	        this.items.addAll(newItems);
	    }
	    
	    notifyDataSetChanged();
	}
	
	@Override
	public void setItems(List<Item> items) {
		super.setItems(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SessionViewHolder holder = null;
		if (convertView == null) {
			holder = new SessionViewHolder(this);
			convertView = View.inflate(activity, R.layout.ttg_item_session, null);
			holder.textLayout = (LinearLayout) convertView.findViewById(R.id.ly_text);
			holder.bannerView = (ImageView) convertView.findViewById(R.id.iv_banner);
			holder.sessionImage = (ImageView) convertView.findViewById(R.id.iv_session);
			holder.titleView = (TextView) convertView.findViewById(R.id.ttg_tv_title);
			holder.priceView = (TextView) convertView.findViewById(R.id.tv_money);
			holder.originalPriceView = (TextView) convertView.findViewById(R.id.tv_original_price);
			holder.noFreeView = (TextView) convertView.findViewById(R.id.tv_no_free);
			holder.sellCountView = (TextView) convertView.findViewById(R.id.tv_sellCount);
			holder.firstLineView = (TextView) convertView.findViewById(R.id.tv_first_line);
			holder.productIconView = (TextView) convertView.findViewById(R.id.ttg_icon_product);
			convertView.setTag(holder);
		} else {
			holder = (SessionViewHolder) convertView.getTag();
		}

		// The divider above a row is hidden only for the first row.
		if (position == 0) {
			holder.firstLineView.setVisibility(View.GONE);
		} else {
			holder.firstLineView.setVisibility(View.VISIBLE);
		}

		Item item = items.get(position);
		{
			// Rows in this adapter never show the banner, so each bind hides it and shows the text
			// block.
			holder.bannerView.setVisibility(View.GONE);
			holder.textLayout.setVisibility(View.VISIBLE);

			{
				String sellCount = item.getSellCount();
				// A sales count of 120 reads 已售120件.
				if (CommonUtils.isEmpty(sellCount)) {
					holder.sellCountView.setVisibility(View.GONE);
				}
				else {
					holder.sellCountView.setVisibility(View.VISIBLE);
					holder.sellCountView.setText("已售" + sellCount + "件");
				}

				// The image always loads through the fragment; this adapter has no fallback to the
				// activity.
				CommonUtils.loadImageWithFragment(fragment, item.getCoverImg(), holder.sessionImage);

				// Only a taobaoType of exactly TAOBAO picks the Taobao icon at size 20. Any other
				// value, including an empty one, picks the other icon at size 18.
				if (!CommonUtils.isEmpty(item.getTaobaoType()) && item.getTaobaoType().equals("TAOBAO")) {
					holder.productIconView.setText(activity.getResources().getString(R.string.ttg_icon_taobao));
					holder.productIconView.setTextSize(20);
					holder.productIconView.setTextColor(Color.parseColor("#FF5500"));
				}
				else {
					holder.productIconView.setText(activity.getResources().getString(R.string.ttg_icon_tianmao));
					holder.productIconView.setTextSize(18);
					holder.productIconView.setTextColor(Color.parseColor("#DE2A20"));
				}

				// The final price is prefixed with ￥ as it is, so 59.9 shows as ￥59.9.
				String price = "￥" + item.getFinalPrice();
				holder.priceView.setText(price);

				String oriPrice;
				// With no original price the view is cleared, so a recycled row does not show
				// the previous item's struck price.
				if (!CommonUtils.isEmpty(item.getOriPrice())) {
					oriPrice = "￥" + item.getOriPrice();
					// The strikethrough covers the whole string, currency sign included.
					SpannableString originPriceString = new SpannableString(oriPrice);
					originPriceString.setSpan(new StrikethroughSpan(), 0, oriPrice.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.originalPriceView.setText(originPriceString);
				}
				else {
					holder.originalPriceView.setText("");
				}

				String badge = item.getBadges();
				if (CommonUtils.isEmpty(badge)) {
					holder.noFreeView.setVisibility(View.GONE);
				}
				else {
					holder.noFreeView.setVisibility(View.VISIBLE);
					holder.noFreeView.setText(badge);
				}

				// The new badge shows only when the flag string equals "true" exactly.
				String isTodayOnLine = item.isTodayOnline();
				if (!CommonUtils.isEmpty(isTodayOnLine) && isTodayOnLine.equals("true")) {
					setTitleWithNewBadge(holder.titleView, item.getTitle());
				}
				else {
					holder.titleView.setText(item.getTitle());
				}
			}
		}
		
		// A new listener on each bind ties the click to the item currently in this row.
		convertView.setOnClickListener(new SessionItemClickListener(this, item));

		return convertView;
	}
}

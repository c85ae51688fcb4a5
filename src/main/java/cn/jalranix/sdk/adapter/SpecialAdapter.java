/*
 * Renders Specials in one row layout that switches between two modes. A Special whose isBanner is
 * BANNER, URL or TBURL shows only a full-width cover image. Any other Special shows its nested
 * Item as a product row with price, struck original price, sales count, badge, store icon and
 * title. Rows are recycled through a SpecialViewHolder on the view tag, and each bind attaches a
 * SpecialClickListener that repeats the banner test to choose where a tap goes.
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
import cn.jalranix.sdk.pojo.Special;
import cn.jalranix.sdk.util.CommonUtils;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 *
 * <p>
 * 首页列表的adapter
 * </p>
 */
public class SpecialAdapter extends ItemListAdapter<Special> {

	private static final String TAG = SpecialAdapter.class.getSimpleName();
	/**
	 * When this is 1, the first product row also shows its divider. SpecialClickListener also
	 * passes it on as a navigation argument.
	 */
	int listType;
	private BaseFragment fragment;

	public SpecialAdapter(Activity activity, List<Special> specials, int listType, BaseFragment fragment) {
		super(activity, specials);
		this.listType = listType;
		this.fragment = fragment;
	}

	/**
	 * Builds the icon string, a tab and the title, and styles only the range from 0 to 1 in red.
	 * RelativeSizeSpan(1) keeps that character at normal size.
	 */
	private void setTitleWithNewBadge(TextView titleView, String title) {
		String text = activity.getResources().getString(R.string.ttg_icon_new_today);
		SpannableStringBuilder builder = new SpannableStringBuilder(text.concat("\t" + title));
		builder.setSpan(new ForegroundColorSpan(Color.RED), 0, 1,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new RelativeSizeSpan(1), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleView.setText(builder);
	}

	@Override
	public void setItems(List<Special> items) {
		super.setItems(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SpecialViewHolder holder = null;
		if (convertView == null) {
			holder = new SpecialViewHolder(this);
			// Uses the same row layout as SessionAdapter and also looks up the activity icon view.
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
			holder.activityIconView = (ImageView) convertView.findViewById(R.id.iv_act_icon);
			convertView.setTag(holder);
		} else {
			holder = (SpecialViewHolder) convertView.getTag();
		}

		Special special = items.get(position);
        // This banner test must match the one in SpecialClickListener, so a row drawn as a banner
        // also navigates as a banner.
        if (!CommonUtils.isEmpty(special.getIsBanner())
                && (special.getIsBanner().equals("BANNER") || special.getIsBanner().equals("URL") || special
                .getIsBanner().equals("TBURL"))) {
            // In banner mode only the image is shown. Below, Glide loads the cover through the
            // fragment if there is one, otherwise through the activity. It caches the source on
            // disk, center-crops it, and shows default_image_350 while loading and on error.
            holder.bannerView.setVisibility(View.VISIBLE);
            holder.textLayout.setVisibility(View.GONE);
            holder.activityIconView.setVisibility(View.GONE);

            // The banner height follows a 2.4:1 ratio, so a width of 1080 gives a height of 450. A
            // width of -1 leaves the layout's own size. The cast assumes the banner's parent is a
            // LinearLayout.
            int w = CommonUtils.getScreenWidth();
            if (w != -1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.bannerView
                        .getLayoutParams();
                params.width = w;
                params.height = (int) (w / 2.4);
                holder.bannerView.setLayoutParams(params);
            }

            ((fragment != null) ? Glide.with(fragment) : Glide.with(activity))
            .load(special.getCoverImg()).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).skipMemoryCache(false).centerCrop()
            .placeholder(R.mipmap.default_image_350).error(R.mipmap.default_image_350).crossFade()
            .into(holder.bannerView);
        }
        else {
            // The activity icon is hidden in both modes.
            holder.activityIconView.setVisibility(View.GONE);
            // 列表类型为1时，第一个item也显示横线
            if (position != 0 || listType == 1) {
                holder.firstLineView.setVisibility(View.VISIBLE);
            } else {
                holder.firstLineView.setVisibility(View.GONE);
            }

            // Product mode needs a non-null nested Item, since every field below reads from it.
            Item item = special.getItem();

            holder.bannerView.setVisibility(View.GONE);
            holder.textLayout.setVisibility(View.VISIBLE);

            {// 不是广告
                String sellCount = item.getSellCount();
                if (CommonUtils.isEmpty(sellCount)) {
                    holder.sellCountView.setVisibility(View.GONE);
                } else {
                    holder.sellCountView.setVisibility(View.VISIBLE);
                    // For example, 120 sold reads 已售120件.
                    holder.sellCountView.setText("已售" + sellCount + "件");
                }

                // The cover image comes from the Special, not from the Item, and loads through the
                // fragment when one is present.
                if (fragment == null) {
                    CommonUtils.loadImageWithActivity(activity, special.getCoverImg(), holder.sessionImage);
                }
                else {
                    CommonUtils.loadImageWithFragment(fragment, special.getCoverImg(), holder.sessionImage);
                }

                // TAOBAO picks the Taobao icon at size 22, which is larger than SessionAdapter's
                // 20. Every other value picks the other icon at size 18.
                if (!CommonUtils.isEmpty(item.getTaobaoType()) && item.getTaobaoType().equals("TAOBAO")) {
                    holder.productIconView.setText(activity.getResources().getString(
                            R.string.ttg_icon_taobao));
                    holder.productIconView.setTextSize(22);
                    holder.productIconView.setTextColor(Color.parseColor("#FF5500"));
                } else {
                    holder.productIconView.setText(activity.getResources().getString(
                            R.string.ttg_icon_tianmao));
                    holder.productIconView.setTextSize(18);
                    holder.productIconView.setTextColor(Color.parseColor("#DE2A20"));
                }

                // The final price is shown with a ￥ prefix and no formatting.
                String price = "￥" + item.getFinalPrice();
                holder.priceView.setText(price);

                String oriPrice;
                // A missing original price clears the old struck text from a recycled row.
                if (!CommonUtils.isEmpty(item.getOriPrice())) {
                    oriPrice = "￥" + item.getOriPrice();
                    SpannableString originPriceString = new SpannableString(oriPrice);
                    originPriceString.setSpan(new StrikethroughSpan(), 0, oriPrice.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    holder.originalPriceView.setText(originPriceString);
                } else {
                    holder.originalPriceView.setText("");
                }

                String badge = item.getBadges();
                if (CommonUtils.isEmpty(badge)) {
                    holder.noFreeView.setVisibility(View.GONE);
                } else {
                    holder.noFreeView.setVisibility(View.VISIBLE);
                    holder.noFreeView.setText(badge);
                }

                String isTodayOnLine = item.isTodayOnline();
                if (!CommonUtils.isEmpty(isTodayOnLine) && isTodayOnLine.equals("true")) {
                    // An empty Item title falls back to the Special's own title.
                    setTitleWithNewBadge(holder.titleView, CommonUtils.isEmpty(item.getTitle()) ? special.getTitle()
                            : item.getTitle());
                } else {
                    // Without the badge a newline is appended, so "Shoes" becomes "Shoes\n", which
                    // adds an empty trailing line to the text.
                    holder.titleView.setText((CommonUtils.isEmpty(item.getTitle()) ? special.getTitle() : item
                            .getTitle()) + "\n");
                }
            }
        }

		// The listener is attached in both modes and decides the target with the same banner test.
		convertView.setOnClickListener(new SpecialClickListener(this, special));

		return convertView;
	}
}

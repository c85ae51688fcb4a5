/*
 * Shows a list of items two per row. getCount halves the list. getView inflates or reuses a row,
 * binds items 2p and 2p+1 through bindItem, and attaches click listeners that open item details
 * using this adapter's activity, session id and pid. Recycled rows keep a ViewHolder in the view
 * tag. When the item count is odd, the last row shows a placeholder image on its right side
 * instead of a second item. setItems swaps the list and refreshes the rows.
 */
package cn.jalranix.sdk.adapter;

import android.app.Activity;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.fragment.BaseFragment;
import cn.jalranix.sdk.pojo.Item;
import cn.jalranix.sdk.util.CommonUtils;

import java.util.List;

public class ItemPairAdapter extends BaseAdapter {
    private static final String TAG = ItemPairAdapter.class.getSimpleName();
    /**
     * Package-private so the click listeners in this package can read the activity, session id and
     * pid when a tap happens.
     */
    Activity activity;
    int sessionId;
    int pid;
    /**
     * May be null, in which case the adapter reports zero rows.
     */
    private List<Item> items;
    private BaseFragment fragment;

    public ItemPairAdapter(Activity activity, int sessionId, int pid, List<Item> items, BaseFragment fragment) {
        this.activity = activity;
        this.items = items;
        this.fragment = fragment;
        this.pid = pid;
        this.sessionId = sessionId;
    }

    /**
     * Builds the title as the icon string, a tab, then the item title, and styles only the first
     * character. When which is 1, it uses the taobao icon in orange at 1.1x size; any other value
     * uses the tianmao icon in red at normal size.
     */
    private void bindTitle(int which, TextView title, String itemTitle) {

        String icon = activity.getResources().getString(which == 1 ? R.string.ttg_icon_taobao : R.string.ttg_icon_tianmao);
        SpannableStringBuilder titleText = new SpannableStringBuilder(icon.concat("\t" + itemTitle));
        titleText.setSpan(new ForegroundColorSpan(which == 1 ? Color.parseColor("#FFFF5500") : Color.RED), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleText.setSpan(new RelativeSizeSpan(which == 1 ? 1.1f : 1f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        title.setText(titleText);
    }

    /**
     * Fills one half of a row; it runs for each shown item every time a row is bound, including
     * recycled rows.
     */
    private void bindItem(Item item, ImageView cover, TextView title, TextView price, TextView badge, TextView originalPrice) {

        CommonUtils.loadImageWithFragment(fragment, item.getCoverImg(), cover);
        // A new one-shot listener is added on every bind; after the next layout it removes itself
        // and sizes the cover square.
        cover.getViewTreeObserver().addOnGlobalLayoutListener(new SquareCoverLayoutListener(this, cover));
        // Only an exact "TAOBAO" type gets the taobao style; a null, empty or other type falls
        // through to the tianmao style.
        if (!CommonUtils.isEmpty(item.getTaobaoType()) && item.getTaobaoType().equals("TAOBAO")) {
            bindTitle(1, title, item.getTitle());
        } else {
            bindTitle(2, title, item.getTitle());
        }

        // The final price is shown as given, and only the original price gets the currency sign.
        price.setText(item.getFinalPrice());
        originalPrice.setText("￥" + item.getOriPrice());

        // Visibility is set in both branches, so a recycled view never keeps showing an earlier
        // item's badge.
        if (CommonUtils.isEmpty(item.getBadges())) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(item.getBadges());
        }
    }

    public void setItems(List<Item> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds up so an odd count still gets a last row: 5 items give (5+1)/2 = 3 rows, and 4
        // items give 2.
        return items == null ? 0 : (items.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the findViewById lookups happen only for a new row; a recycled row reuses
        // the holder stored in its tag.
        if (view == null) {
            holder = new ViewHolder(this);
            view = View.inflate(activity, R.layout.ttg_item_two_session, null);
            holder.firstLayout = (LinearLayout) view.findViewById(R.id.rl_first);
            holder.secondLayout = (LinearLayout) view.findViewById(R.id.rl_second);
            holder.secondInfo = (RelativeLayout) view.findViewById(R.id.rl_info2);
            holder.firstImage = (ImageView) view.findViewById(R.id.iv_session);
            holder.secondImage = (ImageView) view.findViewById(R.id.iv_session_2);
            holder.firstTitle = (TextView) view.findViewById(R.id.ttg_tv_mix_title);
            holder.secondTitle = (TextView) view.findViewById(R.id.ttg_tv_mix_title2);
            holder.firstPrice = (TextView) view.findViewById(R.id.tv_money);
            holder.secondPrice = (TextView) view.findViewById(R.id.tv_money_2);
            holder.firstSymbol = (TextView) view.findViewById(R.id.tv_symbol);
            holder.secondSymbol = (TextView) view.findViewById(R.id.tv_symbol_2);
            holder.firstOriginalPrice = (TextView) view.findViewById(R.id.tv_original_price);
            holder.secondOriginalPrice = (TextView) view.findViewById(R.id.tv_original_price_2);
            holder.firstNoFree = (TextView) view.findViewById(R.id.tv_no_free);
            holder.secondNoFree = (TextView) view.findViewById(R.id.tv_no_free_2);
            holder.defaultImage = (ImageView) view.findViewById(R.id.iv_default_iamge);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Row p shows items 2p and 2p+1; for example, row 2 shows items 4 and 5.
        Item first = items.get(position * 2);
        Item second;

        bindItem(first, holder.firstImage, holder.firstTitle, holder.firstPrice, holder.firstNoFree, holder.firstOriginalPrice);
        holder.firstLayout.setOnClickListener(new FirstItemClickListener(this, first));

        // With 5 items, row 2 checks 5 < 5, which fails, so its right half shows the placeholder.
        if (position * 2 + 1 < items.size()) {
            second = items.get(position * 2 + 1);

            // Both branches reset the same three visibilities because a recycled row may come from
            // the other case.
            holder.secondInfo.setVisibility(View.VISIBLE);
            holder.secondImage.setVisibility(View.VISIBLE);
            holder.defaultImage.setVisibility(View.GONE);
            bindItem(second, holder.secondImage, holder.secondTitle, holder.secondPrice, holder.secondNoFree, holder.secondOriginalPrice);
            //添加第二个跳转link
            holder.secondLayout.setOnClickListener(new SecondItemClickListener(this, second));
        } else {
            holder.secondInfo.setVisibility(View.GONE);
            holder.secondImage.setVisibility(View.GONE);
            holder.defaultImage.setVisibility(View.VISIBLE);
            //没有第二个就不跳转
            holder.secondLayout.setOnClickListener(new EmptyClickListener(this));
        }
        return view;
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        // A null observer is skipped instead of being passed to the base class.
        if (observer != null) {
            super.unregisterDataSetObserver(observer);
        }
    }


}

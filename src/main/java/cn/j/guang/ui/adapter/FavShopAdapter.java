/*
 * Lists shops with the logo loaded via ImageLoader, the title, a level badge read from the app's
 * assets and a collect toggle. The toggle's state comes from CollectionDao on each bind. A tap on
 * the toggle goes to the OnCollectClickListener together with the row's icon and text; the adapter
 * changes no collection data itself. removeShop drops an item from the backing list and refreshes
 * the rows.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.shop.ShopListItemEntity;
import cn.zendador.ui.util.LogUtil;
import com.library.util.DensityUtil;
import com.library.util.IoUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.List;

public class FavShopAdapter extends BaseAdapter {
    private Context context;
    private List<ShopListItemEntity> shops;
    /**
     * May be null, in which case a tap on the toggle only logs.
     */
    private OnCollectClickListener listener;

    public FavShopAdapter(Context context, List<ShopListItemEntity> shops, OnCollectClickListener listener) {
        this.context = context;
        this.shops = shops;
        this.listener = listener;
    }

    /**
     * List.remove uses equals, so only the first equal entity goes, and the caller's list is
     * changed in place because the adapter keeps that same list.
     */
    public void removeShop(ShopListItemEntity shop) {
        shops.remove(shop);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    @Override
    public Object getItem(int i) {
        // Positions past the end return null instead of throwing; getView does not call this and
        // reads the list directly.
        return (i>= shops.size())?null: shops.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ShopViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_fav_shop, null);
            holder=new ShopViewHolder();
            holder.avatar = (ImageView)view.findViewById(R.id.adapter_fav_shop_item_avaster);
            holder.shopName = (TextView)view.findViewById(R.id.adapter_fav_shop_item_shopname);
            holder.levelIcon = (ImageView)view.findViewById(R.id.adapter_fav_shop_item_dengji);
            holder.collectionLayout = (LinearLayout)view.findViewById(R.id.adapter_fav_shop_item_collection_layout);
            holder.collectionIcon = (ImageView)view.findViewById(R.id.adapter_fav_shop_item_collection_icon);
            holder.collectionText = (TextView) view.findViewById(R.id.adapter_fav_shop_item_collection_txt);

            view.setTag(holder);
        } else {
           holder = (ShopViewHolder) view.getTag();
        }

        final ShopListItemEntity entity = shops.get(i);
        ImageLoader.getInstance().displayImage(entity.logoUrl, holder.avatar, DailyNew.displayOptions);
        holder.shopName.setText(entity.title);
        // The badge asset name joins two fields, so level 3 with detail 2 gives rank/3_2.png.
        loadRankIcon("" + entity.shopLevel + "_" + entity.shopLevelDetail + ".png", holder.levelIcon);

        // 判断是否被收藏
        bindFavState(entity.typeId, entity.itemId, holder.collectionText, holder.collectionIcon);

        // This final copy lets the anonymous listener reach the row's views; the listener is
        // replaced on every bind, so a recycled row reports the entity it now shows.
        final ShopViewHolder holderRef=holder;
        holder.collectionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.log("onclick ", entity.title);
                if (listener != null) {
                    listener.onCollect(entity, holderRef.collectionIcon, holderRef.collectionText);
                }
            }
        });
        return view;
    }

    /**
     * Gives the badge a fixed 15 dp height and a width that keeps the bitmap's aspect ratio: a
     * 40x20 bitmap at density 2 gets height 30 px and width round(15*2*40/20) = 60 px. The view's
     * layout params must be RelativeLayout.LayoutParams. A missing asset, a failed decode or
     * another params type throws; the exception is swallowed and the view is left as it was.
     */
    private void loadRankIcon(String sourcePath, ImageView view){
        InputStream is=null;
        try{
            is=context.getAssets().open("rank/"+sourcePath);
            Bitmap bitmap=BitmapFactory.decodeStream(is);
            int width=DensityUtil.round(15.0f*DailyNew.density*bitmap.getWidth()/bitmap.getHeight());
            RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)view.getLayoutParams();
            lp.width=width;
            lp.height=DensityUtil.round(15.0f*DailyNew.density);
            view.setLayoutParams(lp);
            view.setImageBitmap(bitmap);
        }catch (Exception e){
            // 等级图标加载失败时忽略
        }finally{
            IoUtil.close(is);
        }
    }

    static class ShopViewHolder {
        ImageView avatar;
        TextView shopName;
        ImageView levelIcon;
        LinearLayout collectionLayout;
        ImageView collectionIcon ;
        TextView collectionText ;

    }

    // 判断是否被收藏
    private void bindFavState(String typeId, String itemId, TextView favedTag, ImageView icon) {
        boolean isFaved = false;

        // Without both ids there is nothing to look up, so the row shows the not-collected state
        // without querying the database.
        if (TextUtils.isEmpty(typeId) || TextUtils.isEmpty(itemId)) {
            updateFavButton(isFaved, favedTag, icon);
            return;
        }

        List<CollectionMixEntity> favs = null;

        // Looks for rows whose itemId and typeId columns match this shop; any match counts as
        // collected, and a null or empty result as not.
        favs = CollectionDao.queryCollections(new String[]{"itemId", "typeId"}, new String[]{itemId, typeId}, CollectionMixEntity.class);

        if (favs != null && favs.size() > 0) {
            isFaved = true;
        }
        updateFavButton(isFaved, favedTag, icon);
    }

    /**
     * The icon's selected state marks a collected shop, and the text offers the opposite action.
     */
    private void updateFavButton(boolean isFaved, TextView favedTag, ImageView icon) {
        if (!isFaved) {
            icon.setSelected(false);
            favedTag.setText(context.getString(R.string.add_to_fav));
        } else {
            icon.setSelected(true);
            favedTag.setText(context.getString(R.string.remove_from_fav));
        }
    }


    /**
     * Called on a tap on a row's collect area; it receives that row's icon and text so it can
     * update them directly.
     */
    public interface OnCollectClickListener  {
        public void onCollect(ShopListItemEntity entity, ImageView icon, TextView text);
    }
}

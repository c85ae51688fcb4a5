/*
 * Builds the rows of an Android list from one list of entries that holds either HomeListItemEntity
 * or ShiyiListItemEntity objects, and the shiyiMode flag fixed at construction decides which kind
 * getView expects. getView inflates a one- or two-column layout once per recycled view and caches
 * its children in a ViewHolder. It then shows one of the old, new or activity sub-layouts and
 * hands the entity to one of the bind methods. Image heights come from the entity's stored size
 * when it has one, or otherwise from the loaded bitmap through imageLoadedListener, and both paths
 * use the same width formulas. The home path also adds day headers, favourite state read from
 * CollectionDao, a native ad block, and share, favourite and Shiyi-layout clicks that go to
 * OnItemActionListener or start TakePhotoActivity.
 */
package cn.j.guang.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.j.guang.DailyNew;
import cn.j.guang.R;
import cn.j.guang.data.CollectionDao;
import cn.j.guang.entity.CollectionMixEntity;
import cn.j.guang.entity.HomeListItemEntity;
import cn.j.guang.entity.ShiyiListItemEntity;
import cn.j.guang.ui.activity.TakePhotoActivity;
import cn.zendador.ui.util.AdClickHandler;
import cn.zendador.ui.util.AnalyticsUtil;
import cn.zendador.ui.util.LogUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.library.util.DateUtil;
import com.library.util.DensityUtil;
import com.library.util.ScreenUtil;
import com.qq.e.gdtnativead.GDTNativeAdDataRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimelineAdapter extends BaseAdapter {
    /**
     * Read only inside getView, so a change made through setShowDate shows up only when rows are
     * next bound, for example after a notifyDataSetChanged call.
     */
    private boolean showDate = true;
    /**
     * Holds entities of both kinds as plain Objects; getView and the date-header code cast them,
     * so the list's contents must match the mode the adapter was built with.
     */
    private List<Object> items = new ArrayList<Object>();
    /**
     * Expected to be 1 or 2. Any value other than 1 inflates the two-column layout, but only 2
     * also looks up the activity views, and only 1 looks up the ad and Shiyi views.
     */
    private int columns = 1;
    /**
     * Scratch field overwritten by every getView call with the entity being bound. If the entry at
     * a position is not a HomeListItemEntity, the field keeps whatever an earlier call left in it.
     */
    HomeListItemEntity homeItem = null;
    ShiyiListItemEntity shiyiItem = null;
    private Context context;
    /**
     * Stays null when the adapter is built with the shiyiMode constructor, which is why every
     * share and favourite handler checks it before calling.
     */
    private OnItemActionListener listener;
    private boolean shiyiMode = false;

    /**
     * Used when the entity carries no usable image size: once the bitmap arrives, it sizes the
     * ImageView from the bitmap's own width and height, using the same formulas as
     * adjustHomeImageHeight and adjustShiyiImageHeight. The target view must sit in a
     * RelativeLayout, or the cast below fails.
     */
    com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener imageLoadedListener = new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener() {

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (columns == 1) {
                LogUtil.log("----adapter-------", loadedImage.getHeight() + "---------" + loadedImage.getWidth());
                // Single column: the image fills the screen width minus 40 dp and keeps the
                // bitmap's aspect ratio. For example, widthPixels 1080 at density 3 gives 1080 -
                // 120 = 960 px, and a 600 by 900 bitmap then gets 960 * 900 / 600 = 1440 px of
                // height.
                layParam.height = DensityUtil.toInt((DailyNew.displayMetrics.widthPixels - 40.0F * DailyNew.density)
                        * loadedImage.getHeight() / loadedImage.getWidth());
            } else {
                // Two columns: three gaps of ScreenUtil.scale(10) dp are taken from the screen
                // width, the rest is halved for one column, and that width is scaled by the
                // bitmap's height over its width.
                layParam.height = DensityUtil.toInt((DailyNew.displayMetrics.widthPixels
                        - ScreenUtil.scale(10.0F) * 3 * DailyNew.density) / 2.0F * loadedImage.getHeight()
                        / loadedImage.getWidth());
            }
            ((ImageView) view).setImageBitmap(loadedImage);
        }

    };

    /**
     * Callback for the share and favourite buttons of home rows. The item passed is read from the
     * clicked view's tag, so it is always the entity currently bound to that row.
     */
    public interface OnItemActionListener {
        public void onShare(HomeListItemEntity entity);

        /**
         * Also receives the row's favourite icon and label, so the implementer can update their
         * selected state and text after toggling the favourite. The adapter itself only sets that
         * state again on the next bind.
         */
        public void onFavorite(HomeListItemEntity entity, ImageView imageView, TextView textView);
    }

    /**
     * Home-feed constructor: shiyiMode stays false and the listener receives share and favourite
     * clicks.
     */
    public TimelineAdapter(Context context, OnItemActionListener listener) {
        this.context = context;
        this.listener = listener;

    }

    /**
     * Shiyi constructor: no listener is set, so share and favourite clicks in this mode do
     * nothing.
     */
    public TimelineAdapter(Context context, boolean shiyiMode) {
        this.context = context;
        this.shiyiMode = shiyiMode;
    }

    /**
     * Replaces all entries with the given Shiyi entities and redraws the list. It is meant for an
     * adapter built with shiyiMode true.
     */
    public void resetShiyiItems(ArrayList<ShiyiListItemEntity> data) {
        LogUtil.log("noti", "resetData");
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Replaces all entries with home-feed entities and redraws the list; the date headers then
     * compare each item with its new neighbour.
     */
    public void resetItems(List<HomeListItemEntity> data) {
        LogUtil.log("noti", "resetData");
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Removes the first entry equal to item, if there is one, and redraws the list so the rows
     * after it move up and their date headers are worked out again.
     */
    public void removeItem(HomeListItemEntity item) {
        items.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Does not redraw the list. The layout file and the set of holder fields are fixed when a row
     * view is first inflated, so the value should be set before the list asks for any rows.
     */
    public void setColumns(int num) {
        columns = num;
    }

    public void setShowDate(boolean show) {
        this.showDate = show;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for any position at or past the end instead of throwing; getView does not
        // use this method and reads items directly.
        return position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable across resetItems or removeItem.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row view is built only when the list has none to recycle, and the layout chosen
        // here follows the row view for its whole life.
        if (convertView == null) {
            if (columns == 1) {
                convertView = View.inflate(context, R.layout.adapter_timeline, null);
            } else {
                convertView = View.inflate(context, R.layout.adapter_timeline_twocolumns, null);
            }
            holder = new ViewHolder();

            holder.oldView = (LinearLayout) convertView.findViewById(R.id.adapter_timeline_old_view);
            holder.newView = (LinearLayout) convertView.findViewById(R.id.adapter_timeline_new_view);
            holder.activityView = (LinearLayout) convertView.findViewById(R.id.adapter_timeline_activity_view);

            holder.price = (TextView) convertView.findViewById(R.id.adapter_timeline_price);
            holder.offlineBadge = (ImageView) convertView.findViewById(R.id.adapter_timeline_xiajia);
            holder.dateLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_timeline_date_layout);
            holder.dateTime = (TextView) convertView.findViewById(R.id.adapter_timeline_date_time);
            holder.image = (ImageView) convertView.findViewById(R.id.adapter_timeline_image);
            holder.title = (TextView) convertView.findViewById(R.id.adapter_timeline_txt);
            holder.typeLayout = (LinearLayout) convertView.findViewById(R.id.adapter_timeline_type_layout);
            holder.typeNameNew = (TextView) convertView.findViewById(R.id.adapter_timeline_typeName_new);
            holder.issueNew = (TextView) convertView.findViewById(R.id.adapter_timeline_issue_new);
            holder.imageLoadingNew = (ProgressBar) convertView.findViewById(R.id.adapter_timeline_image_loading_new);
            holder.imageNew = (ImageView) convertView.findViewById(R.id.adapter_timeline_image_new);
            holder.titleNew = (TextView) convertView.findViewById(R.id.adapter_timeline_title_new);
            holder.descriptionNew = (TextView) convertView.findViewById(R.id.adapter_timeline_description_new);
            holder.share = (LinearLayout) convertView.findViewById(R.id.adapter_timeline_share);
            holder.collection = (LinearLayout) convertView.findViewById(R.id.adapter_timeline_collection);
            holder.collectionIcon = (ImageView) convertView.findViewById(R.id.adapter_timeline_collection_icon);
            holder.collectionText = (TextView) convertView.findViewById(R.id.adapter_timeline_collection_txt);

            holder.shareNew = (LinearLayout) convertView.findViewById(R.id.adapter_timeline_share_new);
            holder.collectionNew = (LinearLayout) convertView.findViewById(R.id.adapter_timeline_collection_new);
            holder.collectionIconNew = (ImageView) convertView.findViewById(R.id.adapter_timeline_collection_icon_new);
            holder.collectionTextNew = (TextView) convertView.findViewById(R.id.adapter_timeline_collection_txt_new);

            holder.lockOverlay = (RelativeLayout) convertView.findViewById(R.id.adapter_timeline_zhedangceng);
            // Ad and Shiyi-layout views exist only in the single-column layout; in two-column rows
            // these holder fields stay null and the code never touches them there.
            if (columns == 1) {
                holder.shiyiLayout = (LinearLayout) convertView.findViewById(R.id.adapter_timeline_shiyi);
                holder.shiyiNewLayout = (LinearLayout) convertView.findViewById(R.id.adapter_timeline_shiyi_new);
                holder.adLargeImage = (ImageView) convertView.findViewById(R.id.ad_largeImg);
                holder.adDesc = (TextView) convertView.findViewById(R.id.ad_desc);
                holder.adDownloadButton = (TextView) convertView.findViewById(R.id.ad_downbt);
                holder.adIcon = (ImageView) convertView.findViewById(R.id.ad_icon);
                holder.adTitle = (TextView) convertView.findViewById(R.id.ad_title);
                holder.adRatingBar = (RatingBar) convertView.findViewById(R.id.ad_ratingBar);
                holder.adContainer = (RelativeLayout) convertView.findViewById(R.id.ad_layout_ad_all);
                holder.adCenter = (RelativeLayout) convertView.findViewById(R.id.ad_center);
            }

            // Activity-row views are looked up only for two columns, matching the only branch of
            // getView that shows the activity layout.
            if (columns == 2) {
                holder.activityImage = (ImageView) convertView.findViewById(R.id.adapter_timeline_image_activity);
                holder.newProductTag = (ImageView) convertView.findViewById(R.id.img_activity_newproduct);
                holder.activityImageLoading = (ProgressBar) convertView
                        .findViewById(R.id.adapter_timeline_image_loading_activity);
                holder.activityCollection = (LinearLayout) convertView
                        .findViewById(R.id.adapter_timeline_collection_activity);
                holder.activityCollectionIcon = (TextView) convertView
                        .findViewById(R.id.adapter_timeline_collection_icon_activity);
                holder.activityCollectionText = (TextView) convertView
                        .findViewById(R.id.adapter_timeline_collection_txt_activity);

                holder.activityPrice = (TextView) convertView.findViewById(R.id.adapter_timeline_price_activity);

            }

            // Storing the holder on the view lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // items.get is used directly, so a position outside the list throws rather than giving
        // null as getItem would.
        Object obj = items.get(position);
        // entity可能是HomeListItemEntity也可能是ShiyiListItemEntity
        if (obj instanceof HomeListItemEntity) {
            homeItem = (HomeListItemEntity) obj;
        } else if (obj instanceof ShiyiListItemEntity) {
            shiyiItem = (ShiyiListItemEntity) obj;
        }

        // ShiyiListItemEntity 列表
        if (shiyiMode) {
            // Shiyi rows always use the old sub-layout; the new and activity sub-layouts are
            // hidden so that a recycled view shows nothing from a previous row.
            holder.oldView.setVisibility(View.VISIBLE);
            holder.newView.setVisibility(View.GONE);
            if (columns == 2) {
                holder.activityView.setVisibility(View.GONE);
            }
            bindShiyiItem(holder, shiyiItem);
            // A lock value of 1 shows the overlay and any other value hides it. The home path
            // never changes this overlay.
            if (shiyiItem.lock == 1) {
                holder.lockOverlay.setVisibility(View.VISIBLE);
            } else {
                holder.lockOverlay.setVisibility(View.GONE);
            }
        }
        // HomeListItemEntity 列表
        else {
            // Timestamps are in seconds and are turned into milliseconds with 1000L, which keeps
            // the product a long. A header appears only for items that DateUtil.isToday does not
            // place on today, and only while showDate is true. For example, if position 0 is two
            // days old, position 1 is from that same day and position 2 is from yesterday, only
            // positions 0 and 2 get a header.
            if (!DateUtil.isToday(homeItem.timeStamp * 1000L) && showDate) {
                if (position == 0) {
                    holder.dateLayout.setVisibility(View.VISIBLE);
                    holder.dateTime.setText(DateUtil.formatDate(new Date(homeItem.timeStamp * 1000L)));
                } else {
                    // Assumes the previous entry is also a HomeListItemEntity; a Shiyi entity here
                    // would fail the cast.
                    HomeListItemEntity lastItem = (HomeListItemEntity) items.get(position - 1);
                    if (!DateUtil.isSameDay(homeItem.timeStamp * 1000L, lastItem.timeStamp * 1000L)) {
                        holder.dateLayout.setVisibility(View.VISIBLE);
                        holder.dateTime.setText(DateUtil.formatDate(new Date(homeItem.timeStamp * 1000L)));
                    } else {
                        holder.dateLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.dateLayout.setVisibility(View.GONE);
            }

            // An offline value of 1 shows the badge; every other value hides it, which also clears
            // a badge left by a recycled row.
            if (homeItem.offline == 1) {
                holder.offlineBadge.setVisibility(View.VISIBLE);
            } else {
                holder.offlineBadge.setVisibility(View.GONE);
            }

            // Looks up saved favourites that match both this item's itemId and its typeId on every
            // bind. An empty result means the item is not a favourite, and the three product
            // branches below use that to set the icon state and label.
            List<CollectionMixEntity> exCollectionList = CollectionDao.queryCollections(new String[] {"itemId", "typeId"},
                    new String[] {homeItem.itemId, homeItem.typeId}, CollectionMixEntity.class);

            if (columns == 1) {

                // The ad block is part of the same single-column row and is shown above or beside
                // the product content; two-column rows never show it.
                if (homeItem.adResponseAdInfoEntity != null) {
                    LogUtil.log("", "ad  exist " + position);
                    holder.adContainer.setVisibility(View.VISIBLE);
                    // Fixes the large ad image at 560/1000 of the single-column width. For
                    // example, 960 px of width gives 960 * 560 / 1000 = 537.6, which
                    // DensityUtil.toInt turns into a whole pixel count.
                    holder.adLargeImage.getLayoutParams().height = DensityUtil.toInt((DailyNew.displayMetrics.widthPixels
                            - 40.0F * DailyNew.density) * 560.0F / 1000.0F);

                    // 是否为app
                    if (!homeItem.adResponseAdInfoEntity.isApp()) {
                        // The icon, title, rating and download button only appear for app ads; for
                        // other ads the whole centre part is hidden.
                        holder.adCenter.setVisibility(View.GONE);
                    } else {
                        holder.adCenter.setVisibility(View.VISIBLE);
                        // icon
                        ImageLoader.getInstance().displayImage(homeItem.adResponseAdInfoEntity.getIconUrl(),
                                holder.adIcon, DailyNew.adImageOptions);

                        // title
                        holder.adTitle.setText("" + homeItem.adResponseAdInfoEntity.getTitle());

                        // app评分
                        holder.adRatingBar.setMax(10);
                        // The score is used as progress on a bar whose maximum is 10, so it is
                        // expected to lie between 0 and 10.
                        int appScore = homeItem.adResponseAdInfoEntity.getAppScore();
                        holder.adRatingBar.setProgress(appScore);

                        // 下载状态更新
                        switch (homeItem.adResponseAdInfoEntity.getAppStatus()) {
                        // The download button text follows the ad's app status code; statuses 4
                        // and 16 are the only ones that show a computed value or a message.
                        case 0:
                            holder.adDownloadButton.setText("");
                            break;
                        case 1:
                            holder.adDownloadButton.setText("");
                            break;
                        case 2:
                            holder.adDownloadButton.setText("");
                            break;
                        case 4:
                            // Status 4 shows the ad's progress value followed by a percent sign,
                            // for example 35%.
                            holder.adDownloadButton.setText(homeItem.adResponseAdInfoEntity.getProgress() + "%");
                            break;
                        case 8:
                            holder.adDownloadButton.setText("");
                            break;
                        case 16:
                            // Status 16 shows a message that the download failed and offers to
                            // download again.
                            holder.adDownloadButton.setText("下载失败，重新下载");
                            break;
                        default:
                            holder.adDownloadButton.setText("");
                            break;
                        }
                    }

                    // image大图
                    ImageLoader.getInstance().displayImage(homeItem.adResponseAdInfoEntity.getImgUrl(),
                            holder.adLargeImage, DailyNew.adImageOptions);

                    // 描述
                    holder.adDesc.setText("" + homeItem.adResponseAdInfoEntity.getDesc());

                    // 曝光
                    homeItem.adResponseAdInfoEntity.onExposured(holder.adContainer);
                    // The analytics event is sent together with onExposured every time an ad row
                    // is bound, so a row that scrolls back into view and is bound again reports
                    // again.
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("type", "");
                    AnalyticsUtil.trackEventWithHash(DailyNew.appContext, "", hashMap);

                    // 点击
                    holder.adContainer.setTag(homeItem.adResponseAdInfoEntity);
                    // The handler reads the ad from the container's tag rather than from the
                    // loop's variables, so a recycled container always acts on the ad it currently
                    // shows.
                    holder.adContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GDTNativeAdDataRef responseDataInfo = (GDTNativeAdDataRef) v.getTag();
                            AdClickHandler.handleClick(context, responseDataInfo);
                        }
                    });
                } else {
                    holder.adContainer.setVisibility(View.GONE);
                }

                // 新版商品单列列表
                if (!TextUtils.isEmpty(homeItem.infoClass) && homeItem.infoClass.equals("ListMixItem")) {
                    // Rows whose infoClass is ListMixItem use the new sub-layout; an empty or
                    // different infoClass falls through to the old sub-layout below.
                    holder.oldView.setVisibility(View.GONE);
                    holder.newView.setVisibility(View.VISIBLE);
                    bindNewItem(holder, homeItem);
                    // A dressingId of 0 means there is nothing to open, so the Shiyi button is
                    // hidden; any other id is stored through the tag and passed to
                    // TakePhotoActivity as the dressing_id extra when clicked.
                    if (homeItem.dressingId == 0) {
                        holder.shiyiNewLayout.setVisibility(View.GONE);
                    } else {
                        holder.shiyiNewLayout.setVisibility(View.VISIBLE);
                        holder.shiyiNewLayout.setTag(homeItem);
                        holder.shiyiNewLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                HomeListItemEntity item = (HomeListItemEntity) v.getTag();
                                Intent intent = new Intent();
                                intent.setClass(context, TakePhotoActivity.class);
                                intent.putExtra("dressing_id", item.dressingId);
                                context.startActivity(intent);
                            }
                        });
                    }

                    // Handlers are attached again on every bind, and they read the entity from the
                    // view tag, because recycled buttons would otherwise act on the item they were
                    // first bound to.
                    holder.shareNew.setTag(homeItem);
                    holder.collectionNew.setTag(homeItem);
                    holder.shareNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeListItemEntity item = (HomeListItemEntity) view.getTag();
                            if (listener != null) {
                                listener.onShare(item);
                            }
                        }
                    });

                    // The listener receives the same holder's new-layout icon and label, which
                    // belong to the row that was clicked.
                    holder.collectionNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeListItemEntity item = (HomeListItemEntity) view.getTag();
                            if (listener != null) {
                                listener.onFavorite(item, holder.collectionIconNew, holder.collectionTextNew);
                            }
                        }
                    });

                    // Both the selected state and the label are set on every bind, so a recycled
                    // row never keeps the favourite state of the item it showed before.
                    if (exCollectionList.isEmpty()) {
                        holder.collectionIconNew.setSelected(false);
                        holder.collectionTextNew.setText(context.getString(R.string.add_to_fav));
                    } else {
                        holder.collectionIconNew.setSelected(true);
                        holder.collectionTextNew.setText(context.getString(R.string.remove_from_fav));
                    }
                }
                // 旧版商品单列
                else {
                    // Old single-column products bind the shared image, title and price views and
                    // get the same Shiyi, share and favourite wiring as the new layout, but on the
                    // old-layout views.
                    holder.oldView.setVisibility(View.VISIBLE);
                    holder.newView.setVisibility(View.GONE);
                    bindHomeItem(holder, homeItem);
                    if (homeItem.dressingId == 0) {
                        holder.shiyiLayout.setVisibility(View.GONE);
                    } else {
                        holder.shiyiLayout.setVisibility(View.VISIBLE);
                        holder.shiyiLayout.setTag(homeItem);
                        holder.shiyiLayout.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                HomeListItemEntity item = (HomeListItemEntity) v.getTag();
                                Intent intent = new Intent();
                                intent.setClass(context, TakePhotoActivity.class);
                                intent.putExtra("dressing_id", item.dressingId);
                                LogUtil.log("------dreid", item.dressingId + "");
                                context.startActivity(intent);
                            }
                        });
                    }

                    holder.share.setTag(homeItem);
                    holder.collection.setTag(homeItem);
                    holder.share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeListItemEntity item = (HomeListItemEntity) view.getTag();
                            if (listener != null) {
                                listener.onShare(item);
                            }
                        }
                    });

                    holder.collection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeListItemEntity item = (HomeListItemEntity) view.getTag();
                            if (listener != null) {
                                listener.onFavorite(item, holder.collectionIcon, holder.collectionText);
                            }
                        }
                    });

                    if (exCollectionList.isEmpty()) {
                        holder.collectionIcon.setSelected(false);
                        holder.collectionText.setText(context.getString(R.string.add_to_fav));
                    } else {
                        holder.collectionIcon.setSelected(true);
                        holder.collectionText.setText(context.getString(R.string.remove_from_fav));
                    }
                }
            }
            // 双列
            else {
                // 新版商品双列
                if (!TextUtils.isEmpty(homeItem.infoClass) && homeItem.infoClass.equals("ListMixItem")) {
                    // In two columns the new layout has no Shiyi button, and activityView must be
                    // hidden because a recycled row may have shown an activity before.
                    holder.oldView.setVisibility(View.GONE);
                    holder.newView.setVisibility(View.VISIBLE);
                    holder.activityView.setVisibility(View.GONE);
                    bindNewItem(holder, homeItem);

                    holder.shareNew.setTag(homeItem);
                    holder.collectionNew.setTag(homeItem);
                    holder.shareNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeListItemEntity item = (HomeListItemEntity) view.getTag();
                            if (listener != null) {
                                listener.onShare(item);
                            }
                        }
                    });

                    holder.collectionNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeListItemEntity item = (HomeListItemEntity) view.getTag();
                            if (listener != null) {
                                listener.onFavorite(item, holder.collectionIconNew, holder.collectionTextNew);
                            }
                        }
                    });

                    if (exCollectionList.isEmpty()) {
                        holder.collectionIconNew.setSelected(false);
                        holder.collectionTextNew.setText(context.getString(R.string.add_to_fav));
                    } else {
                        holder.collectionIconNew.setSelected(true);
                        holder.collectionTextNew.setText(context.getString(R.string.remove_from_fav));
                    }
                }
                // 活动
                else if (!TextUtils.isEmpty(homeItem.infoClass) && homeItem.infoClass.equals("ListActivityItem")) {
                    // ListActivityItem is recognised only in two-column mode; in a single column
                    // such an entity is bound with the old product layout.
                    holder.oldView.setVisibility(View.GONE);
                    holder.newView.setVisibility(View.GONE);
                    holder.activityView.setVisibility(View.VISIBLE);

                    bindActivityItem(holder, homeItem);
                }
                // 旧版商品双列
                else {
                    // The fallback for any other infoClass, including none, in two columns: the
                    // old product layout with share and favourite wiring.
                    holder.oldView.setVisibility(View.VISIBLE);
                    holder.newView.setVisibility(View.GONE);
                    holder.activityView.setVisibility(View.GONE);
                    bindHomeItem(holder, homeItem);

                    holder.share.setTag(homeItem);
                    holder.collection.setTag(homeItem);
                    holder.share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeListItemEntity item = (HomeListItemEntity) view.getTag();
                            if (listener != null) {
                                listener.onShare(item);
                            }
                        }
                    });

                    holder.collection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeListItemEntity item = (HomeListItemEntity) view.getTag();
                            if (listener != null) {
                                listener.onFavorite(item, holder.collectionIcon, holder.collectionText);
                            }
                        }
                    });

                    if (exCollectionList.isEmpty()) {
                        holder.collectionIcon.setSelected(false);
                        holder.collectionText.setText(context.getString(R.string.add_to_fav));
                    } else {
                        holder.collectionIcon.setSelected(true);
                        holder.collectionText.setText(context.getString(R.string.remove_from_fav));
                    }
                }

            }
        }
        // Returns the same row view that was passed in when one was recycled, now showing this
        // position's content.
        return convertView;
    }

    /**
     * Sizes the image from the entity's stored picWidth and picHeight. Callers in this file call
     * it only when both are nonzero, since a zero picWidth would divide by zero. The view's parent
     * must be a RelativeLayout for the cast to work.
     */
    public void adjustHomeImageHeight(ImageView imgView, HomeListItemEntity itemEntity) {
        RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        if (columns == 1) {
            layParam.height = DensityUtil.toInt((DailyNew.displayMetrics.widthPixels - 40.0F * DailyNew.density)
                    * itemEntity.picHeight / itemEntity.picWidth);
        } else {
            layParam.height = DensityUtil.toInt((DailyNew.displayMetrics.widthPixels
                    - ScreenUtil.scale(10.0F) * 3 * DailyNew.density) / 2.0F
                    * itemEntity.picHeight / itemEntity.picWidth);
        }
    }

    /**
     * Shiyi rows reuse the old layout's image and title views and hide the price, share and
     * favourite controls, and in single-column rows also the Shiyi button, which this mode does
     * not use.
     */
    private void bindShiyiItem(ViewHolder holder, ShiyiListItemEntity itemEntity) {
        // Both sizes must be nonzero to size the view before loading; otherwise
        // imageLoadedListener sizes it from the downloaded bitmap.
        if (itemEntity.imgHeight != 0 && itemEntity.imgWidth != 0) {
            adjustShiyiImageHeight(holder.image, itemEntity);
            ImageLoader.getInstance().displayImage(itemEntity.imgUrl, holder.image, DailyNew.imageOptions);
        } else {
            ImageLoader.getInstance().displayImage(itemEntity.imgUrl, holder.image, DailyNew.imageOptions, imageLoadedListener);
        }
        // Prefixing the empty string turns the title into a String before it is set, whatever its
        // declared type.
        holder.title.setText("" + itemEntity.title);
        holder.title.setVisibility(View.VISIBLE);
        holder.price.setVisibility(View.GONE);
        holder.collection.setVisibility(View.GONE);
        holder.share.setVisibility(View.GONE);
        if (columns == 1) {
            holder.shiyiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same formulas as adjustHomeImageHeight but reading imgWidth and imgHeight; bindShiyiItem
     * checks that both are nonzero before calling it.
     */
    public void adjustShiyiImageHeight(ImageView imgView, ShiyiListItemEntity itemEntity) {
        RelativeLayout.LayoutParams layParam = (RelativeLayout.LayoutParams) imgView.getLayoutParams();
        if (columns == 1) {
            layParam.height = DensityUtil.toInt((DailyNew.displayMetrics.widthPixels - 40.0F * DailyNew.density)
                    * itemEntity.imgHeight / itemEntity.imgWidth);
        } else {
            layParam.height = DensityUtil.toInt((DailyNew.displayMetrics.widthPixels
                    - ScreenUtil.scale(10.0F) * 3 * DailyNew.density) / 2.0F
                    * itemEntity.imgHeight / itemEntity.imgWidth);
        }
    }

    /**
     * Old-layout products load from url, while bindNewItem loads from imgUrl; a row that has only
     * one of these set shows an image in only one layout.
     */
    private void bindHomeItem(ViewHolder holder, HomeListItemEntity itemEntity) {
        if (itemEntity.picWidth != 0 && itemEntity.picHeight != 0) {
            adjustHomeImageHeight(holder.image, itemEntity);
            ImageLoader.getInstance().displayImage(itemEntity.url, holder.image, DailyNew.imageOptions);
        } else {
            ImageLoader.getInstance().displayImage(itemEntity.url, holder.image, DailyNew.imageOptions, imageLoadedListener);
        }
        holder.title.setText(itemEntity.title);
        holder.price.setText("" + itemEntity.price);
    }

    /**
     * Activity rows show a price, the original price with a strike-through, and a discount value.
     * The original price and the discount go into the views named activityCollectionIcon and
     * activityCollectionText.
     */
    private void bindActivityItem(ViewHolder holder, HomeListItemEntity homeItem) {
        if (homeItem.picWidth != 0 && homeItem.picHeight != 0) {
            adjustHomeImageHeight(holder.activityImage, homeItem);
            ImageLoader.getInstance().displayImage(homeItem.url, holder.activityImage, DailyNew.imageOptions);
        } else {
            ImageLoader.getInstance().displayImage(homeItem.url, holder.activityImage, DailyNew.imageOptions, imageLoadedListener);
        }
        // 新商品图标显示
        if (TextUtils.isEmpty(homeItem.tagImgUrl)) {
            holder.newProductTag.setVisibility(View.GONE);
        } else {
            holder.newProductTag.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(homeItem.tagImgUrl, holder.newProductTag,
                    DailyNew.tagImageOptions);
        }
        holder.activityPrice.setText("" + homeItem.price);
        holder.activityCollectionIcon.setText("" + homeItem.originalPrice);
        // Paint.setFlags replaces the TextView's paint flags with the strike-through flag on every
        // bind.
        holder.activityCollectionIcon.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.activityCollectionText.setText(homeItem.discount + "");
    }

    /**
     * Each of showTitle, showShareBtn and showFavBtn shows its view only when it equals 1; an
     * empty description hides the description view.
     */
    private void bindNewItem(ViewHolder holder, HomeListItemEntity homeItem) {
        if (homeItem.picWidth != 0 && homeItem.picHeight != 0) {
            adjustHomeImageHeight(holder.imageNew, homeItem);
            ImageLoader.getInstance().displayImage(homeItem.imgUrl, holder.imageNew, DailyNew.imageOptions);
        } else {
            ImageLoader.getInstance().displayImage(homeItem.imgUrl, holder.imageNew, DailyNew.imageOptions, imageLoadedListener);
        }
        // The type label in the new layout is hidden for every row, and typeNameNew and issueNew
        // are never filled in.
        holder.typeLayout.setVisibility(View.GONE);
        if (homeItem.showTitle == 1) {
            holder.titleNew.setVisibility(View.VISIBLE);
            holder.titleNew.setText(homeItem.title);
        } else {
            holder.titleNew.setVisibility(View.GONE);
        }

        if (homeItem.showShareBtn == 1) {
            holder.shareNew.setVisibility(View.VISIBLE);
        } else {
            holder.shareNew.setVisibility(View.GONE);
        }

        if (homeItem.showFavBtn == 1) {
            holder.collectionNew.setVisibility(View.VISIBLE);
        } else {
            holder.collectionNew.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(homeItem.description)) {
            holder.descriptionNew.setVisibility(View.GONE);
        } else {
            holder.descriptionNew.setVisibility(View.VISIBLE);
            holder.descriptionNew.setText(homeItem.description);
        }

    }

    /**
     * Caches the row's child views. Which fields are filled depends on the columns value at
     * inflation: the ad and Shiyi-layout fields only for 1, the activity fields only for 2, and
     * the rest for both.
     */
    static class ViewHolder {
        LinearLayout oldView;
        LinearLayout newView;
        LinearLayout activityView;

        TextView price;
        ImageView offlineBadge;
        RelativeLayout dateLayout;
        TextView dateTime;
        ImageView image;
        TextView title;
        LinearLayout shiyiLayout;

        LinearLayout typeLayout;
        TextView typeNameNew;
        TextView issueNew;
        ProgressBar imageLoadingNew;
        ImageView imageNew;
        TextView titleNew;
        TextView descriptionNew;
        LinearLayout share;
        LinearLayout collection;
        ImageView collectionIcon;
        TextView collectionText;

        LinearLayout shareNew;
        LinearLayout collectionNew;
        ImageView collectionIconNew;
        TextView collectionTextNew;
        LinearLayout shiyiNewLayout;

        /**
         * Filled only in two-column rows; bindActivityItem reads them, and getView hides or shows
         * activityView through them.
         */
        ImageView activityImage;
        ImageView newProductTag;
        ProgressBar activityImageLoading;
        LinearLayout activityCollection;
        TextView activityCollectionIcon;
        TextView activityCollectionText;
        TextView activityPrice;
        RelativeLayout lockOverlay;

        /**
         * Filled only in single-column rows; getView reads them when the entity carries ad info.
         */
        ImageView adLargeImage;
        TextView adDesc;
        TextView adDownloadButton;
        ImageView adIcon;
        TextView adTitle;
        /**
         * Declared as ProgressBar while the lookup stores a RatingBar; only setMax and setProgress
         * are called on it.
         */
        ProgressBar adRatingBar;
        RelativeLayout adContainer;
        RelativeLayout adCenter;

    }

}

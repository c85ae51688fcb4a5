/*
 * Base class for wheel item adapters: subclasses supply the count and each item's text, and
 * getView inflates an item layout, fills its TextView and sizes it by whether it is the current
 * index. WheelView calls getView while rebuilding and setCurrentIndex just before, so sizes follow
 * the selection.
 */
package cn.jalranix.sdk.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 滚轮的文字项适配器：每项由布局 itemResource 生成，文字放在其中 id 为 valueViewId 的 TextView
 * （为 0 时整个项就是 TextView）；当前项用 maxSize 字号，其余用 minSize。
 */
public abstract class WheelItemContainer {

    protected Context context;
    private final LayoutInflater inflater;
    private final int itemResource;
    private int valueViewId;
    private int currentIndex;
    private final int maxSize;
    private final int minSize;
    /** 生成过的文字项 */
    private final ArrayList<View> itemViews = new ArrayList<View>();

    protected WheelItemContainer(Context context, int itemResource, int valueViewId, int currentIndex,
                                 int maxSize, int minSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.valueViewId = valueViewId;
        this.currentIndex = currentIndex;
        this.maxSize = maxSize;
        this.minSize = minSize;
    }

    public void setValueViewId(int valueViewId) {
        this.valueViewId = valueViewId;
    }

    /** 滚轮换项时调用，之后生成的项按新的当前项定字号 */
    void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
    }

    public ArrayList<View> getItemViews() {
        return itemViews;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getView(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null; WheelView puts a blank view in that slot.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        if (convertView == null) {
            convertView = inflater.inflate(itemResource, parent, false);
        }
        // With a nonzero valueViewId, a layout lacking that child makes textView null, and the
        // item is returned without text.
        TextView textView = (TextView) (valueViewId == 0 ? convertView : convertView.findViewById(valueViewId));
        if (textView != null) {
            // View equality is identity, so each TextView is kept once; the list grows with every
            // newly inflated item and nothing here clears it.
            if (!itemViews.contains(textView)) {
                itemViews.add(textView);
            }
            CharSequence text = getItemText(index);
            textView.setText(text == null ? "" : text);
            // The one-argument setTextSize uses sp units; views already made keep their size until
            // getView runs for them again.
            textView.setTextSize(index == currentIndex ? maxSize : minSize);
        }
        return convertView;
    }
}

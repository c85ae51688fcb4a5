/*
 * Shows DialogFeedbackFragment with three parsed feedback types on a bare activity, drags its
 * wheel upward until the current item changes, and checks that the new current item's view is
 * drawn larger than the previous one's.
 */
package cn.jalranix.sdk.fragment;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.view.dialog.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The feedback type wheel while it is dragged. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackWheelTest {

    /** The size of the latest item view built for the text. */
    private static float latestSize(DialogFeedbackFragment dialog, String text) {
        // Keeps the size of the last matching view in getItemViews' order; 0 means no view holds
        // the text.
        float size = 0;
        for (View view : dialog.adapter.getItemViews()) {
            if (text.contentEquals(((TextView) view).getText())) {
                size = ((TextView) view).getTextSize();
            }
        }
        return size;
    }

    @Test
    public void draggedWheelEnlargesTheItemNowCurrent() throws Exception {
        // The TypeToken carries the generic list type to Gson, since erasure would otherwise lose
        // it.
        java.util.List<cn.jalranix.sdk.pojo.FeedbackType> types = new com.google.gson.Gson().fromJson(
                "[{\"id\":1,\"type\":\"商品问题\"},{\"id\":2,\"type\":\"物流问题\"},{\"id\":3,\"type\":\"其它\"}]",
                new com.google.gson.reflect.TypeToken<java.util.List<cn.jalranix.sdk.pojo.FeedbackType>>() {}.getType());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DialogFeedbackFragment dialog = new DialogFeedbackFragment(types);
        dialog.show(activity.getFragmentManager(), "feedbackFragment");
        // Runs the show transaction now, so getDialog is not null on the next line.
        activity.getFragmentManager().executePendingTransactions();
        View wheel = dialog.getDialog().findViewById(R.id.wv_address_province);
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        // Moves up one pixel per event starting at y 299, stopping at the first move that changes
        // the current item or at y 1, so the drag is as short as the change allows.
        for (int y = 299; y > 0 && ((WheelView) wheel).getCurrentItem() == 0; y--) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        assertEquals(1, ((WheelView) wheel).getCurrentItem());
        // 16 for the item now current, against 14 for the item it replaced.
        assertEquals(16f, latestSize(dialog, types.get(1).getType()), 0.01f);
        assertEquals(14f, latestSize(dialog, types.get(0).getType()), 0.01f);
    }
}

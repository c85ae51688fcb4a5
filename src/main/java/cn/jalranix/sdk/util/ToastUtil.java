/*
 * Shows short toasts through one shared Toast. Each new message replaces the text and position of
 * the previous one rather than stacking a second toast.
 */
package cn.jalranix.sdk.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    private static final String TAG = ToastUtil.class.getSimpleName();

    /**
     * Built from the first caller's context and kept after that; later calls only change its text,
     * duration and gravity.
     */
    static Toast toast = null;

    public static void showToast(Context context, String text) {
        showToastAt(context, text, Gravity.CENTER, 0, 0);
    }

    public static void showToastAt(Context context, String text, int gravity, int xOffset,
                                   int yOffset) {
        // A null context makes the call do nothing.
        if (context != null) {

            if (toast == null) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
            }
            // The offsets are given in dp and converted to pixels here.
            toast.setGravity(gravity, CommonUtils.dpToPx(context, xOffset),
                    CommonUtils.dpToPx(context, yOffset));
            toast.show();
        }
    }
}

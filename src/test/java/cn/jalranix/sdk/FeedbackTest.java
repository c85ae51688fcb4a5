/*
 * Runs the SDK feedback screen end to end against the shared ShopServer. The screen is opened
 * through TtgInterface, a type is picked in the wheel dialog, empty content is refused, and a
 * submission must appear in the list. A second opening then loads the history and marks the
 * answers read. unread() asks the server directly, so the read marking is checked on the server
 * rather than in the UI.
 */
package cn.jalranix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalranix.sdk.activity.FeedBackActivity;
import cn.jalranix.sdk.android.TtgInterface;

import com.google.gson.JsonObject;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shop feedback opened from the app's my tab: type picked in the wheel, submit, history, read-all. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * The server must run before the SDK first reads its server roots, hence a class-level start.
     */
    @BeforeClass
    public static void server() throws Exception {
        ShopServer.start();
    }

    @Test
    public void feedbackIsTypedSubmittedListedAndRead() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The call only starts an intent from caller; the test captures it, builds the activity
        // itself and reuses the same intent for the second opening.
        TtgInterface.openTtgFeedBack(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();

        // the type comes from the wheel dialog
        activity.findViewById(R.id.rl_feedback_type).performClick();
        // The wheel dialog arrives through a fragment transaction that commits later, so the test
        // waits for the tag to appear.
        ShopServer.waitFor(() -> activity.getFragmentManager().findFragmentByTag("feedbackFragment") != null);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("feedbackFragment");
        // Confirming without scrolling takes the wheel's initial entry.
        dialog.getDialog().findViewById(R.id.btn_sure).performClick();
        TextView type = (TextView) activity.findViewById(R.id.tv_feedback_type);
        assertEquals("商品问题", type.getText().toString());

        // empty content is refused
        activity.findViewById(R.id.tv_commit).performClick();
        // With the content field still empty, the refusal toast is checked before any text is
        // typed.
        assertEquals("请填写反馈反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.edit_feedback)).setText("发货太慢");
        ((EditText) activity.findViewById(R.id.edit_contact)).setText("13800000000");
        activity.findViewById(R.id.tv_commit).performClick();
        ListView list = (ListView) activity.findViewById(R.id.lv_feedback);
        // Waits until the posted question shows up as the first row.
        ShopServer.waitFor(() -> "发货太慢".equals(asked(list)));
        assertEquals("发货太慢", asked(list));
        // A successful submit clears the content field.
        assertEquals("", ((EditText) activity.findViewById(R.id.edit_feedback)).getText().toString());

        // the history (with the service's answer) is read on opening again, and marked read
        assertTrue(unread() > 0);
        // A fresh instance from the same intent loads the history; the wait also covers the
        // server's unread count dropping to zero after that load.
        Activity again = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        ListView history = (ListView) again.findViewById(R.id.lv_feedback);
        ShopServer.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() > 1
                && unread() == 0);
        TextView answer = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.tv_answer);
        assertTrue(answer.getText().length() > 0);
        assertEquals(0, unread());
    }

    /** The question of the first row, null while the list is empty. */
    private static String asked(ListView list) {
        // Fewer than two rows counts as empty here; row 0 is read only once at least two rows
        // exist.
        if (list.getAdapter() == null || list.getAdapter().getCount() < 2) {
            return null;
        }
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_asked)).getText().toString();
    }

    /** The unread answers the server holds for this device. */
    static int unread() throws Exception {
        // type=1 matches the type the feedback was posted with; pusher carries this device's id,
        // or nothing when the id is null.
        JsonObject o = ShopServer.get("/v2/countUnreadFeedback?type=1" + ShopServer.deviceParam("pusher"));
        return o.getAsJsonObject("data").get("unRead").getAsInt();
    }
}

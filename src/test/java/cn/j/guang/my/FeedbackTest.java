/*
 * Opens MyFeedbackActivity straight from its intent and submits through its form. The screen must
 * finish, with a confirmation toast, once the server answers, and whitespace-only content must be
 * rejected on the spot without starting a request.
 */
package cn.j.guang.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.j.guang.R;
import cn.j.guang.ServerTest;
import cn.j.guang.ui.activity.MyFeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback, started by its intent (nothing in the app starts it). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest extends ServerTest {

    static MyFeedbackActivity start() {
        return Robolectric.buildActivity(MyFeedbackActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFeedbackActivity.class)).setup().get();
    }

    @Test
    public void feedbackIsSentAndTheScreenCloses() throws Exception {
        MyFeedbackActivity activity = start();
        ((EditText) activity.findViewById(R.id.edt_my_feedback_content)).setText("希望多些大码 & 长款");
        ((EditText) activity.findViewById(R.id.edt_my_feedback_qq)).setText("10001");
        activity.findViewById(R.id.btn_my_feedback_commit).performClick();
        // Submission is asynchronous; the screen finishes only after the server replies, so the
        // test waits for that, bounded at 8.
        idleUntil(activity::isFinishing, 8);
        assertEquals("您的意见已提交，我们会尽快处理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankContentIsRefusedBeforeAnyRequest() throws Exception {
        MyFeedbackActivity activity = start();
        ((EditText) activity.findViewById(R.id.edt_my_feedback_content)).setText("   ");
        activity.findViewById(R.id.btn_my_feedback_commit).performClick();
        // Whitespace-only content counts as blank; the toast appears at once, and the loading view
        // staying GONE shows no request was started.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_common_loaing).getVisibility());
        // A short wait, bounded at 1, gives any stray request time to finish the screen before
        // asserting that it did not.
        idleUntil(activity::isFinishing, 1);
        assertFalse(activity.isFinishing());
    }
}

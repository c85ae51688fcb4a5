/*
 * Hosts a FeedbackFragment as the one fragment of a portrait-locked SingleFragmentActivity screen.
 */
package cn.jalranix.sdk.activity;

import android.support.v4.app.Fragment;

import cn.jalranix.sdk.fragment.FeedbackFragment;

public class FeedBackActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        return FeedbackFragment.newInstance();
    }
}

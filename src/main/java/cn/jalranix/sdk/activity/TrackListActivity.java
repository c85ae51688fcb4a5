/*
 * Hosts a TrackListFragment as the one fragment of a portrait-locked SingleFragmentActivity
 * screen.
 */
package cn.jalranix.sdk.activity;

import android.support.v4.app.Fragment;

import cn.jalranix.sdk.fragment.TrackListFragment;

public class TrackListActivity extends SingleFragmentActivity
{
    @Override
    protected Fragment createFragment()
    {
        return TrackListFragment.newInstance();
    }
}

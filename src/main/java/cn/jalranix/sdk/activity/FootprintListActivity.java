/*
 * Hosts a FootprintFragment as the one fragment of a portrait-locked SingleFragmentActivity
 * screen.
 */
package cn.jalranix.sdk.activity;

import android.support.v4.app.Fragment;

import cn.jalranix.sdk.fragment.FootprintFragment;

public class FootprintListActivity extends SingleFragmentActivity
{

    @Override
    protected Fragment createFragment()
    {
        return FootprintFragment.newInstance();
    }
}

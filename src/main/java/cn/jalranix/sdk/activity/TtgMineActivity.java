/*
 * Hosts a MineFragment and, after the base handling, passes every activity result on to it through
 * the reference kept in createFragment.
 */
package cn.jalranix.sdk.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.jalranix.sdk.fragment.MineFragment;

public class TtgMineActivity extends SingleFragmentActivity
{
    private static final String TAG = TtgMineActivity.class.getSimpleName();
    private MineFragment mMineFragment;

    @Override
    protected Fragment createFragment()
    {
        mMineFragment = MineFragment.newInstance();
        return mMineFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (mMineFragment != null)
        {
            mMineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

}

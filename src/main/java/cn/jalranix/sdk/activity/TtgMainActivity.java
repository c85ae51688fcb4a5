/*
 * Main SDK screen hosting a TtgMainFragment. It keeps the static sIsActShow true while it is in
 * the foreground and forwards activity results and new intents to the fragment. When a tab other
 * than the first is shown, Back returns to the first tab instead of closing.
 */
package cn.jalranix.sdk.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;

import cn.jalranix.sdk.fragment.TtgMainFragment;

public class TtgMainActivity extends SingleFragmentActivity
{
    private TtgMainFragment mTabFragment;
    private static boolean sIsShowBackIcon = true;

    /**
     * 判断启动SDK的窗口是否在显示
     */
    public static boolean sIsActShow = false;

    /**
     * Must be called before the activity creates its fragment, because the flag is read only in
     * createFragment.
     */
    public static void setShowBackIcon(boolean show)
    {
        sIsShowBackIcon = show;
    }

    @Override
    protected Fragment createFragment()
    {
        sIsActShow = true;
        mTabFragment = TtgMainFragment.newInstance(sIsShowBackIcon);
        return mTabFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (mTabFragment != null)
        {
            mTabFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed()
    {
        // mPosition 0 is the first page; from any other page, Back selects it and resets the
        // position instead of closing.
        if (mTabFragment != null && mTabFragment.mPosition != 0 && mTabFragment.mViewPage != null)
        {
            mTabFragment.mViewPage.setCurrentItem(0);
            mTabFragment.mPosition = 0;
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        if (mTabFragment != null)
        {
            mTabFragment.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        sIsActShow = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        sIsActShow = true;
    }

    /**
     * Left empty so that this screen skips the status bar tint the base class applies.
     */
    @Override
    protected void setStatuesBar()
    {

    }
}

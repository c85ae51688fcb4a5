/*
 * Base for screens that show exactly one fragment. onCreate inflates a layout with a fragment
 * container, tints the status bar, and asks the subclass for its fragment only when the container
 * is empty. onResume forces portrait orientation each time, before the activity resumes.
 */
package cn.jalranix.sdk.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import cn.jalranix.sdk.R;
import cn.jalranix.sdk.android.TtgConfig;
import cn.jalranix.sdk.view.StatusBarTinter;

public abstract class SingleFragmentActivity extends FragmentActivity
{
    protected abstract Fragment createFragment();


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttg_activity_fragment);
        setStatuesBar();
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        // After a configuration change or a restore, the manager has already re-added the old
        // fragment, and creating another one here would stack a duplicate.
        if (fragment == null)
        {
            fragment = createFragment();

            fm.beginTransaction().add(R.id.fragmentContainer, fragment).
                    commit();
        }
    }

    @Override
    protected void onResume()
    {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
    }

    protected void setStatuesBar()
    {

        StatusBarTinter.setStatusBarColor(this, TtgConfig.sTitleColor);
    }
}

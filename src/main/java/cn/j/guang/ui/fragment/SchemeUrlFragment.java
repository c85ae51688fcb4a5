/*
 * Base fragment that gives its subclasses one shared key string constant.
 */
package cn.j.guang.ui.fragment;

import android.support.v4.app.Fragment;

public class SchemeUrlFragment extends Fragment {
    protected final String schemeUrl = "scheme-activity-main-url";
}

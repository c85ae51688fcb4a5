/*
 * Builds "android:switcher:<rootId>:<position>" tags; e.g. rootId 7, position 2 gives
 * "android:switcher:7:2".
 */
package cn.j.guang.ui.fragment;

public class FragmentTags {
    public static String getSwitcherTag(int rootId, int position) {
        return "android:switcher:" + rootId + ":" + position;
    }
}

/*
 * Memoizes findViewById results for each parent view, so repeated lookups of one id return the
 * stored child.
 */
package cn.j.guang.ui.util.view;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    // Caches looked-up child views in the parent's tag, keyed by id.
    public static <T extends View> T find(View parent, int id) {
        // The parent's tag must be unused or already this SparseArray, because any other tag
        // object fails this cast.
        SparseArray<View> cacheArray = (SparseArray<View>) parent.getTag();
        if (cacheArray == null) {
            cacheArray = new SparseArray<>();
            parent.setTag(cacheArray);
        }
        View cv = cacheArray.get(id);
        if (cv == null) {
            cv = parent.findViewById(id);
            cacheArray.put(id, cv);
        }
        return (T) cv;
    }
}

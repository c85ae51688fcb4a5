/*
 * Callback interface reporting a changed item position as an int.
 */
package cn.j.guang.ui.util.view;

public interface OnItemPositionListener {
	
	void onPositionChanged(int pos);
}

/* Stand-in for the Umeng update SDK (not served by any registry): the update dialog button listener. */
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int action);
}

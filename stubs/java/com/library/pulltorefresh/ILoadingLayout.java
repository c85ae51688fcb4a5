/* Working replacement for the in-house com.library pull-to-refresh module (not served by any
 * registry): what callers may change on the pull header and footer. */
package com.library.pulltorefresh;

public interface ILoadingLayout {

	/** A second line under the header's and footer's text, like the time of the last refresh. */
	void setLastUpdatedLabel(CharSequence label);
}

/* Stand-in for the Umeng social SDK (not served by any registry): the picture of a share, from a
 * URL or a file; no platform is reached, so it is not read. */
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {

	public UMImage(Context context, String url) {
	}

	public UMImage(Context context, File file) {
	}
}

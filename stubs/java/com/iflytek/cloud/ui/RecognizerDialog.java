/* Stand-in for the iFlytek speech SDK (not served by any registry): the speech service is not
 * reached, so the listening dialog returns no text, unless a test's own call to giveResult gave
 * the result the next show answers with (on the main thread). */
package com.iflytek.cloud.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;

public class RecognizerDialog {

	private static RecognizerResult nextResult;

	private RecognizerDialogListener listener;

	/** A test's own call: the next dialog shown answers with this result. */
	public static void giveResult(RecognizerResult result) {
		nextResult = result;
	}

	public RecognizerDialog(Context context, InitListener listener) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		final RecognizerResult result = nextResult;
		nextResult = null;
		if (result == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResult(result, true);
			}
		});
	}
}

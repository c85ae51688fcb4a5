/* Stand-in for the iFlytek speech SDK (not served by any registry): the speech service is not
 * reached; the recognizer only takes its settings. */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechRecognizer {

	public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
		return new SpeechRecognizer();
	}

	public boolean setParameter(String key, String value) {
		return true;
	}
}

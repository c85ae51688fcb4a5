/*
 * Voice dictation helpers built on the iFlytek speech SDK. One recognizer is created lazily with
 * the app context and configured from saved preferences. startVoiceInput opens the SDK's
 * recognition dialog and inserts each result at the cursor of the given EditText. parseIatResult
 * pulls the words out of each JSON result.
 */
package cn.zendador.ui.util;

import android.content.Context;
import android.os.Environment;
import android.widget.EditText;

import cn.j.guang.DailyNew;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.library.util.PrefsUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 语音识别工具类
 * 
 */
public class SpeechUtil {
	public static SpeechRecognizer recognizer;
	public static String tag = "RecordUtil";
	private static RecognizerDialog dialog;

	private static String engineType = "cloud";

	/**
	 * The recognizer is configured only when it is created, so later preference changes take
	 * effect only if configureRecognizer is called again.
	 */
	public static SpeechRecognizer getRecognizer() {
		if (recognizer == null) {
			recognizer = SpeechRecognizer.createRecognizer(DailyNew.appContext, initListener);
			configureRecognizer();
		}
		return recognizer;
	}

	/**
	 * Must run only after the recognizer exists, because it writes straight to the static field.
	 */
	public static void configureRecognizer() {
		recognizer.setParameter("params", null);
		recognizer.setParameter("engine_type", engineType);
		recognizer.setParameter("result_type", "json");
		String language = PrefsUtil.getString("iat_language_preference", "mandarin");
		// Any value other than en_us is treated as Chinese and also passed on as the accent, so
		// the default "mandarin" gives zh_cn with accent mandarin.
		if (language.equals("en_us")) {
			recognizer.setParameter("language", "en_us");
		} else {
			recognizer.setParameter("language", "zh_cn");
			recognizer.setParameter("accent", language);
		}
		// The vad_bos, vad_eos and asr_ptt settings come from string preferences, with defaults
		// "4000", "1000" and "1".
		recognizer.setParameter("vad_bos", PrefsUtil.getString("iat_vadbos_preference", "4000"));
		recognizer.setParameter("vad_eos", PrefsUtil.getString("iat_vadeos_preference", "1000"));
		recognizer.setParameter("asr_ptt", PrefsUtil.getString("iat_punc_preference", "1"));
		recognizer.setParameter("asr_audio_path", Environment.getExternalStorageDirectory() + "/dailynew/iflytek/wavaudio.pcm");
	}

	/**
	 * 初始化监听。
	 */
	private static InitListener initListener = new InitListener() {

		@Override
		public void onInit(int code) {
			LogUtil.log(tag, "SpeechRecognizer init() code = " + code);
			// A nonzero init code means failure, and it is shown to the user in a toast.
			if (code != 0) {
				DialogUtil.showToast("初始化失败,错误码：" + code);
			}
		}
	};

	private static int retryCount = 0;

	/**
	 * 语音听写UI
	 */
	public static void startVoiceInput(Context context, final EditText editText) {
		getRecognizer();
		// Each call builds a new dialog and replaces the static reference. Recognition errors are
		// ignored.
		dialog = new RecognizerDialog(context, initListener);
		dialog.setListener(new RecognizerDialogListener() {

			@Override
			public void onError(SpeechError error) {
			}

			@Override
			public void onResult(RecognizerResult results, boolean isLast) {
				// isLast is not checked, so every result chunk delivered is inserted at the cursor
				// position current at that moment.
				String result = parseIatResult(results.getResultString());
				// 在光标处插入识别结果
				int selectionStart = editText.getSelectionStart();
				editText.getText().insert(selectionStart, result);
			}
		});

		dialog.show();
	}

	private static RecognizerDialogListener dialogListener = new RecognizerDialogListener() {

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			parseIatResult(results.getResultString());
		}

		@Override
		public void onError(SpeechError arg0) {
		}
	};

	/**
	 * Expects {"ws":[{"cw":[{"w":...}]},...]} and joins the first candidate of each entry with no
	 * separator, so "hello" and "world" give "helloworld". Malformed input ends the loop, and
	 * whatever was joined so far, possibly empty, is returned.
	 */
	public static String parseIatResult(String json) {
		StringBuffer buff = new StringBuffer();
		try {
			JSONTokener tokener = new JSONTokener(json);
			JSONObject joResult = new JSONObject(tokener);

			JSONArray words = joResult.getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				// 转写结果词，默认使用第一个结果
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				JSONObject obj = items.getJSONObject(0);
				String word = obj.getString("w");

				buff.append(word);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buff.toString();
	}
}

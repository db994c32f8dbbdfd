/*
 * Wires a button to launch the platform speech recognizer and extracts the recognized phrases
 * afterwards. setVoiceRecognition starts the recognizer with startActivityForResult under
 * VOICE_RECOGNITION_REQUEST; the activity's onActivityResult should then pass its arguments to
 * getRecognizedTextList, which checks for that same code.
 */
package calvizo.core.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.view.View;

import java.util.ArrayList;

/**
 * 音声メモ取得用.
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class VoiceUtil {

	/** 音声メモ取得用のリクエスト区分 */
	static final int VOICE_RECOGNITION_REQUEST = 100;

	protected VoiceUtil() {
	}

	/**
	 * 音声認識ボタンを初期化します.
	 *
	 * @param activity 音声認識ボタンを含むアクティビティ
	 * @param buttonId ボタンのViewID
	 * @param proptId プロンプトの文字列ID
	 * @param exceptionListener エラーリスナ
	 */
	public static void setVoiceRecognition(final Activity activity, int buttonId, final int proptId, final OnExceptionListener exceptionListener) {
		// The button id must exist in the activity's current layout, otherwise findViewById
		// returns null and setOnClickListener fails.
		View button = activity.findViewById(buttonId);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Up to 10 free-form candidates are requested; a prompt id of 0 uses a fixed
					// Japanese prompt instead of a string resource.
					Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).
						putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM).
						putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 10).
						putExtra(RecognizerIntent.EXTRA_PROMPT, proptId == 0 ? "音声検索" : activity.getResources().getString(proptId));
					activity.startActivityForResult(intent, VOICE_RECOGNITION_REQUEST);
				} catch (Exception e) {
					if (exceptionListener != null) {
						exceptionListener.onException(e);
					}
				}
			}
		});
	}

	/**
	 * 音声認識の開始時に発生した例外を受け取るためのリスナ.
	 */
	public interface OnExceptionListener {

		/**
		 * 例外を受け取ります.
		 *
		 * @param e 例外
		 */
		void onException(Exception e);

	}

	/**
	 * 音声認識イベントから認識したテキストを取得します.
	 *
	 * @param requestCode リクエストコード
	 * @param resultCode リザルトコード
	 * @param data インテント
	 * @return 認識したテキストのリスト. 音声認識の結果でない場合はnull
	 */
	public static ArrayList<String> getRecognizedTextList(int requestCode, int resultCode, Intent data) {
		// data must be non-null on a successful result; canceled results and other request codes
		// give null.
		if (resultCode == Activity.RESULT_OK && requestCode == VoiceUtil.VOICE_RECOGNITION_REQUEST) {
			return data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
		}
		return null;
	}

}

/*
 * Screen for setting, entering or changing a 4-digit passcode stored in private SharedPreferences.
 * The starting mode comes from the intent and may be forced to new-passcode mode by a server reset
 * request. After that, onInput steps through the modes each time four characters are typed.
 * complete sets RESULT_OK and closes the screen. When the screen was opened as a timeout lock,
 * complete also restores the timeout mode, and the back button only sends the task to the
 * background.
 */
package jp.co.solnevan.mtl.cameranalbum.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.solnevan.mtl.cameranalbum.android.R;
import jp.co.solnevan.mtl.cameranalbum.android.ds.sp.SharedPreferencesHelper;
import jp.co.solnevan.mtl.cameranalbum.android.util.AppData;

/**
 * パスコード入力画面
 * E_PASSCODE_MODE 0:新規設定（2回入力） 2:解除 3:変更（現在のパスコード確認後に新規設定、またはオフ）
 * 成功時は RESULT_OK で閉じる
 */
public class PassCodeActivity extends BaseFragmentActivity {

    /** 新しいパスコードの入力 */
    private static final int MODE_NEW = 0;
    /** 新しいパスコードの確認入力 */
    private static final int MODE_CONFIRM = 1;
    /** 保存済みパスコードでの解除 */
    private static final int MODE_CHECK = 2;
    /** パスコードの変更 */
    private static final int MODE_CHANGE = 3;

    /**
     * Preference key holding the saved passcode; removing it is how the off button turns the
     * passcode off.
     */
    private static final String KEY_PASSCODE = "CameranPrefsPassCode";
    private static final int PASSCODE_LENGTH = 4;

    private SharedPreferences pref;
    private TextView messageText;
    private View offButton;
    private EditText passcodeEdit;
    /**
     * Current step of the flow; onInput reads and advances it, so it can differ from the mode the
     * intent asked for.
     */
    private int mode;
    /** 1回目に入力した新しいパスコード */
    private String newPasscode;
    /** タイムアウトによるロック画面か */
    private boolean isTimeoutLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_passcode);
        pref = getSharedPreferences("CameranPrefs", Context.MODE_PRIVATE);
        // Without the extra, the screen starts in new-passcode mode.
        mode = getIntent().getIntExtra("E_PASSCODE_MODE", MODE_NEW);

        // サーバからのパスコード再設定（リクエストコードが一致すれば新規設定）
        String serverCode = SharedPreferencesHelper.getServerPasscodeRequestCode(appContext);
        // The server request code is consumed once by clearing it. If it differs from the locally
        // stored request code, the screen closes at once without calling setResult, so the caller
        // gets the default cancelled result.
        if (!serverCode.equals("")) {
            SharedPreferencesHelper.setServerPasscodeRequestCode(appContext, "");
            if (!serverCode.equals(SharedPreferencesHelper.getPasscodeRequestCode(appContext))) {
                finish();
                return;
            }
            // On a match, both local request fields are cleared and the flow restarts as
            // new-passcode setup, whatever mode the intent gave.
            SharedPreferencesHelper.setPasscodeRequestCode(appContext, "");
            SharedPreferencesHelper.setPasscodeRequestUtc(appContext, "");
            mode = MODE_NEW;
        }
        // AppData.showPasscodeDelay がタイムアウトモードを3にしてから開く
        isTimeoutLock = (mode == MODE_CHECK && AppData.getTimeOutMode() == 3);

        messageText = (TextView) findViewById(R.id.passcode_message_textview);
        messageText.setText(mode == MODE_NEW ? R.string.passcode_enter_new : R.string.passcode_enter);
        passcodeEdit = (EditText) findViewById(R.id.passcode_edittext);
        // パスコードをオフにする（変更モードで現在のパスコード確認後に表示）
        offButton = findViewById(R.id.passcode_off_button);
        offButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the removal is stored before complete closes the
                // screen.
                pref.edit().remove(KEY_PASSCODE).commit();
                complete();
            }
        });
        passcodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the fourth character arrives, the code is captured and the field cleared
                // before onInput, so the next entry starts empty. setText("") calls this method
                // again with length 0, which does nothing.
                if (s.length() == PASSCODE_LENGTH) {
                    String code = s.toString();
                    passcodeEdit.setText("");
                    onInput(code);
                }
            }
        });
    }

    /**
     * 4桁入力されたときの処理
     * @param code 入力したパスコード
     */
    private void onInput(String code) {
        switch (mode) {
            case MODE_NEW:
                // The first entry is kept only in memory; nothing is saved until the confirmation
                // matches it.
                newPasscode = code;
                mode = MODE_CONFIRM;
                messageText.setText(R.string.passcode_enter_again);
                break;
            case MODE_CONFIRM:
                // On a match the code is saved. On a mismatch the flow returns to the first entry,
                // so both entries must be typed again.
                if (code.equals(newPasscode)) {
                    pref.edit().putString(KEY_PASSCODE, code).commit();
                    complete();
                } else {
                    mode = MODE_NEW;
                    messageText.setText(R.string.passcode_mismatch);
                }
                break;
            default:
                // Check and change modes both compare against the saved code, with "NONE" as the
                // fallback when nothing is saved. A wrong code keeps the mode so the user can
                // retry. In change mode a correct code moves to new-passcode entry and shows the
                // off button; in check mode it completes.
                if (!code.equals(pref.getString(KEY_PASSCODE, "NONE"))) {
                    messageText.setText(R.string.passcode_wrong);
                } else if (mode == MODE_CHANGE) {
                    mode = MODE_NEW;
                    messageText.setText(R.string.passcode_enter_new);
                    offButton.setVisibility(View.VISIBLE);
                } else {
                    complete();
                }
                break;
        }
    }

    /** 成功して閉じる */
    private void complete() {
        // Only a screen opened in check mode while the timeout mode was 3 resets that mode to 1 on
        // success.
        if (isTimeoutLock) {
            // ロック解除：タイムアウト監視に戻す
            AppData.setTimeOutMode(1);
        }
        setResult(RESULT_OK);
        finish();
    }

    /**
     * タイムアウトのロック中は戻るボタンで閉じない
     */
    @Override
    public void onBackPressed() {
        if (isTimeoutLock) {
            // Sends the whole task to the background instead of finishing, so the lock screen
            // stays until the right code is entered.
            moveTaskToBack(true);
            return;
        }
        super.onBackPressed();
    }
}

/*
 * Lets the user choose who can see a draft post: everyone, friends only, or a numbered password
 * key. On creation it reads the user ID, password and blog ID from the launching intent and starts
 * a BackgroundPassKey task with them. OK writes the choice into the draft JSON in the edit folder
 * and opens the category screen with the same values. When that screen succeeds, this screen
 * passes the success back to its own caller. Back and Cancel just close the screen.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.io.File;

import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.Utils.Utils;

import net.arnx.jsonic.JSON;

/**
 * パスワード設定画面
 *
 */
public class PasswordSetting extends Activity implements OnClickListener {
    /* タグ */
    private final String TAG = "PasswordSetting";
    /* 渡された値 */
    private String userID, password, blogID;
    /**
     * Friend-only flag (0 or 1) copied from the updated draft in onClick and forwarded to the
     * category screen.
     */
    private int isFriendOnly;
    /* ラジオグループ */
    private RadioGroup radioGroupPassword;
    /* ボタン */
    private ImageButton btnBack, btnOK, btnCancel;
    /* バックグランド処理 */
    private BackgroundPassKey task;
    /*
     * アクションコード
     * カテゴリ設定画面へ
     */
    private static final int ACTION_CATEGORY = 0;
    /* 設定可能なパスワード数 */
    private final int PASSWORD_MAX_NUM = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password_setting);
        final InputMethodManager inputManager =
                (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the soft keyboard hidden whenever this window takes input focus.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /* 各parts参照 */
        radioGroupPassword = (RadioGroup) findViewById(R.id.radioGroupPassword);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnOK = (ImageButton) findViewById(R.id.btnOK);
        btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        /* クリックリスナー登録 */
        btnBack.setOnClickListener(this);
        btnOK.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        /* intent参照 */
        final Intent intent = getIntent();
        if (intent == null) {
            Toast.makeText(this, "ユーザー情報を取得できません", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            userID = intent.getStringExtra("userID");
            password = intent.getStringExtra("password");
            blogID = intent.getStringExtra("blogID");
        }
        /* 鍵情報を取得する */
        task = new BackgroundPassKey(PasswordSetting.this, userID, password, blogID);
        task.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOK:
                /* 選択したものによって処理を変える */
                final DraftBean bean =
                        Utils.getDraftBeanFromPath(PostActivity.EDIT_FOLDER_PATH + File.separator
                                + Defines.POST_JSON);
                /* 自身の情報をセットする */
                final RadioButton rb =
                        (RadioButton) findViewById(radioGroupPassword.getCheckedRadioButtonId());
                switch (rb.getId()) {
                    case R.id.radioEveryone:
                        // いまの処理だと、key_noが被るのでよくない
                        bean.setIs_friend_only(0);
                        bean.setKey_no(0);
                        break;
                    case R.id.radioFriendsOnly:
                        bean.setIs_friend_only(1);
                        bean.setKey_no(0);
                        break;
                    default:
                        bean.setIs_friend_only(0);
                        // Any other choice is a password option whose tag holds the key number as
                        // text, e.g. tag "3" gives key_no 3 with is_friend_only 0.
                        bean.setKey_no(Integer.valueOf(rb.getTag().toString()));
                        break;
                }
                /* DraftBeanの情報を保存する */
                try {
                    isFriendOnly = bean.getIs_friend_only();
                    Utils.saveSDCard(PostActivity.EDIT_FOLDER_PATH + File.separator
                            + Defines.POST_JSON, JSON.encode(bean));
                } catch (final Exception e) {
                    Log.e(TAG, "save password error");
                    Log.e(TAG, e.toString());
                }
                /* カテゴリ設定画面へ遷移 */
                final Intent intent = new Intent(this, CategorySetting.class);
                intent.putExtra("userID", userID);
                intent.putExtra("password", password);
                intent.putExtra("blogID", blogID);
                // Sent as a String extra, e.g. "1" for friends only, not as an int.
                intent.putExtra("isFriendOnly", String.valueOf(isFriendOnly));
                startActivityForResult(intent, ACTION_CATEGORY);
                break;
            case R.id.btnCancel:
            case R.id.btnBack:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case ACTION_CATEGORY:
                // Only success closes this screen and reports RESULT_OK, with an empty intent, to
                // its caller; if the category screen is cancelled, the user stays here to choose
                // again.
                if (resultCode == RESULT_OK) {
                    final Intent setIntent = new Intent();
                    setResult(RESULT_OK, setIntent);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.v("ActivityMain", "onPause()");
        /* プログレスダイアログを消す */
        if (task != null && task.progressDialog != null && task.progressDialog.isShowing()) {
            task.progressDialog.dismiss();
        }
    }
}

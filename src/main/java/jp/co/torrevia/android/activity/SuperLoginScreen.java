/*
 * Base login activity. The user enters an ID and password, and a button or the keyboard's return
 * key saves them with the unique ID and mail address to the local database, then finishes with
 * those values and a destination URL as result extras. The register and data-transfer buttons
 * either open a mailto: compose screen with a preset address or, for two package names, fetch
 * address, subject and body from an API on a background task before composing. Input state lives
 * in static fields shared by all instances; the views, URLs, addresses, dbHelper and mAppConstant
 * are read here but not assigned in this class.
 */
package jp.co.torrevia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.DBHelper;
import jp.co.torrevia.android.libs.MailData;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.R;

public class SuperLoginScreen extends Activity {

	protected String	TAG;						//ログ表記用
	/**
	 * Static, so the latest input survives across instances and is visible to the inner listeners
	 * and task.
	 */
	protected static String	mStrId	= "";			//入力されたユーザID
	protected static String	mStrPass	= "";		//入力されたパスワード
	protected static String	mStrAddr	= "";		//メールアドレス
	protected static String	mStrRegistAddr	= "";
	protected static String	mStrGglAccount	= "";	//アプリ用のGoogle Account ID
	protected static String	mStrRegistId	= "";
	protected static DBHelper dbHelper;				//データを永続化するためのインスタンス
	protected static SQLiteDatabase db = null;		//保存領域へ書き込むためのデータベース
	protected static String mStrUniqueId = "";		//ユニークID
	protected static Context mContext;				//インスタンス
	protected AppConstant mAppConstant;				//各アプリ別のリソースID
	protected EditText Text_Id;						//ユーザIDを入力する枠
	protected EditText Text_Pw;						//パスワードを入力する枠
	protected EditText EdtGglAccount;				//Google AccountのMAILアドレス入力枠
	protected EditText EdtMailAddr;				//メール入力枠
	protected ImageButton btnContinueData;			//データ引き継ぎボタン
	protected ImageButton	btnLogin;				//ログインボタン
	protected ImageButton btnRegist;				//新規登録ボタン
	protected View textForgetPass;			//パスワードを忘れたボタン
	protected TextView ErrBox;						//エラーコードを入れるエリア
	protected boolean flgBlockLogin = false;
	protected AlertDialog mDialog = null;
	protected String mAddressLogin = "";			//引き継ぎボタンを押したときのメール宛先
	protected String mAddressRegist = "";//新規登録ボタンを押したときのメール宛先
	protected String	mUrlMyPage	=	"";			//ログイン終了時の遷移先
	protected String	mUrlForgetPass	=	"";		//パスワード再発行のURL
	protected String	mUrlMemberRegist	=	"";	//新規会員登録のURL

	/**
	 * 入力されたユーザID・パスワードをデータベースに書き込みます。
	 */
	protected void writeDB() {
		Log.d("test", "write");
		// write
		try {
			// DB OPEN
			if (db == null || !db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}

			// Reread from the input boxes so text typed without a focus change is still saved.
			mStrId = Text_Id.getText().toString();
			mStrPass = Text_Pw.getText().toString();
			dbHelper.writeDB(db, mStrId, mStrPass, mStrUniqueId, mStrAddr);
			// The handle is closed after each write, so the next call reopens it.
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 現在のデータを書き込み、アクティビティの終了を行う
	 * @param strUrl 呼び出し元に返す遷移先URL
	 */
	protected void rtnResult(String strUrl) {
		// DBに書き込み
		writeDB();

		// リザルトを設定、終了
		final Intent intent = new Intent();
		// The keys match those startViewActivity sends to this screen, plus access_url and
		// regist_addr.
		intent.putExtra("login_id", mStrId);
		intent.putExtra("login_pw", mStrPass);
		intent.putExtra("unique_id", mStrUniqueId);
		intent.putExtra("access_url", strUrl);
		intent.putExtra("mail_addr", mStrAddr);
		intent.putExtra("regist_addr", mStrRegistAddr);
		setResult(Activity.RESULT_OK, intent);
		// Finishing hands the extras to the caller's onActivityResult.
		finish();
	}

	/** ------------インナークラス------------------- */
	/** ボタンのクリックイベントの設定 */
	public class ClickEvent implements View.OnClickListener {
		public void onClick(View v) {
			String url = "";

			// ログインボタンは入力内容を保存してマイページのURLを返す
			if (v == btnLogin) {
				// rtnResult writes the database again before finishing.
				writeDB();
				rtnResult(mUrlMyPage);
			}
			// 新規登録ボタン
			if (v == btnRegist) {
				// Two package names, compared against string resources, take the API path; any
				// other package composes mail to mAddressRegist.
				String packageName = getPackageName();
				//特定のパッケージではAPIからメール情報を取得して送信する
				if(packageName.equals(getString(R.string.package_name_mall))
						||packageName.equals(getString(R.string.package_name_imakore))) {
					//メール送信用タスクの開始
					SendMailTask task = new SendMailTask();
					// The task composes the mail itself when done, so this screen stays open and
					// no result is returned.
					task.execute(SendMailTask.REGISTER);

				}else{
					//メール作成画面を開く
					url = mAddressRegist;
					final Uri uri = Uri.parse(url);
					// ACTION_SENDTO with the address URI opens a mail composer addressed to it.
					final Intent it = new Intent(Intent.ACTION_SENDTO, uri);

					startActivity(it);
				}

			}
			// データ引き継ぎボタン
			if (v == btnContinueData) {
				String packageName = getPackageName();
				//特定のパッケージではAPIからメール情報を取得して送信する
				if(packageName.equals(getString(R.string.package_name_mall))
						|| packageName.equals(getString(R.string.package_name_imakore))) {
					//メール送信用タスクの開始
					SendMailTask task = new SendMailTask();
					task.execute(SendMailTask.LOGIN);

				}else{
					url = mAddressLogin;
					final Uri uri = Uri.parse(url);
					final Intent it = new Intent(Intent.ACTION_SENDTO, uri);

					startActivity(it);
				}

			}
			// パスワード再発行ボタン
			if (v == textForgetPass) {
				// URLにとぶ
				rtnResult(mUrlForgetPass);
			}
		}
	}

	/** フォーカス変更時の処理 */
	public class OnFocusChange implements View.OnFocusChangeListener {
		public void onFocusChange(View v, boolean isFocus) {
			// Losing focus copies the box's text into the static fields.
			if (isFocus == false) {
				if (v == Text_Id) {
					mStrId = ((EditText) v).getText().toString();
				}
				if (v == Text_Pw) {
					mStrPass = ((EditText) v).getText().toString();
				}
			} else {
				// ID・PW入力枠以外にフォーカスが当たった場合は、キーボードを隠す
				if (v == Text_Id || v == Text_Pw) {
				} else {
					final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
	}

	/** パスワード入力枠でリターンを押した場合 */
	public class PassEditorActionEvent implements TextView.OnEditorActionListener {
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// 最後にキーボードを隠す
			final InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			writeDB();
			// Any editor action triggers login, because neither actionId nor event is checked;
			// returning true marks the action handled.
			rtnResult(mUrlMyPage);

			return true;
		}
	}

	/**
	 * 先頭or末尾の空白文字をトリムする
	 */
	public class EdtTextWatcher implements TextWatcher {
		EditText mEdt = null;

		public EdtTextWatcher(EditText edt) {
			this.mEdt = edt;
		}
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: " abc " has length 5 and trims to "abc" (length 3), so the box is replaced.
			// The onTextChanged call this triggers then sees equal lengths and stops. An all-space
			// entry trims to empty and is left alone.
			if (0 < s.length()) {
				String str = s.toString().trim();
				if (0 < str.length() && s.length() != str.length()) {
					mEdt.setText(str);
					mEdt.setSelection(str.length());
				}
			}
		}
	}

	/**
	* ・ＩＤ保存処理のためのメール送信タスク
	**/
	public class SendMailTask extends AsyncTask<String, Void, MailData> {

		/**
		 * Passed as the task's single parameter and forwarded to the mail API as the action.
		 */
		public static final String LOGIN= "login";
		public static final String REGISTER = "register";

		@Override
		protected void onPreExecute() {
			// 実行中はボタンと入力枠を無効にする
			btnContinueData.setEnabled(false);
			btnRegist.setEnabled(false);
			btnLogin.setEnabled(false);
			textForgetPass.setEnabled(false);
			Text_Id.setEnabled(false);
			Text_Pw.setEnabled(false);

		}

		@Override
		protected MailData doInBackground(String... params) {
			String action = params[0];
			MailData mailData = null;
	    	try {
	    		//APIからメール送信用の情報を取得してくる
	         	String apiurl = ProtocolUtils.makeUrl(mContext, mAppConstant.getApiGetAddress(), mAppConstant);
	    		// Any exception leaves mailData null, which onPostExecute reports with the failure
	    		// toast.
	    		mailData = AccessUtils.getMail(apiurl, action, mContext, mAppConstant,mStrUniqueId);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return mailData;
		}

		@Override
		protected void onPostExecute(MailData result) {
			// 終了したのでボタンと入力枠を有効に戻す
			btnContinueData.setEnabled(true);
			btnRegist.setEnabled(true);
			btnLogin.setEnabled(true);
			textForgetPass.setEnabled(true);
			Text_Id.setEnabled(true);
			Text_Pw.setEnabled(true);
			//メールアドレスが取得できたらアクセス
	    	if(result != null && !result.getAddress().equals("") && !result.getAddress().equals("null")){
				//メールアドレス取得OK
				final String mailto = "mailto:";
				try {
					// URLエンコード
					String address = URLEncoder.encode(result.getAddress(), "SJIS");
					String url = mailto + address
						+ mContext.getString(R.string.addr_mail_subject)+ result.getSubject()
						+ mContext.getString(R.string.addr_mail_body)+ result.getBody();
					// メール作成画面を開く
					final Uri uri = Uri.parse(url);
					final Intent it = new Intent(Intent.ACTION_SENDTO, uri);
					startActivity(it);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(SuperLoginScreen.this, getString(R.string.msg_failure_get_address), Toast.LENGTH_SHORT).show();
				}
	    	}else{
	    		//メールアドレス取得に失敗
				Toast.makeText(SuperLoginScreen.this, getString(R.string.msg_failure_get_address), Toast.LENGTH_SHORT).show();
	    	}
		}
	}
}

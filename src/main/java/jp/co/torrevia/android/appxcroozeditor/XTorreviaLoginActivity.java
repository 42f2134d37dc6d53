/*
 * Runs the login screen, which can also skip itself and open the blog menu. At creation it builds
 * the form, loads the stored ID, password and a device-plus-version identifier from the database,
 * and prepares the service URLs and mail URIs. Each resume starts a version check that contacts
 * the server at most once per calendar day. Logging in runs DoLoginTask and then GetBlogListTask.
 * On success the returned blog is saved to preferences and BlogMenuActivity opens. When already
 * logged in or offline, the saved blog is restored and the menu opens without any server call.
 * Coming back from the menu clears the login flag and closes this screen.
 */
package jp.co.torrevia.android.appxcroozeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.activity.SuperLoginScreen;
import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.DBHelper;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.StringUtils;
import jp.co.torrevia.android.libs.SystemUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * XTorrevia Login Class.
 */
public class XTorreviaLoginActivity extends SuperLoginScreen {
	/**
	 * Filled once in Initialize() and read by DoLoginTask as the login endpoint.
	 */
	private String URL_MEMBER_LOGIN = "";
	public static String URL_BLOG_LIST = "";
	/**
	 * Error code that errMessage() turns into text; set by the login handlers and DoLoginTask, and
	 * reset to ERR_NONE by startViewActivity().
	 */
	private int Err = AppConstant.ERR_NONE;
	/**
	 * Holds either the last entry parsed by GetBlogList() or the blog restored from the "saveSp"
	 * preferences, plus the current credentials before it is passed to the menu.
	 */
	private BlogData blogData = new BlogData();
	/* Splash画面 処理用 */
	private LinearLayout mSplash;
	/**
	 * The "Pref" file for this app name; it holds the firstStart flag, and AppVerCheck keeps its
	 * prefday date in the same file.
	 */
	SharedPreferences pref;
	/** 各種設定の定数クラス */
	private AppConstant mAppCon;
	/**
	 * Static so the inner tasks can reach it; passed to AppVerCheck and used to cancel the
	 * notification in onDestroy().
	 */
	protected static NotificationManager mNm;

	/****************************************************
	 * Activityクラス関連
	 ****************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the preferences lookup, because it assigns mAppCon, whose app name picks
		// the preferences file.
		Initialize();
		pref = getSharedPreferences("Pref" + getString(mAppCon.getAppName()),
				MODE_PRIVATE);
		// Stays true until a blog list has been fetched successfully, which is when firstStart()
		// writes false.
		boolean firstStart = pref.getBoolean("firstStart", true);
		if(firstStart == false){
			// On later starts that carry no extras, the login form is skipped and the menu opens
			// with the saved blog; onResume() still runs on this activity afterwards.
			if(getIntent().getExtras() == null){
				startViewActivity(false);
			}
		}
	}

	/*******************
	 * firstStartをfalseにする
	 */
	private void firstStart(SharedPreferences pref) {
		// 初回起動済みとして保存する
		SharedPreferences.Editor editor = pref.edit();
		// Called only from GetBlogListTask after a successful fetch, so a failed first login keeps
		// the screen showing on the next start.
		editor.putBoolean("firstStart", false);
		editor.commit();
	}

	/*****************************************************************************
	 * 再開処理
	 */
	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG + "onResume()", "start");
		// An AsyncTask can execute only once, so each resume builds a new one; its constructor
		// decides from the saved date whether any request is made.
		new AppVerCheck(this, new XTorreviaEditConstant(), mNm, this.mStrUniqueId)
				.execute();
		// エラーメッセージの表示
		errMessage();
	}

	/*****************************************************************************
	 * 一時停止時処理
	 */
	@Override
	public void onPause() {
		Log.v(TAG + "onPause()", "start");
		// Dialogs from the superclass are closed here so they do not outlive the activity's
		// window.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		// The database is closed whenever the screen pauses; errMessage() and getLoginInfo()
		// reopen it when they find it closed.
		if (db != null && db.isOpen()) {
			db.close();
		}
		super.onPause();
	}

	/*****************************************************************************
	 * 終了処理
	 */
	@Override
	public void onDestroy() {
		Log.v(TAG + "onDestroy()", "start");
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (db != null && db.isOpen()) {
			db.close();
		}
		SystemUtils.cancelNotification(mNm);
		super.onDestroy();
	}

	/**
	 * 呼び出した画面から戻った時の処理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Log.v(TAG + "onActivityResult()", "start");
		// Only BlogMenuActivity is started for a result, and the request and result codes are
		// ignored. Clearing the flag makes the next login contact the server again.
		LoginSingleton.getInstance().setLoginStatus( false);
		mSplash.setVisibility(View.INVISIBLE);
		finish();
	}

	/****************************************************
	 * XTorreviaLoginActivityクラス 内部処理
	 ****************************************************/
	/******************************************************************************
	 * 変数初期化処理
	 ******************************************************************************/
	private void Initialize() {
		// Prefix for every Log call in this activity.
		TAG = "# TorreviaBlogEditorActivity.";

		mContext = this.getApplicationContext();
		mAppCon = new XTorreviaEditConstant();
		// mAppCon and mAppConstant get separate instances of the same constant class; mAppCon
		// picks the preferences names, and mAppConstant builds the URLs.
		mAppConstant = new XTorreviaEditConstant();
		// ソフトウェアキーボードを隠す
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.login);
		/* SplashViewの呼び出し */
		mSplash = (LinearLayout) findViewById(R.id.splash);
		// The splash stays in the layout and is shown or hidden by the login flow rather than
		// removed.
		mSplash.setBackgroundResource(R.color.bgcolor);
		mSplash.findViewById(R.id.splash_logo).setBackgroundResource(
				R.drawable.logo_xcrooz);
		/* NotificationManager の取得 */
		mNm = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// UIオブジェクト初期化
		Text_Id = (EditText) findViewById(R.id.Login_Id);
		Text_Id.setOnFocusChangeListener(new OnFocusChange());
		Text_Id.addTextChangedListener(new EdtTextWatcher(Text_Id));
		Text_Pw = (EditText) findViewById(R.id.Login_Pw);
		Text_Pw.setOnFocusChangeListener(new OnFocusChange());
		Text_Pw.addTextChangedListener(new EdtTextWatcher(Text_Pw));
		// Only the password box reacts to the keyboard action, which starts the same login as the
		// button.
		Text_Pw.setOnEditorActionListener(new PassEditorActionEvent());
		ErrBox = (TextView) findViewById(R.id.ErrView);
		btnLogin = (ImageButton) findViewById(R.id.btn_Login);
		btnLogin.setOnClickListener(new ClickEvent());
		btnRegist = (ImageButton) findViewById(R.id.btn_Regist);
		btnRegist.setOnClickListener(new ClickEvent());
		btnContinueData = (ImageButton) findViewById(R.id.btn_Continue);
		btnContinueData.setOnClickListener(new ClickEvent());
		textForgetPass = (TextView) findViewById(R.id.text_ForgetPass);
		textForgetPass.setOnClickListener(new ClickEvent());
		// カーソル初期位置をIDテキスト位置
		Text_Id.requestFocus();
		// DBHelperのインスタンスを作成
		dbHelper = new DBHelper(this);
		// DB取得(オプション処理)
		db = dbHelper.getWritableDatabase();
		// ログイン情報を取得する
		getLoginInfo();
		// 各ID情報とPASS情報をセット
		Text_Id.setText(this.mStrId);
		// Both values come from getLoginInfo() and are empty strings when no row is stored.
		Text_Pw.setText(this.mStrPass);
		// 各種URLの生成
		mUrlMyPage = ProtocolUtils.makeUrl(this, R.string.url_mypage,
				this.mAppConstant);
		// Page URLs built with mAppConstant; mUrlForgetPass is the one opened in CustomWebView by
		// the forget-password link.
		mUrlForgetPass = ProtocolUtils.makeUrl(this,
				R.string.url_login_rtnpass, this.mAppConstant);
		mUrlMemberRegist = ProtocolUtils.makeUrl(this,
				R.string.url_member_regist, this.mAppConstant);
		// Resource strings joined into one URI that the register button hands to ACTION_SENDTO.
		mAddressRegist = getString(R.string.addr_mail_regist)
				+ getString(R.string.addr_host)
				+ getString(R.string.addr_mail_subject)
				+ getString(R.string.msg_mail_subject)
				+ getString(R.string.addr_mail_body)
				+ getString(R.string.msg_mail_regist_body)
				+ getString(R.string.site_id);
		// Same pattern for the continue button, using the continue address and body instead.
		mAddressLogin = mContext.getString(R.string.addr_mail_continue)
				+ getString(R.string.addr_host)
				+ getString(R.string.addr_mail_subject)
				+ getString(R.string.msg_mail_subject)
				+ getString(R.string.addr_mail_body)
				+ getString(R.string.msg_mail_continue_body);
		// Both URLs are built with a new XTorreviaEditConstant rather than mAppConstant.
		// URL_BLOG_LIST is static, so it keeps the value from the last Initialize() call.
		URL_MEMBER_LOGIN = ProtocolUtils.makeUrl(mContext,
				R.string.url_member_login, new XTorreviaEditConstant());
		URL_BLOG_LIST = ProtocolUtils.makeUrl(mContext,
				R.string.url_blog_list, new XTorreviaEditConstant());
	}

	/*****************************************************************************
	 * エラーメッセージを表示する
	 ****************************************************************************/
	private void errMessage() {
		// データベースと関連付ける
		if (db == null || !db.isOpen()) {
			// Reopened because onPause() may have closed it, although nothing below uses it.
			db = dbHelper.getWritableDatabase();
		}
		// Only three codes have messages, all shown in red; ERR_NONE and any other code clear the
		// box.
		if (Err == AppConstant.ERR_WRONG_IDPW) {
			ErrBox.setText(R.string.msg_wrong_idpw);
			ErrBox.setTextColor(Color.rgb(255, 0, 0));
		} else if (Err == AppConstant.ERR_BLANK_IDPW) {
			ErrBox.setText(R.string.msg_blank_idpw);
			ErrBox.setTextColor(Color.rgb(255, 0, 0));
		} else if (Err == AppConstant.ERR_BAD_STATE) {
			ErrBox.setText(R.string.msg_bad_state);
			ErrBox.setTextColor(Color.rgb(255, 0, 0));
		} else {
			ErrBox.setText("");
		}

	}

	/*****************************************************************************
	 * ログイン情報を取得する
	 ****************************************************************************/
	private void getLoginInfo() {
		Log.v(TAG + "getLoginInfo()", "start");
		try {
			if (db == null || !db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			// ログインアカウント情報 取得処理
			String[] dbValues = dbHelper.readDB(db);
			// Null means no stored row, so all three fields are reset to empty strings.
			if (dbValues == null) {
				// 引継ぎデータの初期化 ID,PASS,ADDRESS
				this.mStrId = "";
				this.mStrPass = "";
				this.mStrAddr = "";
			} else {
				// Column order as used here: 0 is the ID, 1 the password, 2 the unique ID and 3
				// the address. A null column leaves its field as it was.
				if (dbValues[0] != null) {
					this.mStrId = dbValues[0];
				}
				if (dbValues[1] != null) {
					this.mStrPass = dbValues[1];
				}
				if (dbValues[3] != null) {
					this.mStrAddr = dbValues[3];
				}
			}
			// get ID key strings -  <ANDROID_ID,アプリバージョン>
			StringBuilder strBuf = new StringBuilder(64);
			String nowVer = SystemUtils.getMyVer(this);
			// The unique ID has the form "deviceId,appVersion". When none is stored, it is built
			// from ANDROID_ID and the current version and saved in a row whose other columns are
			// empty.
			if (dbValues == null || StringUtils.isEmpty(dbValues[2])) {
				strBuf.append(android.provider.Settings.Secure.getString(
						getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID));
				strBuf.append(",").append(nowVer);
				dbHelper.writeDB(db, "", "", strBuf.toString(), "");
			} else {
				// Part 0 is the device ID and part 1 the version saved with it. For example,
				// stored "abc,1.0" with current version "1.1" gives "abc,1.1". The updated value
				// is not written back here.
				String[] nowUID = dbValues[2].split(",");
				if (SystemUtils.getMyVer(this).equals(nowUID[1])) {
					strBuf.append(dbValues[2]);
				} else {
					strBuf.append(nowUID[0]).append(",").append(nowVer);
				}
			}
			this.mStrUniqueId = strBuf.toString();
		} catch (Exception e) {
			// Any exception is only printed, and mStrUniqueId keeps whatever value it had before.
			e.printStackTrace();
		}
	}

	/**
	 * ブログ情報を保存または復元し、ブログメニュー画面を起動する
	 */
	private void startViewActivity(boolean conect) {
		Log.v(TAG + "startViewActivity()", "start");
		this.Err = AppConstant.ERR_NONE;
		// Clears the error left from a failed attempt before leaving the screen.
		ErrBox.setText("");

		// The "saveSp" file for this app name holds the last fetched blog between runs.
		SharedPreferences BlogSaveSp = getSharedPreferences("saveSp"
				+ getString(mAppCon.getAppName()), MODE_PRIVATE);
		// True after a fresh fetch: the old values are cleared and the new blog saved. False
		// restores the saved blog, and missing keys become empty strings.
		if(conect){
			SharedPreferences.Editor editor = BlogSaveSp.edit();
			editor.clear();
			editor.putString("blogId", blogData.getBlogId());
			editor.putString("blogName", blogData.getBlogName());
			editor.putString("blogTitle", blogData.getBlogTitle());
			editor.commit();
		}else{
			blogData = new BlogData();
			blogData.setBlogId(BlogSaveSp.getString("blogId", ""));
			blogData.setBlogName(BlogSaveSp.getString("blogName", ""));
			blogData.setBlogTitle(BlogSaveSp.getString("blogTitle", ""));
		}
		// Credentials and unique ID always come from the current fields, whichever branch ran.
		this.blogData.setStrId(this.mStrId);
		this.blogData.setStrPass(this.mStrPass);
		this.blogData.setStrUniqueId(this.mStrUniqueId);
		Intent intent = new Intent(this, BlogMenuActivity.class);
		intent.putExtra("blogData", blogData);
		// onActivityResult() finishes this screen whenever the menu returns.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Returns true only when no login is recorded and an active network is connected. The splash
	 * is shown whenever no login is recorded, even when the network is down.
	 */
	private boolean checkConnect() {
		boolean connect = false;
		if (LoginSingleton.getInstance().isLoginStatus() == false) {
			mSplash.setVisibility(View.VISIBLE);
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getActiveNetworkInfo();
			if (nInfo != null && nInfo.isConnected()) {
				connect = true;
			} else {
				connect = false;
			}
		} else {
			connect = false;
		}
		return connect;
	}

	/**
	 * アプリのバージョンチェック 
	 */
	public class AppVerCheck extends AsyncTask<Void, Void, String> {
		/**
		 * Shadows the activity's TAG, so this task logs under its own name.
		 */
		private final static String TAG = "VersionCheck";
		/** アクティビティローカル変数 */
		private Activity mActivity;
		/** 通知マネージャ */
		private NotificationManager mNotiMana;
		/** 各種設定の定数クラス */
		private AppConstant mAppCon;
		protected String mStrUniqueId = "";
		/** プログレス */
		private ProgressDialog mProgressDialog;
		/**
		 * True when today's check already ran; doInBackground() then returns null, and no dialog
		 * appears.
		 */
		private boolean checkFlag = false;

		/**
		 * コンストラクタ
		 * 
		 * @param activity
		 *            アクティビティコンテキスト
		 * @param appCon
		 *            各種設定の定数クラス
		 * @param notiMana
		 *            通知マネージャ
		 * @param uniqueId
		 *            アンドロイドから取得したユニークID
		 */
		public AppVerCheck(Activity activity, AppConstant appCon,
				NotificationManager notiMana, String uniqueId) {
			this.mActivity = activity;
			this.mAppCon = appCon;
			this.mNotiMana = notiMana;
			this.mStrUniqueId = uniqueId;
			// プログレスのインスタンスを生成
			this.mProgressDialog = new ProgressDialog(activity);
			this.mProgressDialog.setCancelable(false);
			this.mProgressDialog
					.setMessage(getString(R.string.msg_versioncheck));
			// 日付インスタンス取得
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date date = new Date();
			// yyyyMMdd is fixed-width digits, so comparing the strings matches date order, and the
			// default "00000000" sorts before any real day.
			String today = sdf.format(date);
			// セーブデータの受け皿用意
			SharedPreferences pref = activity.getSharedPreferences("Pref"
					+ activity.getString(appCon.getAppName()), MODE_PRIVATE);
			// データ取得
			String prefday = pref.getString("prefday", "00000000");
			// 次回の為に今回データをセーブ
			SharedPreferences.Editor editor = pref.edit();
			// Today is saved before the request runs, so a failed check still counts as done for
			// the day.
			editor.putString("prefday", today);
			editor.commit();
			Log.d(TAG, "today = " + today + " : prefday = " + prefday);
			// 内容チェック
			if (prefday.compareTo(today) >= 0) { // 本日チェック済みの場合はスキップ
				// Also taken when the saved day is later than today, as happens after the clock
				// moves back.
				checkFlag = true;
			} else {
				// The progress dialog is shown only when a request will run; onPostExecute()
				// dismisses it in both cases.
				this.mProgressDialog.show();
			}
		}

		/*****************************************************************************
		 * バックグラウンドにて最新バージョン取得処理
		 ****************************************************************************/
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			if (!checkFlag) {
				String nowVer = null;
				try {
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
					// The only POST parameter sent with the version request.
					nameValuePair.add(new BasicNameValuePair("is_editor", "1"));
					// 通信モジュール エントリーポイントクラスにより、アプリのバージョン情報を取得
					HttpResponse rtnResponse = AccessUtils
							.doPost(ProtocolUtils.makeUrl(this.mActivity,
									this.mAppCon.getUrlGetVer(), this.mAppCon),
									nameValuePair, this.mActivity, this.mAppCon,
									this.mNotiMana, this.mStrUniqueId);
					// Reads the body as text with a 64-character buffer.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(rtnResponse.getEntity()
									.getContent()), 64);
					// The result is the first non-empty line of the body, or null if every line is
					// blank or the body is empty.
					if ((nowVer = reader.readLine()) != null) {
						while (nowVer != null && nowVer.equals("")) {
							nowVer = reader.readLine();
						}
					}
					result = nowVer;
				} catch (Exception e) {
					// Any failure leaves result null, which skips the update dialog.
					e.printStackTrace();
				}
			}
			return result;
		}

		/*****************************************************************************
		 * バックグラウンドにて"doInBackground"が終わると呼ばれる。
		 * 
		 * @param result
		 *            doInBackground()の戻り値を親から受け取る。
		 ****************************************************************************/
		@Override
		protected void onPostExecute(String result) {
			this.mProgressDialog.dismiss();
			if (result != null) {
				// 自アプリのバージョン取得
				String myVer = SystemUtils.getMyVer(this.mActivity);
				// Versions compare as plain strings, one character at a time, so "1.0.2" against a
				// server value of "1.0.3" shows the dialog.
				Log.d(TAG, "myVer = " + myVer + " : nowVer = " + result);
				// バージョンアップチェック
				if (myVer.compareTo(result) < 0) {
					// アラートダイアログ設定
					AlertDialog.Builder ad = new AlertDialog.Builder(
							this.mActivity);
					ad.setTitle(getString(R.string.title_versionup));
					ad.setMessage(getString(R.string.msg_versionup_notify)
							+ "\n"
							+ getString(R.string.msg_versionup_next_market));
					// Captured as a final local so the click listener can build the market URI.
					final String packName = this.mActivity.getPackageName();
					ad.setPositiveButton(getString(R.string.btn_market),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// マーケットにリンク
									Uri uri = Uri
											.parse("market://details?id=" + packName);
									Intent intent = new Intent(
											Intent.ACTION_VIEW, uri);
									// With no app to handle the market URI, the failure is only
									// logged and the dialog closes.
									try {
										mActivity.startActivity(intent);
									} catch (ActivityNotFoundException e) {
										Log.d(TAG, e.getMessage());
									}
									// Both buttons only set this activity's result; neither
									// finishes it.
									mActivity.setResult(RESULT_OK);
								}
							});
					ad.setNegativeButton(getString(R.string.btn_Cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									mActivity.setResult(RESULT_CANCELED);
								}
							});
					// アラートダイアログ表示
					ad.create().show();
				}
			}
		}
	}

	/****************************************************
	 * View.OnClickListener実装クラス
	 ****************************************************/
	private class ClickEvent extends SuperLoginScreen.ClickEvent {
		/**
		 * No state of its own; it relies on the outer activity's fields.
		 */
		public ClickEvent() {
		}

		@Override
		public void onClick(View v) {			
			// Views are matched by identity in separate ifs, so each click is checked against
			// every control.
			if (v == btnLogin) {
				// writeDB() comes before the empty check, presumably to copy the field text into
				// mStrId and mStrPass; the check then reads those fields. Either one empty gives
				// ERR_BLANK_IDPW.
				writeDB();
				if (!("".equals(mStrId)) && !("".equals(mStrPass))) {
					// False means offline or already logged in, and both open the menu with the
					// saved blog.
					if(checkConnect()){
						new DoLoginTask().execute();
					}else{
						startViewActivity(false);
					}
				} else {
					Err = AppConstant.ERR_BLANK_IDPW;
					errMessage();
				}
			}
			// Regist
			if (v == btnRegist) {
				// ACTION_SENDTO is started with no ActivityNotFoundException handling.
				Uri uri = Uri.parse(mAddressRegist);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			}
			// Continue
			if (v == btnContinueData) {
				Uri uri = Uri.parse(mAddressLogin);
				Intent it = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(it);
			}
			// The web view receives the URL, credentials, unique ID and current login flag as
			// extras.
			if (v == textForgetPass) {
				Intent intent = new Intent(XTorreviaLoginActivity.this,
						CustomWebView.class);
				intent.putExtra("url", mUrlForgetPass);
				intent.putExtra("id", mStrId);
				intent.putExtra("pass", mStrPass);
				intent.putExtra("uniqueId", mStrUniqueId);
				intent.putExtra("loginStatus", LoginSingleton.getInstance()
						.isLoginStatus());
				startActivity(intent);
			}

		}
	}

	/*************************************************************************
	 * Passテキストボックスエンターキーイベント処理
	 **************************************************************************/
	private class PassEditorActionEvent extends
			SuperLoginScreen.PassEditorActionEvent {
		public PassEditorActionEvent() {
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// キーボードを閉じる
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is closed before any dialog or activity switch.
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			// IDとパスワードが入力された場合メニューへ移動
			writeDB();
			// Same rule as the login button: both fields must be non-empty, or ERR_BLANK_IDPW is
			// shown.
			if (!("".equals(mStrId)) && !("".equals(mStrPass))) {
				if(checkConnect()){
					new DoLoginTask().execute();
				}else{
					startViewActivity(false);
				}
			} else {
				Err = AppConstant.ERR_BLANK_IDPW;
				errMessage();
			}
			// Returning true consumes the action, so the editor does nothing more with it.
			return true;
		}
	}

	/**
	 * ログイン処理タスク
	 * */
	public class DoLoginTask extends AsyncTask<Void, Integer, Integer> {
		String errMessage = "";

		@Override
		protected Integer doInBackground(Void... params) {
			// Stays ERR_NONE unless an exception is thrown.
			Integer result = AppConstant.ERR_NONE;
			try {
				// When a login is already recorded, no request is sent, and the task reports
				// ERR_NONE.
				if (LoginSingleton.getInstance().isLoginStatus() == false) {
					// 送信
					UtilAccess ua = new UtilAccess(mContext, mStrUniqueId,
							new XTorreviaEditConstant());
					// The boolean from doLogin() becomes the login flag. The result code depends
					// only on whether an exception is thrown.
					LoginSingleton.getInstance().setLoginStatus(
							ua.doLogin(URL_MEMBER_LOGIN, mStrId, mStrPass));
				}
			} catch (Exception e) {
				Log.e(TAG + "responseResult : ", e.toString());
				// A failed login is recognised only by this exact exception message, which maps to
				// ERR_WRONG_IDPW. Every other failure maps to ERR_BAD_STATE, which
				// errMessage() shows as msg_bad_state.
				if ("Wrong ID or Pass...".equals(e.getMessage())) {
					result = AppConstant.ERR_WRONG_IDPW;
				} else {
					if (e.getLocalizedMessage() == null) {
						if (e instanceof SocketTimeoutException) {
							errMessage = mContext
									.getString(R.string.msg_timeout);
						} else {
							errMessage = String.format(
									mContext.getString(R.string.msg_communication_failure_string),
									mContext.getString(R.string.msg_bad_state));
						}
					} else {
						errMessage = String.format(
								mContext.getString(R.string.msg_communication_failure_string),
								e.getLocalizedMessage());
					}
					// Any exception other than the wrong-credentials one ends up here.
					result = AppConstant.ERR_BAD_STATE;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// ERR_NONE means logged in, or the flag was already set. Only then is the blog list fetched;
			// any other code is shown through errMessage().
			if(result == AppConstant.ERR_NONE){
				// Runs on the UI thread, so the next task starts from here.
				new GetBlogListTask().execute();
			}else{
				Err = result;
				errMessage();
				// Hiding the splash makes the form usable again after a failure.
				mSplash.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * ブログ一覧取得タスク
	 * */
	public class GetBlogListTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Stays null when GetBlogList() throws.
			String errorCode = null;
			try {
				errorCode = GetBlogList();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return errorCode;
		}

		@Override
		protected void onPostExecute(String result) {
			// A service error code, or none when GetBlogList threw, is treated as a failure. An
			// empty code marks the first start as done and saves the current blogData.
			if (!"".equals(result)) {
				// A fixed message, shown for null as well as for any non-empty code.
				Toast.makeText(mContext, "ブログ一覧の取得に失敗しました。",
						Toast.LENGTH_SHORT).show();
				mSplash.setVisibility(View.INVISIBLE);
			} else {
				// Only a successful fetch marks the first start as done.
				firstStart(pref);
				startViewActivity(true);
			}
		}

		/**
		 * Posts the ID and password to URL_BLOG_LIST, parses the JSON reply into blogData, and
		 * returns its error_code. A notification stays up while the request runs.
		 */
		private String GetBlogList() throws Exception {
			Log.v(TAG, "GetBlogList Start!");
			String notify = "Get Blog...";
			String errorCode = "";
			NotificationManager nm = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// The same text is used for both the ticker and the title.
			SystemUtils.showNotification(notify, notify, "", mContext,
					mAppConstant, nm);
			// POSTパラメータ作成
			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("login_id", mStrId));
			nameValuePair.add(new BasicNameValuePair("login_pw", mStrPass));
			try {
				HttpResponse response = AccessUtils.postRequestHeader(
						URL_BLOG_LIST, nameValuePair, mContext, mAppConstant,
						mStrUniqueId);
				HttpEntity entity = response.getEntity();
				String strResult = EntityUtils.toString(entity);
				JSONObject jsonEntity = new JSONObject(strResult);
				// JSON形式解析
				if (jsonEntity != null) {
					// レスポンス判定
					int resultStatus = jsonEntity.optInt("result_status");
					// optString gives "" when error_code is missing. A reply with result_status 1
					// but a non-empty code still counts as a failure for the caller.
					errorCode = jsonEntity.optString("error_code");
					if (resultStatus == 1) {
						// ブログ一覧取得
						JSONArray jsonArray = jsonEntity.getJSONArray("blog_list");
						// Each entry replaces blogData, so only the last blog remains; an empty
						// list leaves the previous blogData in place.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							blogData = new BlogData();
							blogData.setBlogId(jsonObject.optString("blog_id"));
							blogData.setBlogName(jsonObject
									.optString("blog_name"));
							blogData.setBlogTitle(jsonObject
									.optString("blog_title"));
						}
					} else {
						// The known codes only choose a log message; the code returned to the
						// caller is unchanged.
						if ("OTZ030001".equals(errorCode)) {
							Log.e(TAG + "GetBlogList()",
									"必須ﾊﾟﾗﾒｰﾀなし");
						} else if ("OTZ030002".equals(errorCode)) {
							Log.e(TAG + "GetBlogList()",
									"指定のﾃﾞｰﾀ取得不可");
						} else {
							Log.e(TAG + "GetBlogList()",
									"DB接続ｴﾗｰ[ｼｽﾃﾑｴﾗｰ]");
						}
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "List Failure...(" + e.toString() + ")");
				// Rethrown so doInBackground() catches it and returns null.
				throw e;

			} finally {
				// Cancels the notification whether the request succeeds or throws.
				SystemUtils.cancelNotification(nm);
			}
			// An empty string here is the only value the caller treats as success.
			return errorCode;
		}
	}
}

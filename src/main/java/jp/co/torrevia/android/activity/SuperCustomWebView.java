/*
 * Base activity for a WebView-hosted app. It loads saved login data and a device-scoped unique ID
 * from the local database and hands them to a login screen through startActivityForResult.
 * Long-pressing an image goes through OnLongClick to a save-confirmation dialog, and accepted
 * downloads run on a worker thread that reports back as a toast through a main-thread Handler.
 * AppVerCheck compares the installed version with the server's at most once per calendar day and
 * offers a store link when the server's is newer. The database handle and helper, WebView, context
 * and login ID are static, so all instances share them; dbHelper, mContext, mWv and mAppCon are
 * read here but not assigned in this class.
 */
package jp.co.torrevia.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import jp.co.torrevia.android.libs.AccessUtils;
import jp.co.torrevia.android.libs.DBHelper;
import jp.co.torrevia.android.libs.ImageUtils;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.R;
import jp.co.torrevia.android.libs.StringUtils;
import jp.co.torrevia.android.libs.SystemUtils;

import org.apache.http.HttpResponse;

public abstract class SuperCustomWebView extends Activity {

	/**
	 * Shared by all instances and reopened lazily whenever it is null or closed.
	 */
	protected static SQLiteDatabase db = null;//保存領域へ書き込むためのデータベース

	//対象アプリごとに定義しているリソースID
	protected AppConstant	mAppCon;

	private static String TAG = SuperCustomWebView.class.getSimpleName();
	protected Dialog		mDialog = null; //ダイアログ用
	protected static DBHelper		dbHelper;
	protected static NotificationManager	mNm;


	protected static WebView	mWv;//WebView
	protected static Context 		mContext;			//インスタンス
	protected LinearLayout	mSplash;
	protected Timer 		mTimer = null;


	/**
	 * Static, unlike the password, so the last loaded ID is shared across every instance of this
	 * class.
	 */
	protected static String mStrLogin_id = "";//Webviewに渡すログインするためのID
	protected String mStrLogin_pw = "";//Webviewに渡すログインするためのPW
	protected String mStrUnique_id = "";//デバイス固有のID
	protected String mStrAddr = "";		//メールアドレス
	protected int mRequestCode = -1;	//startActivityForResultで使う変数(リクエストコード)

	/**
	 * データベースから内容を取得します。まだデータベースが作成されていなければ、新しく作成します。
	 * 取得するのはユーザID、パスワード、ユニークID(端末ID＋アプリバージョン)、メールアドレス
	 */
	public void getLoginInfo(){
		// Row indices 0, 1 and 3 hold ID, password and mail address, and index 2 holds the unique
		// ID. A null column leaves that field at its previous value.
		Log.v(TAG+"getLoginInfo()","start");
		try {
			//DB Open
			if (db == null || !db.isOpen()) {
				db = dbHelper.getWritableDatabase();
			}
			String[] dbRow = dbHelper.readDB(db);
			if (dbRow == null) {
				// 何も保存されていなかった場合
				mStrLogin_id = "";
				mStrLogin_pw = "";
				mStrAddr = "";

			} else {
				// IDやPWが保存されていた場合、値をセット
				if (dbRow[0] != null) {
					mStrLogin_id = dbRow[0];
				}
				if (dbRow[1] != null) {
					mStrLogin_pw = dbRow[1];
				}
				if(dbRow[3] != null){
					mStrAddr = dbRow[3];
				}
			}

			// ユニークIDは「端末ID,バージョン」の形式
			StringBuilder strBuf = new StringBuilder(64);
			String nowVer = SystemUtils.getMyVer(this); // 自身のバージョンを取得
			// UniqueIDが設定されていない場合、生成
			if (dbRow == null || StringUtils.isEmpty(dbRow[2])) {
				strBuf.append(Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID));
				strBuf.append(",").append(nowVer);
				dbHelper.writeDB(db, "", "", strBuf.toString(),"");
			} else {
				// DBから保存されたUniqueIDを読み込み
				String[] nowUID = dbRow[2].split(",");
				// 「ユニークID」と自身の「バージョン番号」を比較
				if (SystemUtils.getMyVer(this).equals(nowUID[1])) {
					// 同一バージョンの場合、そのまま使う
					strBuf.append(dbRow[2]);
				} else {
					//バージョンが違う場合はバージョン部分を更新
					strBuf.append(nowUID[0]).append(",").append(nowVer);
				}

			}
			mStrUnique_id = strBuf.toString();


		} catch (Exception e) {
			e.printStackTrace();
		}
	}




	/**
	 * Resets the request code to its default. The extras use the same keys
	 * SuperLoginScreen.rtnResult returns, and sLs only supplies the activity class to start.
	 */
	public void startViewActivity(int err, Context con, SuperLoginScreen sLs, int requestId) {
		Log.v(TAG+"startViewActivity()","start");
		mRequestCode = -1;
		Intent intent = new Intent(con, sLs.getClass());
		intent.putExtra("login_id", mStrLogin_id);
		intent.putExtra("login_pw", mStrLogin_pw);
		intent.putExtra("unique_id", mStrUnique_id);
		intent.putExtra("err", err);
		intent.putExtra("mail_addr", mStrAddr);
		// The login screen's result comes back to this activity's onActivityResult under
		// requestId.
		startActivityForResult(intent, requestId);
	}
	public static void setUrl2WebView(String url) {
		Log.v(TAG + "setUrl2WebView()", "start");
		// Static, so callers without an instance can load a URL into the shared WebView.
		mWv.loadUrl(url);
	}

	/**
	 * Alertを閉じる
	 */
	public void dialog_closeview() {
		// The null check makes this callable when no dialog is open, and clearing the field lets
		// the next dialog take its place.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	public void doLogout(){
		// 未読通知を消す
		SystemUtils.cancelNotification(mNm);
		// ダイアログを閉じる(ダイアログ出力が有りの場合)
		dialog_closeview();
		Log.i(TAG,"doLogOut!");
		// Sync starts before removal. Only session and expired cookies are removed, so persistent
		// unexpired cookies stay.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().removeExpiredCookie();
		CookieManager.getInstance().removeSessionCookie();
	}
	/**
	 * ロングタップしたイメージをダウンロードするかのダイアログを出力します。
	 * @param strImgUrl タップしたImageのURL
	 */
	public void showImgDLDialog(final String strImgUrl, final AppConstant appCon){

		AlertDialog.Builder	ad = new AlertDialog.Builder( this );
		//URIから最後のセグメントを取得。
		//拡張子が""の場合や予期しない拡張子の場合はエラーメッセージを出力
		Uri uri = Uri.parse(strImgUrl);
		String fname = uri.getLastPathSegment();
		Log.d(TAG,"uri.getLastPathSegment():"+fname);


		//ファイル名で保存可否を判定
		if(fname == null || "".equals(fname)){
			ad.setIcon( android.R.drawable.ic_menu_info_details );
			ad.setTitle( getString(R.string.msg_unknown_image ));
			ad.setPositiveButton( getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//終了処理
					SuperCustomWebView.this.setResult( Activity.RESULT_OK );
				}
			} );

		}else if(fname.endsWith(".jpz") || fname.contains("_sel_")){
			// 保護された画像は保存不可
			ad.setIcon( android.R.drawable.ic_menu_info_details );
			// Protected names are tested before extensions, so a name such as a_sel_.jpg is
			// refused even though it ends in .jpg.
			ad.setTitle(getString(R.string.msg_protection_image));
			ad.setPositiveButton(getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//終了処理
					SuperCustomWebView.this.setResult( Activity.RESULT_OK );
				}
			});

		}else if(fname.endsWith(".jpg") || fname.endsWith(".JPG")
				|| fname.endsWith(".jpeg") || fname.endsWith(".JPEG")
				|| fname.endsWith(".png") || fname.endsWith(".PNG")
				|| fname.endsWith(".gif") || fname.endsWith(".GIF")){

			//ＯＫボタン処理
			ad.setIcon( android.R.drawable.ic_menu_info_details );
			// Only all-lowercase or all-uppercase extensions match; a name such as a.Jpg falls
			// through to the unknown-image branch.
			ad.setTitle( getString(R.string.msg_query_save_image) );
			ad.setMessage( "URL : "+strImgUrl);
			ad.setPositiveButton( getString(R.string.btn_Yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//はいが押された場合の処理
					doGetImage(strImgUrl, appCon);
					// doGetImage returns as soon as its thread starts, so the result is set before
					// the download finishes.
					SuperCustomWebView.this.setResult( Activity.RESULT_OK );
				}
			} );
			//いいえボタン処理
			ad.setNegativeButton( getString(R.string.btn_No), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//いいえが押された場合の処理
					SuperCustomWebView.this.setResult( Activity.RESULT_CANCELED );
				}
			} );

		}else{
			//それ以外の予期せぬ拡張子では画像保存拒否！！
			ad.setIcon( android.R.drawable.ic_menu_info_details );
			ad.setTitle( getString(R.string.msg_unknown_image ));
			ad.setPositiveButton( getString(R.string.btn_OK), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					//終了処理
					SuperCustomWebView.this.setResult(Activity.RESULT_OK );
				}
			} );

		}

		ad.setCancelable( true );
		// ダイアログを閉じる
		dialog_closeview();
		// Any dialog still open was dismissed just above, so mDialog refers only to the one shown
		// now.
		mDialog = ad.create();
		mDialog.show();
		return ;
	}


	/**
	 * 指定したImageをダウンロードして保存します。
	 * @param strImgUrl イメージのURI
	 */
	public void doGetImage(final String strImgUrl, final AppConstant appCon){
		// メインスレッドのハンドラー（完了・失敗メッセージを表示する）
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.v(TAG + "doGetImage.handler", "handleMessage!!");
				// The no-argument Handler binds to the looper of the thread that called
				// doGetImage, such as the UI thread running the dialog click. The worker therefore
				// posts its text here instead of showing a toast itself.
				Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_LONG).show();
			}
		};
		// ダウンロードはUIスレッドの外で行う
		new Thread(new Runnable() {
			public void run() {
				String message;
				try {
					AccessUtils ua = new AccessUtils();
					// The whole image is fetched into memory. ImageUtils then saves it using the
					// URL and app name and returns the saved path for the message.
					byte[] rtnBuf = ua.getData(strImgUrl, SuperCustomWebView.this,appCon);
					String rtnFilePath = ImageUtils.saveDownloadFile(mContext, strImgUrl,
							rtnBuf,mContext.getString(appCon.getAppName()));
					//完了メッセージ
					message = getString(R.string.msg_complete_save_image)+System.getProperty("line.separator")+rtnFilePath;
				} catch (Exception e) {
					// A failure in either the fetch or the save ends up here, and the exception
					// message is appended to the failure text.
					Log.e(TAG + "responseResult : ", e.toString());
					//失敗メッセージ
					message = getString(R.string.msg_failure_save_image)+System.getProperty("line.separator")+e.getMessage();
				}
				// 終了をハンドラーに通知
				handler.obtainMessage(0, message).sendToTarget();
			}
		}).start();
		return;
	}


/** ------------インナークラス------------------- */
	/** いわゆる長押しの設定を行う */
	public class OnLongClick implements View.OnLongClickListener {
		public boolean onLongClick(View v) {
			boolean rtnFlg = true;
			// The listener must be attached to a WebView; any other view makes this cast throw.
			WebView webView = (WebView)v;
			WebView.HitTestResult hr = webView.getHitTestResult();
			// 現在何タイプに対してロングタップしたのか
			// を取得
			int type = hr.getType();
			Log.d(TAG, "HitTestResult.getType:" + type);

			// Returning true consumes the long press, so for links, text and other non-image
			// targets no default handling follows.
			if(type != WebView.HitTestResult.IMAGE_TYPE
					&& type != WebView.HitTestResult.IMAGE_ANCHOR_TYPE
					&& type != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
				//画像に対するタップだけが保存処理へ
				return rtnFlg;
			}

			//画像ならextraにイメージのURIが入るのでダウンロード処理へ
			String url = hr.getExtra();
			if (url != null && ! "".equals(url) ) {
				//ダウンロード処理へ
				showImgDLDialog( url ,mAppCon);
			}
			// Returning false for images leaves the event unconsumed, so default long-press
			// handling still runs after the dialog is requested.
			rtnFlg = false;

			return rtnFlg;
		}
	}


/***
 * アプリのバージョンチェックタスク
 * 自身のバージョンとサーバーの最新バージョンを比較する
 */
public class AppVerCheck extends AsyncTask<Void,Void,String>{

	private static final String TAG = "VersionCheck";
	protected String mStrUniqueId = "";
	private Activity mActivity;
	private AppConstant mAppCon;
	private NotificationManager mNotiMana;
	/**
	 * True means a check already ran on or after today. doInBackground then returns null and
	 * onPostExecute shows nothing.
	 */
	private boolean checkFlag = false;

	/** 処理中ダイアログ */
	private ProgressDialog mProgressDialog;

	/**
	 * コンストラクタ
	 * @param activity アクティビティ
	 * @param appCon APPコンスタント
	 * @param notiMana 通知用
	 * @param uniqueId ユニークID
	 */
	public AppVerCheck(Activity activity, AppConstant appCon, NotificationManager notiMana, String uniqueId){
		// The constructor shows the progress dialog, so the task has to be created on a thread
		// that can show dialogs.
		mActivity = activity;
		mAppCon = appCon;
		mNotiMana = notiMana;
		mStrUniqueId = uniqueId;

		//ダイアログの作成
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.msg_versioncheck));

		// yyyyMMdd strings have a fixed width, so compareTo orders them as dates. The default
		// 00000000 sorts before any real date, so the first run always checks.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
    	Date date = new Date();
    	String today = sdf.format(date);

    	//SharedPreferencesの作成
    	SharedPreferences pref = mActivity.getSharedPreferences("Pref" + mActivity.getString(mAppCon.getAppName()), Activity.MODE_PRIVATE);
    	//prefday取得
    	String prefday = pref.getString("prefday", "00000000");
    	//prefdayに今日の日付をセットする
		SharedPreferences.Editor editor = pref.edit();
		// Today's date is stored before the check runs, so a failed check is not retried until the
		// next day with this preferences file.
		editor.putString("prefday", today);
		editor.commit();

		Log.d(TAG, "today = " + today + " : prefday = " + prefday);

		// A stored date later than today, for example after the clock was set back, also skips the
		// check.
		if(prefday.compareTo(today) >= 0){
			// prefdayが同じ日付or未来の場合はバージョンチェックしない
			checkFlag = true;
		}else{
			//バージョンチェック開始前にダイアログ表示
			mProgressDialog.show();
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		String ver = null;
		if(checkFlag){
		}else{
			try {
				// Posts to the version URL with no parameters, sending the unique ID. Any
				// exception leaves ver null.
				String url = ProtocolUtils.makeUrl(mActivity,mAppCon.getUrlGetVer(),mAppCon);
				HttpResponse rtnResponse = AccessUtils.doPost(url, null, mActivity,mAppCon,mNotiMana,mStrUniqueId);
				//最初の空でない行をバージョンとする
				BufferedReader reader = new BufferedReader( new InputStreamReader( rtnResponse.getEntity().getContent() ), 64 );
				String line = reader.readLine();
				while( line != null ) {
					// If the body has only blank lines, ver stays null and no dialog appears.
					if (!line.equals("")) {
						ver = line;
						break;
					}
					line = reader.readLine();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ver;
	}

	@Override
	protected void onPostExecute(String result) {
		// バージョンチェック終了後にダイアログを消す
		mProgressDialog.dismiss();
		// A null result covers both a skipped check and a failure, and shows nothing.
		if(result != null){
			//自身のバージョンと比較
			String myVer = SystemUtils.getMyVer(mActivity);
			// Versions compare as strings: 1.2 against 1.3 is negative and shows the dialog, while
			// an equal or smaller server value shows nothing.
			String nowVer = result;
			Log.d(TAG, "myVer = " + myVer + " : nowVer = " + nowVer);
			//最新バージョンの方が大きい場合だけメッセージ表示をする
			if(myVer.compareTo(nowVer) < 0){
				//ダイアログを表示
				AlertDialog.Builder	ad = new AlertDialog.Builder(mActivity);
				ad.setTitle(getString(R.string.title_versionup));
				ad.setMessage(getString(R.string.msg_versionup_notify)+"\n"+getString(R.string.msg_versionup_next_market));
				// パッケージを取得
				final String packName = mActivity.getPackageName();
				ad.setPositiveButton(getString(R.string.btn_market),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Builds a store details link from the app's own package name.
						Uri uri = Uri.parse("market://details?id="+packName);
						Intent intent = new Intent(Intent.ACTION_VIEW , uri);

						// 開けるアプリが無い場合はログのみ
						try {
							mActivity.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Log.d(TAG, e.getMessage());
						}
						// 終了
						mActivity.setResult(Activity.RESULT_OK);
					}
				});
				// キャンセル
				ad.setNegativeButton(getString(R.string.btn_Cancel),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 終了
						mActivity.setResult(Activity.RESULT_CANCELED);
					}
				});

				ad.create().show();
			}
		}
		return;
	}
}



}

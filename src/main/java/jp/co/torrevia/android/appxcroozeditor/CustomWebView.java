/*
 * Shows the service's site in a WebView and handles login, mail links and outside links for it.
 * onCreate builds the endpoint URLs into static fields, sets up the WebView with
 * CustomWebViewClient, opens the database and shows a splash, then calls startingElement.
 * startingElement either loads the URL of a VIEW intent or takes credentials and a start URL from
 * the launching intent's extras. Link clicks go through shouldOverrideUrlLoading, which sends
 * login and my-page links through atCreate and doLogin, mailto links to startDlgOrMail, and
 * foreign http hosts to an outside browser. Page callbacks keep mStrNowUrl current, show and clear
 * a loading notification and run the logout steps; mNowLogin is static, so it is shared across
 * instances.
 */
package jp.co.torrevia.android.appxcroozeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.activity.SuperCustomWebView;
import jp.co.torrevia.android.libs.DBHelper;
import jp.co.torrevia.android.libs.MailUtils;
import jp.co.torrevia.android.libs.ProtocolUtils;
import jp.co.torrevia.android.libs.StringUtils;
import jp.co.torrevia.android.libs.SystemUtils;

public class CustomWebView extends SuperCustomWebView {
	/**
	 * Filled in onCreate from the app name; until then log tags from the static handler carry no
	 * prefix.
	 */
	public static String TAG = "";
	/**
	 * All URL fields stay empty until onCreate fills them, and startsWith with an empty prefix
	 * matches every string, so they must be set before any client callback compares against them.
	 */
	public static String URL_TOPPAGE = ""; 
	public static String URL_MEMBER_REGIST = ""; 
	public static String URL_OLD_MEMBER_REGIST = ""; 
	public static String URL_MEMBER_REGINPUT_PART = ""; 
	public static String URL_MEMBER_LOGIN = ""; 
	public static String URL_MYPAGE = ""; 
	public static String URL_LOGIN = "";
	public static String URL_EDIT_PASS = "";
	public static String URL_ERR = "";
	public static String URL_RTN_PASS = "";
	public static String URL_APPAPI_PART = "";
	public static String URL_MEMBER_LOGOUT = "";
	public static String URL_CREATE_ARTICLE = "";
	/**
	 * 1 * 60 * 1000 = 60,000 ms (one minute); the next line is 30 * 60 * 1000 = 1,800,000 ms (30
	 * minutes).
	 */
	private final int INTERBAL_CLR_DELAY = 1 * 60 * 1000;
	private final int INTERBAL_CLR_PERIOD = 30 * 60 * 1000;

	//メニュー
	private static final int	MENUID_BACK				= 1;
	/**
	 * Item ids shared by onCreateOptionsMenu and the switch in onOptionsItemSelected; they must
	 * stay distinct.
	 */
	private static final int	MENUID_NEXT				= 2;
	private static final int	MENUID_RELOAD			= 3;
	private static final int	MENUID_MYPAGE			= 4;
	private static final int	MENUID_CREATE_ARTICLE	= 5;
	private static final int	MENUID_PASS				= 6;
	private static final int	MENUID_LOGOUT			= 7;
	private static final int	MENUID_URL				= 8;

	//自機能内で使用する定数
	private static String mStrNowUrl = ""; 
	/**
	 * Static, so one instance's login carries over to the next; doLogin skips the network login
	 * while it is true, and onDestroy and the logout page reset it.
	 */
	private static boolean mNowLogin = false; 
	/**
	 * Holds the code of the last failed login; doLogin's handler goes on to doPostPhoto only while
	 * this is ERR_NONE.
	 */
	private int Err = AppConstant.ERR_NONE;
	/**
	 * While true, the next shouldOverrideUrlLoading call only resets it and loads nothing, and
	 * onPageStarted shows no loading notification.
	 */
	private boolean mNowLogout = false; 
	/**
	 * When set, the next finished page destroys the WebView and ends the activity.
	 */
	private boolean mBackKeyFlag = false;
	private boolean mRestrat = false;

	/**
	 * 画像一覧でのサムネイル選択時実処理ハンドラ
	 */
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A message whose what equals the addr_sub_img resource id loads the host root
			// followed by "/" and the login id; any other what reloads the current page. Nothing
			// happens while mWv is null.
			Log.v(TAG+"handler", "handleMessage!!");
			if (mWv != null) {
				if(msg.what == R.string.addr_sub_img) {
					StringBuilder	strBuf			= new StringBuilder();
					strBuf.append(mContext.getString(R.string.url_scheme)).append(mContext.getString(R.string.url_host)).append("/").append(mStrLogin_id);
					setUrl2WebView(strBuf.toString());
				} else {
					//記事一覧リロード
					mWv.reload();
				}
			}
		}
	};

	/**---------------------------------------------------------------------------*
	 * onCreate（処理説明）
	 *
	 * @param savedInstanceState
	 * @return void
	 * ----------------------------------------------------------------------------*/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The superclass setup runs first so the fields it owns exist before they are assigned
		// below.
		super.onCreate(savedInstanceState);	
		//コンテキストの取得
		mContext = getApplicationContext();

		TAG = mContext.getString(R.string.app_name)+".CustomWebView.";

		//定数ファイル
		AppConstant appConstant = new XTorreviaEditConstant();
		//URL生成
		URL_TOPPAGE = ProtocolUtils.makeUrl(mContext, 0, appConstant);
		URL_MEMBER_REGIST = ProtocolUtils.makeUrl(mContext,R.string.url_member_regist, appConstant);
		URL_OLD_MEMBER_REGIST = ProtocolUtils.makeUrl(mContext,R.string.url_old_member_regist, appConstant);
		URL_MEMBER_REGINPUT_PART = ProtocolUtils.makeUrl(mContext,R.string.url_reginput_part, appConstant);
		URL_MEMBER_LOGIN = ProtocolUtils.makeUrl(mContext,R.string.url_member_login, appConstant);
		URL_MYPAGE = ProtocolUtils.makeUrl(mContext,R.string.url_mypage, appConstant);
		URL_LOGIN = ProtocolUtils.makeUrl(mContext,R.string.url_login, appConstant);
		URL_EDIT_PASS = ProtocolUtils.makeUrl(mContext,R.string.url_edit_pass, appConstant);
		URL_ERR = ProtocolUtils.makeUrl(mContext,R.string.url_err, appConstant);
		URL_RTN_PASS = ProtocolUtils.makeUrl(mContext,R.string.url_login_rtnpass, appConstant);
		URL_APPAPI_PART = ProtocolUtils.makeUrl(mContext,R.string.url_appapi_part, appConstant);
		URL_MEMBER_LOGOUT = ProtocolUtils.makeUrl(mContext,R.string.url_member_logout, appConstant);
		URL_CREATE_ARTICLE = ProtocolUtils.makeUrl(mContext,R.string.url_create_article, appConstant);
		
		//定数ファイル
		mAppCon = new XTorreviaEditConstant();

		// 通知システムの取得
		mNm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// The layout must be set before findViewById can return the WebView and the splash.
		setContentView(R.layout.webview);
		//WebViewを呼び出し
		mWv = (WebView) findViewById(R.id.WebView01);
		// Without a client of its own, the WebView would not pass link clicks to
		// shouldOverrideUrlLoading or report page start and finish to the handlers below.
		mWv.setWebViewClient(new CustomWebViewClient());
		//UA設定
		mWv.getSettings().setUserAgentString(ProtocolUtils.makeStrUserAgent(mContext, R.string.user_agent));
		mWv.getSettings().setJavaScriptEnabled(true);    //javascriptを有効にする
		mWv.getSettings().setSupportZoom(true);
		mWv.getSettings().setBuiltInZoomControls(true);    //画面に出てくる Zoom制御を有効にします。
		mWv.requestFocus();
		mWv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWv.setOnLongClickListener(new OnLongClick());

		//SQLを使用するため外部ファイルのHelper取得
		dbHelper = new DBHelper(this);
		//DBを読み書き可能でオープン
		db = dbHelper.getWritableDatabase();
		
		//背景色の変更
		mSplash = (LinearLayout) findViewById(R.id.splash);
		// The splash stays visible until onPageFinished hides it.
		mSplash.setBackgroundResource(R.color.bgcolor);
		View iv = mSplash.findViewById(R.id.splash_logo);
		iv.setBackgroundResource(R.drawable.logo_xcrooz);
		mSplash.setVisibility(View.VISIBLE);
		
		// Runs last because it loads pages through the WebView and the URL fields set up above.
		startingElement(getIntent());
	}



	/*-------------------------------------*
	 * onCreate時の処理
	 * 
	 -------------------------------------*/
	private void atCreate(){
		Log.v(TAG+"atCreate()",mStrNowUrl);
		// Logs in before loading when no page has been seen yet, or the current URL starts with
		// the login or my-page URL, or equals the old registration URL; any other URL is loaded
		// directly.
		if("".equals(mStrNowUrl) || mStrNowUrl.startsWith(URL_LOGIN) || mStrNowUrl.startsWith(URL_MYPAGE) || mStrNowUrl.equals(URL_OLD_MEMBER_REGIST)){
			if(!"".equals(mStrLogin_id) && !"".equals(mStrLogin_pw)){

				// An empty current URL means first access, so the top page is the target; e.g.
				// mStrNowUrl "" leads to doLogin(URL_TOPPAGE, null).
				String strAccessUrl = "";
				//アクセスがToppageなら
				if("".equals(mStrNowUrl)){
					//toppage固定
					strAccessUrl = URL_TOPPAGE;
				}
				//toppage以外への接続なら
				else{
					strAccessUrl = mStrNowUrl;
				}
				// No intent is passed, so no shared image goes along with this login.
				doLogin(strAccessUrl, null);
			}
			else{
				//ID・パスワードが無い場合はその旨のtoastを表示
				Toast.makeText(this, getString(R.string.msg_blank_idpw)+"。\nログイン画面に戻って確認してください。", Toast.LENGTH_SHORT ).show();
			}
		}
		else{
			//アクセス対象のページを表示する
			setUrl2WebView(mStrNowUrl);
		}
	}

	/*-------------------------------------*
	* ログイン処理（認証）
	* 
	* @return void
	^--------------------------------------*/
	private void doLogin(final String strAccessUrl, final Intent intent){
		// Credentials are checked again because menu actions call this directly, not only
		// atCreate.
		if(!"".equals(mStrLogin_id) && !"".equals(mStrLogin_pw)){
			// Created on the calling main thread, so handleMessage runs there and may touch the
			// WebView and show Toasts.
			final Handler handler = new Handler () {
				@Override
				public void handleMessage (Message msg) {
					Log.v(TAG+"doLogin.handler", "handleMessage!!");
					// On success it goes to doPostPhoto only when PosPhoFlag is set and no earlier
					// error is recorded; otherwise it loads strAccessUrl.
					if(msg.what == AppConstant.ERR_NONE){
						if(PosPhoFlag){
							if (Err == AppConstant.ERR_NONE){
								doPostPhoto(strAccessUrl, intent);
							}
						}else{
							PosPhoFlag = false;
							setUrl2WebView(strAccessUrl);
						}
					}
					else{
						PosPhoFlag = false;
						// Any non-zero code lands here, including ERR_BAD_STATE from a
						// communication failure, so that case shows this toast as well as the one
						// posted by the worker thread.
						Err = msg.what;
						//ログインに失敗した場合はその旨のtoastを表示
						Toast.makeText(CustomWebView.this, getString(R.string.msg_wrong_idpw)+"。\nログイン画面に戻って確認してください。", Toast.LENGTH_SHORT ).show();
					}
				}
			};
			//AppApiを叩く（通信はUIスレッドの外で行う）
			new Thread(new Runnable() {
				@Override
				public void run() {
					try{	
						// Network login runs only when not already logged in; either way success
						// is reported.
						if(!mNowLogin){
							UtilAccess ua = new UtilAccess(mContext, mStrUnique_id, new XTorreviaEditConstant());
							// Whatever ua.doLogin returns, the next line reports ERR_NONE; only a
							// thrown exception leads to an error code.
							mNowLogin = ua.doLogin(URL_MEMBER_LOGIN, mStrLogin_id, mStrLogin_pw);
						}
						handler.sendEmptyMessage(AppConstant.ERR_NONE);

					}catch(Exception e){
						// 結果処理に失敗した場合
						Log.e(TAG+"responseResult : ", e.toString());
						// ログインパターンエラーなら
						if ("Wrong ID or Pass...".equals(e.getMessage())){
							handler.sendEmptyMessage(AppConstant.ERR_WRONG_IDPW);
						}
						//接続障害エラーなら
						else{
							String errMessage = "";
							// A null localized message gives the timeout text for
							// SocketTimeoutException and the failure format filled with the
							// bad-state text for anything else; otherwise the exception's own
							// message fills the format.
							if(e.getLocalizedMessage()==null){
								if(e instanceof SocketTimeoutException){
									errMessage = mContext.getString(R.string.msg_timeout);
								}else{
									errMessage = String.format(mContext.getString(R.string.msg_communication_failure_string), mContext.getString(R.string.msg_bad_state));
								}
							}else{
								errMessage = String.format(mContext.getString(R.string.msg_communication_failure_string), e.getLocalizedMessage());
							}
							final String errText = errMessage;
							// This runs on the worker thread, so the Toast has to be posted to the
							// UI thread.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(mContext, errText, Toast.LENGTH_LONG).show();
								}
							});
							//ログインが失敗したので
							handler.sendEmptyMessage(AppConstant.ERR_BAD_STATE);
						}
					}
				}
			}).start();

		}
		else{
			//ID・パスワードが無い場合はその旨のtoastを表示
			Toast.makeText(this, getString(R.string.msg_blank_idpw)+"。\nログイン画面に戻って確認してください。", Toast.LENGTH_SHORT ).show();
		}
	}
	/**
	 * Read by doLogin's handler to choose doPostPhoto; cleared by doPostPhoto and by the handler's
	 * other branches.
	 */
	private boolean PosPhoFlag;
	/**
	 * Set by the logout menu item and by onPageStarted on the logout URL; onPageFinished clears it
	 * and wipes history once a later page finishes with mRequestCode 1.
	 */
	private boolean logoutFlag = false;
	/**
	 * Taken from the launch intent in startingElement when its action is not VIEW; while it is
	 * null, the create-article menu opens the login activity instead of returning a result.
	 */
	private Bundle extra = null;

	/*-------------------------------------*
	 * outerから写真がpostされてきたとき 
	 * 
	 -------------------------------------*/
	private void doPostPhoto(String strAccessUrl, Intent intent){
		//メールアドレスとメール本文、件名を渡して写真投稿画面を開く
		PosPhoFlag = false;
		// Requires a non-null intent that carries extras, since the shared image Uri is read from
		// EXTRA_STREAM there.
		final Uri uri = (Uri) intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
		//アドレスとして"album"のアドレスを指定
		String post_addr = mContext.getString(R.string.addr_album_upload_path) + mContext.getString(R.string.addr_host);
		//アドレスIDを解析
		int paID = MailUtils.analizeAddr(mContext, post_addr, new XTorreviaEditConstant());
		//写真投稿画面へ
		Intent newintent = new Intent(this,PostPhoto.class);
		newintent.putExtra("login_id",mStrLogin_id);
		newintent.putExtra("login_pw",mStrLogin_pw);
		newintent.putExtra("unique_id",mStrUnique_id);
		newintent.putExtra("post_addr_id",paID);
		newintent.putExtra("post_addr", post_addr);
		// Subject and body are empty because the post starts from a shared image, not from a
		// mailto link.
		newintent.putExtra("post_subject","");
		newintent.putExtra("post_body","");
		
		newintent.putExtra("post_pic_uri", uri);
		// Started without a request code, unlike startDlgOrMail's 2; the WebView then loads
		// strAccessUrl behind the post screen.
		startActivity(newintent);
		//アクセス対象のページを表示する
		setUrl2WebView(strAccessUrl);
	}



	/*-------------------------------------*
	 * Pause時の処理
	 *  
	 -------------------------------------*/
	@Override
	public void onPause() {
		Log.v(TAG+"onPause()", "start");
		// The dialog is only dismissed here; onDestroy both dismisses it and clears the field
		// through dialog_closeview.
		if(mDialog != null){
			mDialog.dismiss();
		}
		// DBのクローズ
		if(db != null && db.isOpen())
			db.close();

		super.onPause();

	}

	/*-------------------------------------*
	 * destroy時の処理
	 *  
	 -------------------------------------*/
	@Override
	public void onDestroy() {
		Log.v(TAG+"onDestroy()", "start");

		// Resetting the shared flag makes the next instance log in again.
		mNowLogin = false;

		// The inherited timer is cancelled and dropped so it cannot keep firing after the activity
		// is gone.
		if(mTimer != null){
			Log.i(TAG, "clearCache Timer Cancel!");
			mTimer.cancel();
			mTimer = null;
		}

		//ダイアログ表示解除
		dialog_closeview();
		
		// 通知が残っていたら削除する
		SystemUtils.cancelNotification(mNm);

		// DBのクローズ
		if(db != null && db.isOpen())
			db.close();

		super.onDestroy();
	}

	/*-------------------------------------*
	 * ダイアログ解除時の処理
	 *  
	 -------------------------------------*/
	@Override
	public void dialog_closeview(){
		// Nulling the field lets later callers test it, and showing a new dialog first closes any
		// old one.
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/*-------------------------------------*
	 * メニューの表示処理
	 *  
	 -------------------------------------*/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuItem menuItem;

		menuItem = menu.add(Menu.NONE, MENUID_BACK, Menu.NONE, R.string.menu_back);
		// Every item shares the numeric shortcut '0', so only the letter tells them apart.
		menuItem.setShortcut('0', 'b');
		menuItem.setIcon(android.R.drawable.ic_menu_revert);

		menuItem = menu.add(Menu.NONE, MENUID_NEXT, Menu.NONE, R.string.menu_next);
		menuItem.setShortcut('0', 'n');
		menuItem.setIcon(android.R.drawable.ic_menu_directions);

		menuItem = menu.add(Menu.NONE, MENUID_RELOAD, Menu.NONE, R.string.menu_reload);
		menuItem.setShortcut('0', 'r');
		menuItem.setIcon(android.R.drawable.ic_menu_rotate);

		menuItem = menu.add(Menu.NONE, MENUID_MYPAGE, Menu.NONE, R.string.menu_mypage);
		menuItem.setShortcut('0', 'm');
		menuItem.setIcon(android.R.drawable.ic_menu_manage);

		menuItem = menu.add(Menu.NONE, MENUID_CREATE_ARTICLE, Menu.NONE, R.string.menu_create_article);
		menuItem.setShortcut('0', 'c');
		menuItem.setIcon(android.R.drawable.ic_menu_edit);

		menuItem = menu.add(Menu.NONE, MENUID_PASS, Menu.NONE, R.string.menu_pass);
		menuItem.setShortcut('0', 'e');
		menuItem.setIcon(android.R.drawable.ic_menu_edit);

		// The logout item is labelled with the menu_home string.
		menuItem = menu.add(Menu.NONE, MENUID_LOGOUT, Menu.NONE, R.string.menu_home);
		menuItem.setShortcut('0', 'l');
		menuItem.setIcon(android.R.drawable.ic_menu_manage);

		menuItem = menu.add(Menu.NONE, MENUID_URL, Menu.NONE, R.string.menu_url);
		menuItem.setShortcut('0', 'u');
		menuItem.setIcon(android.R.drawable.ic_menu_more);

		return true;
	}

	/*-------------------------------------*
	 * メニューの処理
	 *  
	 -------------------------------------*/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		// Any exception thrown by an action is printed and swallowed, and the method returns true
		// in every case.
		try{
			switch (item.getItemId()) {
			case MENUID_BACK:
				goBack();
				break;
			case MENUID_NEXT:
				if(mWv.canGoForward() == true){
					mWv.goForward();
				}
				break;
			case MENUID_RELOAD:
				mWv.reload();
				break;
			case MENUID_MYPAGE:
				setUrl2WebView(URL_MYPAGE);
				break;
			case MENUID_CREATE_ARTICLE:
				// A null extra means a VIEW intent started the activity, so the login activity is
				// opened; otherwise RESULT_OK goes back to the caller. Both paths finish this
				// activity.
				if (extra == null){
					Intent intent = new Intent(this, XTorreviaLoginActivity.class);
					startActivity(intent);
					finish();
				}
				else{
					setResult(Activity.RESULT_OK);
					finish();	
				}
				break;
			case MENUID_PASS:
				//mNowLoginがtrueの場合
				if(mNowLogin){
					setUrl2WebView(URL_EDIT_PASS);
				}
				//mNowLoginがfalseの場合
				else{
					doLogin(URL_EDIT_PASS, null);
				}
				break;
			case MENUID_LOGOUT :
				// The flag is set before loading so the logout steps in onPageStarted and the
				// history wipe in onPageFinished apply.
				logoutFlag = true;
				// ログアウト処理
				setUrl2WebView(URL_MEMBER_LOGOUT);
				break;
			case MENUID_URL:
				AlertDialog.Builder ad = new AlertDialog.Builder(this);
				ad.setIcon(android.R.drawable.ic_menu_info_details);
				ad.setTitle(mContext.getString(R.string.title_page_info));
				// The message is the page title, a line separator, then "URL : " and the last URL
				// seen.
				ad.setMessage(mWv.getTitle()+System.getProperty("line.separator")+"URL : "+mStrNowUrl);
				ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(RESULT_OK);
					}
				});
				//既存ダイアログが残っていたら削除する
				dialog_closeview();
				//生成して表示
				mDialog = ad.create();
				mDialog.show();
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	/*-------------------------------------*
	 * バックキーを押したときの処理
	 * 
	-------------------------------------*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here, so the default handling never runs.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/*-------------------------------------*
	 * 戻るボタンが押された場合の処理
	 * 
	-------------------------------------*/
	private void goBack(){
		//webviewが生きていたら
		if(mWv != null){
			//履歴があれば戻る
			if(mWv.canGoBack()){
				mWv.goBack();
			}
			//戻る画面がなければ
			else{
				// The WebView is destroyed only on API levels above 7 before the activity
				// finishes.
				if(android.os.Build.VERSION.SDK_INT > 7){
					mWv.destroy();
				}
				//activity終了
				setResult(Activity.RESULT_OK);
				finish();
			}
		}

	}

	private void startDlgOrMail(String url){
		//それぞれのアドレス・本文・件名を解析
		String regex1 = "(mailto:.*\\?)?(subject=.*\\&)?(body=.*$)?";
		String regex2 = "(mailto:.*$)";
		HashMap<String,String> mailMap = MailUtils.analizeUrlMailto(url,regex1);
		//address、bodyが双方とも空のとき
		if(("").equals(mailMap.get("address")) && ("").equals(mailMap.get("body"))){
			//上の条件に引っ掛からない場合、”mailto:”のみの状態
			mailMap = MailUtils.analizeUrlMailto(url,regex2);
		}
		//アドレスを自機能宛アドレスか判別
		int paID = MailUtils.analizeAddr(mContext, mailMap.get("address"), new XTorreviaEditConstant());
		// A positive id opens the in-app photo post screen with request code 2; zero or less hands
		// the original URL to the device mailer through ACTION_SENDTO.
		if(paID > 0){
			//写真投稿画面の表示
			if(!"".equals(mStrLogin_id) && !"".equals(mStrLogin_pw)){
				Intent intent = new Intent(this,PostPhoto.class);
				intent.putExtra("login_id",mStrLogin_id);
				intent.putExtra("login_pw",mStrLogin_pw);
				intent.putExtra("unique_id",mStrUnique_id);
				intent.putExtra("post_addr_id",paID);
				intent.putExtra("post_addr",mailMap.get("address"));
				intent.putExtra("post_subject",mailMap.get("subject"));
				intent.putExtra("post_body",mailMap.get("body"));

				startActivityForResult(intent,2);
			}
			else{
				Toast.makeText(CustomWebView.this, getString(R.string.msg_blank_idpw)+"。\nログイン画面に戻って確認してください。", Toast.LENGTH_SHORT ).show();
			}
		}
		else{
			//それ以外（ユーザの携帯内メーラーで動作）
			Intent it = new Intent();
			it.setAction(Intent.ACTION_SENDTO);
			it.setData(Uri.parse(url));
			startActivity(it);
		}
	}
	/*-------------------------------------*
	 * ブラウザ内でURL起動された場合の処理
	 * 
	 -------------------------------------*/
	public void startingElement(Intent intent){
		Log.v(TAG+"startingElement()", "start");
		String strUrl="";
		// An intent without data leaves strUrl empty.
		Uri uri = intent.getData();
		if(uri != null){
			strUrl = uri.toString();
			Log.v(TAG+"AccessUrl = ", strUrl);
		}
		//intentのActionがViewなら
		if(Intent.ACTION_VIEW.equals(intent.getAction())){
			setUrl2WebView(strUrl);
		}
		// その他のstartActivityForResultなら
		else{
			// Reads extras from getIntent(), not from the intent argument, and they must be
			// present or the getString calls below throw.
			extra = this.getIntent().getExtras();
			// Intentに設定されている値を渡す
			String url = extra.getString("url");
			mStrLogin_id = extra.getString("id");
			mStrLogin_pw = extra.getString("pass");
			mStrUnique_id = extra.getString("uniqueId");
			mNowLogin = extra.getBoolean("loginStatus");

			setUrl2WebView(url);
		}
	}

	class CustomWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError (WebView view, int errorCode,String description, String failingUrl){
			//エラーを引き起こしたのが"mailto:"だった場合（他APPを呼び出す場合）
			if(failingUrl.startsWith("mailto:"))
			{
				// A mailto URL that failed to load in the WebView is backed out of; for other
				// failures the loading notification is removed.
				mWv.goBack();
			}
			else{
				SystemUtils.cancelNotification(mNm);
			}
		}

		/**
		 * リンククリック時の処理
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Logs only the part of the URL before the first '?'.
			Log.v(TAG+"shouldOverrideUrlLoading():", url.split("\\?")[0]);
			Intent intent = null;
			
			// Order matters: the exact login URL or any my-page URL comes first, then login URLs
			// with parameters; e.g. URL_MEMBER_LOGIN + "?login_id=a&login_pw=b" fails equals here
			// and matches the next branch.
			if(url.equals(URL_MEMBER_LOGIN) || url.startsWith(URL_MYPAGE)){
				mStrNowUrl = url.startsWith(URL_MYPAGE) ? url : URL_MYPAGE;
				atCreate();
			}
			else if(url.startsWith(URL_MEMBER_LOGIN)){
				String	strLoginId	= Uri.parse(url).getQueryParameter("login_id");
				String	strLoginPw	= Uri.parse(url).getQueryParameter("login_pw");

				//自動ログイン処理のため、IDが取得できれば、それで終了とする
				if(!StringUtils.isEmpty(strLoginId) && !StringUtils.isEmpty(strLoginPw)){
					mStrLogin_id = strLoginId;
					mStrLogin_pw = strLoginPw;

					DBHelper dbHelper = new DBHelper(mContext);
					//DBを読み書き可能でオープン
					SQLiteDatabase db = dbHelper.getWritableDatabase();
					try {
						//SQLiteに記録する
						dbHelper.writeDB(db, mStrLogin_id, mStrLogin_pw, mStrUnique_id, mStrAddr);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(mContext, String.format(mContext.getString(R.string.msg_application_failure_string), e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
					}finally {
						db.close();
					}
				}

				// Either way the target becomes my page and atCreate decides whether to log in
				// first.
				mStrNowUrl = URL_MYPAGE;
				atCreate();
			}
			//ログアウト時の非同期処理実行中はwebView遷移をさせない
			else if(mNowLogout){
				mNowLogout = false;
			}
			// メール処理
			else if (url.startsWith("mailto:")) {
				startDlgOrMail(url);

			}// ホストの無いリンクはそのまま表示
			else if (Uri.parse(url).getHost() == null){
				setUrl2WebView(url);
			}	
			// httpからはじまらないものと、対象ドメインのリンクをのぞき、別ブラウザで起動する
			else if (Uri.parse(url).getScheme().startsWith("http"))
			{
				// The app's own host is compared case-sensitively; the two further fixed hosts
				// below ignore case.
				if(Uri.parse(url).getHost().equals(mContext.getString(R.string.url_host)))
				{
					setUrl2WebView(url);
				}else if("support.torrevia.jp".equalsIgnoreCase(Uri.parse(url).getHost())){
					setUrl2WebView(url);
				}else if("prof.torrevia.jp".equalsIgnoreCase(Uri.parse(url).getHost())){
					setUrl2WebView(url);
				}else{
					// 選択ブラウザの起動を試みる
					try{
						// If the chosen browser cannot be started, any exception falls back to a
						// plain ACTION_VIEW intent.
						startActivity(ProtocolUtils.selectBrowser(mContext, url));
					}
					catch(Exception e){
						intent = new Intent(Intent.ACTION_VIEW);	
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				}
			}else{
				// Non-http schemes that have a host stay in the WebView.
				setUrl2WebView(url);
			}
			// Always true, so the WebView never loads on its own; every load goes through
			// setUrl2WebView.
			return true;
		}

		/**
		 * ページロード
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			//戻るなどの試行支援の為、常時最終接続URLアドレスは保持
			mStrNowUrl = url;
			// mailto links and MailtoForm pages skip all of the handling below.
			Log.v(TAG+"onPageStarted:", url);

			//Loading通知を表示
			if(!url.startsWith("mailto:") && !url.contains("/MailtoForm/"))
			{
				// The logout page runs doLogout, clears and publishes the login state, and opens
				// the login activity with CLEAR_TOP and request code 1.
				if(url.equals(URL_MEMBER_LOGOUT)){
					doLogout();
					logoutFlag = true;
					mNowLogin = false;
					LoginSingleton.getInstance().setLoginStatus(mNowLogin);
					Intent intent = new Intent(CustomWebView.this, XTorreviaLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("webView","webView");
					startActivityForResult(intent,1);
				}

				// No loading notification is shown while a logout is pending.
				if(!mNowLogout){
					SystemUtils.showNotification("Loading…", "Loading…", mWv.getTitle() + System.getProperty("line.separator") + "URL:" + mStrNowUrl, CustomWebView.this, new XTorreviaEditConstant(), mNm);
				}

				if(url.equals(URL_OLD_MEMBER_REGIST)){
					//ログインに失敗した場合はその旨のtoastを表示
					Toast.makeText(CustomWebView.this, getString(R.string.msg_wrong_idpw)+"。\nログイン画面に戻って確認してください。", Toast.LENGTH_SHORT ).show();

				}
				// The error page ends this activity right after the toast.
				if(url.equals(URL_ERR)){	
					//エラーページの場合はその旨のtoastを表示してfinish()
					Toast.makeText(CustomWebView.this, "状態異常", Toast.LENGTH_SHORT ).show();
					finish();
				}

			}
		}

		/**
		 * ページロード完了
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			//splashを非表示にする
			mSplash.setVisibility(View.INVISIBLE);
			
			//戻るなどの試行支援の為、常時最終接続URLアドレスは保持
			mStrNowUrl = url;
			Log.v(TAG+"onPageFinished:", url);

			//Notificationを消す
			SystemUtils.cancelNotification(mNm);

			//ダイアログを削除
			dialog_closeview();

			// History is cleared once, on the first non-logout page after a logout whose request
			// code was 1, and the flag is then reset.
			if(!url.equals(URL_MEMBER_LOGOUT) && logoutFlag && mRequestCode==1){
				logoutFlag=false;
				mWv.clearHistory();
			}
			// When the back-key flag is set, finishing any page destroys the WebView on API levels
			// above 7 and ends the activity.
			if(mBackKeyFlag){
				if(android.os.Build.VERSION.SDK_INT > 7){
					mWv.destroy();
				}
				finish();
			}
		}

	}
}

/*
 * Runs the blog-post composing screen: a title field plus a WebView that previews the body HTML,
 * with buttons to save a draft, post, go back and open the draft list. On first launch, while the
 * stored state is PREFERENCE_INIT, it wipes the root folder and downloads three image genres on a
 * background thread; each image is saved to its genre folder and registered, then the state is set
 * to PREFERENCE_BOOTED. onCreate sets the static per-blog folder paths, and every later step uses
 * them. The working draft is the POST_JSON file in the EDIT folder, which Save, Post and the
 * page's saveHtml bridge each decode, change and write back. Results from the editor, draft list,
 * size and password screens come back through onActivityResult.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import jp.co.torrevia.android.appxcroozeditor.TorreviaAPI.TorreviaAPI;
import jp.co.torrevia.android.appxcroozeditor.TorreviaAPI.ImageListBean;
import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.Utils.ImageSizeControll;
import jp.co.torrevia.android.appxcroozeditor.Utils.Utils;

import net.arnx.jsonic.JSON;

/**
 * Serves as the callback target that loadDecome passes to TorreviaAPI, and as the click listener
 * for the four toolbar buttons.
 */
public class PostActivity extends Activity implements
		TorreviaAPI.PostForApiMemberBlogDecomeListInterface, View.OnClickListener {

	public static boolean loop = true;

	/**
	 * Static, so these paths hold whichever blog's screen last ran onCreate; all file work below,
	 * including the download callback, builds on them.
	 */
	public static String BLOG_FOLDER_PATH;
	public static String EDIT_FOLDER_PATH;
	public static String EMOJI_FOLDER_PATH;
	public static String DECOME_FOLDER_PATH;
	public static String MINI_DECO_FOLDER_PATH;
	public static String DECO_EMOJI_FOLDER_PATH;

	/**
	 * Stored under the preference key "InitState"; PREFERENCE_INIT is also the default when the
	 * key is absent, so a fresh install triggers the image download.
	 */
	public static final int PREFERENCE_INIT = 0;
	public static final int PREFERENCE_BOOTED = 1;

	/**
	 * Request codes for startActivityForResult; onActivityResult picks its branch by these values.
	 */
	private static final int ACTION_EDIT = 0;
	private static final int ACTION_SIZE_CONTROLL = 1;
	private static final int ACTION_DRAFT_LIST = 2;
	private static final int ACTION_PASSWORD = 3;

	private final String TAG = "PostActivity";

	private ProgressDialog dialog;

	private String userID;
	private String password;
	private String blogID;

	private EditText editTitle;
	private WebView webPreview;

	private ImageButton btnSave;

	private ImageButton btnPost;

	private ImageButton btnBack;

	private ImageButton btnReadDraft;

	/**
	 * Body HTML last returned by the editor or draft list, or re-read by saveHtml; null until
	 * then, and passed as "editHtml" to HtmlEditor and PasswordSetting.
	 */
	private String editHtml = null;

	/**
	 * Base URL for preview loads, so relative image references in the body resolve against the
	 * root image folder.
	 */
	public final String imgFolder = "file:/" + Defines.TORREVIA_FOLDER_PATH
			+ File.separator;

	/**
	 * Set by dataError or postFailed during the download; once true, loadDecome requests no
	 * further genres and its final dialog shows errorTitle/errorMessage and closes the screen.
	 */
	private boolean skipFlag = false;

	private String errorTitle = "";
	private String errorMessage = "";

	/**
	 * Reads the user extras, runs the first-launch download, builds the per-blog folders, empties
	 * EDIT, and wires the buttons, the preview WebView and its JavaScript bridge.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.layout_post);

		// ユーザーの情報を受け取る
		Intent intent = getIntent();
		if (intent != null) {
			userID = intent.getStringExtra("userID");
			password = intent.getStringExtra("password");
			blogID = intent.getStringExtra("blogID");
		} else {
			Toast.makeText(this, "ユーザー情報が認識できません", Toast.LENGTH_SHORT).show();
			finish();
		}

		// デコレーション画像の取得
		if (getState() == PREFERENCE_INIT) {
			// Dismissed at the end of the UI-thread runnable that loadDecome posts once all genre
			// requests are done.
			dialog = new ProgressDialog(this);
			dialog.setMessage("デコメ画像の取得中\nしばらくお待ち下さい");
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // プログレスダイアログのスタイルを設定
			dialog.show();

			// The root is removed on every PREFERENCE_INIT launch so images from an earlier
			// download do not linger; mkdir then creates only this one level.
			File rootFile = new File(Defines.TORREVIA_FOLDER_PATH);
			// ルートディレクトリが存在する場合(2回目以降の呼び出し)
			if (rootFile.exists()) {
				// ディレクトリを削除(このときにブログごとのファイルもすべて消すのも可かも)
				Utils.deleteFile(rootFile);
			}
			// ルートディレクトリを作成
			rootFile.mkdir();

			// API叩く
			loadDecome();
		}

		// Example: blogID "42" gives root/42, root/42/EDIT, root/42/EMOJI and
		// root/42/EMOJI/DECOME, MINI_DECO and DECO_EMOJI. These must be assigned before
		// makeDirectory below and before the download callback builds image paths from them.
		BLOG_FOLDER_PATH = Defines.TORREVIA_FOLDER_PATH + File.separator + blogID;
		EDIT_FOLDER_PATH = BLOG_FOLDER_PATH + File.separator + "EDIT";
		EMOJI_FOLDER_PATH = BLOG_FOLDER_PATH + File.separator + "EMOJI";
		DECOME_FOLDER_PATH = EMOJI_FOLDER_PATH + File.separator + "DECOME";
		MINI_DECO_FOLDER_PATH = EMOJI_FOLDER_PATH + File.separator
				+ "MINI_DECO";
		DECO_EMOJI_FOLDER_PATH = EMOJI_FOLDER_PATH + File.separator
				+ "DECO_EMOJI";

		// ディレクトリ作成
		makeDirectory();

		// 編集フォルダーが作成された場合は中身を削除
		File[] files = Utils.GetFileList(EDIT_FOLDER_PATH);

		for (File file : files) {
			if (!file.delete()) {
				Log.e(TAG, "file delete error");
			}
		}

		btnSave = (ImageButton) findViewById(R.id.btnSave);
		btnPost = (ImageButton) findViewById(R.id.btnPost);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnReadDraft = (ImageButton) findViewById(R.id.btnReadDraft);

		btnSave.setOnClickListener(this);
		btnPost.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnReadDraft.setOnClickListener(this);

		// Captured for the title key listener below, which uses it to hide the keyboard.
		final InputMethodManager imm = ((InputMethodManager) PostActivity.this
				.getSystemService(Context.INPUT_METHOD_SERVICE));

		// ソフトウェアキーボードを常に隠す
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		editTitle = (EditText) findViewById(R.id.editTitle);
		webPreview = (WebView) findViewById(R.id.webPreview);
		WebSettings settings = webPreview.getSettings();
		settings.setJavaScriptEnabled(true);
		webPreview.setVerticalScrollBarEnabled(false);
		// Placeholder text loaded with an empty base URL; a tap on it reaches the touch listener,
		// which opens the editor.
		webPreview.loadDataWithBaseURL("", "ここをタップして本文入力", "text/html",
				"UTF-8", null);
		// WebViewにJavascriptInterfaceを追加
		JsObj jsobj = new JsObj(PostActivity.this);
		// Page script reaches JsObj's methods as android.*; onActivityResult uses this route to
		// call android.saveHtml after resizing an image.
		webPreview.addJavascriptInterface(jsobj, "android");
		webPreview.setClickable(true);
		// On finger-up, opens HtmlEditor with the current editHtml. Returning false lets the
		// WebView still process the touch. The listener is removed once real content is loaded in
		// onActivityResult.
		webPreview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getId() == R.id.webPreview
						&& event.getAction() == MotionEvent.ACTION_UP) {
					Intent intent1 = new Intent(PostActivity.this,
							HtmlEditor.class);
					// ユーザー情報を引き渡す
					intent1.putExtra("userID", userID);
					intent1.putExtra("password", password);
					intent1.putExtra("blogID", blogID);

					intent1.putExtra("editHtml", editHtml);

					startActivityForResult(intent1, ACTION_EDIT);
				}

				return false;
			}
		});

		// After every page load, the WebView is set back to fill its parent in both directions.
		webPreview.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				resizeWebView(webPreview);
			}
		});

		// Enter in the title only hides the keyboard; returning true consumes the key so the
		// EditText never receives it.
		editTitle.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Enterキーが押された場合
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
					// ソフトキーボードを隠す
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					ret = true;
				}
				return ret;
			}
		});
	}

	/**
	 * 別画面から戻ってきた場合
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Editor and draft-list results share this path. The title is replaced only when the extra
		// is present, while editHtml is always replaced. The preview is every line of Header.html
		// followed by NEW_LINE_CHARACTER, then the body, then "</html>". If Header.html cannot be
		// read, a toast is shown and the body is still loaded with the closing tag.
		if ((requestCode == ACTION_EDIT || requestCode == ACTION_DRAFT_LIST)
				&& resultCode == RESULT_OK) {

			// タイトル表示/////////////////////////////////////////
			String title = data.getStringExtra("title");
			if (title != null) {
				editTitle.setText(title);
			}
			////////////////////////////////////////////////////////

			editHtml = data.getStringExtra("editHtml");

			StringBuilder builder = new StringBuilder();
			AssetManager am = getResources().getAssets();
			BufferedReader br = null;
			try {
				try {
					InputStream is;
					is = am.open("Header.html");
					br = new BufferedReader(new InputStreamReader(is));
					String lineStr;
					while ((lineStr = br.readLine()) != null) {
						builder.append(lineStr + Defines.NEW_LINE_CHARACTER);
					}
				} finally {
					if (br != null) {
						br.close();
					}
				}
			} catch (IOException e) {
				Toast.makeText(this, "プレビュー表示エラー", Toast.LENGTH_SHORT).show();
			}

			builder.append(editHtml);
			builder.append("</html>");

			webPreview.loadDataWithBaseURL(imgFolder, builder.toString(),
					"text/html", "UTF-8", null);
			// From here on, taps go to the page's own script instead of reopening the editor.
			webPreview.setOnTouchListener(null);
		}

		// The id is inserted without quotes, and size defaults to 300 when absent. Example: id "3"
		// and size 250 give javascript:adjustImage(3,250). The second call hands readHtml()'s
		// result to saveHtml, which stores the body and reloads the preview.
		if (requestCode == ACTION_SIZE_CONTROLL && resultCode == RESULT_OK) {

			String id = data.getStringExtra("id");
			int size = data.getIntExtra("size", 300);

			webPreview.loadUrl("javascript:adjustImage(" + id + "," + size
					+ ")");
			webPreview.loadUrl("javascript:android.saveHtml(readHtml())");
		}

		// パスワード有の場合
		if (requestCode == ACTION_PASSWORD && resultCode == RESULT_OK) {

			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Uses LinearLayout.LayoutParams, so the WebView's parent in layout_post is expected to be a
	 * LinearLayout.
	 */
	private void resizeWebView(WebView webpage) {
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webpage.setLayoutParams(params1);
	}

	/**
	 * Each branch validates the title or body first and shows its message through
	 * showConfirmDialog, which never closes the screen here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		// 戻るボタンが押された場合
		case R.id.btnBack:
			// "いいえ" (positive) only closes the dialog; "はい" (negative) deletes the EDIT path and
			// finishes. File.delete removes a directory only when it is empty, and finish runs
			// either way.
			AlertDialog.Builder adb = new AlertDialog.Builder(PostActivity.this);
			// ダイアログの設定
			adb.setTitle("キャンセル");// タイトル設定
			adb.setMessage("記事の内容が消えてしまいますが、よろしいですか？");// 内容(メッセージ)設定

			// ボタンの設定
			adb.setPositiveButton("いいえ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			adb.setNegativeButton("はい", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					File file = new File(EDIT_FOLDER_PATH);
					file.delete();
					finish();
				}
			});
			// ダイアログを表示

			adb.show();
			break;
		case R.id.btnSave:
			// タイトルの取得

			String title = editTitle.getText().toString();
			String currentTimeStr = String.valueOf(System.currentTimeMillis());
			if (title.equals("")) {
				// 警告メッセージ
				showConfirmDialog("タイトル", "タイトルを入力して下さい", false);

				break;
			}

			// 下書きフォルダーの中を検索
			File[] draftList = Utils.GetFileList(BLOG_FOLDER_PATH);

			// EDIT と EMOJI のフォルダを除いた下書きの数で判断する
			if (draftList.length - 2 >= 10) {
				// 警告メッセージ
				showConfirmDialog("下書き保存エラー", "下書きに保存できるのは10件までです。下書きを削除して下さい", false);
				break;
			}

			String editJson = EDIT_FOLDER_PATH + File.separator
					+ Defines.POST_JSON;

			File editDir = new File(EDIT_FOLDER_PATH);
			String editBody;

			// 編集中データが存在すれば下書きとして保存
			if (editDir.exists()) {
				// The stored draft must already have a body, written by saveHtml or by the
				// returning editor, before a title and timestamp are added.
				String str = Utils.readSDCard(editJson);

				// jsonパース
				DraftBean bean = JSON.decode(str, DraftBean.class);

				editBody = bean.getBody();

				// 本文がない場合
				if (editBody.equals("")) {
					// 警告メッセージ
					showConfirmDialog("本文", "本文を入力して下さい", false);
				} else {
					// データを受け取ってDraftBean型に格納
					bean.setTitle(title);
					// The same millisecond value is used for createdDate and for the Draft_ folder
					// name, so the two always match.
					bean.setCreatedDate(String.valueOf(currentTimeStr));

					// json生成
					String newStr = JSON.encode(bean);

					// 編集フォルダへ保存
					try {
						Utils.saveSDCard(EDIT_FOLDER_PATH + File.separator
								+ Defines.POST_JSON, newStr);
					} catch (Exception e) {
						Log.e(TAG, e.toString());
						Toast.makeText(this, "下書きの保存が失敗しました",
								Toast.LENGTH_SHORT).show();
						break;
					}

					// 下書きフォルダにコピー
					File srcDirectory = new File(EDIT_FOLDER_PATH);
					String distDirectoryPath = BLOG_FOLDER_PATH
							+ File.separator + "Draft_" + currentTimeStr;
					File distDirectory = new File(distDirectoryPath);
					try {
						Utils.copyDirectory(srcDirectory, distDirectory);

						showConfirmDialog("下書き", "下書きに保存しました", false);
					} catch (IOException e) {
						Toast.makeText(this, "下書きの保存が失敗しました",
								Toast.LENGTH_SHORT).show();
						Log.e("copyDirectory", e.toString());
					}
				}
			} else {
				// 本文がない場合

				showConfirmDialog("本文", "本文を入力して下さい", false);
			}
			break;
		// POSTボタンが押された場合
		case R.id.btnPost:
			// Post needs a title and a non-empty stored body; the title is written into POST_JSON
			// before PasswordSetting opens, so that screen finds it in the file. Any exception
			// here is only logged.
			String titleStr = editTitle.getText().toString();

			if (titleStr.equals("")) {
				showConfirmDialog("タイトル", "タイトルを入力して下さい", false);
				break;
			}

			String path = EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON;

			File file = new File(path);

			if (file.exists()) {
				try {
					String str = Utils.readSDCard(path);

					// jsonパース
					DraftBean bean = JSON.decode(str, DraftBean.class);

					String body = bean.getBody();

					// 本文がない場合
					if (body.equals("")) {
						showConfirmDialog("本文", "本文を入力して下さい", false);
					} else {

						bean.setTitle(titleStr);
						Utils.saveSDCard(EDIT_FOLDER_PATH + File.separator
								+ Defines.POST_JSON, JSON.encode(bean));

						Intent intent2 = new Intent(this, PasswordSetting.class);

						// ユーザー情報を引き渡す
						intent2.putExtra("userID", userID);
						intent2.putExtra("password", password);
						intent2.putExtra("blogID", blogID);

						intent2.putExtra("editHtml", editHtml);
						startActivityForResult(intent2, ACTION_PASSWORD);
					}
				} catch (Exception e) {
					Log.e(TAG, "post error:" + e.toString());
				}
			} else {
				showConfirmDialog("本文", "本文を入力して下さい", false);
			}
			break;

		// With no break, execution falls into default, which only breaks.
		case R.id.btnReadDraft:
			Intent intent1 = new Intent(this, DraftListActivity.class);

			startActivityForResult(intent1, ACTION_DRAFT_LIST);

		default:
			break;
		}
	}

	/**
	 * Each level is created only if missing, parents before children, because File.mkdir creates a
	 * single level. An empty POST_JSON is created in EDIT; a creation failure is only logged.
	 */
	public void makeDirectory() {
		File blogDir = new File(BLOG_FOLDER_PATH);
		if (!blogDir.exists()) {
			blogDir.mkdir();
		}
		File editDir = new File(EDIT_FOLDER_PATH);
		if (!editDir.exists()) {
			editDir.mkdir();
		}
		File editJson = new File(EDIT_FOLDER_PATH + File.separator
				+ Defines.POST_JSON);
		if (!editJson.exists()) {
			try {
				editJson.createNewFile();
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
		}

		File emojiDir = new File(EMOJI_FOLDER_PATH);
		if (!emojiDir.exists()) {
			emojiDir.mkdir();
		}

		File decomeDir = new File(DECOME_FOLDER_PATH);
		if (!decomeDir.exists()) {
			decomeDir.mkdir();
		}

		File miniDecoDir = new File(MINI_DECO_FOLDER_PATH);
		if (!miniDecoDir.exists()) {
			miniDecoDir.mkdir();
		}

		File decoEmojiDir = new File(DECO_EMOJI_FOLDER_PATH);
		if (!decoEmojiDir.exists()) {
			decoEmojiDir.mkdir();
		}
	}

	/**
	 * The Handler is created on the calling UI thread, so the runnable posted at the end runs
	 * there. The worker requests DECOME, then MINI_DECO, then DECO_EMOJI, and asks for each later
	 * genre only while skipFlag is still false.
	 */
	public void loadDecome() {
		Handler mHandler = new Handler();
		// ダウンロード開始
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// デコメ
				String genre = Defines.TYPE_DECOME;

				TorreviaAPI.postForApiMemberBlogDecomeList(PostActivity.this,
						userID, password, blogID, genre);

				// ミニデコ
				if (!skipFlag) {
					genre = Defines.TYPE_MINI_DECO;
					TorreviaAPI.postForApiMemberBlogDecomeList(PostActivity.this,
							userID, password, blogID, genre);
				}

				// デコ絵文字
				if (!skipFlag) {
					genre = Defines.TYPE_DECO_EMOJI;
					TorreviaAPI.postForApiMemberBlogDecomeList(PostActivity.this,
							userID, password, blogID, genre);
				}

				// 終了処理
				// 表示は、Handlerを利用して表示
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// On error, the OK button also finishes the screen; on success it only
						// closes the dialog. The progress dialog is dismissed in both cases.
						if (skipFlag) {
							AlertDialog.Builder alertDlg = new AlertDialog.Builder(
									PostActivity.this);
							alertDlg.setTitle(errorTitle)
									.setMessage(errorMessage)
									.setCancelable(false)
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
													finish();
												}
											});
							AlertDialog alert = alertDlg.create();
							alert.show();
						} else {
							AlertDialog.Builder alertDlg = new AlertDialog.Builder(
									PostActivity.this);
							alertDlg.setTitle("デコメ画像の取得")
									.setMessage("デコメ画像の取得が完了しました")
									.setCancelable(false)
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert = alertDlg.create();
							alert.show();
						}
						dialog.dismiss();
					}
				});
			}
		});

		thread.start();
	}

	/**
	 * Returns the stored "InitState", or PREFERENCE_INIT when it has never been written.
	 */
	public int getState() {
		// デフォルトのSharedPreferencesを取得します
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// デフォルトのSharedPreferencesから値を取り出します
		int lastLaunchedVersion = pref.getInt("InitState", PREFERENCE_INIT);
		// データを取得
		return lastLaunchedVersion;
	}

	/**
	 * commit writes synchronously, so a getState call made right after it sees the new value.
	 */
	public static void setState(int stateKind, Context context) {
		// デフォルトのSharedPreferencesを取得します
		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// SharedPreferencesへの値の設定します
		pref.edit().putInt("InitState", stateKind).commit();
	}

	/**
	 * The genre picks the category and target folder; any genre other than DECOME or MINI_DECO is
	 * filed as DECO_EMOJI.
	 */
	@Override
	public void postForApiMemberBlogDecomeListSuccesed(
			ArrayList<ImageListBean> array, String genreID) {

		// データの保存

		int deco = -1;
		String basePath = "";

		if (genreID.equals(Defines.TYPE_DECOME)) {
			deco = Defines.CATEGORY_DECOME;
			basePath = DECOME_FOLDER_PATH;
		} else if (genreID.equals(Defines.TYPE_MINI_DECO)) {
			deco = Defines.CATEGORY_MINI_DECO;
			basePath = MINI_DECO_FOLDER_PATH;
		} else {
			deco = Defines.CATEGORY_DECO_EMOJI;
			basePath = DECO_EMOJI_FOLDER_PATH;
		}

		// Each image is saved as img_id plus the extension from Utils.getExtension of its URL. A
		// path outside the genre folder, or any exception while saving, skips that image, so it is
		// never inserted.
		for (int i = 0; i < array.size(); i++) {

			String extension = null;

			// 拡張子を取得
			try {
				extension = Utils.getExtension(array.get(i).getImg_url());

				String decomePath = basePath + File.separator
						+ array.get(i).getImg_id() + extension;
				if (!isInsideFolder(basePath, decomePath)) {
					Log.e(TAG, "invalid decome path: " + decomePath);
					continue;
				}

				// 画像の保存
				Utils.saveDecome(decomePath, array.get(i)
						.getImg_url());
			} catch (Exception e) {
				Log.e(TAG, "getExtension" + e.toString());
				// 保存できなかった画像は登録しない
				continue;
			}

			// 画像情報の保存

			Utils.insertDecome(
					this,
					String.valueOf(array.get(i).getImg_id()) + extension,
					String.valueOf(blogID),
					deco,
					String.valueOf(System.currentTimeMillis()),
					Defines.FLAG_OFF,
					Defines.FLAG_ON,
					basePath,
					array.get(i).getImg_url(),
					array.get(i).getImg_original_tag());

		}

		// preferenceに保存
		PostActivity.setState(PostActivity.PREFERENCE_BOOTED, this);
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix check. Adding the
	 * separator rejects siblings such as DECOME2 and the folder itself. Example: base /r/DECOME
	 * with img_id "../x" resolves to /r/x, which fails the check.
	 */
	private static boolean isInsideFolder(String folderPath, String filePath)
			throws IOException {
		String base = new File(folderPath).getCanonicalPath();
		String target = new File(filePath).getCanonicalPath();
		return target.startsWith(base + File.separator);
	}

	/**
	 * Only records the message and sets skipFlag; the dialog is shown later, by the runnable that
	 * loadDecome posts.
	 */
	public void dataError() {

		// 失敗した場合のメッセージ
		errorTitle = "通信エラー";
		errorMessage = "データ通信ができません。通信設定を確認してやり直して下さい";
		skipFlag = true;
	}

	public void postFailed() {
		// 失敗した場合のメッセージ
		errorTitle = "通信エラー";
		errorMessage = "通信環境のいいところで\n再度アプリを起動してください";
		skipFlag = true;
	}

	/**
	 * OK always closes the dialog and finishes the activity only when doFinish is true.
	 */
	public void showConfirmDialog(String title, String message,
			final boolean doFinish) {
		AlertDialog.Builder adb = new AlertDialog.Builder(PostActivity.this);
		// ダイアログの設定
		adb.setTitle(title);// タイトル設定
		adb.setMessage(message);// 内容(メッセージ)設定

		// OKボタンの設定
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (doFinish) {
					finish();
				}

			}
		});

		// ダイアログを表示

		adb.show();
	}

	/**
	 * Back shows the same confirmation as btnBack instead of reaching super; every other key gets
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			AlertDialog.Builder adb = new AlertDialog.Builder(PostActivity.this);
			// ダイアログの設定
			adb.setTitle("キャンセル");// タイトル設定
			adb.setMessage("記事の内容が消えてしまいますが、よろしいですか？");// 内容(メッセージ)設定

			// ボタンの設定
			adb.setPositiveButton("いいえ", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			adb.setNegativeButton("はい", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					File file = new File(EDIT_FOLDER_PATH);
					file.delete();
					finish();
				}
			});
			// ダイアログを表示

			adb.show();
			ret = false;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Its methods are called from page JavaScript, which Android runs on a thread other than the
	 * UI thread; saveHtml therefore moves its view work onto the UI thread.
	 */
	public class JsObj {
		private Context context;

		public JsObj(Context c) {
			context = c;

		}

		/**
		 * Opens the size screen for one image id; the chosen size comes back under
		 * ACTION_SIZE_CONTROLL and is applied through adjustImage.
		 */
		public void sizeControll(String id) {

			Intent intent = new Intent(context, ImageSizeControll.class);

			intent.putExtra("id", id);

			startActivityForResult(intent, ACTION_SIZE_CONTROLL);

		}

		/**
		 * Does the same as tapping the placeholder: it opens HtmlEditor with the user extras and
		 * the current editHtml.
		 */
		public void editStart() {

			Intent intent = new Intent(context, HtmlEditor.class);
			// ユーザー情報を引き渡す
			intent.putExtra("userID", userID);
			intent.putExtra("password", password);
			intent.putExtra("blogID", blogID);

			intent.putExtra("editHtml", editHtml);

			startActivityForResult(intent, ACTION_EDIT);

		}

		/**
		 * Replaces only the body in POST_JSON with what Utils.getBody derives from the page HTML,
		 * keeping the title and date. A failed read, parse or write is only logged, and the reload
		 * below still runs.
		 */
		public void saveHtml(String html) {
			try {

				String str = Utils.readSDCard(EDIT_FOLDER_PATH
						+ File.separator + Defines.POST_JSON);

				// jsonパース
				DraftBean bean = JSON.decode(str, DraftBean.class);

				String body = Utils.getBody(html, false);

				bean.setBody(body);

				Utils.saveSDCard(EDIT_FOLDER_PATH + File.separator
						+ Defines.POST_JSON, JSON.encode(bean));

			} catch (Exception e) {
				Log.e("saveSDCard", e.toString());
			}

			// The page has saved its body: read it back and show it.
			runOnUiThread(new Runnable() {
				public void run() {
					String json = Utils.readSDCard(EDIT_FOLDER_PATH + File.separator
							+ Defines.POST_JSON);

					// jsonパース
					DraftBean bean = JSON.decode(json, DraftBean.class);

					// Reads the body back from the file rather than using the argument, so the
					// preview always matches what is stored.
					editHtml = bean.getBody();

					StringBuilder builder = new StringBuilder();
					AssetManager am = getResources().getAssets();
					BufferedReader br = null;
					try {
						try {
							InputStream is;
							is = am.open("Header.html");
							br = new BufferedReader(new InputStreamReader(is));
							String lineStr;
							while ((lineStr = br.readLine()) != null) {
								builder.append(lineStr + Defines.NEW_LINE_CHARACTER);
							}
						} finally {
							if (br != null) {
								br.close();
							}
						}
					} catch (IOException e) {
						Toast.makeText(PostActivity.this, "プレビュー表示エラー", Toast.LENGTH_SHORT).show();
					}

					builder.append(editHtml);
					builder.append("</html>");

					// The preview is rebuilt from Header.html in the same way as in
					// onActivityResult, then resized to fill its parent.
					webPreview.loadDataWithBaseURL(imgFolder, builder.toString(),
							"text/html", "UTF-8", null);

					resizeWebView(webPreview);
				}
			});
		}

	}
}

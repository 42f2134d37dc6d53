/*
 * Shows the menu for the blog passed in the "blogData" intent extra and links five tappable rows
 * and a back button to their destinations. Initialize copies the credentials and ids out of that
 * BlogData and builds the page URLs once. The article-creation row opens PostActivity directly,
 * and the other four rows go through startWebViewActivity. That method checks the network, then
 * either opens CustomWebView at once or, when the process-wide LoginSingleton flag is false, runs
 * DoLoginTask behind a spinner and opens the WebView from its onPostExecute.
 */
package jp.co.torrevia.android.appxcroozeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.SocketTimeoutException;

import jp.co.torrevia.android.activity.AppConstant;
import jp.co.torrevia.android.appxcroozeditor.croozhtmleditor.PostActivity;
import jp.co.torrevia.android.libs.ProtocolUtils;

/**
 * BlogMenuActivity.java
 *
 * マイブログメニュー
 */
public class BlogMenuActivity extends Activity {

    /**
     * Menu.FIRST is the first id available for app-defined items, so the single options-menu item
     * takes it.
     */
    private static final int MENUID_LOGIN = Menu.FIRST;

    private AppConstant mAppCon;
    /**
     * Prefix only; each log call appends the method name to form the full tag.
     */
    private String TAG = "# BlogMenuActivity.";
    /**
     * Each URL field holds "" until Initialize assigns it, and nothing assigns it again afterward.
     */
    private String URL_MEMBER_LOGIN = "";
    private String URL_SELECT_DESIGN_MENU = "";
    private String URL_IMAGE_MANAGEMENT_MENU = "";
    private String URL_SELECT_EDIT_MENU = "";
    private String URL_MY_BLOG_TOP = "";

    /**
     * Copied from BlogData in Initialize; DoLoginTask treats "" in either the id or the password
     * as blank and then skips the login request.
     */
    private String mStrPass = "";
    private String mStrId = "";
    private String mStrUniqueId = "";
    private String mStrBlogId = "";
    private String mStrBlogName = "";

    private ImageButton backBtn = null;     //戻る
    private RelativeLayout writingArticlesRL = null;    //記事の作成
    private RelativeLayout editArticlesRL = null;       //記事の編集
    private RelativeLayout imageManageRL = null;        //画像管理
    private RelativeLayout editDesignRL = null;         //ブログデザイン編集
    private RelativeLayout myBlogRL = null;             //マイブログトップ

    /**
     * One spinner shared by every login attempt: startWebViewActivity shows it just before
     * starting DoLoginTask, and onPostExecute dismisses it whatever the result.
     */
    private ProgressDialog proDialog = null;
    /**
     * Replaced in Initialize by the intent extra, so the activity must be started with a
     * "blogData" extra or the getters called there have no object to work on.
     */
    private BlogData blogData = new BlogData();

    // 戻るボタンのリスナ-
    private OnClickListener btnBackListener = new OnClickListener() {

        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 記事の作成
     */
    private OnClickListener writArtListener = new OnClickListener() {
        public void onClick(View v) {

            // Article creation gets the raw id, password and blog id rather than a URL, and it
            // skips both the connectivity check and the login step that the other rows use.
            Intent newActivity = new Intent(BlogMenuActivity.this, PostActivity.class);

            // アクセスに必要な情報を付加
            try {
                newActivity.putExtra("userID", mStrId);
                newActivity.putExtra("password", mStrPass);
                newActivity.putExtra("blogID", mStrBlogId);

                Log.v(TAG + "writArtListener", "mStrId = " + mStrId);
                Log.v(TAG + "writArtListener", "mStrBlogId = " + mStrBlogId);

            } catch (Exception e) {
                Log.e(TAG + "writArtListener", e.toString());
                e.printStackTrace();
            }

            // アクティビティ呼び出し
            startActivityForResult(newActivity, XTorreviaEditConstant.REQUEST_POST); // メニューの記事投稿へ
        }
    };

    /**
     *　記事の追加・更新
     */
    private OnClickListener editArtListener = new OnClickListener() {
        public void onClick(View v) {
            startWebViewActivity(URL_SELECT_EDIT_MENU); // メニューの記事の管理へ
        }
    };

    /**
     *  画像管理
     */
    private OnClickListener imageManageListener = new OnClickListener() {
        public void onClick(View v) {
            startWebViewActivity(URL_IMAGE_MANAGEMENT_MENU); // メニューの素材管理へ
        }
    };

    /**
     *　ブログデザイン編集
     */
    private OnClickListener editDesignListener = new OnClickListener() {
        public void onClick(View v) {
            startWebViewActivity(URL_SELECT_DESIGN_MENU); // ブログデザインの編集へ
        }
    };

    /**
     *　マイブログトップ
     */
    private OnClickListener myBlogListener = new OnClickListener() {
        public void onClick(View v) {
            startWebViewActivity(URL_MY_BLOG_TOP); // マイブログのトップへ
        }
    };

    /**
     * オンクリエイト
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which Initialize calls, so this
        // order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 初期処理
        Initialize();
    }

    /**
     * 初期処理
     */
    private void Initialize() {
        // 画面の作成
        setContentView(R.layout.menu);

        // 各種共通宣言
        mAppCon = new XTorreviaEditConstant();
        blogData = (BlogData)getIntent().getSerializableExtra("blogData");

        // プログレスダイアログの初期化
        proDialog = new ProgressDialog(this);

        // Not cancelable, so the user cannot close the spinner while the login task is still
        // running; only onPostExecute closes it.
        proDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        proDialog.setMessage("Please wait...");
        proDialog.setCancelable(false);

        // タイトルの設定
        TextView blogName = (TextView) findViewById(R.id.blog_name);
        // The header shows getBlogTitle, while the my-blog URL below uses getBlogName, a separate
        // value.
        blogName.setText(blogData.getBlogTitle());

        backBtn = (ImageButton) findViewById(R.id.btnBack);
        backBtn.setOnClickListener(btnBackListener);

        // ボタンを取得
        writingArticlesRL = (RelativeLayout) findViewById(R.id.writing_articles);
        editArticlesRL = (RelativeLayout) findViewById(R.id.edit_articles);
        imageManageRL = (RelativeLayout) findViewById(R.id.image_management);
        editDesignRL = (RelativeLayout) findViewById(R.id.edit_design);
        myBlogRL = (RelativeLayout) findViewById(R.id.my_blog);

        // ボタンにリスナーを登録
        writingArticlesRL.setOnClickListener(writArtListener); // 記事の作成
        editArticlesRL.setOnClickListener(editArtListener); // 記事の編集
        imageManageRL.setOnClickListener(imageManageListener); // 画像の管理
        editDesignRL.setOnClickListener(editDesignListener); // ブログデザイン編集
        myBlogRL.setOnClickListener(myBlogListener); // マイブログトップ

        // クライアント認証用文字列
        mStrId = blogData.getStrId();
        mStrPass = blogData.getStrPass();
        mStrUniqueId = blogData.getStrUniqueId();

        // Webアクセスの為URL用文字列を取得
        mStrBlogId = blogData.getBlogId();
        mStrBlogName = blogData.getBlogName();

        // URLを生成
        URL_MEMBER_LOGIN = ProtocolUtils.makeUrl(this, R.string.url_member_login, new XTorreviaEditConstant());
        // Uses the local makeUrl with the blog name as a path segment rather than a string
        // resource.
        URL_MY_BLOG_TOP = makeUrl(this, mStrBlogName, new XTorreviaEditConstant()); //ブログ名を使用

        // The edit-menu URL is the only resource-based page URL that gets no blog id appended.
        URL_SELECT_EDIT_MENU = ProtocolUtils.makeUrl(this, R.string.url_select_edit_menu, new XTorreviaEditConstant());
        // The blog id is appended with no separator, so any separator it needs has to be part of
        // the resource string itself.
        URL_SELECT_DESIGN_MENU = ProtocolUtils.makeUrl(this, R.string.url_select_design_menu, new XTorreviaEditConstant()) + mStrBlogId; //ブログIdを使用
        URL_IMAGE_MANAGEMENT_MENU = ProtocolUtils.makeUrl(this, R.string.url_image_management_menu, new XTorreviaEditConstant()) + mStrBlogId; //ブログIdを使用

        Log.v(TAG + "Initialize()", "URL_SELECT_EDIT_MENU = " + URL_SELECT_EDIT_MENU);
        Log.v(TAG + "Initialize()", "URL_SELECT_DESIGN_MENU = " + URL_SELECT_DESIGN_MENU);

    }

    /**
     * ブログトップURL作成
     */
    private String makeUrl(Context context, String blogName, AppConstant appCon) {

        // Resolves the string resources named by the constant's scheme and host ids, then adds "/"
        // and the blog name; scheme text S, host text H and the name "abc" give S + H + "/abc".
        StringBuilder strBuf = new StringBuilder(256);
        strBuf.append(context.getString(appCon.getUrlScheme()));
        strBuf.append(context.getString(appCon.getUrlHost()));
        strBuf.append("/" + blogName);

        return strBuf.toString();
    }

    /**
     * 接続状況を確認
     */
    private boolean checkConnect(){
        // ネット接続をしている場合はtrue
        // していない場合はfalse
        boolean connect = false;

        // getActiveNetworkInfo returns null when no network is active, which is why the check
        // below tests for null before isConnected.
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = cm.getActiveNetworkInfo();

        // ネット接続状態確認
        if (nInfo != null && nInfo.isConnected()){
            connect = true;
        } else {
            connect = false;
        }
        return connect;
    }

    /**
     * WebViewＡｃｔｉｖｉｔｙ呼び出し
     */
    private void startWebViewActivity(String url) {

        Log.v(TAG + "startViewActivity()", "start");

        // When offline, only the toast is shown; neither the login nor the page change takes
        // place.
        if (checkConnect()) {

            // LoginSingleton keeps the flag in a static field for the whole process, so after one
            // successful login later taps skip the login task.
            if (!LoginSingleton.getInstance().isLoginStatus()){
                // ログインされていない場合ログインを実行。
                proDialog.show();
                // The task keeps the requested URL so that onPostExecute can open that same page
                // once the login ends.
                new DoLoginTask(url).execute();

            } else {
                // ログインされている場合はそのまま遷移。
                Intent intent = new Intent(BlogMenuActivity.this, CustomWebView.class);

                intent.putExtra("url", url);
                intent.putExtra("id", mStrId);
                intent.putExtra("pass", mStrPass);
                intent.putExtra("uniqueId", mStrUniqueId);
                intent.putExtra("loginStatus", LoginSingleton.getInstance().isLoginStatus());

                // REQUEST_WEB_VIEW is shared with the post-login path in DoLoginTask, so both ways
                // of opening the WebView return under the same code.
                startActivityForResult(intent, XTorreviaEditConstant.REQUEST_WEB_VIEW);
            }
        } else {
            // 再接続を明示的に促す
            // 接続されていない場合
            Toast.makeText(this, "通信環境の良い場所で再度お試しください。", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ダイアログの表示
     */
    private void showDialog(String eMessage) {

        // Pressing OK sets RESULT_OK as this activity's result but does not finish it, so the user
        // stays on the menu.
        Dialog dialog = new Dialog(this);
        AlertDialog.Builder ad = new AlertDialog.Builder(this);
        ad.setMessage(eMessage);
        ad.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setResult(RESULT_OK);
                    }
                });
        dialog = ad.create();
        dialog.show();

    }

    /**
     * ログインスレッド
     *
     */
    public class DoLoginTask extends AsyncTask<Void, Integer, Integer> {

        /**
         * Page to open once the login succeeds; set once in the constructor.
         */
        private String mUrl = "";

        public DoLoginTask(String url){
            mUrl = url;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // ID・PASSWORDが空の場合はエラー
            if (!"".equals(mStrId) && !"".equals(mStrPass)) {
                try {
                    // ログインリクエスト
                    UtilAccess ua = new UtilAccess(BlogMenuActivity.this, mStrUniqueId, new XTorreviaEditConstant());
                    // The stored status is whatever doLogin returns, so a false result with no
                    // exception still yields ERR_NONE and opens the WebView with loginStatus false.
                    LoginSingleton.getInstance().setLoginStatus(ua.doLogin(URL_MEMBER_LOGIN, mStrId, mStrPass));
                } catch (Exception ex) {

                    Log.e(TAG + "responseResult : ", ex.toString());

                    // Only an exception whose message is exactly "Wrong ID or Pass..." counts as
                    // bad credentials; every other exception becomes ERR_BAD_STATE.
                    if ("Wrong ID or Pass...".equals(ex.getMessage())) {
                        return AppConstant.ERR_WRONG_IDPW;
                    } else {

                        // The message built below is not returned or shown; ERR_BAD_STATE always
                        // shows msg_bad_state.
                        String message;
                        if (ex.getLocalizedMessage() == null) {
                            if (ex instanceof SocketTimeoutException) {
                                message = getString(R.string.msg_timeout);
                            } else {
                                message = String.format(getString(R.string.msg_communication_failure_string),
                                        getString(R.string.msg_bad_state));
                            }
                        } else {
                            message = String.format(getString(R.string.msg_communication_failure_string),
                                    ex.getLocalizedMessage());
                        }

                        return AppConstant.ERR_BAD_STATE;
                    }
                }
            } else {
                return AppConstant.ERR_BLANK_IDPW;
            }
            // Reached only when doLogin returned without throwing, whatever value it returned.
            return AppConstant.ERR_NONE;
        }

        /**
         * Runs on the UI thread; the spinner is dismissed first so it closes on both the success
         * path and the error path.
         */
        protected void onPostExecute(Integer result) {
            // Webアクセス遷移
            proDialog.dismiss();

            // ログイン正常終了の場合（画面遷移）
            if (result == AppConstant.ERR_NONE) {
                // WebView起動
                Intent intent = new Intent(BlogMenuActivity.this, CustomWebView.class);
                intent.putExtra("url", mUrl);
                intent.putExtra("id", mStrId);
                intent.putExtra("pass", mStrPass);
                intent.putExtra("uniqueId", mStrUniqueId);
                // Passes on whatever doLogin stored, which may be false even on this success path.
                intent.putExtra("loginStatus", LoginSingleton.getInstance().isLoginStatus());

                // Both ways of opening the WebView use REQUEST_WEB_VIEW, so its result comes back
                // under one request code.
                startActivityForResult(intent, XTorreviaEditConstant.REQUEST_WEB_VIEW);
            } else {
                // 全てエラー・ログイン失敗時の処理
                errMessage(result);
            }
        }

        // エラーメッセージ出力
        private void errMessage(Integer errCode){

            // Any other code shows nothing.
            if (errCode == AppConstant.ERR_WRONG_IDPW) {
                // ログイン失敗
                showDialog(getString(R.string.msg_wrong_idpw) + "。\n" + "メニューボタンからログイン画面に戻って確認してください。");
            } else if (errCode == AppConstant.ERR_BLANK_IDPW) {
                // 空だった場合エラー
                showDialog(getString(R.string.msg_blank_idpw) + "。\n" + "メニューボタンからログイン画面に戻って確認してください。");
            } else if (errCode == AppConstant.ERR_BAD_STATE) {
                // その他のエラー
                showDialog(getString(R.string.msg_bad_state));
            }
        }

    }

    /**
     * オプションメニュー・ログイン画面へ
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);

        // This is the only options-menu item: it has no group and no set order, and its label
        // leads back to the login screen.
        MenuItem item0 = menu.add(Menu.NONE, MENUID_LOGIN, Menu.NONE, "ログイン画面へ");
        // Sets '0' as the numeric shortcut and 'b' as the letter shortcut.
        item0.setShortcut('0', 'b');
        item0.setIcon(android.R.drawable.ic_menu_revert);
        return true;
    }

    /**
     * オプションメニュー・各メニュー処理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        super.onOptionsItemSelected(menuItem);

        try {
            switch (menuItem.getItemId()) {

            // ログイン画面へ
            case MENUID_LOGIN:
                // Clearing the shared flag first means any later WebView tap runs the login task
                // again.
                LoginSingleton.getInstance().setLoginStatus(false);

                Intent intent = new Intent(BlogMenuActivity.this, XTorreviaLoginActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, if the login activity is already in the back
                // stack, the activities above it, this one included, are finished and it is
                // brought to the front.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Tells the login screen which activity opened it; the key and the value are the
                // same string.
                intent.putExtra("BlogMenuActivity", "BlogMenuActivity");
                startActivityForResult(intent, 1);

                break;
            }

        } catch (Exception e) {
            // Any exception while handling the selection closes this menu screen.
            e.printStackTrace();
            finish();
        }

        // Returns true for every item id, so every selection is reported as handled.
        return true;
    }

}

/*
 * Links a WebView page to a native dialog for emoji-capable text input. pageInitialize injects a
 * bundled raw script and calls setAction(). The page then signals through URLs that the host hands
 * to dispatchUrl, which opens the dialog with any preset text. The dialog's button sends the
 * edited text back through setValue(...). Dismissal calls initFocus() and clears the flag that
 * stops a second dialog from opening. The context and WebView are fixed at construction and used
 * by every call.
 */
package jp.co.torrevia.android.libs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

/**
 * JavaScript、WebViewのインターフェース.
 */
public class JavaScriptInterface {

    /** コンテキスト. */
    private Context mContext;

    /** WebView. */
    private WebView mWeb;

    /** ダイアログ表示済みフラグ. */
    private boolean mShowedDialog = false;

    /** エモジ入力ダイアログ. */
    private AlertDialog mDialog;

    /**
     * コンストラクタ.
     * @param context  Context
     * @param web WebView
     */
    public JavaScriptInterface(final Context context, final WebView web) {
        this.mContext = context;
        this.mWeb = web;
    }

    /**
     * ページ読み込み初期化.
     * スクリプトをWebViewへ読み込ませる
     *
     */
    public void pageInitialize() {
        // The raw script is loaded before setAction() runs, so these two loads must stay in this
        // order.
        mWeb.loadUrl("javascript:" + rawFileToScript(R.raw.emoji_input));
        mWeb.loadUrl("javascript:setAction()");
    }

    /**
     * URL解析.
     * URLから次に行うアクションを解析する
     *
     * @param url String
     */
    public void dispatchUrl(final String url) {
        String decodeUrl;
        try {
            decodeUrl = URLDecoder.decode(url, "UTF-8");
            // For "app:emoji:showDialog:hi", the first two tokens are skipped and "showDialog" is
            // the action. Fewer than three colon-separated parts make nextToken throw, and a
            // malformed % escape makes decode throw; neither is caught here.
            StringTokenizer st = new StringTokenizer(decodeUrl, ":");
            st.nextToken();
            st.nextToken();
            String action = st.nextToken();
            if (action.equals("showDialog")) {
                // ダイアログ起動
                String value = "";
                if (st.countTokens() > 0) {
                    // nextToken("") switches to no delimiters and returns the whole rest, ":hi:x".
                    // substring(1) drops the leading colon, so colons inside the value survive as
                    // "hi:x". A trailing lone ":" counts as no token, leaving the value empty.
                    value = (value + st.nextToken("")).substring(1);
                }
                showDialog(value);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * ダイアログ表示.
     * 絵文字入力用ダイアログを表示する。
     * @param value String
     */
    private void showDialog(final String value) {
        // The flag is cleared only in onDismiss, so calls arriving while the dialog is open are
        // ignored.
        if (!this.mShowedDialog) {
            this.mShowedDialog = true;
            LayoutInflater factory = LayoutInflater.from(this.mContext);
            final View view = factory.inflate(R.layout.emoji_input_dialog, null);
            final EditText editText = (EditText) view.findViewById(R.id.edit_emoji_input);
            Bundle bundle = editText.getInputExtras(true);
            if (bundle != null) {
                bundle.putBoolean("allowEmoji", true);
            }
            editText.setText(value);
            editText.setSelection(value.length());
            Button setButton = (Button) view.findViewById(R.id.btn_emoji_input);

            setButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Backslashes are doubled first so the escapes added afterwards aren't doubled
                    // again. For example, it's becomes it\'s, which keeps the text a valid
                    // single-quoted JavaScript literal.
                    final String wkStr = editText.getText().toString().replace("\\", "\\\\")
                        .replace("\n", "\\n")
                        .replace("\t", "\\t")
                        .replace("'", "\\'");
                    mWeb.loadUrl("javascript:setValue('" + wkStr + "')");

                    InputMethodManager inputMethodManager =
                        (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mDialog.dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
            builder.setView(view);
            this.mDialog = builder.create();
            this.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(final DialogInterface dialog) {
                    mWeb.loadUrl("javascript:initFocus()");
                    mShowedDialog = false;
                }
            });
            this.mDialog.show();
            // The soft-input mode is set on the dialog's window after show().
            this.mDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
    /**
     * R.rawのリソースをスクリプトファイルとして文字列に変換する.
     * @param resourceId リソースID
     * @return 文字列
     */
    private String rawFileToScript(final int resourceId) {
        String line = "";
        StringBuilder sb = new StringBuilder();

        try {
            InputStream is = mContext.getResources().openRawResource(resourceId);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            // Lines are joined without separators, so the raw script must not rely on line breaks,
            // such as // comments or statements without semicolons.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}

/*
 * Edits a blog post body as styled text in an EditText and turns it back into HTML when the user
 * taps Done. HTML passed in the starting intent is converted to spans. The toolbar handlers swap a
 * panel under the menu bar and add alignment, colour, size, marquee, link and image spans to the
 * selection. A TextWatcher gives newly inserted text the current size, colour and alignment, and
 * turns pasted <img> tags into ImageSpans. Done walks every character's spans to build HTML,
 * writes it into the draft JSON's body and returns it to the caller; decoration image lists come
 * from a local database and can be refreshed through a background API call whose callbacks set
 * shared error fields.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.torrevia.android.appxcroozeditor.TorreviaAPI.TorreviaAPI;
import jp.co.torrevia.android.appxcroozeditor.TorreviaAPI.ImageListBean;
import jp.co.torrevia.android.appxcroozeditor.R;
import jp.co.torrevia.android.appxcroozeditor.Utils.ImageUtils;
import jp.co.torrevia.android.appxcroozeditor.Utils.Utils;

import net.arnx.jsonic.JSON;

/***********************************************
 ■■クラス名■■ HtmlEditor.java

 ■■処理概要■■ HtmlEditor

 ************************************************/
public class HtmlEditor extends Activity implements TorreviaAPI.PostForApiMemberBlogDecomeListInterface {

	/**
	 * 初期定数
	 */
	private final String TAG = HtmlEditor.class.getSimpleName() ;

    /**
     * Maps each menu button id to the panel layout that menuClick inflates for it. onCreate fills
     * it from arrayID and arrayLayout at matching indexes. It is static, so it is shared by every
     * instance, and putting the same pairs again on a later onCreate leaves it unchanged.
     */
    private static Map<Integer, Integer> mapLayout = new HashMap<Integer, Integer>();

    /**
     * Colour cells per row in the colour picker. A 15-colour list gives rows of 6, 6 and 3, and
     * the last row is padded with 3 invisible cells so all cells keep the same width.
     */
    private static final int COLORS_IN_LINE = 6;

    /**
     * Editor background as a "#rrggbb" string. It is set to white in onCreate, changed by the
     * colour picker or the static setter, and written into the body style attribute on Done.
     */
    private static String backgroundColor;
    /**
     * Pixel size applied to the whole EditText in onCreate; public and static so it can be read
     * without an instance.
     */
    public static int defaultTextSize;
    private static float selectedSize;

    /**
     * Lets menuClick read layoutMenu's top only on the first menu press; that value is reused as
     * the panel's top margin on every later press.
     */
    private boolean firstPressed = true;
    private int menuHeight;
    /**
     * Height in pixels given to every inflated bottom panel, read from the bottom_height
     * dimension.
     */
    private int bottomHeight;
    /**
     * Panel currently attached to layoutBottom, or null when none is shown. Every path that shows
     * a panel first removes the one held here, and a touch on the editor removes it too.
     */
    private LinearLayout layoutTouch;
    /**
     * Root of the last inflated panel layout; only its layoutTouch child is attached to the
     * screen.
     */
    View myView = null;
    /**
     * Id of the last menu button pressed. btnInput means typing mode, and onStop removes the panel
     * only when the mode is something else.
     */
    private int mode = R.id.btnInput;
    /**
     * Set to myDecomeButton when a decoration list is shown; deleteOldDecome reads it to pick the
     * extra flag condition for its DELETE.
     */
    private int subMenu;
    /***** 連打防止フラグ *****/
    private boolean isPressed = false ;

    /**
     * Preview text in the colour picker, tinted with fontColor whenever a font colour is picked.
     */
    private TextView selectedColor;
    /**
     * Pixel size that AbsoluteSizeSpan gives to newly inserted text and to a selection when the
     * seek bar moves. The starting 28 matches seek position 4, the starting saveProgress.
     */
    private int fontSize = 28;
    /**
     * Colour given to new text by the TextWatcher and to a selection by the colour picker.
     */
    private String fontColor = "#000000";
    /**
     * When false, the TextWatcher gives the inserted text no size or colour spans. It is cleared
     * when a pasted <img> tag has no ImageSpan, and again before the setText that follows an image
     * conversion. It goes back to true after each pass.
     */
    private boolean decorateFlag = true;
    /**
     * View id of the highlighted colour cell, or 0 when none is highlighted. Cell ids start at 1,
     * so 0 can never match a real cell.
     */
    private int saveButtonId = 0;
    /**
     * Alignment the TextWatcher gives to new text; the three align buttons in decorationClick set
     * it.
     */
    private Alignment textAlignment = Alignment.ALIGN_NORMAL;
    private SeekBar sizeSeek;
    /**
     * Seek bar position kept across panel rebuilds and restored by setLayoutDecoration; position 4
     * maps to 28 px.
     */
    private int saveProgress = 4;
    private ImageButton alignLeftButton;
    private ImageButton alignCenterButton;
    private ImageButton alignRightButton;
    private TextView currentColor;

    private HorizontalScrollView menuScrollView;
    private LinearLayout layoutMenu;
    private LinearLayout layoutBottom;
    private EditText editText;
    private ImageButton btnCancel;
    private ImageButton btnDone;
    private InputMethodManager imm;
    private LayoutInflater inflater;

    /**
     * arrayID and arrayLayout must keep the same length and order, because mapLayout pairs them
     * index by index. btnInput is not listed, and menuClick never inflates a layout for it.
     */
    int[] arrayID = {R.id.btnImage, R.id.btnDecome, R.id.btnMiniDeco, R.id.btnDecoEmoji, R.id.btnDecoration};
    int[] arrayLayout = {R.layout.layout_image, R.layout.layout_decome, R.layout.layout_mini_deco, R.layout.layout_deco_emoji, R.layout.layout_decoration};

    // 文字色のカラーテーブル
    String[] colorList1 = {"#ffffff", "#dddddd", "#e7cfaf", "#c0c0c0", "#cdbca9", "#c7ac8c", "#cc9966", "#a38b6e", "#808080", "#666666", "#996633", "#786042", "#333333", "#800000", "#000000"};
    /**
     * Each list holds 15 "#rrggbb" strings parsed with Color.parseColor. decorationClick hands
     * lists 1 to 5 to setColorList for both the text colour and the background colour pickers.
     */
    String[] colorList2 = {"#fbecf7", "#fddded", "#fdc1df", "#ffcccc", "#ff99cc", "#ff66cc", "#ff9999", "#ff00ff", "#ff6699", "#ff7c80", "#ff00cc", "#ff1493", "#ff3366", "#ff0066", "#cc0066"};
    String[] colorList3 = {"#efe0fe", "#cc99ff", "#dda0dd", "#cc66ff", "#cc66cc", "#9966ff", "#9966cc", "#cc00ff", "#9900ff", "#cc00cc", "#993399", "#9900cc", "#6600cc", "#800080", "#660099"};
    String[] colorList4 = {"#fde6c2", "#ffff99", "#ffff66", "#ffff00", "#fa8072", "#ffd700", "#ff6666", "#ffa500", "#fe7b24", "#ff6633", "#ff6600", "#ff3300", "#dc143c", "#ff0000", "#cc0000"};
    String[] colorList5 = {"#e0ffff", "#cdebff", "#99ccff", "#87ceeb", "#9999ff", "#00ffff", "#6699cc", "#6699cc", "#00ced1", "#0099ff", "#0066ff", "#0066cc", "#336699", "#0000ff", "#000080"};
    String[] colorList6 = {"#ccffcc", "#ccff66", "#98fb98", "#66ff99", "#cccc66", "#9acd32", "#99ff00", "#33cc33", "#008080", "#808000", "#669900", "#00ff00", "#336600", "#008000", "#003333"};

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them.
     */
    private final static int ACTION_PICK_IMAGE = 0;
    private final static int ACTION_ADD_LINK = 1;
    private final static int ACTION_PHOTOGRAPHING = 2;

    /***** ログイン情報 *****/
    private String userID;
    /**
     * Sent along with userID and blogID to the decoration list API when the refresh button is
     * pressed.
     */
    private String password;
    /**
     * Scopes the decoration database queries and is used as a folder name in the src paths of
     * inserted images.
     */
    private String blogID;

    /***** Uri *****/
    private Uri mSelectImage;
    /**
     * True while an image insertion is pending. It is set before leaving for the camera or
     * gallery, and before the setText of a decoration button. The next afterTextChanged then
     * restores the saved selection and skips the alignment and decoration steps. That callback
     * clears it, and so does a cancelled pick.
     */
    private boolean pasteImage = false;
    /**
     * Selection saved before leaving for the camera or gallery. The image goes in at the smaller
     * end, and both values then move forward by the length of the inserted tag.
     */
    private int curStart;
    private int curEnd;

    /***** APIレスポンス情報 *****/
    private String strUrl;
    private String strAPIErrorTitle;
    private String strAPIErrorMessage;
    /**
     * Set by the API callbacks while the refresh thread runs, and read by the Runnable that thread
     * posts to the UI thread afterwards.
     */
    private boolean flgAPIError;

    /*****
     * ■■メソッド名■■ onCreate
     * ■■処理概要■■ 本文編集画面起動処理
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
   		// Starts editor setup: read the login values, build the panel map, set the editor's size
   		// and colour, load any HTML, and attach the listeners.
   		super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        // 前画面から指定された値を取得
        Intent intent = getIntent();
        // With no extras the login fields stay null; menuClick then puts the NULL keyword in place
        // of the blog id in its queries.
        if (intent != null) {
            userID = intent.getStringExtra("userID");
            password = intent.getStringExtra("password");
            blogID = intent.getStringExtra("blogID");
        }

        // レイアウト選択のためのMapを初期化
        for (int i = 0; i < arrayID.length; i++) {
            // Pairs each menu button id with its panel layout by index.
            mapLayout.put(arrayID[i], arrayLayout[i]);
        }

        // 本文領域設定を初期化
        backgroundColor = "#ffffff";
        // Matches the default fontSize, so unstyled and newly styled text start out the same size.
        defaultTextSize = 28;

        // Used as the height of every bottom panel created later.
        bottomHeight = getResources().getDimensionPixelSize(R.dimen.bottom_height);

        menuScrollView = (HorizontalScrollView) findViewById(R.id.menuScrollView);
        editText = (EditText) findViewById(R.id.editText);
        btnCancel = (ImageButton) findViewById(R.id.btnCancel);
        btnDone = (ImageButton) findViewById(R.id.btnDone);
        layoutMenu = (LinearLayout) findViewById(R.id.layoutMenu);
        layoutBottom = (LinearLayout) findViewById(R.id.layoutBottom);
        layoutTouch = (LinearLayout) findViewById(R.id.layoutTouch);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        /***** 前の画面から引き継いだ値を取得して包含 *****/
        String html = getIntent().getStringExtra("editHtml");
        // Utils.htmlToRichText fills editText with spans from the given HTML, with the default
        // display passed along. The background is reset just above and only applied to editText
        // below, so a colour stored through the static setBackgroundColor in between is the one
        // the editor shows.
        if (html != null) {
            // ディスプレイ情報取得
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Utils.htmlToRichText(editText, html, this, display);
        }

        // COMPLEX_UNIT_PX makes 28 a pixel size, the same unit AbsoluteSizeSpan uses for fontSize.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize);
        editText.setBackgroundColor(Color.parseColor(backgroundColor));
        // A touch on the text closes any open panel and returns to typing mode. Returning false
        // lets EditText handle the touch as usual, so the cursor still moves.
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (layoutTouch != null) {
                    layoutBottom.removeView(layoutTouch);
                    layoutTouch = null;
                }
                mode = R.id.btnInput;
                return false;
            }
        });
        // onTextChanged records where text was inserted and how much. afterTextChanged then fixes
        // alignment, converts pasted <img> tags into ImageSpans, and adds size and colour spans.
        // The setText calls inside it run this watcher again for the whole text.
        editText.addTextChangedListener(new TextWatcher() {
            // Start of the last change and the number of characters it inserted; a pure deletion
            // leaves pasteCount at 0.
            int pasteStart;
            int pasteCount;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                pasteStart = start;
                pasteCount = count;
            }

            public void afterTextChanged(Editable s) {
                Spannable str = editText.getText();
                
                // After an image insertion, put the cursor back at the saved curStart/curEnd,
                // which onActivityResult has already moved past the inserted tag.
                if (pasteImage) {
                    editText.setSelection(curStart, curEnd);
                }

                // カーソル位置を取得
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();

                // 範囲指定時には小さい方をstart、大きい方をendにするように変更
                if (start > end) {
                    int tmp = start;
                    start = end;
                    end = tmp;
                }

                CharSequence input = str.toString();

                // pasteStart and pasteCount come from onTextChanged; a count above zero means
                // characters were inserted (typed or pasted), and the new text gets the current
                // alignment. A picture goes in through setText, which keeps each line's alignment.
                if (pasteCount > 0 && !pasteImage) {
                    // The whole text is what was just inserted, for example the first character
                    // typed into an empty editor (start 0, count 1, length 1). The alignment span
                    // then covers exactly that range.
                    if (input.length() == pasteCount) {
                        s.setSpan(new AlignmentSpan.Standard(textAlignment), pasteStart, pasteStart + pasteCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    } else if ((getEndOfSentence(str.toString(), end) - getStartOfSentence(str.toString(), end)) <= pasteCount) {
                        int asStart = getStartOfSentence(editText.getText().toString(), start);
                        int asEnd = getEndOfSentence(editText.getText().toString(), start);
                        s.setSpan(new AlignmentSpan.Standard(textAlignment), asStart, asEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        // With the cursor at the very end there is no following character whose
                        // alignment could be copied.
                        if (end == input.length()) {
                            // 貼付け処理を行わない
                        } else {
                            // Otherwise the AlignmentSpans on the character after the cursor are
                            // set again from the line start to the cursor. setSpan on a span
                            // already in the text changes that span's range rather than adding a
                            // copy.
                            AlignmentSpan[] as = str.getSpans(end, end + 1, AlignmentSpan.class);
                            int asStart = getStartOfSentence(editText.getText().toString(), start);
                            for (int j = 0; j < as.length; j++) {
                                s.setSpan(as[j], asStart, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }
                }
                // Image insertions already carry their ImageSpan, so tag scanning and decoration
                // are skipped for them.
                if (!pasteImage) {
                    // 飾りの設定
                    boolean flgReset = false;
                    // New ImageSpans go onto a copy, which is pushed back with a single setText
                    // once scanning ends.
                    SpannableStringBuilder ssb = new SpannableStringBuilder(s);
                    // Only the inserted range is scanned; a deletion gives an empty string and the
                    // loop stops at once.
                    String pasteString = ssb.toString().substring(pasteStart, pasteStart + pasteCount);

                    // 画像パスを取得するための初期化
                    int searchStart = 0;
                    int imgStart;
                    int imgEnd;
                    // ペースト情報に画像（imgタグ）を含むかどうか
                    do {
                        // Offsets here are relative to pasteString; pasteStart is added to them
                        // when spans are set on ssb.
                        imgStart = pasteString.indexOf("<img", searchStart);
                        imgEnd = pasteString.indexOf(">", imgStart);

                        // The scan ends at the first '<img' with no closing '>' after it, or when
                        // no '<img' is left.
                        if (imgStart == -1 || imgEnd == -1) {
                            break;// 繰り返し処理終了
                        }

                        // 画像の場合はImageSpanが設定されているかどうかチェック
                        ImageSpan is[] = ssb.getSpans(pasteStart + imgStart, pasteStart + imgEnd + 1, ImageSpan.class);

                        if (is.length == 0) {
                            // ImageSpanが設定されていない場合
                            decorateFlag = false; // 飾りを設定しない

                            // srcタグとwidthタグのint値を取得
                            int srcStart = pasteString.indexOf("src=", imgStart);
                            int widthStart = pasteString.indexOf("width=", imgStart);
                            // src and width must both appear inside this tag, before its '>';
                            // otherwise the tag stays plain text.
                            if (srcStart != -1 && srcStart < imgEnd && widthStart != -1 && widthStart < imgEnd) {
                                // The closing quote is searched after 'src="' (five characters)
                                // and after 'width="' (seven characters).
                                int srcEnd = pasteString.indexOf("\"", srcStart + "src=\"".length());
                                int widthEnd = pasteString.indexOf("\"", widthStart + "width=\"".length());
                                if (srcEnd != -1 && srcEnd < imgEnd && widthEnd != -1 && widthEnd < imgEnd) {
                                    // The index skips "src=\"." (six characters), so the leading
                                    // dot of a "./..." path is dropped and the remainder is
                                    // appended to Defines.TORREVIA_FOLDER_PATH; a src without that
                                    // dot loses its first real character.
                                    srcStart = srcStart + "src=\".".length();
                                    widthStart = widthStart + "width=\"".length();
                                    // Example: for '<img src="./a/b.png" ...', srcStart becomes
                                    // 11, so fileName is "/a/b.png" and the file read is the
                                    // folder path followed by "/a/b.png".
                                    String fileName = pasteString.substring(srcStart, srcEnd);
                                    // decodeFile gives null for a missing or undecodable file, and
                                    // the tag then stays text.
                                    Bitmap bmp = BitmapFactory.decodeFile(Defines.TORREVIA_FOLDER_PATH + fileName);

                                    // width属性は無視
                                    String strWidth = pasteString.substring(widthStart, widthEnd);
                                    // "100px" becomes "100" before parsing.
                                    strWidth = strWidth.replace("px", "");
                                    // The value read here is not used afterwards, so a width that
                                    // is not plain digits (such as "50%") is passed over.
                                    int width = 0;
                                    try {
                                        width = Integer.valueOf(strWidth).intValue();
                                    } catch (NumberFormatException e) {
                                        // 数値でないwidthもそのまま続ける
                                    }

                                    if (bmp != null) {
                                        // リサイズ対応
                                        // ディスプレイ情報取得
                                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                                        Display display = wm.getDefaultDisplay();

                                        // 画像リサイズ
                                        if (bmp.getWidth() >= (int) (display.getWidth() * 0.9)) {
                                            Bitmap resizedBmp = ImageUtils.resizeBitmapToDisplaySize(
                                                    HtmlEditor.this, bmp);
                                            ImageSpan iSpan = new ImageSpan(HtmlEditor.this, resizedBmp, ImageSpan.ALIGN_BASELINE);
                                            // The span covers the whole tag text, so the tag is
                                            // drawn as one image and is written out as-is on Done.
                                            ssb.setSpan(iSpan, pasteStart + imgStart, pasteStart + imgEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            // メモリ解放
                                            bmp.recycle();
                                        } else {
                                            ImageSpan iSpan = new ImageSpan(HtmlEditor.this, bmp, ImageSpan.ALIGN_BASELINE);
                                            ssb.setSpan(iSpan, pasteStart + imgStart, pasteStart + imgEnd + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                        // At least one tag was converted, so the copy holding the
                                        // new spans must replace the editor text.
                                        flgReset = true;
                                    }
                                }
                            }
                            // ImageSpanが設定されている場合はなにもしない
                        }
                        // The next search starts from this tag's '>', so each tag is visited once.
                        searchStart = imgEnd;
                    } while (true);
                    // 前回の飾りを設定して貼付けしたものにさらに飾りを設定する場合
                    if (pasteCount > 0 & decorateFlag) {
                        s.setSpan(new AbsoluteSizeSpan(fontSize), pasteStart, pasteStart + pasteCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        s.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)), pasteStart, pasteStart
                                + pasteCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Reset for the next change. The branch below clears it again only for the
                    // nested run that setText starts.
                    decorateFlag = true;
                    // 画像設定後の再設定
                    if (flgReset) {
                        decorateFlag = false;
                        // setText reruns this watcher over the whole text. decorateFlag is false
                        // for that run, so it adds no size or colour to everything, and the tags
                        // it finds already carry their ImageSpans.
                        editText.setText(ssb);
                        // Cursor goes to just after the inserted text.
                        editText.setSelection(pasteStart + pasteCount);
                    }
                }
                // Cleared on every pass, so the saved selection is restored once at most.
                pasteImage = false;
            }
        });
        inflater = LayoutInflater.from(this);

        // キャンセルボタン
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 確認ダイアログ
                AlertDialog.Builder adb = new AlertDialog.Builder(HtmlEditor.this);
                adb.setTitle("キャンセル");
                adb.setMessage("本文入力を終了しますか？");
                adb.setPositiveButton("いいえ",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.cancel();
                            }
                        });
                adb.setNegativeButton("はい",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int arg1) {
                                finish();
                            }
                        });
                adb.show();
            }
        });
        // 完了ボタン
        btnDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends any input-method composition first, so the walk below reads settled text.
                editText.clearComposingText();

                Spannable str = editText.getText();
                CharSequence input = str.toString();

                StringBuilder sb = new StringBuilder();
                // The body tag carries the editor background colour, e.g. <body
                // style="background-color:#ffffff;">.
                sb = sb.append(new StringBuilder("<body style=\"background-color:").append(backgroundColor).append(";\">").toString());

                // True at the start of each line. The first character of a line opens the <div>
                // and, when set, the <marquee>.
                boolean firstSentence = true;
                // State of the tags currently open. "#00000000" and 0 are the "nothing set" values
                // compared against each SpanBean, and "" means no link is open.
                String saveTextColor = "#00000000";
                int saveTextSize = 0;
                Alignment alignment = Alignment.ALIGN_NORMAL;
                String saveTextBackgroundColor = "#00000000";
                String saveUrl = "";

                // Walks the text one character at a time. Utils.AnalyzeSpan reads each character's
                // spans into a SpanBean, tags open whenever the style changes, and they close at
                // each line break and at the end.
                for (int i = 0; i < input.length(); i++) {
                    String tmp = String.valueOf(input.charAt(i));

                    // Each line becomes one <div>. The line-break character itself is not written,
                    // and every tag still open is closed here.
                    if (tmp.equals(Defines.NEW_LINE_CHARACTER)) { // 改行記号のとき
                        // HTMLに直す処理
                        sb.append("</span>");
                        if (!saveTextBackgroundColor.equals("#00000000")) {
                            sb.append("</marquee>");
                        }
                        if (!saveUrl.equals("")) {
                            sb.append("</a>");
                        }

                        // 初期化処理
                        saveTextColor = "#00000000";
                        saveTextSize = 0;
                        alignment = Alignment.ALIGN_NORMAL;
                        saveTextBackgroundColor = "#00000000";
                        saveUrl = "";

                        // 文頭に位置するにもかかわらずspanが設定されていないとき
                        if (firstSentence) {
                            // <div>を付与して対応
                            sb = sb.append(new StringBuilder("<div>").toString());
                        }
                        sb = sb.append("</div>");

                        // 文頭フラグを初期化
                        firstSentence = true;

                    } else {
                        // StyledSpanの取得
                        SpanBean spanBean = Utils.AnalyzeSpan(str, i);

                        // 文頭フラグの状態により処理を変更
                        if (firstSentence) {
                            // alignmentの処理
                            if (!spanBean.getTextAlignment().equals(Alignment.ALIGN_NORMAL)) {
                                String alignment1 = "";
                                if (spanBean.getTextAlignment().equals(Alignment.ALIGN_CENTER)) {
                                    alignment1 = " align=\"center\"";
                                } else if (spanBean.getTextAlignment().equals(Alignment.ALIGN_OPPOSITE)) {
                                    alignment1 = " align=\"right\"";
                                }
                                sb = sb.append(new StringBuilder("<div").append(alignment1).append(">").toString());
                                alignment = spanBean.getTextAlignment();
                            } else {
                                sb = sb.append(new StringBuilder("<div>").toString());
                            }
                            // 背景色（チカチカ、流れる）の処理
                            if (!spanBean.getTextBackgroundColor().equals("#00000000")) {
                                String marquee = "";
                                if (spanBean.getTextBackgroundColor().equals("#3300ff00")) {
                                    marquee = "direction=\"left\"";
                                } else if (spanBean.getTextBackgroundColor().equals("#330000ff")) {
                                    marquee = "behavior=\"alternate\"";
                                }
                                sb = sb.append(new StringBuilder("<marquee ").append(marquee).append(" >").toString());
                                saveTextBackgroundColor = spanBean.getTextBackgroundColor();
                            }
                        }
                        // 文字色または文字サイズの変更
                        if (!(spanBean.getTextColor().equals(saveTextColor) && spanBean.getTextSize() == saveTextSize)) {
                            // 前回の飾り設定を戻す
                            if (!firstSentence) {
                                sb = sb.append("</span>");
                            }
                            String color = "";
                            // No span opens when neither colour nor size is set. Otherwise the
                            // style holds the size and, if set, the colour, e.g. colour "#ff0000"
                            // with size 28 gives <span style="color:#ff0000;font-size:28px;">.
                            if (!(spanBean.getTextColor().equals("#00000000") && spanBean.getTextSize() == 0)) {
                                String size = "font-size:" + spanBean.getTextSize() + "px;";
                                if (!spanBean.getTextColor().equals("#00000000")) {
                                    color = "color:" + spanBean.getTextColor() + ";";
                                }
                                sb = sb.append(new StringBuilder("<span style=\"").append(color).append(size).append("\">").toString());
                            }
                            saveTextColor = spanBean.getTextColor();
                            saveTextSize = spanBean.getTextSize();
                        }
                        // リンクの変更
                        if (!spanBean.getUrl().equals(saveUrl)) {
                            if (!saveUrl.equals("")) {
                                sb = sb.append("</a>");
                            }
                            if (!spanBean.getUrl().equals("")) {
                                sb = sb.append("<a href=\"" + spanBean.getUrl() + "\">");
                            }
                            saveUrl = spanBean.getUrl();
                        }

                        // 文頭フラグを初期化
                        firstSentence = false;
                        // 処理実行したSpanにImageSpanが含まれない場合
                        if (!(spanBean.isFlgImageSpan())) {
                            // 特殊文字の処理
                            if (input.charAt(i) == '<' || input.charAt(i) == '>') {
                                switch (input.charAt(i)) {
                                case '<':
                                    sb = sb.append("&lt;");
                                    break;
                                case '>':
                                    sb = sb.append("&gt;");
                                    break;
                                }
                            } else {
                                sb = sb.append(input.charAt(i));
                            }
                        } else {
                            sb = sb.append(input.charAt(i));
                        }
                        // 文末の処理
                        if (i + 1 == input.length()) {
                            sb.append("</span>");
                            if (!saveTextBackgroundColor.equals("#00000000")) {
                                sb.append("</marquee>");
                            }
                            if (!saveUrl.equals("")) {
                                sb.append("</a>");
                            }
                            sb = sb.append("</div>");
                        }
                    }
                }
                String editHtml = sb.append("</body>").toString();

                // An empty line would export as "<div></div>"; it gets a <br> so the line still
                // shows in the HTML.
                editHtml = editHtml.replace("<div></div>", "<div><br></div>"); //空の<div></div>を<div><br></div>に変換
                
                /***** PostActivityにレスポンスを返す前にDraftBeanのbodyだけ書き換えて、JSON.encodeする *****/
                String filePath = PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON ;

                try
                {
                    String jsonString = Utils.readSDCard(filePath) ;
                    DraftBean draftBean = JSON.decode(jsonString, DraftBean.class) ;
                    draftBean.setBody(editHtml);
                    String saveString = JSON.encode(draftBean) ;
                    Log.d("saveString" , saveString);
                    Utils.saveSDCard(filePath, saveString);
                    
                    // The HTML is also returned to the caller in the "editHtml" extra, but only
                    // after the save succeeds.
                    Intent intent = new Intent();
                    intent.putExtra("editHtml", editHtml);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                catch(Exception e)
                {
                    // If reading, decoding or saving throws, a toast is shown and the editor stays
                    // open with its text intact.
                    Log.e("saveSDCard", e.toString() ) ;
                    Toast.makeText(HtmlEditor.this, "保存が失敗しました", Toast.LENGTH_SHORT).show() ;
                }
            }
        });
    }

    /***********************************************
     ■■メソッド名■■ menuClick
     ■■処理概要■■ menubar (画像/デコメ/ミニデコ/デコ絵文字/飾り)
    ************************************************/
    public void menuClick(View v) {
        // Reads the menu bar's top once, for use as the panel's top margin.
        if (firstPressed) {
            menuHeight = layoutMenu.getTop();
            firstPressed = false;
        }

        // Any panel already shown is removed before a new one is added or the keyboard opens.
        if (layoutTouch != null) {
            layoutBottom.removeView(layoutTouch);
            layoutTouch = null;
        }

        // The Input button shows the keyboard. Every other button hides it and shows the panel
        // mapped to its id.
        if (v.getId() == R.id.btnInput) {
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

            // The layout is looked up in mapLayout by the pressed button's id; only the
            // layoutTouch child of the inflated view is attached.
            myView = inflater.inflate(mapLayout.get(v.getId()), null);
            layoutTouch = (LinearLayout) myView.findViewById(R.id.layoutTouch);
            layoutTouch.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, bottomHeight));

            LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
            // The panel is placed under the menu bar by giving layoutBottom a top margin equal to
            // menuHeight.
            params.setMargins(0, menuHeight, 0, 0);
            layoutBottom.setLayoutParams(params);
            layoutBottom.addView(layoutTouch);

            String where;
            ArrayList<String> decomeList;
            // sqlEscapeString quotes the blog id so it can sit in the WHERE string; a null id
            // becomes the NULL keyword.
            String blogIdLiteral = (blogID != null) ? DatabaseUtils.sqlEscapeString(blogID) : "NULL";

            switch (v.getId()) {
            case R.id.btnDecome: // デコカテゴリ
                // デコ履歴全取得 where DECOME_CATEGORY = 3
                where = " WHERE BLOG_ID = " + blogIdLiteral + " AND DECOME_CATEGORY = 3 ORDER BY DECOME_HISTORY DESC;";
                decomeList = Utils.getDecome(this, where);
                // デコ画像表示
                setDecomeList(decomeList, 2, Defines.TYPE_DECOME, where);
                subMenu = R.id.myDecomeButton;
                break;
            case R.id.btnMiniDeco: // ミニデコカテゴリ
                // ミニデコ履歴全取得 where DECOME_CATEGORY = 1
                where = " WHERE BLOG_ID = " + blogIdLiteral + " AND DECOME_CATEGORY = 1 ORDER BY DECOME_HISTORY DESC;";
                decomeList = Utils.getDecome(this, where);
                // ミニデコ画像表示
                setDecomeList(decomeList, 2, Defines.TYPE_MINI_DECO, where);
                subMenu = R.id.myDecomeButton;
                break;
            case R.id.btnDecoEmoji: // デコ絵文字カテゴリ
                // デコ絵文字履歴全取得 where DECOME_CATEGORY = 2
                where = " WHERE BLOG_ID = " + blogIdLiteral + " AND DECOME_CATEGORY = 2 ORDER BY DECOME_HISTORY DESC;";
                decomeList = Utils.getDecome(this, where);
                // デコ絵文字画像表示
                setDecomeList(decomeList, 5, Defines.TYPE_DECO_EMOJI, where);
                subMenu = R.id.myDecomeButton;
                break;
            case R.id.btnDecoration: // 飾り
                // The decoration panel's controls are wired after it is attached, because
                // setLayoutDecoration finds them with the activity's findViewById.
                setLayoutDecoration();
                break;
            }
        }
        // The mode is recorded for every button, including Input, and onStop reads it.
        mode = v.getId();
    }

    /***********************************************
     * ■■メソッド名■■ slideClick
     * ■■処理概要■■ menubar移動(左右)
     ************************************************/
    public void slideClick(View v) {
        // Scrolls the menu bar 100 pixels left or right.
        if (v.getId() == R.id.btnSlideLeft) {
            menuScrollView.smoothScrollBy(-100, 0);
        } else {
            menuScrollView.smoothScrollBy(100, 0);
        }
    }

    /***********************************************
     * ■■メソッド名■■ decorationClick
     * ■■処理概要■■ 装飾メソッド
     */
    public void decorationClick(View v) {
        // Applies a decoration to the current selection. Alignment and marquee act on whole lines:
        // from the start of the line holding start to the end of the line holding end, including
        // that line's break. Example: in "ab⏎cd", the selection 1–4 widens to 0–5.
        Spannable str = editText.getText();

        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();

        if (start > end) {
            int tmp = start;
            start = end;
            end = tmp;
        }
        int startOfSentence = getStartOfSentence(str.toString(), start);
        int endOfSentence = getEndOfSentence(str.toString(), end);

        Object o = null;
        switch (v.getId()) {
        // The align buttons span the whole lines and also set textAlignment, so text typed
        // afterwards matches.
        case R.id.alignLeftButton:
            start = startOfSentence;
            end = endOfSentence;
            o = new AlignmentSpan.Standard(Alignment.ALIGN_NORMAL);
            textAlignment = Alignment.ALIGN_NORMAL;
            break;

        case R.id.alignCenterButton:
            start = startOfSentence;
            end = endOfSentence;
            o = new AlignmentSpan.Standard(Alignment.ALIGN_CENTER);
            textAlignment = Alignment.ALIGN_CENTER;
            break;

        case R.id.alignRightButton:
            start = startOfSentence;
            end = endOfSentence;
            o = new AlignmentSpan.Standard(Alignment.ALIGN_OPPOSITE);
            textAlignment = Alignment.ALIGN_OPPOSITE;
            break;

        // The colour category buttons only open a picker; o stays null and no span is set here.
        case R.id.textColorCategory1:
            setColorList("font", colorList1); // 文字色用のカラーリストを表示
            break;
        case R.id.textColorCategory2:
            setColorList("font", colorList2);
            break;
        case R.id.textColorCategory3:
            setColorList("font", colorList3);
            break;
        case R.id.textColorCategory4:
            setColorList("font", colorList4);
            break;
        case R.id.textColorCategory5:
            setColorList("font", colorList5);
            break;

        case R.id.backgroundColorCategory1:
            setColorList("background", colorList1); // 背景色用のカラーリストを表示
            break;
        case R.id.backgroundColorCategory2:
            setColorList("background", colorList2);
            break;
        case R.id.backgroundColorCategory3:
            setColorList("background", colorList3);
            break;
        case R.id.backgroundColorCategory4:
            setColorList("background", colorList4);
            break;
        case R.id.backgroundColorCategory5:
            setColorList("background", colorList5);
            break;

        // Every BackgroundColorSpan touching the lines is removed, one character at a time.
        // removeSpan removes the whole span object, including any part outside the lines.
        case R.id.blinkMarqueeNone: // 既存のチカチカ/流れるを解除
            for (int i = startOfSentence; i < endOfSentence; i++) {
                // 一文字ずつspanをはがす
                BackgroundColorSpan bcs[] = str.getSpans(i, i + 1,
                        BackgroundColorSpan.class);
                for (int j = 0; j < bcs.length; j++) {
                    str.removeSpan(bcs[j]);
                }
            }
            break;
        case R.id.blinkMarqueeLeft: // チカチカをつける
            // 既存のチカチカ/流れるを解除
            for (int i = startOfSentence; i < endOfSentence; i++) {
                // 一文字ずつspanをはがす
                BackgroundColorSpan bcs[] = str.getSpans(i, i + 1,
                        BackgroundColorSpan.class);
                for (int j = 0; j < bcs.length; j++) {
                    str.removeSpan(bcs[j]);
                }
            }
            start = startOfSentence;
            end = endOfSentence;
            // This exact colour string is what the HTML export matches to write direction="left".
            // Changing it here means changing the comparison in the Done handler too.
            o = new BackgroundColorSpan(Color.parseColor("#3300ff00"));
            break;
        case R.id.blinkMarqueeAlternate: // 流れるをつける
            for (int i = startOfSentence; i < endOfSentence; i++) {
                // 一文字ずつspanをはがす
                BackgroundColorSpan bcs[] = str.getSpans(i, i + 1,
                        BackgroundColorSpan.class);
                for (int j = 0; j < bcs.length; j++) {
                    str.removeSpan(bcs[j]);
                }
            }
            start = startOfSentence;
            end = endOfSentence;
            // This exact colour string is what the HTML export matches to write
            // behavior="alternate".
            o = new BackgroundColorSpan(Color.parseColor("#330000ff"));
            break;
        case R.id.blinkMarqueeLink: // 範囲が選択されているときのみリンク入力画面を開く
            // The link screen opens only for a non-empty selection. onActivityResult reads the
            // selection again when the link comes back.
            if ((end - start) != 0) {
                Intent intent = new Intent(this, AddLink.class);
                startActivityForResult(intent, ACTION_ADD_LINK);
            }
            break;
        default:
            // なにもしない
        }
        // Runs for every case that made a span; the colour categories, link and default make none.
        if (o != null) {
            str.setSpan(o, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /*****
     * ■■メソッド名■■ imageClick
     * ■■処理概要■■ 画像取得（カメラ/ギャラリー）
     */
    public void imageClick(View v) {

        switch (v.getId()) {
         
        /***** カメラ起動 *****/
        case R.id.btnPhotographing:
            // The selection is saved and pasteImage set before leaving, so the insert point
            // survives. The camera screen returns "filePath" and "fileName" extras.
            Intent intentCamera = new Intent(this, CameraActivity.class);
    
            curStart = editText.getSelectionStart();
            curEnd = editText.getSelectionEnd();
            pasteImage = true;
    
            startActivityForResult(intentCamera, ACTION_PHOTOGRAPHING);
            break;
        
        /***** ギャラリーから画像取得 *****/
        case R.id.btnFromLibrary:
            Intent intentPhoto = new Intent();

            curStart = editText.getSelectionStart();
            curEnd = editText.getSelectionEnd();
            pasteImage = true;

            // Any image type can be picked through ACTION_GET_CONTENT; the Uri comes back in
            // data.getData().
            intentPhoto.setType("image/*");
            intentPhoto.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intentPhoto, ACTION_PICK_IMAGE);
            break;
        
        }
    }

    public void decomeClick(View v) {
    }

    public void miniDecoClick(View v) {
    }

    public void decoEmojiClick(View v) {
    }

    /*****
     * ■■メソッド名■■ onActivityResult
     * ■■処理概要■■ インテントからの戻り
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 撮影・選択をやめた場合は、保存したカーソル位置を次の入力に使わない
        if (resultCode != RESULT_OK) {
            // A cancelled pick clears pasteImage, so the next text change does not jump to the
            // saved selection.
            pasteImage = false;
        }
        /***** 画像の場合 *****/
        // 取得した画像をそのまま置く処理
        // ギャラリーから画像を取得: requestCode==0 resultCode==-1で画像パスを取得
        // カメラから戻ってきた時: requestCode==2 resultCode==-1
        if (requestCode == ACTION_PHOTOGRAPHING && resultCode == RESULT_OK) {
            // ファイルパス取得
            String fileName = data.getStringExtra("filePath");
            String saveFileName = data.getStringExtra("fileName");

            if (fileName != null) {
                Bitmap bmp = BitmapFactory.decodeFile(fileName);

                Spannable str = editText.getText();
                // カーソル位置取得
                int start = curStart;
                int end = curEnd;
                // 範囲が選択されている場合は、開始位置を小さい方にする
                if (start > end) {
                    start = end;
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(str);

                // ImageSpanを作成してSpannableString型でタグを作成
                ImageSpan imgSpan = null;

                // ディスプレイ情報取得
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                SpannableString ss = null;
                // 画像リサイズ
                if (bmp.getWidth() >= (int) (display.getWidth() * 0.9)) {
                    Bitmap resizedBmp = ImageUtils.resizeBitmapToDisplaySize(HtmlEditor.this, bmp);
                    if (!bmp.isRecycled())
                        bmp.recycle();
                    ss = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"." + File.separator + blogID + File.separator + "EDIT" + File.separator
                            + saveFileName + "\" width=\"" + (int) (display.getWidth() * 0.9) + "\">");
                    imgSpan = new ImageSpan(this, resizedBmp, ImageSpan.ALIGN_BASELINE);
                    ss.setSpan(imgSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"." + File.separator + blogID + File.separator + "EDIT" + File.separator
                            + saveFileName + "\" width=\"" + bmp.getWidth() + "\">");
                    imgSpan = new ImageSpan(this, bmp, ImageSpan.ALIGN_BASELINE);
                    ss.setSpan(imgSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ssb.insert(start, ss);
                // Both saved ends move past the tag, so the watcher puts the cursor just after the
                // image. Example: curStart 10 with a 60-character tag becomes 70.
                curStart += ss.length();
                curEnd += ss.length();

                // setText runs the watcher with pasteImage true, which restores the cursor and
                // skips decoration.
                editText.setText(ssb);
            }
        }

        // 取得した画像をそのまま置く処理
        // ギャラリーから画像を取得: requestCode==0 resultCode==-1で画像パスを取得
        // カメラから戻ってきた時: requestCode==2 resultCode==-1
        if (requestCode == ACTION_PICK_IMAGE && resultCode == RESULT_OK) {
            // Gallery result: the picked content is copied into the EDIT folder under its own file
            // name, and the copy is decoded for display.
            mSelectImage = data.getData();

            // ファイルパスの取得
            // 一時ファイルパスと、HTML内に記述する画像パスが必要
            String strFile = getRealPathFromURI(mSelectImage);
            // A Uri without a file path (a document picker's) gives its last segment as the name.
            if (strFile == null) {
                strFile = mSelectImage.getLastPathSegment();
            }
            // Only the part after the last separator is kept; with no separator, lastIndexOf gives
            // -1, so the whole string stays.
            int posFileSeparator = strFile.lastIndexOf(File.separator) + 1;
            strFile = strFile.substring(posFileSeparator);

            String filePath = PostActivity.EDIT_FOLDER_PATH + File.separator + strFile;

            // 一時ファイルに対象画像のコピーを保存
            InputStream is = null;
            // If the stream cannot be opened, is stays null and nothing is inserted.
            try {
                is = getContentResolver().openInputStream(mSelectImage);
            } catch (FileNotFoundException e) {
                Toast.makeText(this, "画像がSDcardに見つかりませんでした", Toast.LENGTH_SHORT).show();
                Log.e("FileNotFoundInSDcard", "filePath:" + filePath);
            }

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            if (is != null) {
                // The content is read 16 KB at a time into memory and then written to the EDIT
                // file in one go.
                byte[] byteArray = new byte[16384];
                try {
                    for (;;) {
                        int nRead = is.read(byteArray, 0, byteArray.length);
                        if (nRead == -1) {
                            break;
                        }
                        buffer.write(byteArray, 0, nRead);
                    }
                    buffer.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    FileOutputStream myFOS = new FileOutputStream(filePath);
                    myFOS.write(buffer.toByteArray());
                    myFOS.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("filePath", filePath);
                // The saved copy is decoded rather than the Uri, so a failed copy leads to the
                // null check just below.
                Bitmap bmp = BitmapFactory.decodeFile(filePath);
                // 読み込みか保存に失敗した、または画像でない場合は入れない
                if (bmp == null) {
                    Toast.makeText(this, "画像を読み込めませんでした", Toast.LENGTH_SHORT).show();
                    pasteImage = false;
                    return;
                }

                // Insertion here follows the same steps as the camera branch, with the copied
                // file's name in src.
                Spannable str = editText.getText();
                // カーソル位置取得
                int start = curStart;
                int end = curEnd;
                // 範囲が選択されている場合は、開始位置を小さい方にする
                if (start > end) {
                    start = end;
                }
                SpannableStringBuilder ssb = new SpannableStringBuilder(str);

                // ImageSpanを作成してSpannableString型でタグを作成
                ImageSpan imgSpan = null;

                // ディスプレイ情報取得
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();

                SpannableString ss = null;
                // 画像リサイズ
                if (bmp.getWidth() >= (int) (display.getWidth() * 0.9)) {
                    Bitmap resizedBmp = ImageUtils.resizeBitmapToDisplaySize(HtmlEditor.this, bmp);
                    if (!bmp.isRecycled())
                        bmp.recycle();
                    ss = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"." + File.separator + blogID + File.separator + "EDIT" + File.separator
                            + strFile + "\" width=\"" + (int) (display.getWidth() * 0.9) + "\">");
                    imgSpan = new ImageSpan(this, resizedBmp, ImageSpan.ALIGN_BASELINE);
                    ss.setSpan(imgSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"." + File.separator + blogID + File.separator + "EDIT" + File.separator
                            + strFile + "\" width=\"" + bmp.getWidth() + "\">");
                    imgSpan = new ImageSpan(this, bmp, ImageSpan.ALIGN_BASELINE);
                    ss.setSpan(imgSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                ssb.insert(start, ss);
                curStart += ss.length();
                curEnd += ss.length();

                editText.setText(ssb);
            }
        }

        // The returned link becomes a URLSpan on the current selection; an empty selection gets no
        // link.
        if (requestCode == ACTION_ADD_LINK && resultCode == RESULT_OK) {
            // リンク取得
            String link = data.getStringExtra("link");
            URLSpan url = new URLSpan(link);

            Spannable str = editText.getText();
            // カーソル位置取得
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            // 範囲指定時には小さい方をstart、大きい方をendにする
            if (start > end) {
                int tmp = start;
                start = end;
                end = tmp;
            }

            if (start != end) {
                str.setSpan(url, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

    }

    // 色選択画面の設定
    private void setColorList(final String which, String colorList[]) {
        // A new grid is built, so no cell is highlighted yet.
        saveButtonId = 0;

        if (layoutTouch != null) {
            layoutBottom.removeView(layoutTouch);
            layoutTouch = null;
        }

        // The colour picker replaces any panel already shown.
        myView = inflater.inflate(R.layout.layout_color_list, null);
        layoutTouch = (LinearLayout) myView.findViewById(R.id.layoutTouch);
        layoutTouch.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, bottomHeight));
        layoutBottom.addView(layoutTouch);

        // findViewById on the activity finds these views only because the panel was just attached.
        TextView textFontColorChange = (TextView) findViewById(R.id.textColorList);
        if (which.equals("font")) {
            textFontColorChange.setText("文字の色を選んで下さい");
        } else {
            textFontColorChange.setText("背景の色を選んで下さい");
        }

        selectedColor = (TextView) findViewById(R.id.selectedColor);
        selectedColor.setTextColor(Color.parseColor(fontColor));

        LinearLayout layoutColorListSelect = (LinearLayout) findViewById(R.id.layoutColorListSelect);
        LinearLayout colorListLine = null;

        int colorBtnWidth = getResources().getDimensionPixelSize(R.dimen.color_button_width);
        int colorBtnHeight = getResources().getDimensionPixelSize(R.dimen.color_button_height);
        // Weight 1 makes the cells in a row share its width equally.
        LayoutParams params = new LayoutParams(colorBtnWidth, colorBtnHeight, 1.0f);

        // 周囲のマージン設定
        int marginPixel = getResources().getDimensionPixelSize(R.dimen.color_button_margin);
        params.setMargins(marginPixel, marginPixel, marginPixel, marginPixel);

        int colorlistCount = 0;
        // 各カラーをレイアウトに追加
        for (int i = 0; i < colorList.length; i++) {
            // １列に設置するボタンの数で区切る
            if (i % COLORS_IN_LINE == 0) {
                // カラーを並べる用のレイアウトを作成
                colorListLine = new LinearLayout(this);
                colorListLine.setOrientation(LinearLayout.HORIZONTAL);
                layoutColorListSelect.addView(colorListLine);
                colorlistCount = 0;
            }
            final LinearLayout layoutButtonColor = new LinearLayout(this);
            layoutButtonColor.setLayoutParams(params);
            // Ids start at 1 so that saveButtonId 0 can mean "none"; the tag holds the colour
            // string that the click handler reads back.
            layoutButtonColor.setId(i + 1);
            layoutButtonColor.setTag(colorList[i]);
            // 色選択の際にフォーカスがわかるようにするため#ffffffのときだけ背景色を#cccccc
            if (colorList[i].equals("#ffffff")) {
                layoutButtonColor.setBackgroundColor(Color.parseColor("#cccccc"));
            } else {
                layoutButtonColor.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            layoutButtonColor.setPadding(3, 3, 3, 3);

            final Button btnColor = new Button(this);
            btnColor.setBackgroundColor(Color.parseColor(colorList[i]));
            btnColor.setTag(colorList[i]);

            btnColor.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Font mode stores the colour for new text and colours a non-empty selection.
                    // Background mode recolours the whole editor rather than adding a span.
                    if (which.equals("font")) {
                        fontColor = v.getTag().toString();
                        selectedColor.setTextColor(Color.parseColor(fontColor));

                        Spannable str = editText.getText();

                        // カーソル位置を取得
                        int start = editText.getSelectionStart();
                        int end = editText.getSelectionEnd();

                        if (start > end) {
                            int tmp = start;
                            start = end;
                            end = tmp;
                        }

                        if (start != end) {
                            str.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } else {
                        backgroundColor = v.getTag().toString();
                        editText.setBackgroundColor(Color.parseColor(backgroundColor));
                    }

                    // The previous cell gets its normal frame back, grey for white and white for
                    // the rest, before the new one is marked orange.
                    if (saveButtonId != 0) {
                        LinearLayout saveLayout = (LinearLayout) findViewById(saveButtonId);
                        if (saveLayout.getTag().toString().equals("#ffffff")) {
                            saveLayout.setBackgroundColor(Color.parseColor("#cccccc"));
                        } else {
                            saveLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                    }
                    layoutButtonColor.setBackgroundColor(Color.parseColor("#ffa020"));
                    saveButtonId = layoutButtonColor.getId();
                }
            });
            colorlistCount++;
            colorListLine.addView(layoutButtonColor);
            layoutButtonColor.addView(btnColor, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        }
        // 最後の行のボタンの数が足りないときには見えないBtnを設定してバランスを取る
        if (colorlistCount != COLORS_IN_LINE) {
            for (int i = 0; i < (COLORS_IN_LINE - colorlistCount); i++) {
                LinearLayout layoutButtonColor = new LinearLayout(this);
                layoutButtonColor.setLayoutParams(params);
                layoutButtonColor.setBackgroundColor(Color.parseColor("#00000000"));
                layoutButtonColor.setPadding(3, 3, 3, 3);

                Button btnColor = new Button(this);
                btnColor.setLayoutParams(params);
                btnColor.setVisibility(View.INVISIBLE);

                colorListLine.addView(layoutButtonColor);
                layoutButtonColor.addView(btnColor);
            }
        }

        ImageButton btnColorCancel = (ImageButton) findViewById(R.id.btnColorCancel);
        // Cancel returns to the decoration panel and wires its controls again.
        btnColorCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layoutTouch != null) {
                    layoutBottom.removeView(layoutTouch);
                    layoutTouch = null;
                }

                myView = inflater.inflate(R.layout.layout_decoration, null);
                layoutTouch = (LinearLayout) myView.findViewById(R.id.layoutTouch);
                layoutTouch.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, bottomHeight));
                layoutBottom.addView(layoutTouch);

                setLayoutDecoration();
            }
        });
    }

    // デコ、ミニデコ、デコ絵文字一覧表示とAPIから取得するときのボタン設定
    private void setDecomeList(ArrayList<String> decomeList, final int countInLine, final String type, final String where) {
        // decomeLayout is looked up on the activity, so the list panel must be attached first,
        // which menuClick does.
        final LinearLayout layoutDecomeListSelect = (LinearLayout) findViewById(R.id.decomeLayout);
        LinearLayout decomeListLine = null;

        // 画像サイズ設定はレイアウトと合わせる
        int decomeBtnWidth, decomeBtnHeight;
        // Button size follows the image type so the grid matches the panel layout.
        if (type.equals(Defines.TYPE_DECOME)) { // デコ
            decomeBtnWidth = getResources().getDimensionPixelSize(R.dimen.decome_button_width);
            decomeBtnHeight = getResources().getDimensionPixelSize(R.dimen.decome_button_height);
        } else if (type.equals(Defines.TYPE_MINI_DECO)) { // ミニデコ
            decomeBtnWidth = getResources().getDimensionPixelSize(R.dimen.minideco_button_width);
            decomeBtnHeight = getResources().getDimensionPixelSize(R.dimen.minideco_button_height);
        } else { // デコ絵文字
            decomeBtnWidth = getResources().getDimensionPixelSize(R.dimen.decoemoji_button_width);
            decomeBtnHeight = getResources().getDimensionPixelSize(R.dimen.decoemoji_button_height);
        }
        LayoutParams params = new LayoutParams(decomeBtnWidth, decomeBtnHeight, 1.0f);

        int marginPixel = getResources().getDimensionPixelSize(R.dimen.decome_button_margin);
        params.setMargins(marginPixel, marginPixel, marginPixel, marginPixel);

        int decomeListCount = 0;
        // Images go in rows of countInLine. A null list gives one empty row, filled below with
        // invisible buttons.
        if (decomeList != null) {
            for (int i = 0; i < decomeList.size(); i++) {
                final String filePath = decomeList.get(i);
                if (i % countInLine == 0) {
                    decomeListLine = new LinearLayout(this);
                    decomeListLine.setOrientation(LinearLayout.HORIZONTAL);
                    layoutDecomeListSelect.addView(decomeListLine);
                    decomeListCount = 0;
                }

                ImageButton btnDecome = new ImageButton(this);
                btnDecome.setLayoutParams(params);

                // ボタンの画像を選択
                final Bitmap bmp = BitmapFactory.decodeFile(decomeList.get(i));
                btnDecome.setImageBitmap(bmp);
                btnDecome.setScaleType(ScaleType.FIT_CENTER);
                btnDecome.setBackgroundColor(Color.WHITE);

                btnDecome.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Spannable str = editText.getText();
                        // カーソル位置取得
                        int start = editText.getSelectionStart();
                        int end = editText.getSelectionEnd();
                        // 範囲が選択されている場合は、開始位置を小さい方にする
                        if (start > end) {
                            start = end;
                        }
                        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

                        // lastIndexOf("/EMOJI/") + 1 drops only the leading slash.
                        // ".../EMOJI/12.gif" gives "EMOJI/12.gif" and a src of
                        // "./<blogID>/EMOJI/12.gif"; with no "/EMOJI/", -1 + 1 = 0 keeps the whole
                        // path.
                        int posFileNameStart = filePath.lastIndexOf("/EMOJI/") + 1;
                        String fileName = filePath.substring(posFileNameStart,
                                filePath.length());
                        // ImageSpanを作成
                        ImageSpan imgSpan = null;
                        /* ImageSpanを作成してSpannableString型でタグを作成 */

                        // ディスプレイ情報取得
                        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                        Display display = wm.getDefaultDisplay();

                        // 画像リサイズ
                        SpannableString ss = null;
                        // Same 90%-of-display-width rule as camera and gallery images, which also
                        // sets the width attribute.
                        if (bmp.getWidth() >= (int) (display.getWidth() * 0.9)) {
                            Bitmap resizedBmp = ImageUtils.resizeBitmapToDisplaySize(HtmlEditor.this, bmp);

                            ss = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"." + File.separator + blogID + File.separator
                                    + fileName + "\" width=\"" + (int) (display.getWidth() * 0.9) + "\">");
                            imgSpan = new ImageSpan(HtmlEditor.this, resizedBmp, ImageSpan.ALIGN_BASELINE);
                            ss.setSpan(imgSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        } else {
                            ss = new SpannableString("<img id=\"" + System.currentTimeMillis() + "\" src=\"." + File.separator + blogID + File.separator
                                    + fileName + "\" width=\"" + bmp.getWidth() + "\">");
                            imgSpan = new ImageSpan(HtmlEditor.this, bmp, ImageSpan.ALIGN_BASELINE);
                            ss.setSpan(imgSpan, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        ssb.insert(start, ss);
                        // テキスト設定
                        pasteImage = true;
                        editText.setText(ssb);
                        editText.setSelection(ss.length() + start);
                    }
                });
                decomeListCount++;
                decomeListLine.addView(btnDecome);
            }
        } else {
            decomeListLine = new LinearLayout(this);
            decomeListLine.setOrientation(LinearLayout.HORIZONTAL);
            layoutDecomeListSelect.addView(decomeListLine);
            decomeListCount = 0;
        }
        // Invisible buttons pad the last row. Example: 7 emoji at 5 per row give rows of 5 and 2,
        // plus 3 fillers.
        if (decomeListCount != countInLine) {
            for (int i = 0; i < (countInLine - decomeListCount); i++) {
                Button btnDecome = new Button(this);
                btnDecome.setLayoutParams(params);
                btnDecome.setVisibility(View.INVISIBLE);
                decomeListLine.addView(btnDecome);
            }
        }

        // The refresh button goes after the grid and is added again each time the list is rebuilt.
        ImageButton btnUpdate = new ImageButton(this);
        btnUpdate.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.btn_enter);
        btnUpdate.setImageBitmap(bmp);
        btnUpdate.setScaleType(ScaleType.CENTER_CROP);
        btnUpdate.setBackgroundColor(Color.TRANSPARENT);

        btnUpdate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String dialogTitle;
                if (type.equals(Defines.TYPE_DECOME)) { // デコ
                    dialogTitle = "デコメ画像の取得中";
                } else if (type.equals(Defines.TYPE_MINI_DECO)) { // ミニデコ
                    dialogTitle = "ミニデコ画像の取得中";
                } else { // デコ絵文字
                    dialogTitle = "デコ絵文字画像の取得中";
                }

                /***** 連打防止処理 *****/
                if (isPressed == false) {
                    isPressed = true;

                    final ProgressDialog progressDialog = new ProgressDialog(HtmlEditor.this);
                    progressDialog.setMessage(dialogTitle + "\nしばらくお待ち下さい");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();

                    // The Handler is created here on the UI thread, so the Runnable posted from
                    // the worker thread runs there.
                    final Handler mHandler = new Handler();
                    
                    new Thread(new Runnable() {
                        public void run() {
                            Looper.prepare();
                            // This call reaches the success, dataError or postFailed callbacks,
                            // which set flgAPIError and the error texts that the posted Runnable
                            // reads.
                            TorreviaAPI.postForApiMemberBlogDecomeList(HtmlEditor.this, userID, password, blogID, type);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // MemberBlogDecomeAPIでの取得に失敗した場合はflgAPIErrorがtrueとなる
                                    if (!flgAPIError) {
                                        // On success the grid is cleared and rebuilt from the
                                        // database with the same where, and setDecomeList adds a
                                        // new refresh button.
                                        layoutDecomeListSelect.removeAllViews();
                                        ArrayList<String> decomeList = Utils
                                                .getDecome(HtmlEditor.this, where);
                                        setDecomeList(decomeList, countInLine, type, where);
                                        progressDialog.dismiss();
                                        Toast.makeText(HtmlEditor.this, "最新の状態に更新しました",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        // エラーダイアログ表示
                                        AlertDialog.Builder adb = new AlertDialog.Builder(HtmlEditor.this);
                                        adb.setTitle(strAPIErrorTitle);
                                        adb.setMessage(strAPIErrorMessage);
                                        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int arg1) {
                                                // ダイアログ閉じるのみ
                                                dialog.cancel();
                                            }
                                        });
                                        progressDialog.dismiss();
                                        adb.show();
                                    }

                                    /***** 連打防止フラグ戻す *****/
                                    isPressed = false;
                                }
                            });

                        }
                    }).start();
                }
            }
        });
        layoutDecomeListSelect.addView(btnUpdate);
    }

    // 行頭位置を取得する処理
    private int getStartOfSentence(String input, int start) {
        // Returns the index just after the last line break before start, or 0 if there is none.
        // Example: "ab⏎cd" with start 4 gives 3.
        String str = input.substring(0, start);
        Log.d("str", str);

        int position = str.lastIndexOf(Defines.NEW_LINE_CHARACTER);
        Log.d("position", String.valueOf(position));
        return (position != -1) ? position + 1 : 0;
    }

    // 行末位置を取得する処理
    private int getEndOfSentence(String input, int end) {
        String str = input;
        Log.d("str", str);

        // Returns the index just after the first line break at or after end, so the break belongs
        // to the line, or the text length if there is none. Example: "ab⏎cd" with end 1 gives 3.
        int position = str.indexOf(Defines.NEW_LINE_CHARACTER, end);
        Log.d("position", String.valueOf(position));
        return (position == - 1) ? input.length() : position + 1;
    }

    // 背景色を設定
    public static void setBackgroundColor(String color) {
        // Only stores the colour. The editor takes it when onCreate applies backgroundColor to
        // editText, and the Done handler writes it into the body tag.
        backgroundColor = color;
    }

    // 画面停止時の処理
    protected void onStop() {
        Log.d("debug", "onStop()");
        // 入力モード以外のときはlayoutを削除
        if (mode != R.id.btnInput) {
            if (layoutTouch != null) {
                layoutBottom.removeView(layoutTouch);
                layoutTouch = null;
            }
        }
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        super.onStop();
    }

    // 画面一時停止時の処理
    protected void onPause() {
        Log.d("debug", "onPause()");
        super.onPause();

    }

    /*****
     * ■■メソッド名■■ getScreenWidth
     * ■■処理概要■■ 画面の幅を取得
     * @return 画面の幅
     */
    private float getScreenWidth() {
        //    画面サイズを取得
        DisplayMetrics metrics = new DisplayMetrics();
        // Width in pixels of the default display, read from its DisplayMetrics.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float screenWidth = metrics.widthPixels;
        return screenWidth;
    }

    /**
     * ■■メソッド名■■ getScreenHeight
     * ■■処理概要■■ 画面の高さを取得
     * @return 画面の高さ
     */
    private float getScreenHeight() {
        //    画面サイズを取得
        DisplayMetrics metrics = new DisplayMetrics();
        // Height in pixels of the default display, read from its DisplayMetrics.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float screenHeight = metrics.heightPixels;
        return screenHeight;
    }

    /*****
     * ■■メソッド名■■ getRealPathFromURI
     * ■■処理概要■■ パス名を取得
     */
    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        // A Uri without a MediaStore row or DATA column, as a document picker gives, has no path:
        // null.
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        // Returns the DATA path of the first row, or null when the column is absent.
        return column_index == -1 ? null : cursor.getString(column_index);
    }

    /*****
     * ■■メソッド名■■ getMenuSize
     * ■■処理概要■■ メニューサイズ
     */
    private int getMenuSize(int position) {
        float screenHeight = getScreenHeight();
        // Screen height minus the given position, e.g. 1920 − 300 = 1620.
        return (int) screenHeight - position;
    }

    /*****
     * ■■メソッド名■■ setLayoutDecoration
     * ■■処理概要■■ setLayoutDecoration
     */
    private void setLayoutDecoration() {
        // Wires the decoration panel attached by menuClick or the colour-cancel button. Its views
        // are found on the activity, so the panel must already be attached.
        alignLeftButton = (ImageButton) findViewById(R.id.alignLeftButton);
        alignCenterButton = (ImageButton) findViewById(R.id.alignCenterButton);
        alignRightButton = (ImageButton) findViewById(R.id.alignRightButton);

        currentColor = (TextView) findViewById(R.id.currentColor);

        currentColor.setTextColor(Color.parseColor(fontColor));
        sizeSeek = (SeekBar) findViewById(R.id.sizeSeek);
        // The position is restored before the listener is attached, so restoring it does not
        // resize the selection.
        sizeSeek.setProgress(saveProgress);

        sizeSeek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Spannable str = editText.getText();
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                if (start > end) {
                    int tmp = start;
                    start = end;
                    end = tmp;
                }
                // Kept so that the next decoration panel opens at the same position.
                saveProgress = progress;

                // Positions 0–9 map to 12 + 4 × progress pixels, e.g. 4 → 28 and 9 → 48. The size
                // is kept for new text and applied at once only to a non-empty selection.
                switch (progress) {
                case 0:
                    fontSize = 12;
                    break;
                case 1:
                    fontSize = 16;
                    break;
                case 2:
                    fontSize = 20;
                    break;
                case 3:
                    fontSize = 24;
                    break;
                case 4:
                    fontSize = 28;
                    break;
                case 5:
                    fontSize = 32;
                    break;
                case 6:
                    fontSize = 36;
                    break;
                case 7:
                    fontSize = 40;
                    break;
                case 8:
                    fontSize = 44;
                    break;
                case 9:
                    fontSize = 48;
                    break;
                }
                if (start != end) {
                    str.setSpan(new AbsoluteSizeSpan(fontSize), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /**
     * ■■メソッド名■■ deleteOldDecome
     * ■■処理概要■■ 取得前に対応するカテゴリのデコレーションデータレコードを削除します
     * 
     * @param blogID 
     * @param type 
     */
    private void deleteOldDecome(String blogID, String type) {
        SQLiteDatabase db = null;
        // 必要な分を取得する場合とすべて取得
        String criteria = null;

        // The decoration lists set subMenu to myDecomeButton, which adds "AND MY_DECOME_FLAG = 1;"
        // to the DELETE.
        switch (subMenu) {
        case R.id.newestButton:
            criteria = " AND NEW_FLAG = 1;";
            break;
        case R.id.myDecomeButton:
            criteria = " AND MY_DECOME_FLAG = 1;";
            break;
        }
        try {
            DatabaseHelper helper = new DatabaseHelper(this);
            db = helper.getReadableDatabase();
            // The blog id and type are bound as parameters; only the flag condition is joined into
            // the SQL text. Failures are logged and the database is closed in finally.
            String sql = "DELETE FROM DECOME_TABLE WHERE " + "BLOG_ID = ? AND DECOME_CATEGORY = ?";
            sql += criteria;
            db.execSQL(sql, new Object[] { blogID, type });
        } catch (Exception e) {
            Log.e("DELETE ERROR", e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /***
     * ■■メソッド名■■ postForApiMemberBlogDecomeListSuccesed
     *
     * ■■処理概要■■ デコレーション画像のリストを取得します.
     *
     * @param decomeList ArrayList<ImageListBean> デコレーション画像情報
     * @param type 画像のカテゴリ
     */
    public void postForApiMemberBlogDecomeListSuccesed(ArrayList<ImageListBean> decomeList, String type) {

        // Old rows for this blog and type are deleted before the new list is saved.
        deleteOldDecome(blogID, type);

        // The type picks both the database category and the folder the images are saved in.
        int category; // DBに保存するときのカテゴリID
        String filePath; // SDカードに保存するパス
        // カテゴリごとの保存先フォルダを選択
        if (type.equals(Defines.TYPE_DECOME)) {
            // デコ
            category = Defines.CATEGORY_DECOME;
            filePath = PostActivity.DECOME_FOLDER_PATH;
        } else if (type.equals(Defines.TYPE_MINI_DECO)) {
            // ミニデコ
            category = Defines.CATEGORY_MINI_DECO;
            filePath = PostActivity.MINI_DECO_FOLDER_PATH;
        } else {
            // デコ絵文字
            category = Defines.CATEGORY_DECO_EMOJI;
            filePath = PostActivity.DECO_EMOJI_FOLDER_PATH;
        }
        // 下の階層に画像を保存
        for (int i = 0; i < decomeList.size(); i++) {
            // デコレーション画像IDをファイル名とする
            String extension = null ;
            // A failed download is logged, and the image gets no database row.
            try {
                // Each image is saved as <img id><extension> in the category folder, downloaded
                // from its img_url.
                extension = Utils.getExtension( decomeList.get(i).getImg_url() ) ;
                Utils.saveDecome(filePath + File.separator + decomeList.get(i).getImg_id() + extension, decomeList.get(i).getImg_url());
            } catch(Exception e) {
                Log.e(TAG, e.toString()) ;
                continue;
            }
            // The row records file name, blog, category, current time, two flags, folder, URL and
            // original tag. setDecomeList later reads the rows back through Utils.getDecome.
            Utils.insertDecome(this, String.valueOf(decomeList.get(i).getImg_id()) + extension, String.valueOf(blogID), category,
                    String.valueOf(System.currentTimeMillis()), Defines.FLAG_OFF, Defines.FLAG_ON, filePath, decomeList.get(i).getImg_url(), decomeList.get(i)
                            .getImg_original_tag());
           
        }
        // Cleared last; the refresh Runnable reads this to choose the rebuilt list over the error
        // dialog.
        flgAPIError = false ;
    }

    /***
     * ■■メソッド名■■ dataError
     *
     * ■■処理概要■■ デコレーション画像のリスト取得時にParseDataエラーが発生した場合に呼び出されます
     */
    public void dataError() {
        // flgAPIErrorでAPIエラーとして判断
        strAPIErrorTitle = "通信エラー";
        // Title and message shown in the refresh error dialog; the flag tells the refresh Runnable
        // to show them.
        strAPIErrorMessage = "記事パス情報が取得できませんでした。\nしばらく経ってサイドお試し下さい";
        flgAPIError = true ;
    }

    /***
     * ■■メソッド名■■ postFailed
     *
     * ■■処理概要■■ デコレーション画像のリスト取得時にHttpErrorが発生した場合に呼び出されます
     */
    public void postFailed() {
        // flgAPIErrorでAPIエラーとして判断
        strAPIErrorTitle = "通信エラー";
        // Set when the list request fails at the HTTP level; the refresh Runnable then shows this
        // message in its error dialog.
        strAPIErrorMessage = "データ通信ができません。通信設定を確認してやり直して下さい";
        flgAPIError = true ;
    }
    
    /***
     * キーが押されたときにDialogを表示する
     * 
     * @param keyCode The keyCode of the pressed key.
     * @param event The KeyEvent object containing full information about the event.
     * @return True if the listener has consumed the event, false otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        
        // バックキーのみ処理を独自に設定
        switch (keyCode) {
        // Back shows the same confirmation as the Cancel button. super is not called for it, so
        // only "はい" finishes the activity.
        case KeyEvent.KEYCODE_BACK:
            // 確認ダイアログ
            AlertDialog.Builder adb = new AlertDialog.Builder(HtmlEditor.this);

            adb.setTitle("キャンセル");
            adb.setMessage("本文入力を終了しますか？");
            adb.setPositiveButton("いいえ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    dialog.cancel();
                }
            });
            adb.setNegativeButton("はい", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int arg1) {
                    finish();
                }
            });
            adb.show();
            result = false;
            break;

        default:
            // Every other key gets the default Activity handling.
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;

    }
    
}

/*
 * Holds constants shared across the editor: storage paths, decoration category codes, layout
 * shorthands, flag values, post status strings and the draft file name.
 */
package jp.co.torrevia.android.appxcroozeditor.croozhtmleditor;

import android.os.Environment;
import android.widget.LinearLayout;

import java.io.File;

public class Defines {
	public static final String NEW_LINE_CHARACTER = System.getProperty("line.separator");//改行文字
	/**
	 * Resolved once, when the class is first loaded, so a later storage change is not reflected.
	 */
	public static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getPath();//SDカードのディレクトリ
	public static final String TORREVIA_FOLDER_PATH = SDCARD_PATH + File.separator + "EditorBlog";//ブログ保存フォルダ

	public static final int CATEGORY_MINI_DECO = 1;//ミニデコカテゴリ
	public static final int CATEGORY_DECO_EMOJI = 2;//装飾絵文字カテゴリ
	public static final int CATEGORY_DECOME = 3;//デコメカテゴリ

	/**
	 * String forms of the same codes 1 to 3 as the CATEGORY_ integers above.
	 */
	public static final String TYPE_MINI_DECO = "1";//ミニデコカテゴリ
	public static final String TYPE_DECO_EMOJI = "2";//装飾絵文字カテゴリ
	public static final String TYPE_DECOME = "3";//デコメカテゴリ

	public static final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;//LayoutParams.WRAP_CONTENTの略称
	public static final int FP = LinearLayout.LayoutParams.FILL_PARENT;//LayoutParams.FILL_PARENTの略称

	public static final int FLAG_OFF = 0;//フラグを下げる
	public static final int FLAG_ON = 1;//フラグを上げる

	public static final String TORREVIA_DOMAIN = "http://api.blogservice.example";
	
	public static final String POST_FAILED = "POST_FAILED";
	public static final String POST_DATA_ERROR = "POST_DATA_ERROR";
	public static final String POST_SUCCESSED = "POST_SUCCESSED";

	/**
	 * Name of the draft file inside each draft folder and inside PostActivity.EDIT_FOLDER_PATH.
	 */
	public static final String POST_JSON = "Post.json";
}

/*
 * Converts between a small HTML subset and Android Spannable text, reads and writes files on
 * external storage, and reads and writes rows of the DECOME_TABLE SQLite table. htmlToRichText
 * walks the body one character at a time and keeps the open style in a SpanBean: opening tags set
 * its fields, closing tags reset them, and decorateText turns the bean into spans on each appended
 * character. AnalyzeSpan goes the other way and reads the spans at one position back into a
 * SpanBean. For decorateText, the values '#00000000', size 0, an empty URL and ALIGN_NORMAL mean
 * no style. Each database helper opens its own DatabaseHelper and closes the cursor and database
 * in a finally block.
 */
package jp.co.torrevia.android.appxcroozeditor.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.Display;
import android.widget.EditText;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import jp.co.torrevia.android.appxcroozeditor.croozhtmleditor.DatabaseHelper;
import jp.co.torrevia.android.appxcroozeditor.croozhtmleditor.Defines;
import jp.co.torrevia.android.appxcroozeditor.croozhtmleditor.DraftBean;
import jp.co.torrevia.android.appxcroozeditor.croozhtmleditor.HtmlEditor;
import jp.co.torrevia.android.appxcroozeditor.croozhtmleditor.PostActivity;
import jp.co.torrevia.android.appxcroozeditor.croozhtmleditor.SpanBean;

import net.arnx.jsonic.JSON;

public class Utils {
	/**
	 * Spannableを解析し、付与されているスタイル情報を返す
	 */
	public static SpanBean AnalyzeSpan(Spannable spannable, int position) {
		// Only spans covering the single character at position are read. When several spans of one
		// kind overlap it, each loop overwrites the previous value, so the last span returned
		// wins.
		SpanBean sbReturn = new SpanBean();
		//色情報を取得
		ForegroundColorSpan[] colorSpan = spannable.getSpans(position, position+1, ForegroundColorSpan.class);
		for (int i = 0; i < colorSpan.length; i++) {
			// 対象のチャプタをRGBの数値として取得し、16進数を算出
			String textColor = Integer.toHexString(colorSpan[i].getForegroundColor());
			// The first two hex digits are the alpha byte and are dropped: 0xFFFF0000 gives
			// 'ffff0000' and then '#ff0000'. The substring needs an eight-digit string, which
			// toHexString gives when alpha is 0x10 or more.
			textColor = "#" + textColor.substring(2, 2+6);
			sbReturn.setTextColor(textColor);
		}
		//サイズ情報を取得
		AbsoluteSizeSpan[] sizeSpan = spannable.getSpans(position, position+1, AbsoluteSizeSpan.class);
		// サイズ情報が無ければデフォルトのテキストサイズを使う
		if (sizeSpan.length == 0) {
			sbReturn.setTextSize(HtmlEditor.defaultTextSize);
		}
		for (int i = 0; i < sizeSpan.length; i++) {
			// 対象のチャプタをサイズとして取得
			int textSize = sizeSpan[i].getSize();

			sbReturn.setTextSize(textSize);
			Log.d("textSize" + i + ":", String.valueOf(sizeSpan[i].getSize()));
		}
		//文字寄せ情報を取得
		AlignmentSpan[] alignmentSpan = spannable.getSpans(position, position+1, AlignmentSpan.class);
		for (int i = 0; i < alignmentSpan.length; i++) {
			Layout.Alignment textAlignment = alignmentSpan[i].getAlignment();
			sbReturn.setTextAlignment(textAlignment);

			Log.d("textAlignment" + i + ":", String.valueOf(alignmentSpan[i].getAlignment()));
		}
		//背景色情報を取得
		BackgroundColorSpan[] backgroundSpan = spannable.getSpans(position, position+1, BackgroundColorSpan.class);
		for (int i = 0; i < backgroundSpan.length; i++) {
			//対象のチャプタを RGBの数値として取得し、16進数を算出
			String textBackgrounndColor = Integer.toHexString(backgroundSpan[i].getBackgroundColor());
			// Unlike the text color, alpha is kept here, so 0x3300ff00 becomes '#3300ff00'. This
			// matches the marquee colors that htmlToRichText sets.
			textBackgrounndColor = "#" + textBackgrounndColor;
			sbReturn.setTextBackgroundColor(textBackgrounndColor);
		}
		//リンクURLを取得
		URLSpan[] urlSpan = spannable.getSpans(position, position+1, URLSpan.class);
		for (int i = 0; i < urlSpan.length; i++) {
			//対象のチャプタをURLとして取得
			String url = urlSpan[i].getURL();
			sbReturn.setUrl(url);
			Log.d("url" + i + ":", String.valueOf(urlSpan[i].getURL()));
		}
		//画像データを取得
		ImageSpan[] imageSpan = spannable.getSpans(position, position+1, ImageSpan.class);
		for (int i = 0; i < imageSpan.length; i++) {
			// Only the presence of an image is recorded; the image itself is not put into the
			// bean.
			sbReturn.setFlgImageSpan(true);
		}

		return sbReturn;
	}
	/**
	 * HTMLからリッチテキストへ
	 */
	public static void htmlToRichText(EditText editText, String html, Activity activity, Display display) {

		// 背景色を取得
		int posBackgroundColor = html.indexOf("background-color:") + "background-color:".length();
		// The background value runs from the first 'background-color:' to the first ';' anywhere
		// in the html, with spaces removed. For example, 'background-color: #ffffff;' gives
		// '#ffffff'.
		int posBackEnd = html.indexOf(";");
		String backgroundColor = html.substring(posBackgroundColor, posBackEnd);
		HtmlEditor.setBackgroundColor(backgroundColor.replace(" ", ""));

		// <body>～</body>までを文章として扱う
		int posBodyStart = html.indexOf(">") + 1;
		// Content starts right after the first '>' in the html and ends before the last '</body>'.
		// Only a document whose first tag is the body tag therefore yields just the body's inner
		// text.
		int posBodyEnd = html.lastIndexOf("</body>");

		String contents = html.substring(posBodyStart, posBodyEnd);

		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// sb holds the style currently open and is reused for every plain character until a tag
		// changes or replaces it.
		SpanBean sb = new SpanBean();

		// When a tag starts at i, i is moved to its '>' after the tag is handled, and the loop's
		// increment steps past it. For example, '<div>' at 0 has tag text 'div' of length 3, so i
		// becomes 4 and then 5.
		for (int i = 0; i < contents.length(); i++) {

			char initialChar = contents.charAt(i);

			// 1文字目が<の場合は全てタグとして扱う
			if(String.valueOf(initialChar).equals("<")) {

				// 1文字目は "<" か、タグの場合は "/" が続く。2文字目から最終文字をタグ名とする
				int posTagEnd = contents.indexOf(">", i);
				// The tag text is everything between '<' and the next '>'. If a '<' has no later
				// '>', indexOf returns -1 and substring throws.
				String lTagValue = contents.substring(i + 1, posTagEnd);

				Log.d("tagValue:", lTagValue);


				// 1文字目が"/"ならタグが終了したと判断する
				if (lTagValue.substring(0, 1).equals("/")) {

					// divタグの場合は、改行したと判断し、SpanBeanをクリアする
					if (lTagValue.equals("/div")) {

						// Closing a div ends the line. The newline takes the div's style, so an
						// alignment span covers it, and then every style field is reset, alignment
						// included.
						ssb = ssb.append(Defines.NEW_LINE_CHARACTER);
						// 上記で追加された長さになるまで、SpanBeanを付け続ける
						int lStartPos = ssb.length() - 1;
						int lEndPos = ssb.length();
						// 解析し終わったSpannableStringBuilderに、SpanBeanを複写
						decorateText(sb, ssb, lStartPos, lEndPos);
						// divのスタイルをNON指定としたので、SpanBeanをクリアする
						sb = new SpanBean();

					} else if (lTagValue.equals("/span")) {
						// "#00000000" and size 0 are the reset markers; decorateText skips both.
						sb.setTextColor("#00000000");
						sb.setTextSize(0);
					} else if (lTagValue.equals("/marquee")) {
						// Only the background is reset; color, size, link and alignment stay as
						// they were.
						sb.setTextBackgroundColor("#00000000");
					} else if (lTagValue.equals("/a")) {
						sb.setUrl("");
					}

				} else {

					// 属性なしのdivは通常寄せとする
					if (lTagValue.equals("div")) {

						// A bare div sets only the alignment; other fields opened by earlier tags
						// stay in effect.
						sb.setTextAlignment(Alignment.ALIGN_NORMAL);

					} else {

						// 最初がタグの場合、タグ名はスペースで区切られているので
						int posTagNameEnd = lTagValue.indexOf(" ");
						// A tag name exists only if the tag contains a space. Any attribute-less
						// tag other than div keeps an empty name, matches none of the branches
						// below and adds nothing.
						String tagName = "";
						if (posTagNameEnd != -1) {
							tagName = lTagValue.substring(0, posTagNameEnd);
						}

						if (tagName.equals("div")) {

							int posAlignStart = lTagValue.indexOf("align");
							if (posAlignStart != -1) {
								// The offset steps over the name, the '=' and the opening quote as
								// if the attribute were written align="...". Any value other than
								// right, left included, becomes ALIGN_CENTER.
								posAlignStart = posAlignStart + "align=\"".length();
								int posAlignEnd = lTagValue.indexOf("\"", posAlignStart);
								String align = lTagValue.substring(posAlignStart, posAlignEnd);
								if (align.equals("right")) {
									sb.setTextAlignment(Alignment.ALIGN_OPPOSITE);
								} else {
									sb.setTextAlignment(Alignment.ALIGN_CENTER);
								}
							}

						}

						// spanタグから文字サイズと文字色を取得
						if (tagName.equals("span")) {

							int posSizeStart = lTagValue.indexOf("font-size:");
							// 指定が有ればサイズ指定に置き換え
							if (posSizeStart != -1) {
								posSizeStart = posSizeStart + "font-size:".length();
								int posSizeEnd = lTagValue.indexOf(";", posSizeStart);
								// sizeStr is the text between 'font-size:' and the next ';'. After
								// spaces and 'px' are removed it must be a whole number: ' 18px'
								// gives 18, while '1.2em' makes parseInt throw
								// NumberFormatException.
								String sizeStr = lTagValue.substring(posSizeStart, posSizeEnd);
								sizeStr = sizeStr.replace(" ", "");

								// px がついているので、サイズ部分を変換しておく
								int textSize = Integer.parseInt(sizeStr.replace("px", ""));
								sb.setTextSize(textSize);
							}

							// The value is kept as written, so Color.parseColor in decorateText
							// must accept it, as it does '#ff0000' or a color name.
							int posColorStart = lTagValue.indexOf("color:");
							if (posColorStart != -1) {
								posColorStart = posColorStart + "color:".length();
								int posColorEnd = lTagValue.indexOf(";", posColorStart);

								String textColor = lTagValue.substring(posColorStart, posColorEnd);
								textColor = textColor.replace(" ", "");
								sb.setTextColor(textColor);
							}

						}

						// marqueeタグは方向・動作に応じた背景色で表す
						if (tagName.equals("marquee")) {

							int posDirectionStart = lTagValue.indexOf("direction");
							// 指定が有れば方向を取得
							if (posDirectionStart != -1) {
								posDirectionStart = posDirectionStart + "direction=\"".length();
								int posDirectionEnd = lTagValue.indexOf("\"", posDirectionStart);
								String direction = lTagValue.substring(posDirectionStart, posDirectionEnd);

								if (direction.equals("left")) {
									// A left-scrolling marquee is shown with the translucent
									// background '#3300ff00'. Other directions leave the
									// background unchanged.
									sb.setTextBackgroundColor("#3300ff00");
								}

							}

							// Behavior is checked after direction. A marquee with both
							// direction="left" and behavior="alternate" therefore ends up with
							// '#330000ff'.
							int posBehaviorStart = lTagValue.indexOf("behavior");
							// 指定が有れば動作を取得
							if (posBehaviorStart != -1) {
								posBehaviorStart = posBehaviorStart + "behavior=\"".length();
								int posBehaviorEnd = lTagValue.indexOf("\"", posBehaviorStart);
								String behavior = lTagValue.substring(posBehaviorStart, posBehaviorEnd);

								if (behavior.equals("alternate")) {
									sb.setTextBackgroundColor("#330000ff");
								}

							}

						}

						if (tagName.equals("a")) {

							int posHrefStart = lTagValue.indexOf("href");
							// 指定が有ればリンク先を取得
							if (posHrefStart != -1) {
								posHrefStart = posHrefStart + "href=\"".length();
								int posHrefEnd = lTagValue.indexOf("\"", posHrefStart);

								String href = lTagValue.substring(posHrefStart, posHrefEnd);
								// The link stays open on every following character until '</a>'
								// sets the URL back to empty.
								sb.setUrl(href);
							}

						}

						if (tagName.equals("img")) {

							String idStr = "";
							String srcStr = "";
							String widthStr = "";

							// Each attribute is found by the first occurrence of its name anywhere
							// in the tag text, and its value runs to the next double quote.
							int posIdStart = lTagValue.indexOf("id");
							// 指定が有ればidを取得
							if (posIdStart != -1) {
								posIdStart = posIdStart + "id=\"".length();
								int posIdEnd = lTagValue.indexOf("\"", posIdStart);
								idStr = lTagValue.substring(posIdStart, posIdEnd);
							}

							int posSrcStart = lTagValue.indexOf("src");
							// 指定が有ればsrcを取得
							if (posSrcStart != -1) {
								posSrcStart = posSrcStart + "src=\"".length();
								int posSrcEnd = lTagValue.indexOf("\"", posSrcStart);
								srcStr = lTagValue.substring(posSrcStart, posSrcEnd);
							}

							int posWidthStart = lTagValue.indexOf("width");
							// 指定が有ればwidthを取得
							if (posWidthStart != -1) {
								posWidthStart = posWidthStart + "width=\"".length();
								int posWidthEnd = lTagValue.indexOf("\"", posWidthStart);
								widthStr = lTagValue.substring(posWidthStart, posWidthEnd);
							}

							SpannableStringBuilder ssbImgTag = new SpannableStringBuilder();
							// The image becomes visible text: the tag is rebuilt from the id, src
							// and width found, such as '<img src="./EMOJI/a.gif" width="20">'. An
							// ImageSpan then covers that whole text, so the editor's plain text
							// still holds the tag.
							ssbImgTag = ssbImgTag.append("<img");

							if (idStr.length() > 0) {
								ssbImgTag = ssbImgTag.append(" id=\"" + idStr + "\"");
							}
							if (srcStr.length() > 0) {
								ssbImgTag = ssbImgTag.append(" src=\"" + srcStr + "\"");
							}
							if (widthStr.length() > 0) {
								ssbImgTag = ssbImgTag.append(" width=\"" + widthStr + "\"");
							}

							ssbImgTag = ssbImgTag.append(">");

							// ファイル名とディレクトリパスを検索
							int posFileNameStart = srcStr.indexOf(".") + 1;
							// The file name is what follows the first '.' in src: './EMOJI/a.gif'
							// gives '/EMOJI/a.gif', which is appended to TORREVIA_FOLDER_PATH. A
							// src with no '.' keeps the whole string, because indexOf gives -1 and
							// the start becomes 0.
							String fileName = srcStr.substring(posFileNameStart, srcStr.length());

							String filePath = Defines.TORREVIA_FOLDER_PATH + fileName;
							// EMOJIフォルダの位置
							int emojiPos = fileName.indexOf("/EMOJI/");
							Bitmap bitmap = BitmapFactory.decodeFile(filePath);

							// 指定幅を取得
							int intWidth = 0;
							if (widthStr.length() > 0) {
								// A width that is not a whole number makes Integer.valueOf throw
								// NumberFormatException.
								intWidth = Integer.valueOf(widthStr);
							}

							if (bitmap == null) {

								// When the file cannot be decoded, the img tag is left out of the
								// result entirely, not kept as text.
								Log.e("fileNotFound", "filePath:" + filePath);
							} else {
								// 表示幅の9割以上なら表示サイズにリサイズする
								if (bitmap.getWidth() >= (int) (0.9 * display.getWidth())) {
									// Images at least 90% of the display width are resized. On a
									// 1080-pixel display, that means any bitmap 972 pixels or
									// wider. The original is recycled because only the resized
									// bitmap is used after this.
									Bitmap bitmapResize = ImageUtils.resizeBitmapToDisplaySize(activity, bitmap);

									// リサイズ前は解放
									bitmap.recycle();

									// ImageSpanを直接セット
									ImageSpan imageSpan = new ImageSpan(activity, bitmapResize, ImageSpan.ALIGN_BASELINE);
									ssbImgTag.setSpan(imageSpan, 0, ssbImgTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								} else {
									// ImageSpanを直接セット
									ImageSpan imageSpan = new ImageSpan(activity, bitmap, ImageSpan.ALIGN_BASELINE);
									ssbImgTag.setSpan(imageSpan, 0, ssbImgTag.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
								}

								// 文字寄せのみを引き継ぐのでtempSbを作る
								SpanBean tempSb = new SpanBean();
								// Only the alignment is carried over, so an image inside a colored
								// span or a link gets no color or URL span.
								tempSb.setTextAlignment(sb.getTextAlignment());

								// SpanBeanを付け続ける
								decorateText(tempSb, ssbImgTag, 0, ssbImgTag.length());

								// 解析し終わったSpannableStringBuilderに画像タグを追加
								ssb.append(ssbImgTag);
							}
						}
					}
				}

				// スキップする文字数
				i = (i + (lTagValue.length()) + 1);
			} else {

				// 一文字ずつ追加
				ssb = ssb.append(initialChar);

				// 上記で追加された長さになるまで、SpanBeanを付け続ける
				int lStartPos = ssb.length() - 1;
				// Each plain character gets its own spans over [length-1, length), so a style can
				// change at any character. Entities such as '&lt;' pass through here as four
				// ordinary characters.
				int lEndPos = ssb.length();
				// SpanBeanを付け続ける
				decorateText(sb, ssb, lStartPos, lEndPos);

			}
		}

		// 文字コード表記文字換えと、文字修飾
		String allString = ssb.toString();
		// After the loop, only '&lt;' and '&gt;' are turned back into characters. allString is
		// kept equal to ssb's text so that indexes found in it can be used on ssb.
		int posTagStart = allString.indexOf("&lt;");
		// 文字修飾を実装

		while (posTagStart != -1) {
			// The style at the '&' is read before the replace and applied again to the single '<'
			// that takes its place. Because AnalyzeSpan gives the default size when no size span
			// exists, this character may get an explicit size span.
			SpanBean ssBean = AnalyzeSpan(ssb, posTagStart);

			allString = allString.substring(0, posTagStart) + "<" + allString.substring(posTagStart + "&lt;".length());
			ssb.replace(posTagStart, posTagStart + "&lt;".length(), "<");

			// 上記で追加された長さになるまで、SpanBeanを付け続ける
			int lStartPos = posTagStart;
			int lEndPos = posTagStart + 1;
			decorateText(ssBean, ssb, lStartPos, lEndPos);

			posTagStart = allString.indexOf("&lt;");
		}

		int posTagEnd = allString.indexOf("&gt;");
		// 文字修飾を実装
		while (posTagEnd != -1) {
			// This repeats the replacement for '&gt;', and it runs only after every '&lt;' has
			// been handled.
			SpanBean ssBean = AnalyzeSpan(ssb, posTagEnd);

			allString = allString.substring(0, posTagEnd) + ">" + allString.substring(posTagEnd + "&gt;".length());
			ssb.replace(posTagEnd, posTagEnd + "&gt;".length(), ">");

			// 上記で追加された長さになるまで、SpanBeanを付け続ける
			int lStartPos = posTagEnd;
			int lEndPos = posTagEnd + 1;
			decorateText(ssBean, ssb, lStartPos, lEndPos);

			posTagEnd = allString.indexOf("&gt;");
		}

		editText.setText(ssb);
	}

	/** スタイル装飾を付与する */
	public static void decorateText(SpanBean sb, SpannableStringBuilder ssb, int position, int endPos) {

		// サイズ取り出し
		int textSize = sb.getTextSize();

		// Size 0 means no size was given, and the text keeps the default size.
		if (textSize != 0) {
			// Each field that is not at its reset value adds one SPAN_EXCLUSIVE_EXCLUSIVE span
			// over [position, endPos), so text typed later at either edge does not take that
			// style.
			ssb.setSpan(new AbsoluteSizeSpan(textSize), position, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// 色取り出し
		if (!sb.getTextColor().equals("#00000000")) {
			// Color.parseColor throws IllegalArgumentException for a value it cannot parse.
			ssb.setSpan(new ForegroundColorSpan(Color.parseColor(sb.getTextColor())), position, endPos,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// 背景色取り出し
		if (!sb.getTextBackgroundColor().equals("#00000000")) {
			ssb.setSpan(new BackgroundColorSpan(Color.parseColor(sb.getTextBackgroundColor())), position, endPos,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// リンクURL取り出し
		if (!sb.getUrl().equals("")) {
			Log.d("getUrl:", sb.getUrl() + "end");
			ssb.setSpan(new URLSpan(sb.getUrl()), position, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// アライメント取り出し
		if (!sb.getTextAlignment().equals(Alignment.ALIGN_NORMAL)) {

			// ALIGN_NORMAL adds no span, so a normally aligned character has no AlignmentSpan for
			// AnalyzeSpan to read back.
			AlignmentSpan.Standard alignmentSpanStandard = new AlignmentSpan.Standard(sb.getTextAlignment());

			ssb.setSpan(alignmentSpanStandard, position, endPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/** SDカードからファイルを読み込む */
	public static String readSDCard(String filePath) {
		// Lines are joined with no separator, so line breaks are lost and a file holding 'a' and
		// 'b' on two lines reads as 'ab'. A read failure is logged and gives an empty string, not
		// an exception.
		StringBuilder sb = new StringBuilder();
		String result = "";
		BufferedReader br = null;

		try {
			// SDカードからファイルを読み込む
			br = new BufferedReader(new FileReader(filePath));
			while (br.ready()) {
				String line = br.readLine();
				sb.append(line);
			}

			result = sb.toString();

		} catch (FileNotFoundException e) {
			Log.d("readSDCard:", e.toString());
		} catch (IOException e) {
			Log.d("readSDCard:", e.toString());
		} finally {

			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				Log.d("readSDCard:", e.toString());
			}
		}

		return result;
	}

	/** SDカードにファイルを書き込む */
	public static void saveSDCard(String filePath, InputStream is) throws Exception {
		// フォルダ有無確認、なければ作成
		File file = new File(filePath);
		File folder = file.getParentFile();
		// mkdir creates only the immediate parent folder. If a higher folder is missing, mkdir
		// fails without an exception, and opening the output stream then throws.
		folder.mkdir();

		// ファイルも有無確認、あればファイル削除してから作成
		if (file.exists()) {
			file.delete();
		}

		OutputStream bw = null;
		try {
			bw = new BufferedOutputStream(new FileOutputStream(filePath));
			int i;
			// Each byte read is written as it is.
			while ((i = is.read()) != -1) {
				bw.write(i);
			}
		} finally {
			// The caller's input stream is closed here as well, even when writing fails.
			if (is != null) {
				is.close();
			}
			if (bw != null) {
				bw.close();
			}
		}
	}

	/** SDカードにファイルを書き込む（HTML文字列) */
	public static void saveSDCard(String filePath, String code) throws Exception {

		// フォルダ有無確認、なければ作成
		File file = new File(filePath);
		File folder = file.getParentFile();
		folder.mkdir();

		// ファイルも有無確認、あればファイル削除してから作成
		if (file.exists()) {
			file.delete();
		}

		// Because any existing file is deleted above, append mode starts from an empty file; the
		// text is encoded as UTF-8.
		FileOutputStream fileOutputStream = new FileOutputStream(file, true);
		OutputStreamWriter outputWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");
		BufferedWriter bw = new BufferedWriter(outputWriter);

		try {
			bw.write(code);
			bw.flush();
		} finally {
			bw.close();
		}
	}

	/** DBからデコメアセット情報を取得 */
	public static ArrayList<String> getDecome(Context lContext, String where) {
		// DB操作用オブジェクト宣言
		SQLiteDatabase db = null;
		// カーソル
		Cursor dateListCursor = null;
		// デコメのパス一覧
		ArrayList<String> lDecomeList = null;
		try {
			// データ抽出
			DatabaseHelper helper = new DatabaseHelper(lContext);
			db = helper.getReadableDatabase();
			// where is pasted directly after the table name, so it must begin with a space, as in
			// ' WHERE BLOG_ID = 3'. Because the whole string passes through String.format, a '%'
			// in where is read as a format specifier.
			String strSQL = String.format("SELECT * FROM DECOME_TABLE" + where);
			// ＳＱＬ実行
			dateListCursor = db.rawQuery(strSQL, null);

			// No matching row gives null, not an empty list. Otherwise each entry is FILE_PATH, a
			// separator and DECOME_ID: '/x/decome' and 'a.gif' give '/x/decome/a.gif'.
			if (dateListCursor.moveToFirst()) {
				// データ数分リストに追加
				lDecomeList = new ArrayList<String>();

				for (int intRto = 0; intRto < dateListCursor.getCount(); intRto++) {

					lDecomeList.add(dateListCursor.getString(dateListCursor
							.getColumnIndex("FILE_PATH"))
							+ File.separator
							+ dateListCursor.getString(dateListCursor
									.getColumnIndex("DECOME_ID")));

					dateListCursor.moveToNext();
				}
			}
		} finally {

			// The cursor and database are closed even when the query throws, and the exception
			// still reaches the caller.
			if (dateListCursor != null) {
				dateListCursor.close();
			}

			if (db != null) {
				// DBをクローズ
				db.close();
			}
		}
		return lDecomeList;
	}

	/** DBへデコメ情報を保存する */
	public static long insertDecome(Context mContext, String decomeId, String blogId, int decomeCategory, String decomeHistory, int newFlag, int myDecomeFlag, String filePath, String decomeUrl, String originalTag) {
		// DB操作用オブジェクト宣言
		SQLiteDatabase db = null;
		try {
			// データ登録
			DatabaseHelper helper = new DatabaseHelper(mContext);
			db = helper.getWritableDatabase();

			// 登録情報の設定
			ContentValues cv = new ContentValues();
			cv.put("DECOME_ID", decomeId);
			cv.put("BLOG_ID", blogId);
			cv.put("DECOME_CATEGORY", decomeCategory);
			cv.put("DECOME_HISTORY", decomeHistory);
			cv.put("NEW_FLAG", newFlag);
			cv.put("MY_DECOME_FLAG", myDecomeFlag);
			cv.put("FILE_PATH", filePath);
			cv.put("DOWNLOAD_URL", decomeUrl);
			cv.put("ORIGINAL_TAG", originalTag);

			// The call returns the new row id, or -1 when SQLite rejects the row. decomeUrl is
			// stored in the DOWNLOAD_URL column.
			return db.insert("DECOME_TABLE", null, cv);

		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/** HTMLからbodyタグ部分のみを取得する
	 * @param lHTMLString 編集するHTML文字列
	 * @param isScriptEditor trueの場合はbodyタグ自体を除いた中身のみを返す
	 * @return */
	public static String getBody(String lHTMLString, boolean isScriptEditor) {
		// With false, the result keeps both tags: '<html><body a>x</body></html>' gives '<body
		// a>x</body>', and with true it gives 'x'. Without '<body' the start index is -1 and
		// substring throws.
		int posBodyStart = lHTMLString.indexOf("<body");
		int posBodyEdit = lHTMLString.lastIndexOf("</body>") + "</body>".length();

		// bodyタグを除く場合は、"<body>"の直後から"</body>"の手前まで
		if (isScriptEditor) {
			// The body opening tag itself is skipped by moving past its ">".
			posBodyStart = lHTMLString.indexOf(">", posBodyStart) + 1;
			posBodyEdit = posBodyEdit - ("</body>".length());
		}

		return lHTMLString.substring(posBodyStart, posBodyEdit);
	}

	/** 確認ダイアログ表示 */
	public static void showConfirmDialog(Context context, String title, String message) {
		//AlertDialogの作成準備
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		//タイトルメッセージ設定
		adb.setTitle(title);
		//本文メッセージ設定
		adb.setMessage(message);
		//ボタン設定と、ボタンが押された時の挙動設定
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The OK button only closes the dialog; nothing is reported back to the caller.
				dialog.cancel();
			}
		});
		//AlertDialogの作成と表示
		adb.show();
	}

	/** 指定したパス内のファイルを一覧取得する<br>
	 * フォルダ、ファイルの順で昇順表示され、隠しファイルは省く
	 * @param strPath
	 * @return - ファイルの一覧 */
	public static File[] GetFileList(String strPath) {

		File f = new File(strPath);
		// A file path is replaced by its folder, so the folder holding that file is listed. The
		// result is null when there is no parent, the folder cannot be listed or it is empty, but
		// a folder holding only hidden entries gives an empty array.
		if (f.isFile() == true) {
			f = f.getParentFile();
			if (f == null)
				return null;
		}

		File[] afTmp = f.listFiles();
		if (afTmp == null)
			return null;
		if (afTmp.length == 0)
			return null;

		// ディレクトリファーストにするためのデータホルダ
		final class Data {

			private File file;

			// コンストラクタ
			public Data(File file) {
				this.file = file;
			}

			// ゲッター
			public File getFile() {
				return this.file;
			}

			/** 比較関数
			 * @param cmp - 比較したいデータ
			 * @return 比較結果 */
			public int Compare(Data cmp) {
				String str1 = file.getAbsolutePath();
				String str2 = cmp.file.getAbsolutePath();

				if (cmp == null || cmp.file == null || file == null)
					return 0;
				// Folders sort before files. Within each kind, entries are ordered by absolute
				// path ignoring case, which inside one folder means by name: folder 'b', then
				// folder 'C', then file 'a.txt'.
				if (file.isDirectory() != cmp.file.isDirectory()) {
					if (file.isDirectory() == true)
						return -1;
					else
						return 1;
				}

				return str1.compareToIgnoreCase(str2);
			}
		}

		ArrayList<Data> alist = new ArrayList<Data>();
		for (int i = 0; i < afTmp.length; ++i) {
			if (afTmp[i].isHidden())
				continue;
			alist.add(new Data(afTmp[i]));
		}

		// 比較クラス
		final class DataComparator implements Comparator<Object> {
			@Override
			public int compare(Object o1, Object o2) {
				return ((Data) o1).Compare((Data) o2);
			}
		}

		// Entries are sorted as an Object array through Data and DataComparator, then unwrapped
		// back into File objects.
		Object[] aObject = alist.toArray();
		Arrays.sort(aObject, new DataComparator());

		File[] afTmp2 = new File[aObject.length];
		for (int i = 0; i < aObject.length; ++i) {
			afTmp2[i] = ((Data) aObject[i]).getFile();
		}

		return afTmp2;
	}

	/** フォルダまたはファイルを再帰的にコピーする。コピー先フォルダがなければ作成する
	 * @param sourceLocation コピー元
	 * @param targetLocation コピー先 */
	public static void copyDirectory(File sourceLocation, File targetLocation) throws IOException {
		if (sourceLocation.isDirectory()) {
			// 指定されたフォルダがないなら作成
			if (!targetLocation.exists()) {
				// mkdir makes only this level. The recursion creates each parent before its
				// children, so only targetLocation's own parent must already exist.
				targetLocation.mkdir();
			}
			// 中にまだフォルダがあるかも知れないのでメソッドを再帰呼び出し
			String[] children = sourceLocation.list();
			for (int i = 0; i < children.length; i++) {
				copyDirectory(new File(sourceLocation, children[i]), new File(targetLocation, children[i]));
			}
		} else {
			// ファイルコピー
			InputStream in = new FileInputStream(sourceLocation);
			// An existing target file is overwritten, and bytes are copied in blocks of up to
			// 1024.
			OutputStream out = new FileOutputStream(targetLocation);
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			try {
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
		}
	}

	/** デコメを保存する */
	public static boolean saveDecome(String saveFilePath, String decomeFilePath) throws Exception {

		boolean returnBoolean = false;
		// フォルダ有無確認、なければ作成
		File file = new File(saveFilePath);
		File folder = file.getParentFile();
		folder.mkdir();

		// ファイルも有無確認、あればファイル削除してから作成
		if (file.exists()) {
			file.delete();
		}

		// decomeFilePath is a URL, and the download runs on the calling thread. Failures to open,
		// read or write throw, so when the method returns at all it returns true.
		URL imgUrl = new URL(decomeFilePath);
		InputStream decomeIs = imgUrl.openStream();
		// デコメをダウンロードして書き込み
		FileOutputStream decomeOs = new FileOutputStream(saveFilePath);
		try {
			byte[] buf = new byte[1024];
			int len;
			while ((len = decomeIs.read(buf)) > 0) {
				decomeOs.write(buf, 0, len);
			}
			decomeOs.flush();
			returnBoolean = true;
		} finally {
			decomeIs.close();
			decomeOs.close();
		}

		return returnBoolean;

	}

	/** ファイルパスから画像ファイルの拡張子を取得 */
	public static String getExtension(String path) {
		// The result keeps the dot: '/sd/a.png' gives '.png'. A path without '.' makes
		// substring(-1) throw.
		int posExtensionStart = path.lastIndexOf(".");
		return path.substring(posExtensionStart, path.length());
	}

	/** SDカード上のファイルパスからファイル名のみを取得 */
	public static String getFileNameFromPath(String path) {
		// Everything after the last separator is returned: '/sd/x/a.png' gives 'a.png'. With no
		// separator, the whole path is returned.
		int position = path.lastIndexOf(File.separator);
		return path.substring(position + 1);
	}

	/** SDカード上のファイルもしくはフォルダを削除 */
	public static void deleteFile(File file) {

		if (file.exists()) {
			if (file.isFile()) { // ファイルを削除
				file.delete();
			}
			if (file.isDirectory()) { // ディレクトリ内をサーチ
				// Contents are deleted depth first, so each folder is empty by the time its own
				// delete is called.
				File[] entries = file.listFiles();
				for (int i = 0; i < entries.length; i++) {
					deleteFile(entries[i]);
				}
				// ディレクトリも削除
				file.delete();
			}
		}
	}

	/** 編集フォルダのPost.jsonから下書きの情報を取得 */
	public static DraftBean getDraftBeanFromPath(String filePath) {
		// 投稿等のパラメータを復元
		String lParam = readSDCard(PostActivity.EDIT_FOLDER_PATH + File.separator + Defines.POST_JSON);
		// The draft is read from the POST_JSON file in PostActivity.EDIT_FOLDER_PATH, whatever
		// filePath is passed. When that file cannot be read, readSDCard's empty result is decoded
		// as it is.
		DraftBean lDraftBean = JSON.decode(lParam, DraftBean.class);
		return lDraftBean;
	}

	/** デコメからオリジナルタグを取得 */
	public static String getOriginalTag(Context lContext, String lInputBlogID, String lInputFileName) {
		// DB操作用オブジェクト宣言
		SQLiteDatabase db = null;
		// カーソル
		Cursor dateListCursor = null;
		// オリジナルタグArrayList
		ArrayList<String> lOriginalTagList = null;
		String lStrReturn = null;
		try {
			// データ抽出
			DatabaseHelper helper = new DatabaseHelper(lContext);
			db = helper.getReadableDatabase();
			// Placeholders bind the blog id and file name, so quotes in them cannot alter the SQL.
			// All matching rows are collected but only the first is returned, and null means no
			// match.
			String strSQL2 = "SELECT ORIGINAL_TAG FROM DECOME_TABLE WHERE BLOG_ID = ? AND DECOME_ID = ?;";

			// ＳＱＬ実行
			dateListCursor = db.rawQuery(strSQL2,
					new String[] { String.valueOf(lInputBlogID), String.valueOf(lInputFileName) });

			if (dateListCursor.moveToFirst()) {
				// データ数分リストに追加
				lOriginalTagList = new ArrayList<String>();

				for (int intRto = 0; intRto < dateListCursor.getCount(); intRto++) {
					lOriginalTagList.add(dateListCursor.getString(dateListCursor
							.getColumnIndex("ORIGINAL_TAG")));

					dateListCursor.moveToNext();
				}
				lStrReturn = lOriginalTagList.get(0);
			}
		} finally {

			if (dateListCursor != null) {
				dateListCursor.close();
			}

			if (db != null) {
				// DBをクローズ
				db.close();
			}
		}
		return lStrReturn;
	}

}

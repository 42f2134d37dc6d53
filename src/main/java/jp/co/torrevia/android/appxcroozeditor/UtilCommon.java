/*
 * Builds the localized text for the image-upload dialogs and for the progress Toasts, choosing the
 * wording by the API address resource ID the upload targets. Both static methods switch on an
 * R.string address ID, pick format strings and labels from the given Context's resources, and fill
 * them in with String.format. The dialog method returns its pieces as a list, while the Toast
 * method returns one string. For line, category and icon targets, both methods also read a number
 * or a bracketed index out of the caller name string, so that string must match the shapes their
 * parsing expects. Neither method keeps state between calls.
 */
package jp.co.torrevia.android.appxcroozeditor;

import android.content.Context;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * ユーティリティクラス
 */
public class UtilCommon {

	/**
	 * In selectDlgMsg this ID selects the source-choice wording: the result holds a title and a
	 * message, but no button text.
	 */
	public static final int DLGID_CAM_OR_GAL = 0;				// ダイアログID（カメラ／ギャラリー選択用ダイアログ）
	/**
	 * In selectDlgMsg this ID selects the confirm wording: the result holds a title and button
	 * text, but no message.
	 */
	public static final int DLGID_POST = 1;						// ダイアログID（投稿用ダイアログ）

	/**
	 * The three TSTID values pick the in-progress, success or failure format string in
	 * selectToastMsg; any other value leaves no format chosen.
	 */
	public static final int TSTID_POST_START = 0;				// Toast ID（投稿開始）
	public static final int TSTID_POST_SUCCESS = 1;				// Toast ID（投稿完了）
	public static final int TSTID_POST_FAILURE = 2;				// Toast ID（投稿失敗）

	/**
	 * ダイアログタイトルの文言選択
	 * 
	 * @param addressId		APIのアドレスID
	 * @param dialogId		呼び出されたダイアログのID
	 * @param whoermeName	デコアワーメール呼び出し元
	 * @param context		呼び出し元のContext
	 */
	public static ArrayList<String> selectDlgMsg(int addressId, int dialogId, String whoermeName, Context context) {

		// Gets the title first, then the message and the button text only when they are non-empty.
		// For the two known dialog IDs the list has two entries, and for any other dialogId it
		// holds a single empty title.
		ArrayList<String> rtnMsgArray = new ArrayList<String>();
		// Only the line, category and icon cases use this to assemble a title; it is created fresh
		// on each call, so nothing carries over from an earlier title.
		StringBuilder strBuf = new StringBuilder(64);

		// The empty defaults mark a part as absent: the list-building steps at the end skip an
		// empty message and empty button text.
		String titleText = "";
		String msgText = "";
		String btnText = "";

		// The case labels are string resource IDs used as address keys; an addressId that matches
		// none of them falls through to the default image-posting wording.
		switch (addressId) {

		// 記事への追加投稿用の文言セット
		case R.string.addr_sub_img :

			// Every case repeats the same split: DLGID_CAM_OR_GAL fills the title and a question
			// message, while DLGID_POST fills the same title and button text instead.
			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_addpost), context.getString(R.string.lbl_news));
				msgText = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_post));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_addpost), context.getString(R.string.lbl_news));
				btnText = context.getString(R.string.btn_post);
			}

			break;

		// 背景画像登録用の文言セット
		case R.string.addr_tmp_img :
			// The background and top-image cases share msg_set with a target label, and their
			// question uses the setting label rather than the post label.
			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_bgImage));
				msgText = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_setting));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_bgImage));
				btnText = context.getString(R.string.btn_set);
			}
			break;

		// トップ画像登録用の文言セット（1つ目）
		case R.string.addr_top_img :

			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage1));
				msgText = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_setting));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage1));
				btnText = context.getString(R.string.btn_set);
			}

			break;

		// トップ画像登録用の文言セット（2つ目）
		case R.string.addr_top_img_2nd :

			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage2));
				msgText = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_setting));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage2));
				btnText = context.getString(R.string.btn_set);
			}

			break;

		// ライン画像登録用の文言セット
		case R.string.addr_line :

			// 選択ラインが何本目であるかを算出
			Pattern p = Pattern.compile("blog_line0");
			// Strips the first "blog_line0", then everything from the first "@", and parses what
			// is left: "blog_line03@x" gives "3@x", then "3", so 3. If the remainder is not a
			// whole number, Integer.valueOf throws NumberFormatException; a null name throws
			// NullPointerException.
			int getLineValue = Integer.valueOf(p.matcher(whoermeName).replaceFirst("").replaceFirst("@.*", ""));
			--getLineValue;
			String setLineStr = "";

			if (getLineValue == 0) {
				setLineStr = context.getString(R.string.lbl_all);
			} else {
				setLineStr = String.valueOf(getLineValue);
			}

			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				// The line label and number are joined before formatting, so together they fill
				// the single placeholder in msg_set.
				strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_lineofBlog) + setLineStr));
				titleText = strBuf.toString();
				// The line cases use a fixed gallery prompt in place of the camera-or-gallery
				// question.
				msgText = context.getString(R.string.msg_select_line_from_gallery);
			} else if (dialogId == UtilCommon.DLGID_POST) {
				strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_lineofBlog) + setLineStr));
				titleText = strBuf.toString();
				btnText = context.getString(R.string.btn_set);
			}

			break;

		/**
		 * 読者宛：アクセスカウンター設定
		 */
		case R.string.addr_acs_cnt_reg :
			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_countImage));
				// The counter-image cases use the fixed msg_set_number_images text rather than a
				// formatted question.
				msgText = context.getString(R.string.msg_set_number_images);
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_countImage));
				btnText = context.getString(R.string.btn_set);
			}
			break;

		/**
		 * 読者宛：読者数カウンター設定
		 */
		case R.string.addr_rdr_cnt_reg :

			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_subscriberCountImage));
				msgText = context.getString(R.string.msg_set_number_images);
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_subscriberCountImage));
				btnText = context.getString(R.string.btn_set);
			}

			break;

		// The title carries a category index taken from whoermeName, so this case needs a name
		// that holds a bracketed integer.
		case R.string.addr_article_category :

			// 「[ ]」で囲まれている値から実際の値を抽出
			Pattern p2 = Pattern.compile(".*\\[");
			// The greedy ".*\\[" removes everything up to the last "[", then the first "]" is
			// dropped: "cat[5]" gives "5]", then "5". Any text after the "]" stays in place and
			// makes parsing fail with NumberFormatException.
			int getCategoryValue2 = Integer.valueOf(p2.matcher(whoermeName).replaceFirst("").replaceFirst("\\]", ""));

			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				// The index is shown minus one, so "[5]" gets the title 4; the Toast method
				// applies the same shift.
				strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_categoryIcon) + String.valueOf(getCategoryValue2 - 1)));
				titleText = strBuf.toString();
				msgText = context.getString(R.string.msg_select_one_deco_from_gallery);
			} else if (dialogId == UtilCommon.DLGID_POST) {
				strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_categoryIcon) + String.valueOf(getCategoryValue2 - 1)));
				titleText = strBuf.toString();
				btnText = context.getString(R.string.btn_set);
			}

			break;

		case R.string.addr_article_icon :

			// The first of [0] to [3] found in the name, checked in that order, picks a prefix
			// label; if none is found, no prefix is added and the title is just the formatted
			// message.
			if (whoermeName.contains("[0]")) {
				strBuf.append(context.getString(R.string.lbl_normal));
			} else if (whoermeName.contains("[1]")) {
				strBuf.append(context.getString(R.string.lbl_withImage));
			} else if (whoermeName.contains("[2]")) {
				strBuf.append(context.getString(R.string.lbl_withPass));
			} else if (whoermeName.contains("[3]")) {
				strBuf.append(context.getString(R.string.lbl_friend));
			}

			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				// This text goes after any prefix, so the title reads as the prefix label followed
				// by the formatted news-icon text.
				strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_iconofNews)));
				titleText = strBuf.toString();
				msgText = context.getString(R.string.msg_select_one_deco_from_gallery);
			} else if (dialogId == UtilCommon.DLGID_POST) {
				strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_iconofNews)));
				titleText = strBuf.toString();
				btnText = context.getString(R.string.btn_set);
			}

			break;

		// The read-clip icon, profile and counter cases never read whoermeName; only the address
		// and dialog IDs pick their text.
		case R.string.addr_readclip_icon :

			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_subscriptListIcon));
				msgText = context.getString(R.string.msg_select_one_deco_from_gallery);
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_subscriptListIcon));
				btnText = context.getString(R.string.btn_set);
			}

			break;

		case R.string.addr_prof_send :
			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_profImage));
				msgText = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_setting));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_profImage));
				btnText = context.getString(R.string.btn_set);
			}
			break;

		/**
		 * アルバム宛：背景画像登録
		 */
		case R.string.addr_album_tmp :
			// The album background and top cases mirror the blog ones under their own address IDs;
			// the top label here is lbl_topImage, not one of the numbered top labels.
			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_bgImage));
				msgText = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_setting));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_bgImage));
				btnText = context.getString(R.string.btn_set);
			}
			break;

		/**
		 * アルバム宛：トップ画像登録
		 */
		case R.string.addr_album_top :
			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage));
				msgText = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_setting));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_topImage));
				btnText = context.getString(R.string.btn_set);
			}
			break;

		/**
		 * アルバム宛：ライン登録
		 */
		case R.string.addr_album_line :

			// 選択ラインが何本目であるかを算出
			Pattern p3 = Pattern.compile("album_line0");
			// Parses the same way as the blog line case, with "album_line0" as the stripped
			// prefix: "album_line01" yields 1, then 0 after the decrement, shown as the "all"
			// label.
			int getLineValue3 = Integer.valueOf(p3.matcher(whoermeName).replaceFirst("").replaceFirst("@.*", ""));
			--getLineValue3;
			String setLineStr3 = "";

			if (getLineValue3 == 0) {
				setLineStr3 = context.getString(R.string.lbl_all);
			} else {
				setLineStr3 = String.valueOf(getLineValue3);
			}

			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_lineofAlbum) + setLineStr3));
				titleText = strBuf.toString();
				msgText = context.getString(R.string.msg_select_line_from_gallery);
			} else if (dialogId == UtilCommon.DLGID_POST) {
				strBuf.append(String.format(context.getString(R.string.msg_set), context.getString(R.string.lbl_lineofAlbum) + setLineStr3));
				titleText = strBuf.toString();
				btnText = context.getString(R.string.btn_set);
			}

			break;

		/**
		 * アルバム宛：全体公開アルバム一覧
		 */
		case R.string.addr_album :

			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				// msg_opt_regist takes two arguments: the album label and a visibility label,
				// which is public here and friend or good-friend in the next two cases.
				titleText = String.format(context.getString(R.string.msg_opt_regist), context.getString(R.string.lbl_album), context.getString(R.string.lbl_public));
				// The message joins a fixed line and the post question with the platform line
				// separator, giving two lines inside one message entry.
				msgText = context.getString(R.string.lbl_gifsavetomyDecomail) + System.getProperty("line.separator") +
						  String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_post));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_opt_regist), context.getString(R.string.lbl_album), context.getString(R.string.lbl_public));
				btnText = context.getString(R.string.btn_post);
			}

			break;

		/**
		 * アルバム宛：友達アルバム一覧
		 */
		case R.string.addr_album_friend :
			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_opt_regist), context.getString(R.string.lbl_album), context.getString(R.string.lbl_friend));
				msgText = context.getString(R.string.lbl_gifsavetomyDecomail) + System.getProperty("line.separator") +
						  String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_post));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_opt_regist), context.getString(R.string.lbl_album), context.getString(R.string.lbl_friend));
				btnText = context.getString(R.string.btn_post);
			}
			break;

		/**
		 * アルバム宛：お気に入り読者アルバム一覧
		 */
		case R.string.addr_album_good_friend :
			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_opt_regist), context.getString(R.string.lbl_album), context.getString(R.string.lbl_goodFriend));
				msgText = context.getString(R.string.lbl_gifsavetomyDecomail) + System.getProperty("line.separator") +
						  String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_post));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_opt_regist), context.getString(R.string.lbl_album), context.getString(R.string.lbl_goodFriend));
				btnText = context.getString(R.string.btn_post);
			}

			break;

		// Covers every address ID not listed above with generic image-posting wording.
		default:
			if (dialogId == UtilCommon.DLGID_CAM_OR_GAL) {
				titleText = String.format(context.getString(R.string.msg_post), context.getString(R.string.lbl_image));
				msgText = String.format(context.getString(R.string.msg_question_which_select), context.getString(R.string.lbl_post));
			} else if (dialogId == UtilCommon.DLGID_POST) {
				titleText = String.format(context.getString(R.string.msg_post), context.getString(R.string.lbl_image));
				btnText = context.getString(R.string.btn_post);
			}
			break;
		}

		// The title is always added, even when empty, so index 0 is always the title.
		rtnMsgArray.add(titleText);
		// Absent parts are skipped rather than stored as empty strings, so index 1 is the message
		// for DLGID_CAM_OR_GAL and the button text for DLGID_POST whenever those texts are
		// non-empty.
		if (!"".equals(msgText))
			rtnMsgArray.add(msgText);
		if (!"".equals(btnText))
			rtnMsgArray.add(btnText);

		return rtnMsgArray;
	}
	
	/**
	 * Toastメッセージの文言選択
	 * 
	 * @param addressId		APIのアドレスID
	 * @param toastId		ToastのID
	 * @param whoermeName	デコアワーメール呼び出し元
	 * @param context		呼び出し元のContext
	 */
	public static String selectToastMsg(int addressId, int toastId, String whoermeName, Context context) {
		// Collects the final Toast text; only the article icon case appends twice, placing a
		// prefix label before the formatted message.
		StringBuilder strBuf = new StringBuilder(128);
		
		// The value -1 means no format has been chosen. If toastId is not one of the TSTID
		// constants, it stays -1 and context.getString(-1) throws Resources.NotFoundException, so
		// callers must pass a known toastId.
		int stringId = -1;
		// Grouped by address: the album list cases use the opt_regist formats with two labels, the
		// sub-image case uses the addpost formats, the other listed cases use the set formats, and
		// the default uses the post formats.
		switch (addressId) {
		case R.string.addr_album :
			
			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_opt_registing;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_opt_complete_regist;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_opt_failure_regist;
			}

			// Follows the same two-argument pattern as the dialog title: the album label plus the
			// public visibility label.
			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_album), context.getString(R.string.lbl_public)));
			break;

		case R.string.addr_album_friend :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_opt_registing;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_opt_complete_regist;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_opt_failure_regist;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_album), context.getString(R.string.lbl_friend)));
			break;

		case R.string.addr_album_good_friend :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_opt_registing;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_opt_complete_regist;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_opt_failure_regist;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_album), context.getString(R.string.lbl_goodFriend)));
			break;

		case R.string.addr_top_img :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_topImage1)));
			break;

		case R.string.addr_top_img_2nd :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_topImage2)));
			break;			

		case R.string.addr_tmp_img :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_bgImage)));
			break;

		case R.string.addr_sub_img :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_addposting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_addpost;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_addpost;
			}

			// The empty second argument is passed to the format as a second value; String.format
			// ignores any arguments beyond those the format uses.
			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_news), ""));
			break;

		case R.string.addr_line :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			Pattern p = Pattern.compile("blog_line0");
			// Parses the line number exactly as selectDlgMsg does; the two must stay in step so
			// the Toast names the same line as the dialog title.
			int getLineValue = Integer.valueOf(p.matcher(whoermeName).replaceFirst("").replaceFirst("@.*", ""));
			--getLineValue;
			String setLineStr = "";

			// After the decrement, 0 stands for the first line and is shown as the "all" label.
			if (getLineValue == 0) {
				setLineStr = context.getString(R.string.lbl_all); 
			} else {
				setLineStr = String.valueOf(getLineValue);
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_lineofBlog) + setLineStr));
			break;

		case R.string.addr_acs_cnt_reg :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_countImage)));
			break;

		case R.string.addr_rdr_cnt_reg :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_subscriberCountImage)));
			break;

		case R.string.addr_article_category :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			// 「[ ]」で囲まれている値から実際の値を抽出
			Pattern p2 = Pattern.compile(".*\\[");
			// "x[5]" gives 5, and then 4 after the decrement, matching the minus-one shift the
			// dialog title applies inline.
			int getCategoryValue2 = Integer.valueOf(p2.matcher(whoermeName).replaceFirst("").replaceFirst("\\]", ""));
			--getCategoryValue2;

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_categoryIcon) + String.valueOf(getCategoryValue2)));
			break;

		case R.string.addr_article_icon :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			// The prefix order and values match selectDlgMsg, so the Toast and the dialog title
			// carry the same type label.
			if (whoermeName.contains("[0]")) {
				strBuf.append(context.getString(R.string.lbl_normal));
			} else if (whoermeName.contains("[1]")) {
				strBuf.append(context.getString(R.string.lbl_withImage));
			} else if (whoermeName.contains("[2]")) {
				strBuf.append(context.getString(R.string.lbl_withPass));
			} else if (whoermeName.contains("[3]")) {
				strBuf.append(context.getString(R.string.lbl_friend));
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_iconofNews)));
			break;

		case R.string.addr_readclip_icon :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_subscriptListIcon)));
			break;

		case R.string.addr_prof_send :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_profImage)));
			break;

		case R.string.addr_album_tmp :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_bgImage)));
			break;

		case R.string.addr_album_top :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_topImage)));
			break;

		case R.string.addr_album_line :

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_setting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_set;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_set;
			}

			// Album line numbering follows the same strip, parse and decrement steps as the blog
			// line case, but strips "album_line0".
			Pattern p3 = Pattern.compile("album_line0");
			int getLineValue3 = Integer.valueOf(p3.matcher(whoermeName).replaceFirst("").replaceFirst("@.*", ""));
			--getLineValue3;
			String setLineStr3 = "";

			if (getLineValue3 == 0) {
				setLineStr3 = context.getString(R.string.lbl_all); 
			} else {
				setLineStr3 = String.valueOf(getLineValue3);
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_lineofAlbum) + setLineStr3));
			break;

		// Any unlisted address ID gets the generic posting formats with the image label.
		default:

			if (toastId == UtilCommon.TSTID_POST_START) {
				stringId = R.string.msg_posting;
			} else if (toastId == UtilCommon.TSTID_POST_SUCCESS){
				stringId = R.string.msg_complete_post;
			} else if (toastId == UtilCommon.TSTID_POST_FAILURE) {
				stringId = R.string.msg_failure_post;
			}

			strBuf.append(String.format(context.getString(stringId), context.getString(R.string.lbl_image)));
			break;
		}

		// Only the line, category and icon cases read whoermeName, so the other cases accept any
		// value there, including null.
		return strBuf.toString();
	}
}

/*
 * Declares the per-app constants and accessors that the activity base classes share. Error and
 * request codes are fixed ints. The getters return Android resource IDs, which callers turn into
 * strings with getString.
 */
package jp.co.torrevia.android.activity;

import java.util.List;

/**
 * 各アプリのリソースIDのインタフェースを定義
 */
public interface AppConstant {

	public static final int ERR_NONE = 0;		//エラーはなかった
	public static final int ERR_WRONG_IDPW = 1;	//IDまたはPWが間違っている
	public static final int ERR_BLANK_IDPW = 2;	//IDまたはPWが空欄
	public static final int ERR_BAD_STATE = 3;

	/**
	 * The value -1 matches the starting and reset value of the web view's request code field.
	 */
	public static final int REQUEST_DEFAULT = -1;
	public static final int REQUEST_LOGINVIEW = 1;
	public static final int REQUEST_DLG_CORG = 2;
	public static final int REQUEST_CAMERA = 3;
	public static final int REQUEST_PICK_CONTACT = 4;

	// リソースID
	public int getAppName();
	/**
	 * Each getter returns a resource ID rather than a value, so callers resolve it against their
	 * own resources.
	 */
	public int getAppIcon();
	public int getUrlScheme();
	public int getUrlHost();
	public int getUrlHostProf();
	public int getUrlAppapiPart();
	public int getUrlLoginRtnpass();
	public int getUrlMemberRegist();
	public int getUrlGetVer();
	public int getApiGetAddress();
	public int getUrlApiHost();
	public List<Integer> getAddrPartsId();
	public int getSeqletKey1();
	public int getSeqletKey2();
	public int getAddrHost();
	public int getUserAgent();
	public int getCookieName();

}

/*
 * Holds one password key from a key list as a JSON parser fills it: an integer key number and its
 * word.
 */
package jp.co.torrevia.android.appxcroozeditor.TorreviaAPI;

/**
 * JSONパーサー用ベースクラス<br>
 * パスワードキー一覧の1件
 * 
 */
public class PassKeyListBean {
	private int key_no;
	private String key_word;

	public int getKey_no() {
		return key_no;
	}

	public void setKey_no(int keyNo) {
		key_no = keyNo;
	}

	public String getKey_word() {
		return key_word;
	}

	public void setKey_word(String keyWord) {
		key_word = keyWord;
	}

}

/*
 * Holds the decoded JSON reply of the key-list call; TorreviaAPI hands passKey_list to the
 * callback when result_status is 1 and logs error_code otherwise.
 */
package jp.co.torrevia.android.appxcroozeditor.TorreviaAPI;

import java.util.ArrayList;

/**
 * JSONパーサー用ベースクラス<br>
 * ブログキー一覧取得時に使用
 * 
 */
public class ApiMemberBlogPassKeyBean {
	private int result_status;
	private String error_code;

	/**
	 * Stays null if a status-1 reply omits it, and that null reaches the callback.
	 */
	private ArrayList<PassKeyListBean> passKey_list;

	public int getResult_status() {
		return result_status;
	}

	public void setResult_status(int resultStatus) {
		result_status = resultStatus;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String errorCode) {
		error_code = errorCode;
	}

	public ArrayList<PassKeyListBean> getPassKey_list() {
		return passKey_list;
	}

	public void setPassKey_list(ArrayList<PassKeyListBean> passKeyList) {
		passKey_list = passKeyList;
	}

}

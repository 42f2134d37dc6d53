/*
 * Holds the decoded JSON reply to an article post; TorreviaAPI checks only result_status against
 * 1, logs error_code when it differs and reads no other data.
 */
package jp.co.torrevia.android.appxcroozeditor.TorreviaAPI;

/**
 * JSONパーサー用ベースクラス<br>
 * ブログ新規投稿時に使用
 * 
 */
public class ApiMemberBlogCommitHtmlBodyBean {
	private int result_status;
	private String error_code;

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
}

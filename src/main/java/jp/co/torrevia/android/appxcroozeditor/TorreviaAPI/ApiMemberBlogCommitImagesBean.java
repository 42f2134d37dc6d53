/*
 * Holds the decoded JSON reply to an image upload. When result_status equals 1, TorreviaAPI passes
 * img_original_tag to the upload callback; otherwise it logs error_code and reports postFailed.
 */
package jp.co.torrevia.android.appxcroozeditor.TorreviaAPI;

/**
 * JSONパーサー用ベースクラス<br>
 * ブログ新規投稿時の画像アップロードに使用
 * 
 */
public class ApiMemberBlogCommitImagesBean {
	private int result_status;
	private String error_code;

	private int img_id;
	/**
	 * Handed on unchanged to the success callback, and null if the reply omits it.
	 */
	private String img_original_tag;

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

	public int getImg_id() {
		return img_id;
	}

	public void setImg_id(int imgId) {
		img_id = imgId;
	}

	public String getImg_original_tag() {
		return img_original_tag;
	}

	public void setImg_original_tag(String imgOriginalTag) {
		img_original_tag = imgOriginalTag;
	}
}

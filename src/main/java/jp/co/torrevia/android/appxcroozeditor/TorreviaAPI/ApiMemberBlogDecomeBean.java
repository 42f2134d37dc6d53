/*
 * Holds the decoded JSON reply of the image-list call; TorreviaAPI hands img_list to the callback
 * when result_status is 1 and logs error_code otherwise.
 */
package jp.co.torrevia.android.appxcroozeditor.TorreviaAPI;

import java.util.ArrayList;

/**
 * JSONパーサー用ベースクラス<br>
 * 「新着」「縦方向」「横方向」のデータ取得時に使用
 * 
 */
public class ApiMemberBlogDecomeBean {
	/**
	 * A reply without this key leaves it at 0, which counts as failure.
	 */
	private int result_status;
	private String error_code;

	private ArrayList<ImageListBean> img_list;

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

	public ArrayList<ImageListBean> getImg_list() {
		return img_list;
	}

	public void setImg_list(ArrayList<ImageListBean> imgList) {
		img_list = imgList;
	}

}

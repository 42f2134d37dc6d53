/*
 * Holds the decoded JSON reply of the category-list call. TorreviaAPI compares result_status with
 * 1 and logs error_code on any other value. It passes category_list to the callback only on
 * success.
 */
package jp.co.torrevia.android.appxcroozeditor.TorreviaAPI;

import java.util.ArrayList;

/**
 * JSONパーサー用ベースクラス<br>
 * ブログカテゴリー一覧取得時に使用
 * 
 */
public class ApiMemberBlogCategoryBean {
	private int result_status;
	private String error_code;

	/**
	 * A status-1 reply without this list leaves it null.
	 */
	private ArrayList<CategoryListBean> category_list;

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

	public ArrayList<CategoryListBean> getCategory_list() {
		return category_list;
	}

	public void setCategory_list(ArrayList<CategoryListBean> categoryList) {
		category_list = categoryList;
	}

}

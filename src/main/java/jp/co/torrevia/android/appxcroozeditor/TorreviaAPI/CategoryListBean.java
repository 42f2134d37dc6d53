/*
 * Holds one category from a category list as a JSON parser fills it: an integer ID and a name,
 * each read and written through a getter and setter.
 */
package jp.co.torrevia.android.appxcroozeditor.TorreviaAPI;

/**
 * JSONパーサー用ベースクラス<br>
 * カテゴリ一覧の1件
 * 
 */
public class CategoryListBean {
	private int category_id;
	private String category_name;

	public int getCategory_id() {
		return category_id;
	}

	public void setCategory_id(int categoryId) {
		category_id = categoryId;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String categoryName) {
		category_name = categoryName;
	}

}
